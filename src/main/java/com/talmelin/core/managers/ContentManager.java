package com.talmelin.core.managers;

import com.talmelin.core.models.book.v2.Assignment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's content: where it comes from, and the assignments that the server gave.
 */
public class ContentManager {
    public enum Origin {
        SHELF,
        STORE
    }

    private static final ContentManager instance = new ContentManager();

    private final ArrayList<Assignment> assignments = new ArrayList<>();

    public static ContentManager getInstance() {
        return instance;
    }

    public void setAssignments(List<Assignment> assignments) {
        this.assignments.clear();
        this.assignments.addAll(assignments);
    }

    /**
     * The assignment whose book has this id, or null.
     */
    public Assignment getAssignmentByBookId(String bookId) {
        for (Assignment assignment : assignments) {
            if (assignment.getBook() != null && assignment.getBook().getId().equals(bookId)) {
                return assignment;
            }
        }
        return null;
    }
}
