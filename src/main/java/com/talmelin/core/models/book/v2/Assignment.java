/*
 * Holds, in final fields, one assignment from the server and its book. ContentManager keeps a list
 * of these and finds one by its book's id, skipping those whose book is null.
 */
package com.talmelin.core.models.book.v2;

/**
 * A book given to the user as part of a module.
 */
public class Assignment {
    private final String id;
    private final String title;
    private final String moduleId;
    private final Book book;

    public Assignment(String id, String title, String moduleId, Book book) {
        this.id = id;
        this.title = title;
        this.moduleId = moduleId;
        this.book = book;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getModuleId() {
        return moduleId;
    }

    public Book getBook() {
        return book;
    }
}
