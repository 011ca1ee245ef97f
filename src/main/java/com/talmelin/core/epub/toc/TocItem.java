/*
 * One node of a table-of-contents tree: a link target, a title, an optional back link to its
 * parent and a mutable child list that Toc fills after construction. refId is not set by the
 * constructor and stays null until setRefId is called.
 */
package com.talmelin.core.epub.toc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class TocItem {
    private final ArrayList<TocItem> children;
    @Nullable
    private final TocItem parent;
    @Nullable
    private String refId;
    @NonNull
    private final String ref;
    @NonNull
    private final String title;

    public TocItem(@NonNull String ref, @NonNull String title, @Nullable TocItem parent) {
        this.title = title;
        this.ref = ref;
        this.parent = parent;

        this.children = new ArrayList<>();
    }

    public void addChild(TocItem child) {
        children.add(child);
    }

    public String computePath(String basePath) {
        // Every "../" is replaced, not just the first: "../text/c1.xhtml" with base "OEBPS/" gives
        // "OEBPS/text/c1.xhtml"; "c1.xhtml" gives "OEBPS/c1.xhtml".
        return this.ref.startsWith("../") ? this.ref.replace("../", basePath) : basePath + this.ref;
    }

    public ArrayList<TocItem> getChildren() {
        // Returns the list itself; Toc adds children to it directly.
        return children;
    }

    @Nullable
    public TocItem getParent() {
        return parent;
    }

    @NonNull
    public String getRef() {
        return ref;
    }

    @Nullable
    public String getRefId() {
        return refId;
    }

    public String getRefWithoutTag() {
        int aPos = ref.indexOf('#');

        // Drops the fragment: "c1.xhtml#s2" gives "c1.xhtml".
        return aPos == -1 ? ref : ref.substring(0, aPos);
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public boolean isPathRef() {
        // True for any ref holding a slash.
        return this.ref.startsWith("../") || this.ref.contains("/");
    }

    public void setRefId(@Nullable String id) {
        this.refId = id;
    }
}
