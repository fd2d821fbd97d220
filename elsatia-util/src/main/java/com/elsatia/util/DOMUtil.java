package com.elsatia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers.
 */
public class DOMUtil {

    private DOMUtil() {
    }

    /**
     * @return the element nodes of the list, skipping all others; each call of
     *         {@code iterator()} starts anew
     */
    public static Iterable<Element> elementIterable(final NodeList nodes) {
        return new Iterable<Element>() {
            public Iterator<Element> iterator() {
                return new Iterator<Element>() {
                    private int next = advance(0);

                    private int advance(int i) {
                        while (i < nodes.getLength() && !(nodes.item(i) instanceof Element)) {
                            i++;
                        }
                        return i;
                    }

                    public boolean hasNext() {
                        return next < nodes.getLength();
                    }

                    public Element next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        Element el = (Element) nodes.item(next);
                        next = advance(next + 1);
                        return el;
                    }

                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * @return the local name, or the node name without its prefix for a node built without
     *         namespace awareness
     */
    public static String getLocalName(Node n) {
        String name = n.getLocalName();
        if (name == null) {
            name = n.getNodeName();
            name = name.substring(name.indexOf(':') + 1);
        }
        return name;
    }

    /**
     * @return a new empty document from a namespace aware builder
     */
    public static Document newDocumentNS() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates an element, gives it the text when that is not null, and appends it to the parent.
     *
     * @return the new element
     */
    public static Element appendElementToParent(Node parent, String namespaceURI, String qualifiedName,
            String text) {
        Document doc = (parent instanceof Document) ? (Document) parent : parent.getOwnerDocument();
        Element el = doc.createElementNS(namespaceURI, qualifiedName);
        if (text != null) {
            el.setTextContent(text);
        }
        parent.appendChild(el);
        return el;
    }
}
