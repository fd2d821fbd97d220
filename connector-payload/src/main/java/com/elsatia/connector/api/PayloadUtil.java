package com.elsatia.connector.api;

import com.elsatia.restlet.jaxb.JAXBUtil;
import com.elsatia.util.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Generates {@link Payload} instances from the supplied input.
 * 
 */

public class PayloadUtil {

    /**
     * Converts the supplied {@code byte} stream to a {@link Payload}.
     * 
     * @param input
     *            The {@link InputStream} for the payload
     */
    public static Payload toPayload(final InputStream input) {
        // A null metadata makes getMetadata return null; the Payload return type hides it anyway.
        return toPayload(input, null);
    }

    /**
     * Converts the supplied {@code byte} stream to a {@link ExtendedPayload} with
     * metadata property access.
     * 
     * @param input
     *            The {@link InputStream} for the payload
     * @param metadata
     *            An instance of {@link PayloadMetadata}
     */
    public static ExtendedPayload toPayload(final InputStream input, 
    		final PayloadMetadata metadata) {
        return new BasePayload() {
            @Override
            public InputStream readFrom() throws IOException {
                // Every call returns the same stream, so its bytes can be consumed once; a second
                // reader gets only what is left.
                return input;
            }

            @Override
            public void writeTo(final OutputStream out) throws IOException {
                // Unchecked, so it escapes callers that only catch IOException; this payload must
                // be read through readFrom.
                throw new UnsupportedOperationException();
            }

            @Override
            public void close() throws IOException {
                // Closing the payload closes the caller's stream, so the payload owns it once
                // created.
                input.close();
            }
            
            @Override
            public PayloadMetadata getMetadata() {
            	return metadata;
            }
        };
    }

    /**
     * Converts the supplied JAXB input to a {@link Payload} object.
     * 
     * @param jaxbContext
     *            The {@link JAXBContext} for this object
     * @param obj
     *            The JAXB object for the payload
     */
    public static Payload toPayload(final JAXBContext jaxbContext,
            final Object obj) {
        return toPayload(jaxbContext, obj, null);
    }

    /**
     * Converts the supplied JAXB input to a {@link ExtendedPayload} object.
     * 
     * @param jaxbContext
     *            The {@link JAXBContext} for this object
     * @param obj
     *            The JAXB object for the payload
     * @param metadata
     *            An instance of {@link PayloadMetadata}
     */
    public static ExtendedPayload toPayload(final JAXBContext jaxbContext,
            final Object obj, final PayloadMetadata metadata) {
        return new BasePayload() {

            @Override
            public void writeTo(final OutputStream out) throws IOException {
                try {
                    // Marshals on every write from the captured reference, so the object's state
                    // at write time is what is sent.
                    JAXBUtil.marshal(jaxbContext, obj, out);
                } catch (JAXBException e) {
                    // Wraps the JAXB failure so writeTo keeps its IOException contract; initCause
                    // keeps the original, and the cast is needed because initCause returns
                    // Throwable.
                    throw (IOException) new IOException(e.getMessage())
                            .initCause(e);
                }
            }
            
            @Override
            public PayloadMetadata getMetadata() {
            	return metadata;
            }
        };
    }

    /**
     * Converts the supplied XML {@link Node} to a {@link Payload}
     * 
     * @param node
     *            The {@link Node} for the payload
     */
    public static Payload toPayload(final Node node) {
        // The node is wrapped, not copied, so edits to it before writing show up in the output.
        return toPayload(new DOMSource(node));
    }

    /**
     * Converts the supplied XML {@link Node} to an
     * {@link ExtendedPayload} including the supplied {@link PayloadMetadata}
     * 
     * @param node
     *            The {@link Node} for the payload
     * @param metadata
     *            An instance of {@link PayloadMetadata}
     */
    public static ExtendedPayload toPayload(final Node node, 
    		final PayloadMetadata metadata) {
        return toPayload(new DOMSource(node), metadata);
    }

    /**
     * Converts the supplied XML {@link Source} to a {@link Payload}
     * 
     * @param source
     *            The {@link Source} for the payload
     */
    public static Payload toPayload(final Source source) {
        return toPayload(source, null);
    }

