package com.talmelin.core.engines.reader;

import com.talmelin.core.config.v3.book.ConfigBook;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.models.book.v2.Book;

/**
 * The book open in the reader.
 */
public class ReaderEngine {
    private static final ReaderEngine instance = new ReaderEngine();

    private Book book;
    private String sharingId;
    private ConfigBook configBook;

    public static ReaderEngine getInstance() {
        return instance;
    }

    /**
     * Opens a book; the sharing id keys its per-book settings. Without a config of its own, the
     * default config book is used.
     */
    public void open(Book book, String sharingId, ConfigBook configBook) {
        this.book = book;
        this.sharingId = sharingId;
        this.configBook = configBook;
    }

    public Book getBook() {
        return book;
    }

    public String getSharingId() {
        return sharingId;
    }

    public ConfigBook getConfigBook() {
        return configBook != null ? configBook : ConfigManager.getInstance().getDefaultConfigBook();
    }

    public boolean hasAltTextAccessibility() {
        return book != null && book.altTextAccessibility;
    }

    public boolean hasFontAccessibility() {
        return book != null && book.fontAccessibility;
    }
}
