/*
 * Checks the payloads that PayloadUtil and JsonPayloadUtil make from strings, streams, XML nodes,
 * sources, JAXB objects, byte buffers and JSON values. Each test writes a payload through the
 * written helper and compares the UTF-8 text or bytes. It also checks that metadata is kept, that
 * stream payloads can only be read, and that a null JSON input gives a null payload.
 */
package com.elsatia.connector.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.w3c.dom.Document;

import com.fasterxml.jackson.databind.ObjectMapper;

public class PayloadUtilTest {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Both setters do nothing; the tests only check that this same object comes back from
     * getMetadata.
     */
    private static final PayloadMetadata METADATA = new PayloadMetadata() {
        public void setTrackedProperty(String name, String value) {
        }

        public void setUserDefinedProperty(String key, String value) {
        }
    };

    /**
     * The public field is bound as a "text" element, giving <note><text>hi</text></note>.
     */
    @XmlRootElement(name = "note")
    public static class Note {
        public String text = "hi";
    }

    /**
     * Writes the payload into memory and decodes the bytes as UTF-8.
     */
    private static String written(Payload payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        payload.writeTo(out);
        return new String(out.toByteArray(), UTF8);
    }

    @Test
    public void payloadsFromStringsWriteTheirBytes() throws Exception {
        assertEquals("abc", written(PayloadUtil.toPayload("abc")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ISO-8859-1 encodes é as the single byte 0xE9, while UTF-8 would use two bytes, so the
        // expected bytes show the given charset was applied.
        ExtendedPayload payload = PayloadUtil.toPayload("é", Charset.forName("ISO-8859-1"), METADATA);
        payload.writeTo(out);
        assertArrayEquals(new byte[] { (byte) 0xE9 }, out.toByteArray());
        assertSame(METADATA, payload.getMetadata());
        // A payload built from a string offers no stream to read from.
        assertNull(payload.readFrom());
    }

    @Test
    public void streamPayloadIsReadNotWritten() throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream("data".getBytes(UTF8));
        ExtendedPayload payload = PayloadUtil.toPayload(in, METADATA);
        // A stream payload hands back the very stream it was given.
        assertSame(in, payload.readFrom());
        assertSame(METADATA, payload.getMetadata());
        try {
            // Writing a stream payload must throw UnsupportedOperationException.
            payload.writeTo(new ByteArrayOutputStream());
            throw new AssertionError("stream payload wrote");
        } catch (UnsupportedOperationException expected) {
            // expected
        }
    }

    @Test
    public void xmlPayloadsFromNodesSourcesAndJaxbObjects() throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream("<a><b>1</b></a>".getBytes(UTF8)));
        // endsWith allows for an XML declaration written before the element.
        assertTrue(written(PayloadUtil.toPayload(doc)).endsWith("<a><b>1</b></a>"));
        assertTrue(written(PayloadUtil.toPayload(new StreamSource(new ByteArrayInputStream("<c/>".getBytes(UTF8)))))
                .endsWith("<c/>"));
        assertSame(METADATA, PayloadUtil.toPayload(doc.getDocumentElement(), METADATA).getMetadata());

        // A JAXB context plus an object gives a payload that marshals the object when written.
        String xml = written(PayloadUtil.toPayload(JAXBContext.newInstance(Note.class), new Note()));
        assertTrue(xml, xml.endsWith("<note><text>hi</text></note>"));
    }

    @Test
    public void bufferPayloadWritesCurrentContents() throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The payload is made before anything is written to the buffer, yet it writes "xy", so the
        // contents are taken when writeTo runs.
        Payload payload = PayloadUtil.toPayload(bout);
        bout.write("xy".getBytes(UTF8));
        assertEquals("xy", written(payload));
        payload.close();
        // After the payload is closed, it still writes the buffer's contents.
        assertEquals("xy", written(payload));
    }

    @Test
    public void jsonPayloads() throws Exception {
        // A map is written as a JSON object, and a parsed tree is written back as the same compact
        // text.
        assertEquals("{\"k\":1}", written(JsonPayloadUtil.toPayload(Collections.singletonMap("k", 1))));
        assertEquals("{\"a\":[1]}", written(JsonPayloadUtil.toPayload(new ObjectMapper().readTree("{\"a\":[1]}"))));
        // A null value gives a null payload rather than an empty one.
        assertNull(JsonPayloadUtil.toPayload(null));
        // A null second argument also gives a null payload.
        assertNull(JsonPayloadUtil.toPayload("x", null));
    }
}
