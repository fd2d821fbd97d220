package com.elsatia.util;

import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * XPath helpers.
 */
public class XPathUtil {

    private XPathUtil() {
    }

    /**
     * @return the string value of the XPath on the node ("" when nothing matches)
     */
    public static String selectValue(Node context, String xpath) throws XPathExpressionException {
        return XPathFactory.newInstance().newXPath().evaluate(xpath, context);
    }
}
