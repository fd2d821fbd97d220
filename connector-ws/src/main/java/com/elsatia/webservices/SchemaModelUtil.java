package com.elsatia.webservices;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers for XML schemas held as JDOM Documents.
 */
public final class SchemaModelUtil {

    /** The XML Schema namespace with the prefix "xs" */
    public static final Namespace XSD = Namespace.getNamespace("xs", XMLConstants.W3C_XML_SCHEMA_NS_URI);

    private SchemaModelUtil() {
    }

    /**
     * Converts a JDOM schema into a namespace aware DOM Document, with every namespace declaration of the JDOM
     * elements kept (QName valued attributes such as type="tns:Foo" need them). JDOM's DOMOutputter is not used:
     * its JAXP adapter needs reflective access the JDK no longer grants, so the schema is written and parsed.
     */
    public static org.w3c.dom.Document createDocumentFromJdomDocument(Document jdomDoc) throws SchemaModelException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            InputSource source = new InputSource(new StringReader(new XMLOutputter().outputString(jdomDoc)));
            source.setSystemId(jdomDoc.getBaseURI());
            return factory.newDocumentBuilder().parse(source);
        }
        catch (ParserConfigurationException | SAXException | IOException e) {
            throw new SchemaModelException("Could not convert schema " + jdomDoc.getBaseURI(), e);
        }
    }

    /**
     * Resolves a QName valued attribute value ("pfx:local" or "local") against the namespaces in scope of el.
     *
     * @return the QName, or null when value is null or its prefix is not declared
     */
    public static QName resolveQName(Element el, String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        int colon = value.indexOf(':');
        String prefix = colon < 0 ? "" : value.substring(0, colon);
        Namespace ns = el.getNamespace(prefix);
        if (ns == null) {
            return colon < 0 ? new QName(value) : null;
        }
        return new QName(ns.getURI(), value.substring(colon + 1));
    }

    /**
     * Returns a "pfx:local" value for qname that resolves in the scope of el, declaring a new prefix on the
     * schema root element when no prefix is in scope for its namespace.
     */
    public static String toPrefixedName(Element el, QName qname) {
        String nsUri = qname.getNamespaceURI();
        if (nsUri == null || nsUri.isEmpty()) {
            return qname.getLocalPart();
        }
        String prefix = findPrefix(el, nsUri);
        if (prefix == null) {
            Element root = el.getDocument() != null ? el.getDocument().getRootElement() : el;
            String base = nsUri.equals(XMLConstants.W3C_XML_SCHEMA_NS_URI) ? "xs" : "ns";
            int i = base.equals("xs") ? 0 : 1;
            prefix = i == 0 ? base : base + i;
            while (el.getNamespace(prefix) != null || root.getNamespace(prefix) != null) {
                prefix = base + (++i);
            }
            root.addNamespaceDeclaration(Namespace.getNamespace(prefix, nsUri));
        }
        return prefix.isEmpty() ? qname.getLocalPart() : prefix + ":" + qname.getLocalPart();
    }

    /**
     * @return a prefix in scope of el that is bound to nsUri (possibly "" for the default namespace), or null
     */
    public static String findPrefix(Element el, String nsUri) {
        for (Element e = el; e != null; e = e.getParentElement()) {
            if (nsUri.equals(e.getNamespaceURI()) && isInScope(el, e.getNamespacePrefix(), nsUri)) {
                return e.getNamespacePrefix();
            }
            for (Object o : e.getAdditionalNamespaces()) {
                Namespace ns = (Namespace) o;
                if (nsUri.equals(ns.getURI()) && isInScope(el, ns.getPrefix(), nsUri)) {
                    return ns.getPrefix();
                }
            }
        }
        return null;
    }

    private static boolean isInScope(Element el, String prefix, String nsUri) {
        Namespace ns = el.getNamespace(prefix);
        return ns != null && nsUri.equals(ns.getURI());
    }

    /**
     * Adds an xs:import of nsUri to the schema unless nsUri is its target namespace, the XML Schema namespace
     * or already imported.
     */
    public static void addImport(Document schema, String nsUri) {
        if (nsUri == null || nsUri.isEmpty() || nsUri.equals(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                || nsUri.equals(SchemaMap.getTargetNamespace(schema))) {
            return;
        }
        Element root = schema.getRootElement();
        List<?> imports = root.getChildren("import", XSD);
        for (Object o : imports) {
            if (nsUri.equals(((Element) o).getAttributeValue("namespace"))) {
                return;
            }
        }
        Element imp = new Element("import", xsdNamespace(root));
        imp.setAttribute("namespace", nsUri);
        root.addContent(0, imp);
    }

    /**
     * @return the namespace (with the prefix) the schema root element uses for XML Schema elements
     */
    public static Namespace xsdNamespace(Element schemaRoot) {
        return XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(schemaRoot.getNamespaceURI()) ? schemaRoot.getNamespace() : XSD;
    }

    /**
     * Creates an empty schema Document.
     *
     * @param targetNamespace its target namespace (null for none)
     * @param baseURI         its base URI
     * @param qualified       whether local elements are qualified (elementFormDefault)
     */
    public static Document newSchema(String targetNamespace, String baseURI, boolean qualified) {
        Element root = new Element("schema", XSD);
        if (targetNamespace != null && !targetNamespace.isEmpty()) {
            root.setAttribute("targetNamespace", targetNamespace);
        }
        root.setAttribute("elementFormDefault", qualified ? "qualified" : "unqualified");
        Document doc = new Document(root);
        doc.setBaseURI(baseURI);
        return doc;
    }
}
