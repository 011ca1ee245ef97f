/*
 * Feeds a small EPUB 3 navigation document to Toc and checks what comes out: the head title, the
 * toc nav as a tree of TocItem with parent links, the landmarks nav, and how a ref becomes a path.
 * NAV covers several cases: a nested link, a span heading over a hidden list, a list item with
 * neither a link nor a heading, and a landmark reached through "../".
 */
package com.talmelin.core.epub.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TocTest {
    static final String NAV = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
            + "<head><title>A Small Book</title></head><body>"
            + "<nav epub:type=\"toc\" id=\"toc\"><ol>"
            + "<li id=\"c1\"><a href=\"Text/c1.xhtml\">One</a>"
            + "<ol><li id=\"c1s1\"><a href=\"Text/c1.xhtml#s1\">One, first part</a></li></ol></li>"
            + "<li><span>Part two</span><ol hidden=\"\"><li><a href=\"Text/c2.xhtml\">Hidden</a></li></ol></li>"
            + "<li><p>neither a link nor a heading</p></li>"
            + "</ol></nav>"
            + "<nav epub:type=\"landmarks\"><ol><li><a href=\"../Text/cover.xhtml\">Cover</a></li></ol></nav>"
            + "</body></html>";

    @Test
    public void parsesTitleTocAndLandmarks() {
        Toc toc = new Toc(NAV);

        assertEquals("A Small Book", toc.getTitle());
        ArrayList<TocItem> items = toc.getToc();
        // There are two top-level items, not three, because the third li holds only a paragraph
        // and is left out.
        assertEquals(2, items.size());
        TocItem one = items.get(0);
        assertEquals("One", one.getTitle());
        // The href has no fragment, so "c1" here is the li's id attribute.
        assertEquals("c1", one.getRefId());
        assertNull(one.getParent());
        TocItem part = one.getChildren().get(0);
        assertEquals("Text/c1.xhtml#s1", part.getRef());
        // The same ref with its "#s1" fragment dropped.
        assertEquals("Text/c1.xhtml", part.getRefWithoutTag());
        assertEquals(one, part.getParent());
        assertEquals("Cover", toc.getLandmarks().get(0).getTitle());
    }

    @Test
    public void aSpanIsAHeadingAndAHiddenListIsSkipped() {
        TocItem heading = new Toc(NAV).getToc().get(1);

        assertEquals("Part two", heading.getTitle());
        assertEquals("", heading.getRef());
        assertEquals("", heading.getRefId());
        // The items of the hidden ol do not become children. The heading's ref and ref id are
        // empty strings, not null.
        assertEquals(0, heading.getChildren().size());
    }

    @Test
    public void computePathReplacesParentStepsOrPrefixes() {
        Toc toc = new Toc(NAV);

        // The leading "../" of "../Text/cover.xhtml" is replaced by the prefix. "Text/c1.xhtml"
        // has no parent step, so the prefix is put in front of it.
        assertEquals("OEBPS/Text/cover.xhtml", toc.getLandmarks().get(0).computePath("OEBPS/"));
        assertEquals("OEBPS/Text/c1.xhtml", toc.getToc().get(0).computePath("OEBPS/"));
    }

    @Test
    public void aDocumentWithoutHeadGivesItsNavsWithoutTitle() {
        // This document has no head and declares no epub namespace, yet its nav is still read. The
        // missing title is given as "".
        Toc toc = new Toc("<html><body><nav epub:type=\"toc\"><ol><li><a href=\"a.xhtml\">A</a></li></ol></nav></body></html>");

        assertEquals("", toc.getTitle());
        assertEquals("A", toc.getToc().get(0).getTitle());
    }
}