    /**
     * Converts the supplied XML {@link Source} to a {@link ExtendedPayload}
     * 
     * @param source
     *            The {@link Source} for the payload
     * @param metadata
     *            An instance of {@link PayloadMetadata}
     */
    public static ExtendedPayload toPayload(final Source source, 
    		final PayloadMetadata metadata) {
        return new BasePayload() {
            @Override
            public void writeTo(final OutputStream out) throws IOException {
                try {
                    // A no-argument transformer copies the source unchanged. A DOMSource can be
                    // written repeatedly, but a stream-based Source is used up by the first write.
                    XMLUtil.getTransformerFactory().newTransformer()
                            .transform(source, new StreamResult(out));
                } catch (TransformerException e) {
                    throw (IOException) new IOException(e.getMessage())
                            .initCause(e);
                }
            }
            @Override
            public PayloadMetadata getMetadata() {
            	return metadata;
            }
        };
    }

    /**
     * Converts the supplied {@link String} to a {@link Payload}. Character
     * encoding of the {@link String} is platform-default.
     * 
     * @param input
     *            The {@link String} for the payload
     */
    public static Payload toPayload(final String input) {
        return toPayload(input, null, null);
    }

    /**
     * Converts the supplied {@link String} to a {@link ExtendedPayload}. 
     * Character encoding of the {@link String} is platform-default, with
     * metadata properties also exposed.
     * 
     * @param input
     *            The {@link String} for the payload
     * @param metadata
     *            An instance of {@link PayloadMetadata}
     */
    public static ExtendedPayload toPayload(final String input, 
    		final PayloadMetadata metadata) {
        return toPayload(input, null, metadata);
    }
    
    /**
     * Converts the supplied {@link String} to a {@link Payload}
     * 
     * @param input
     *            The {@link String} for the payload
     * @param charset
     *            The {@link Charset} for the payload; {@code null} indicates 
     *            platform-default encoding of the {@link String}
     */
    public static Payload toPayload(final String input, final Charset charset) {
        return toPayload(input, charset, null);
    }

    /**
     * Converts the supplied {@link String} to a {@link ExtendedPayload}
     * 
     * @param input
     *            The {@link String} for the payload
     * @param charset
     *            The {@link Charset} for the payload; {@code null} indicates 
     *            platform-default encoding of the {@link String}
     * @param metadata
     *            An instance of {@link PayloadMetadata}
     */
    public static ExtendedPayload toPayload(final String input, 
    		final Charset charset, final PayloadMetadata metadata) {
        return new BasePayload() {
            @Override
            public void writeTo(final OutputStream out) throws IOException {
                // Without a charset the platform default applies, so bytes vary by host: "é" is
                // two bytes in UTF-8 but one in ISO-8859-1.
                final OutputStreamWriter writer = charset == null ? 
                		new OutputStreamWriter(out) : 
                			new OutputStreamWriter(out, charset);
                writer.write(input);
                // Flushes the writer's buffered characters into out; the writer is not closed, so
                // out stays open for the caller.
                writer.flush();
            }
            @Override
            public PayloadMetadata getMetadata() {
            	return metadata;
            }
        };
    }
    
    /**
     * Converts the supplied {@link ByteArrayOutputStream} to a {@link Payload}
     * 
     * @param bout
     *            The {@link ByteArrayOutputStream} for the payload
     */
    public static Payload toPayload(final ByteArrayOutputStream bout) {
        return toPayload(bout, null);
    }

    /**
     * Converts the supplied {@link ByteArrayOutputStream} to a
     * {@link ExtendedPayload}
     * 
     * @param bout
     *            The {@link ByteArrayOutputStream} for the payload
     * @param metadata
     *            An instance of {@link PayloadMetadata}
     */
    public static ExtendedPayload toPayload(final ByteArrayOutputStream bout, 
    		final PayloadMetadata metadata) {
        return new BasePayload() {
            @Override
            public void writeTo(final OutputStream out) throws IOException {
                // Copies the buffer's current contents on each call, so bytes written to bout
                // after creation are included.
                bout.writeTo(out);
            }
            @Override
            public void close() throws IOException {
                // Closing a ByteArrayOutputStream has no effect, so writeTo still works after
                // close.
                bout.close();
            }
            @Override
            public PayloadMetadata getMetadata() {
            	return metadata;
            }
        };
    }
    
    /**
     * Static helpers only; not meant to be instantiated.
     */
    private PayloadUtil() {
    }
}
