/*
 * Round-trips a small annotated Item through JAXBUtil's marshal and unmarshalTarget overloads for
 * byte streams, writers and readers, DOM documents and files, with and without the item.xsd
 * schema. It also checks that schema violations and unsupported argument types raise exceptions.
 * Each test builds its own Item and compares only name and count through assertItem, because Item
 * does not define equals.
 */
package com.elsatia.restlet.jaxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class JAXBUtilTest {

    /**
     * Looked up relative to this class's package, so item.xsd has to sit beside the test in the
     * resources; getResource gives null when it is absent.
     */
    private static final URL SCHEMA = JAXBUtilTest.class.getResource("item.xsd");

    /**
     * Field access binds name and count directly without getters, and propOrder fixes the element
     * order as name then count.
     */
    @XmlRootElement(name = "item")
    @XmlType(propOrder = { "name", "count" })
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Item {
        String name;
        int count;

        // JAXB needs this public no-argument constructor to create an Item when unmarshalling.
        public Item() {
        }

        Item(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    /**
     * Casts to Item, so a result of another type fails with a ClassCastException rather than an
     * assertion message.
     */
    private static void assertItem(Item expected, Object actual) {
        assertEquals(expected.name, ((Item) actual).name);
        assertEquals(expected.count, ((Item) actual).count);
    }

    @Test
    public void marshalsAndUnmarshalsThroughEachInputAndOutput() throws Exception {
        Item item = new Item("box", 3);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAXBUtil.marshal(item, out, SCHEMA);
        // Reads back the bytes just written, with the same schema applied on both the write and
        // the read.
        assertItem(item, JAXBUtil.unmarshalTarget(Item.class, new ByteArrayInputStream(out.toByteArray()), SCHEMA));

        StringWriter writer = new StringWriter();
        JAXBUtil.marshal(item, writer);
        assertItem(item, JAXBUtil.unmarshalTarget(Item.class, new StringReader(writer.toString())));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // An empty document is the target, and marshal is expected to add the item root element to
        // it.
        Document doc = dbf.newDocumentBuilder().newDocument();
        JAXBUtil.marshal(item, doc);
        assertEquals("item", doc.getDocumentElement().getLocalName());
        assertItem(item, JAXBUtil.unmarshalTarget(Item.class, doc));

        // Uses a real temporary file, and the finally block deletes it even when an assertion
        // fails.
        File file = File.createTempFile("item", ".xml");
        try {
            JAXBUtil.marshal(item, file);
            assertItem(item, JAXBUtil.unmarshalTarget(Item.class, file));
        } finally {
            file.delete();
        }
    }

    @Test
    public void schemaRefusesInvalidContent() throws Exception {
        try {
            // The test assumes item.xsd rejects an empty name, so marshalling with the schema must
            // throw JAXBException.
            JAXBUtil.marshal(new Item("", 1), new ByteArrayOutputStream(), SCHEMA);
            fail("invalid object marshalled");
        } catch (JAXBException expected) {
            // expected
        }
        // "many" is not a number for the int count, so unmarshalling with the schema is expected
        // to fail.
        String invalid = "<item><name>a</name><count>many</count></item>";
        try {
            JAXBUtil.unmarshalTarget(Item.class, new StringReader(invalid), SCHEMA);
            fail("invalid document unmarshalled");
        } catch (JAXBException expected) {
            // expected
        }
    }

    @Test
    public void prettyPrintsAndMarshalsToTemporaryStream() throws Exception {
        Item item = new Item("box", 3);
        String pretty = JAXBUtil.prettyPrint(item);
        // Expects four-space indentation, with each child element on its own line.
        assertTrue(pretty, pretty.contains("\n    <name>box</name>\n"));

        // marshalTemp is expected to return a stream that reads back the marshalled item.
        InputStream in = JAXBUtil.marshalTemp(item);
        assertItem(item, JAXBUtil.unmarshalTarget(Item.class, in));
    }

    @Test
    public void refusesUnsupportedInputAndOutput() throws Exception {
        try {
            // A StringBuilder is not an accepted output type, so marshal must refuse it with
            // IllegalArgumentException instead of writing to it.
            JAXBUtil.marshal(new Item("box", 3), new StringBuilder());
            fail("unsupported output accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
        try {
            // A plain String counts as unsupported input, not as XML text, even though it holds a
            // valid item.
            JAXBUtil.unmarshalTarget(Item.class, "<item/>");
            fail("unsupported input accepted");
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }
}
