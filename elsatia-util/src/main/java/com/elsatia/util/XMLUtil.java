package com.elsatia.util;

import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML parser, schema and transformer helpers.
 */
public class XMLUtil {

    private XMLUtil() {
    }

    /**
     * @return a namespace aware SAX parser factory
     */
    public static SAXParserFactory newSAXParserFactoryNS() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }

    /**
     * Loads a W3C XML schema.
     *
     * @param accessExternalSchema
     *            the protocols allowed for the schema's imports and includes, such as "file"
     */
    public static Schema loadSchema(URL schemaUrl, String accessExternalSchema) throws SAXException {
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        factory.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, accessExternalSchema);
        return factory.newSchema(schemaUrl);
    }

    /**
     * @return the schema to marshal with: the one given, null for none
     */
    public static Schema basicSchema(Schema current) {
        return current;
    }

    /**
     * @return a new transformer factory (factories are not thread safe)
     */
    public static TransformerFactory getTransformerFactory() {
        return TransformerFactory.newInstance();
    }

    /**
     * Parses the stream into a namespace aware DOM.
     */
    public static Document parseXML(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }
}
