package com.talmelin.core.epub;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlUtils {
    /**
     * Parses XML text into a DOM document; tag and attribute names are kept as written
     * ("epub:type"). Returns null when the text does not parse.
     */
    public static Document createDocument(String content) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(content)));
        } catch (Exception ex) {
            return null;
        }
    }
}
