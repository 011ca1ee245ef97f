/*
 * Turns an XHTML navigation document, given as a string, into a title and named lists of TocItem
 * trees. The constructor parses once: it takes the first title under head, then walks each nav
 * element and stores the tree built by parseItems under that nav's epub:type value. getToc and
 * getLandmarks only look up the "toc" and "landmarks" keys, so they return null when no nav of
 * that type was read. Any exception ends parsing early; it is logged, and the title and sections
 * stored before it are kept.
 */
package com.talmelin.core.epub.toc;

import android.util.Log;

import androidx.annotation.Nullable;

import com.talmelin.core.epub.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Toc {
    /**
     * Keyed by epub:type; a nav without that attribute is stored under the empty string, since
     * getAttribute returns "" for a missing attribute.
     */
    private final HashMap<String, ArrayList<TocItem>> sections = new HashMap<>();
    private String title;

    @Nullable
    public ArrayList<TocItem> getLandmarks() {
        return sections.get("landmarks");
    }

    public String getTitle() {
        // title stays null when there is no head or no title element; callers get "" instead.
        return title == null ? "" : title;
    }

    @Nullable
    public ArrayList<TocItem> getToc() {
        return sections.get("toc");
    }

    /**
     * The href attribute becomes the ref ("" if absent), and the anchor's whole text content,
     * nested elements included, becomes the title.
     */
    private TocItem createItem(Element element, TocItem parent) {
        String href = element.getAttribute("href");

        String title = element.getTextContent();

        return new TocItem(href, title, parent);
    }

    private void parseDocument(String content) {
        Document document = XmlUtils.createDocument(content);

        try {
            // Without a head element the title stays unset, and the navs are still read.
            Element head = (Element) document.getDocumentElement().getElementsByTagName("head").item(0);
            NodeList titleList = head == null ? null : head.getElementsByTagName("title");

            if (titleList != null && titleList.getLength() > 0) {
                title = titleList.item(0).getTextContent();
            }

            // getElementsByTagName searches all descendants in document order, so a nav nested
            // inside other elements is read too.
            NodeList nodes = document.getDocumentElement().getElementsByTagName("nav");

            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);

                String type = element.getAttribute("epub:type");

                ArrayList<TocItem> items = parseItems(element, true, null);

                // A later nav with the same epub:type replaces the earlier list.
                sections.put(type, items);
            }
        } catch (Exception ex) {
            // Nothing is rethrown, so a half-parsed document still yields a Toc.
            Log.i("ePubParser", ex.getMessage());
        }
    }

    /**
     * Scans only the direct ol children of element and makes one item per li child that holds an a
     * or span. With recursively set, each li is scanned the same way, so nested lists become
     * children. Example: ol > li(a "Ch1", ol > li(a "1.1")) yields [Ch1], whose children hold 1.1,
     * and 1.1's parent is Ch1.
     */
    private ArrayList<TocItem> parseItems(Element element, boolean recursively, @Nullable TocItem parent) {
        ArrayList<TocItem> items = new ArrayList<>();

        NodeList nodeList = element.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node.getNodeName().equals("ol")) {
                Element ol = (Element) nodeList.item(i);

                // Presence alone counts: hidden="" also skips the list and everything under it.
                boolean hidden = ol.getAttributes().getNamedItem("hidden") != null;

                if (!hidden) {
                    NodeList listItemNodes = ol.getChildNodes();

                    for (int j = 0; j < listItemNodes.getLength(); j++) {
                        String nodeName = listItemNodes.item(j).getNodeName();

                        if (nodeName.equals("li")) {
                            Element li = (Element) listItemNodes.item(j);

                            NodeList itemNodes = li.getChildNodes();

                            Element anchor = null;
                            Element plaintext = null;

                            // When an li has several a or span children, the last one of each kind
                            // wins.
                            for (int k = 0; k < itemNodes.getLength(); k++) {
                                switch (itemNodes.item(k).getNodeName()) {
                                    case "a" :
                                        anchor = (Element) itemNodes.item(k);
                                        break;

                                    case "span" :
                                        plaintext = (Element) itemNodes.item(k);
                                        break;
                                }
                            }

                            TocItem item = null;

                            // A span outranks an anchor and gives an unlinked heading with empty
                            // ref and refId.
                            if (plaintext != null) {
                                item = new TocItem("", plaintext.getTextContent(), parent);
                                item.setRefId("");
                            } else if (anchor != null) {
                                item = createItem(anchor, parent);

                                // refId is the li's id attribute, or "" when it has none.
                                item.setRefId(li.getAttribute("id"));
                            }

                            if (item != null) {
                                items.add(item);

                                if (recursively) {
                                    // The new item is passed as parent, so each child links back
                                    // to it.
                                    ArrayList<TocItem> childs = parseItems(li, recursively, item);

                                    if (childs.size() > 0) {
                                        item.getChildren().addAll(childs);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return items;
    }

    public Toc(String content) {
        this.parseDocument(content);
    }
}
