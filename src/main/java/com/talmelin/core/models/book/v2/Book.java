package com.talmelin.core.models.book.v2;

/**
 * A book of the user's shelf or of the store.
 */
public class Book {
    public enum BookFormat {
        GT,
        EPUB3
    }

    public enum BookRendition {
        REFLOW,
        FIXED
    }

    private final String id;
    private final String projectId;
    private final String title;
    private final BookFormat format;
    private final BookRendition rendition;
    /**
     * What the book's content offers: alternative texts for its media, resizable text.
     */
    public boolean altTextAccessibility;
    public boolean fontAccessibility;

    public Book(String id, String projectId, String title, BookFormat format, BookRendition rendition) {
        this.id = id;
        this.projectId = projectId;
        this.title = title;
        this.format = format;
        this.rendition = rendition;
    }

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTitle() {
        return title;
    }

    public BookFormat getFormat() {
        return format;
    }

    public BookRendition getRendition() {
        return rendition;
    }
}
