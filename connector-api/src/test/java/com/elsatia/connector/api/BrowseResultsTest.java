/*
 * Writes ObjectTypes and ObjectDefinitions to XML text through JAXBUtil and reads them back,
 * validating against browser.xsd in both directions. The tests check that values survive the round
 * trip and that schema-breaking documents raise JAXBException when written or when read. The
 * private helpers marshal and unmarshal are the only code that passes the schema, and roundTrip
 * chains the two.
 */
package com.elsatia.connector.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.elsatia.restlet.jaxb.JAXBUtil;
import com.elsatia.util.ClassUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collections;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * ObjectTypes and ObjectDefinitions marshalled through JAXBUtil and validated with browser.xsd.
 */
public class BrowseResultsTest {

    /**
     * Loaded from the classpath once and used both when writing and when reading, so every
     * document in these tests is checked against the schema.
     */
    private static final URL BROWSER_SCHEMA = ClassUtil.getResource("com/elsatia/connector/api/browser.xsd");

    @Test
    public void objectTypesRoundTripValidated() throws Exception {
        ObjectTypes types = new ObjectTypes();
        types.getTypes().add(new ObjectType().withId("add").withLabel("Add numbers"));
        ObjectType bare = new ObjectType();
        bare.setId("sum");
        types.getTypes().add(bare);
        // The bare type, with only an id set, must survive the round trip just as the labelled one
        // does.
        ObjectTypes back = roundTrip(types);
        assertEquals(types, back);
        // An empty list is valid too.
        assertEquals(0, roundTrip(new ObjectTypes()).getTypes().size());
    }

    @Test
    public void objectDefinitionsRoundTripValidated() throws Exception {
        ObjectDefinition input = new ObjectDefinition();
        input.setElementName("add");
        // The helper wraps the given content in an xs:schema root, so this definition carries a
        // schema that declares one element.
        input.setSchema(schema("<xs:element name='add' type='xs:int'/>"));
        ExtraSchema extra = new ExtraSchema().withSystemId("http://127.0.0.1/types.xsd")
            .withSchema(schema(""));
        input.getExtraSchemaList().add(extra);
        // The markup and the escaped ampersand must come back as the same cookie text after
        // escaping on write and unescaping on read.
        input.setCookie("<op name=\"add\">&amp;</op>");
        ObjectDefinition output = new ObjectDefinition();
        output.setOutputType(ContentType.JSON);
        output.setJsonSchema("{\"type\":\"object\"}");
        // The empty cookie must read back as the empty string, as checked after the round trip.
        output.setCookie("");
        // The second definition sets the extraSchemas property directly, while the first fills
        // extraSchemaList. After reading back, the first therefore has extraSchemas null, and the
        // second has one entry.
        output.setExtraSchemas(Collections.singletonList(extra));
        ObjectDefinitions defs = new ObjectDefinitions();
        defs.getDefinitions().add(input);
        defs.getDefinitions().add(output);
        // A definition with nothing set must still pass the schema.
        defs.getDefinitions().add(new ObjectDefinition());

        String xml = marshal(defs);
        ObjectDefinitions back = unmarshal(ObjectDefinitions.class, xml);
        // The read-back tree must write the same text again, which also covers the DOM schema
        // elements that the field checks below only touch in part.
        assertEquals(xml, marshal(back));
        ObjectDefinition in = back.getDefinitions().get(0);
        assertEquals("schema", in.getSchema().getLocalName());
        assertEquals("http://127.0.0.1/types.xsd", in.getExtraSchemaList().get(0).getSystemId());
        assertNotNull(in.getExtraSchemaList().get(0).getSchema());
        assertNull(in.getExtraSchemas());
        assertEquals(1, back.getDefinitions().get(1).getExtraSchemas().size());
        assertEquals(input.getCookie(), in.getCookie());
        // inputType was never set on the input definition, yet it reads back as XML.
        assertEquals(ContentType.XML, in.getInputType());
        assertEquals(ContentType.JSON, back.getDefinitions().get(1).getOutputType());
        assertEquals("", back.getDefinitions().get(1).getCookie());
    }

    @Test
    public void documentsBreakingTheSchemaAreRefused() throws Exception {
        ObjectTypes types = new ObjectTypes();
        // The label is set but the id, which the schema requires, is not, so marshalling must
        // fail.
        types.getTypes().add(new ObjectType().withLabel("no id"));
        try {
            marshal(types);
            fail("an object type without id was marshalled");
        } catch (JAXBException expected) {
            // the id is required
        }
        try {
            // The document is in the right namespace and has the right root, so the failure can
            // only come from CSV not being a ContentType.
            unmarshal(ObjectDefinitions.class, "<a:objectDefinitions xmlns:a='http://www.elsatia.com/connector/api'>"
                + "<definition inputType='CSV'/></a:objectDefinitions>");
            fail("an unknown content type was read");
        } catch (JAXBException expected) {
            // not a ContentType
        }
    }

    private static Element schema(String content) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets the xs prefix resolve, so the root's local name is "schema", as
        // checked after the round trip.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(
            "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>" + content + "</xs:schema>")))
            .getDocumentElement();
    }

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T value) throws Exception {
        // The value's runtime class is used as the target type, so the result has the same type as
        // the input.
        return unmarshal((Class<T>) value.getClass(), marshal(value));
    }

    private static String marshal(Object value) throws JAXBException {
        StringWriter writer = new StringWriter();
        JAXBUtil.marshal(value, writer, BROWSER_SCHEMA);
        return writer.toString();
    }

    private static <T> T unmarshal(Class<T> type, String xml) throws JAXBException {
        return JAXBUtil.unmarshalTarget(type, new StringReader(xml), BROWSER_SCHEMA);
    }
}
