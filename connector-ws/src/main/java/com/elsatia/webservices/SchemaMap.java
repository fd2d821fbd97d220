package com.elsatia.webservices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The XML schemas of a WSDL as JDOM Documents, keyed by their base URI (unique per schema, even for several
 * schemas of one namespace), with one of them marked as the root (main) schema.
 */
public class SchemaMap extends LinkedHashMap<String, Document> {

    private static final long serialVersionUID = 1L;

    private Document _rootSchema;
    private String _baseURI;

    public SchemaMap() {
    }

    /**
     * @return the URI of the WSDL the schemas were read from, or null
     */
    public String getBaseURI() {
        return _baseURI;
    }

    public void setBaseURI(String baseURI) {
        _baseURI = baseURI;
    }

    /**
     * @return a base URI for a schema built here (not read from a document), unique in this map: the WSDL URI
     *         with the fragment "#name" (a number is appended when taken)
     */
    public String newSchemaURI(String name) {
        String base = _baseURI == null ? "urn:schemas" : _baseURI;
        int hash = base.indexOf('#');
        if (hash >= 0) {
            base = base.substring(0, hash);
        }
        String uri = base + "#" + name;
        for (int i = 2; containsKey(uri); i++) {
            uri = base + "#" + name + i;
        }
        return uri;
    }

    /**
     * Adds a schema under its base URI (replacing one with the same base URI).
     */
    public void addSchema(Document schema) {
        put(schema.getBaseURI(), schema);
    }

    /**
     * @return the current root schema, or null
     */
    public Document getRootSchema() {
        return _rootSchema;
    }

    /**
     * @return the target namespace of the root schema, or null when there is no root or it has no namespace
     */
    public String getRootNamespaceURI() {
        return _rootSchema == null ? null : getTargetNamespace(_rootSchema);
    }

    /**
     * Makes the first schema whose target namespace is nsUri the root. Nothing changes when there is none.
     */
    public void setRootSchema(String nsUri) {
        Document schema = getFirstSchema(nsUri);
        if (schema != null) {
            _rootSchema = schema;
        }
    }

    /**
     * Makes the given schema the root (adding it when it is not in the map yet); a null schema falls back to
     * {@link #setRootSchema(String)}.
     */
    public void setRootSchema(Document schema, String nsUri) {
        if (schema == null) {
            setRootSchema(nsUri);
            return;
        }
        if (!containsValue(schema)) {
            addSchema(schema);
        }
        _rootSchema = schema;
    }

    /**
     * @return the first schema with target namespace nsUri (null and "" are the same), or null
     */
    public Document getFirstSchema(String nsUri) {
        for (Document schema : values()) {
            if (normalize(nsUri).equals(normalize(getTargetNamespace(schema)))) {
                return schema;
            }
        }
        return null;
    }

    /**
     * @return the schema that declares the global element elQName, or null
     */
    public Document getSchemaForElement(QName elQName) {
        for (Document schema : values()) {
            if (normalize(elQName.getNamespaceURI()).equals(normalize(getTargetNamespace(schema)))
                    && getGlobalElement(schema, elQName.getLocalPart()) != null) {
                return schema;
            }
        }
        return null;
    }

    /**
     * @return every schema, the root first, the others in the order they were added
     */
    public List<Map.Entry<String, Document>> getSchemas() {
        List<Map.Entry<String, Document>> schemas = new ArrayList<Map.Entry<String, Document>>(size());
        for (Map.Entry<String, Document> e : entrySet()) {
            if (e.getValue() == _rootSchema) {
                schemas.add(0, e);
            }
            else {
                schemas.add(e);
            }
        }
        return schemas;
    }

    /**
     * @return a new map with its own entries and root pointer, holding the same Document instances
     */
    @Override
    public SchemaMap clone() {
        return (SchemaMap) super.clone();
    }

    /**
     * @return the targetNamespace attribute of the schema, or null when it has none
     */
    public static String getTargetNamespace(Document schema) {
        String ns = schema.getRootElement().getAttributeValue("targetNamespace");
        return ns == null || ns.isEmpty() ? null : ns;
    }

    /**
     * @return the global xs:element named name in the schema, or null
     */
    public static Element getGlobalElement(Document schema, String name) {
        for (Object child : schema.getRootElement().getChildren("element", SchemaModelUtil.XSD)) {
            Element el = (Element) child;
            if (name.equals(el.getAttributeValue("name"))) {
                return el;
            }
        }
        return null;
    }

    private static String normalize(String nsUri) {
        return nsUri == null ? "" : nsUri;
    }
}
