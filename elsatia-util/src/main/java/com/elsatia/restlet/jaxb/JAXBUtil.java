/*
 * Static JAXB helpers that turn XML from many kinds of input into objects and write objects back
 * out to many kinds of output. The overloads look up a JAXBContext by name or by class through
 * JAXBContexts, build an Unmarshaller or Marshaller, and end in unmarshal(Unmarshaller, Object) or
 * marshal(Marshaller, Object, Object), which pick the JAXB call by the runtime type of the
 * argument. Byte, character, URL and file inputs are parsed through a SAXSource built on XMLUtil's
 * namespace-aware SAX parser. When a schema URL is given, that schema and STRICT_HANDLER are
 * attached. Results wrapped in JAXBElement are unwrapped, and marshalTemp and prettyPrint hold the
 * output in memory or a temp stream.
 */
package com.elsatia.restlet.jaxb;

import com.elsatia.jaxb.JAXBContexts;
import com.elsatia.util.IOUtil;
import com.elsatia.util.LogUtil;
import com.elsatia.util.TempOutputStream;
import com.elsatia.util.XMLUtil;
import com.elsatia.util.io.FastStringWriter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JAXBUtil {

	private static final Logger LOG = LogUtil.getLogger(JAXBUtil.class);

	/**
	 * Holds only static members, so no instances are made.
	 */
	private JAXBUtil() {
	}

	/**
	 * Shared by createUnmarshaller and createMarshaller, and attached only when a schema URL is
	 * given. Warnings are logged with their locator and processing continues (true). Errors and
	 * fatal errors return false, which makes JAXB stop and throw.
	 */
	public static final ValidationEventHandler STRICT_HANDLER = new ValidationEventHandler() {
		public boolean handleEvent(ValidationEvent event) {
			if (event.getSeverity() == ValidationEvent.WARNING) {
				LOG.log(Level.WARNING, event.getMessage() + ": " + event.getLocator(), event.getLinkedException());
				return true;
			}
			return false;
		}
	};

	public static Object unmarshal(String contextName, Node input) throws JAXBException {
		return unmarshal(JAXBContexts.getContext(contextName), input);
	}

	public static Object unmarshal(String contextName, File input) throws JAXBException {
		return unmarshal(JAXBContexts.getContext(contextName), input);
	}

	public static Object unmarshal(String contextName, InputStream input) throws JAXBException {
		return unmarshal(JAXBContexts.getContext(contextName), input);
	}

	public static Object unmarshal(Class<?> unmarshallClass, InputStream input) throws JAXBException {
		return unmarshal(JAXBContexts.getContext(unmarshallClass), input);
	}

	/**
	 * The context comes from the target class, and no schema is used.
	 */
	public static <T> T unmarshalTarget(Class<T> unmarshallClass, InputStream input) throws JAXBException {
		return unmarshalTarget(unmarshallClass, input, null);
	}

	public static <T> T unmarshalTarget(Class<T> unmarshallClass, Object input) throws JAXBException {
		return unmarshalTarget(unmarshallClass, input, null);
	}

	/**
	 * The root is unwrapped from any JAXBElement before the cast, so a document whose root maps to
	 * another class fails with ClassCastException rather than JAXBException. A null schemaUrl
	 * means no validation.
	 */
	public static <T> T unmarshalTarget(Class<T> unmarshallClass, Object input, URL schemaUrl) throws JAXBException {
		return unmarshallClass
				.cast(unmarshal(JAXBContexts.getContext(unmarshallClass), input, schemaUrl));
	}

	/**
	 * Closes the stream after unmarshalling, whether or not it succeeds. The call lands in
	 * unmarshal(Unmarshaller, Object), which also closes an InputStream in its own finally.
	 */
	public static Object unmarshal(JAXBContext context, InputStream input) throws JAXBException {
		try {
			return unmarshal(context.createUnmarshaller(), input);
		} finally {
			IOUtil.closeQuietly(input);
		}
	}

	public static Object unmarshal(JAXBContext context, Node input) throws JAXBException {
		// does our JAXB impl support DOM input?
		return unmarshal(context.createUnmarshaller(), input);
	}

	public static Object unmarshal(JAXBContext context, File input) throws JAXBException {
		// does our JAXB impl support file input automatically?
		return unmarshal(context.createUnmarshaller(), input);
	}

	public static Object unmarshal(String contextName, Object input) throws JAXBException {
		return unmarshal(contextName, input, (URL) null);
	}

	public static Object unmarshal(String contextName, Object input, URL schemaUrl) throws JAXBException {
		return unmarshal(JAXBContexts.getContext(contextName), input, schemaUrl);
	}

	public static Object unmarshal(JAXBContext context, Object input) throws JAXBException {
		return unmarshal(context, input, (URL) null);
	}

	public static Object unmarshal(JAXBContext context, Object input, URL schemaUrl) throws JAXBException {
		return unmarshal(createUnmarshaller(context, schemaUrl), input);
	}

	/**
	 * Every call builds a new namespace-aware parser from XMLUtil and wraps its XMLReader with the
	 * given InputSource. Parser setup failures become JAXBException, so callers handle only one
	 * checked type.
	 */
	private static Source toSource(InputSource inputSource) throws JAXBException {
		try {
			return new SAXSource(XMLUtil.newSAXParserFactoryNS().newSAXParser().getXMLReader(), inputSource);
		} catch (SAXException saxe) {
			throw new JAXBException(saxe);
		} catch (ParserConfigurationException pce) {
			throw new JAXBException(pce);
		}
	}

	/**
	 * Streams that this method receives or opens are recorded in closeable and closed in the
	 * finally. This covers an InputStream, a Reader, a File, and the streams inside a
	 * StreamSource, SAXSource or InputSource, so these are always closed on return. URL, DOM and
	 * StAX inputs are not recorded and are left to the caller.
	 */
	public static Object unmarshal(Unmarshaller unmarshaller, Object input) throws JAXBException {
		Closeable closeable = null;

		try {
			if (input instanceof Node) {
				// does our JAXB impl support DOM input?
				return getJAXBValue(unmarshaller.unmarshal((Node) input));
			} else if (input instanceof InputStream) {
				// Recorded before parsing, so the stream is closed even when parsing throws.
				closeable = (InputStream) input;
				//parse through a SAXSource backed by XMLUtil's namespace aware SAX parser
				//instead of letting JAXB create its own parser
				return getJAXBValue(unmarshaller.unmarshal(toSource(new InputSource((InputStream) input))));
			} else if (input instanceof File) {
				// does our JAXB impl support file input automatically?
				closeable = new FileInputStream((File) input);
				//see InputStream case above for explanation of why we use InputSource <SAXSource>
				return getJAXBValue(unmarshaller.unmarshal(toSource(new InputSource((InputStream) closeable))));
			} else if (input instanceof Reader) {
				// The Reader is closed by this method like an InputStream.
				closeable = (Reader) input;
				//see InputStream case above for explanation of why we use InputSource <SAXSource>
				return getJAXBValue(unmarshaller.unmarshal(toSource(new InputSource((Reader) input))));
			} else if (input instanceof URL) {
				//see InputStream case above for explanation of why we use InputSource <SAXSource>
				return getJAXBValue(unmarshaller.unmarshal(toSource(new InputSource(((URL) input).toExternalForm()))));
			} else if (input instanceof StreamSource) {
				// The system ID is copied so the parser can resolve relative references. If the
				// source has a stream, the byte stream is used first. If it has neither, only the
				// system ID is left and the parser opens that itself, with nothing recorded for
				// closing.
				StreamSource ss = (StreamSource) input;
				InputSource inputSource = new InputSource();
				inputSource.setSystemId(ss.getSystemId());
				if (ss.getInputStream() != null) {
					closeable = ss.getInputStream();
					inputSource.setByteStream((InputStream) closeable);
				} else if (ss.getReader() != null) {
					closeable = ss.getReader();
					inputSource.setCharacterStream((Reader) closeable);
				}
				//see InputStream case above for explanation of why we use InputSource <SAXSource>
				return getJAXBValue(unmarshaller.unmarshal(toSource(inputSource)));
			} else if ((input instanceof SAXSource) || (input instanceof InputSource)) {
				// Only the InputSource of a SAXSource is used. Any XMLReader set on it is replaced
				// by the parser that toSource creates.
				InputSource is = (input instanceof SAXSource) ? ((SAXSource) input).getInputSource() :
						(InputSource) input;
				// When both streams are set, only the byte stream is recorded and closed.
				if (is.getByteStream() != null) {
					closeable = is.getByteStream();
				} else if (is.getCharacterStream() != null) {
					closeable = is.getCharacterStream();
				}
				//see InputStream case above for explanation of why we use InputSource <SAXSource>
				return getJAXBValue(unmarshaller.unmarshal(toSource(is)));
			} else if (input instanceof DOMSource) {
				// DOMSource, XMLEventReader and XMLStreamReader go straight to JAXB without the
				// SAX parser.
				return getJAXBValue(unmarshaller.unmarshal((DOMSource) input));
			} else if (input instanceof XMLEventReader) {
				return getJAXBValue(unmarshaller.unmarshal((XMLEventReader) input));
			} else if (input instanceof XMLStreamReader) {
				return getJAXBValue(unmarshaller.unmarshal((XMLStreamReader) input));
			} else {
				// A null input also reaches here, and the message then ends with "null".
				throw new IllegalArgumentException("input is not unmarshallable "
						+ (input != null ? input.getClass() : null));
			}
		} catch (FileNotFoundException e) {
			// This is thrown only when a File input cannot be opened.
			throw new JAXBException(e);
		} finally {
			// Runs on both success and failure.
			IOUtil.closeQuietly(closeable);
		}
	}

	// JAXB can occasionally return JAXBElement instances instead of raw value
	public static Object getJAXBValue(Object obj) {
		// For example, a JAXBElement holding an Order yields the Order. Any other object,
		// including null, is returned unchanged.
		if (obj instanceof JAXBElement) {
			return ((JAXBElement) obj).getValue();
		}
		return obj;
	}

	public static <T> JAXBElement<T> toJAXBElement(T obj) {
		return toJAXBElement(null, null, obj);
	}

	public static <T> JAXBElement<T> toJAXBElement(QName name, T obj) {
		return toJAXBElement(name, null, obj);
	}

	/**
	 * An existing JAXBElement is returned as it is, and name and objClass are ignored. Otherwise,
	 * a null objClass is taken from obj's runtime class, so obj must then be non-null. A null name
	 * becomes an unqualified QName of the simple class name, so an Order with no name is wrapped
	 * as element "Order" with no namespace.
	 */
	@SuppressWarnings("unchecked")
	public static <T> JAXBElement<T> toJAXBElement(QName name, Class<T> objClass, Object obj) {
		// wrap the value in a generic JAXB element, defaulting the name to the simple class name
		if (obj instanceof JAXBElement) {
			return (JAXBElement<T>) obj;
		} else {
			if (objClass == null) {
				// may not always be exactly what we want, but the class should be an instanceof
				objClass = (Class<T>) obj.getClass();
			}
			if (name == null) {
				name = new QName(objClass.getSimpleName());
			}
			return new JAXBElement<T>(name, objClass, (T) obj);
		}
	}

	/**
	 * Without a schema URL, the plain unmarshaller is returned with JAXB's default event handling.
	 * With one, a schema load failure surfaces as JAXBException "Could not load schema", and
	 * STRICT_HANDLER decides which validation events abort.
	 */
	public static Unmarshaller createUnmarshaller(JAXBContext context, URL schemaUrl) throws JAXBException {
		Unmarshaller unmarshaller = context.createUnmarshaller();
		if (schemaUrl != null) {
			try {
				unmarshaller.setSchema(XMLUtil.loadSchema(schemaUrl, "file"));
			} catch (SAXException e) {
				throw new JAXBException("Could not load schema", e);
			}
			unmarshaller.setEventHandler(STRICT_HANDLER);
		}
		return unmarshaller;
	}

	public static InputStream marshalTemp(Object value) throws JAXBException, IOException {
		return marshalTemp(value, null);
	}

	/**
	 * The context is chosen from the value's runtime class, after any JAXBElement is unwrapped.
	 */
	public static InputStream marshalTemp(Object value, URL schemaUrl) throws JAXBException, IOException {
		return marshalTemp(JAXBContexts.getContext(getMarshalContext(value)), value, schemaUrl);
	}

	public static InputStream marshalTemp(String contextName, Object value) throws JAXBException, IOException {
		return marshalTemp(contextName, value, null);
	}

	public static InputStream marshalTemp(String contextName, Object value, URL schemaUrl)
		throws JAXBException, IOException {
		return marshalTemp(JAXBContexts.getContext(contextName), value, schemaUrl);
	}

	public static InputStream marshalTemp(JAXBContext context, Object value) throws JAXBException, IOException {
		return marshalTemp(context, value, null);
	}

	public static InputStream marshalTemp(JAXBContext context, Object value, URL schemaUrl)
		throws JAXBException, IOException {
		return marshalTemp(createMarshaller(context, schemaUrl), value);
	}

	/**
	 * toInputStream is called before the finally closes tmpOut, so the returned stream is made
	 * from the completed output. The caller reads and closes it.
	 */
	public static InputStream marshalTemp(Marshaller marshaller, Object value) throws JAXBException, IOException {
		TempOutputStream tmpOut = null;
		try {
			tmpOut = new TempOutputStream();
			JAXBUtil.marshal(marshaller, value, tmpOut);
			return tmpOut.toInputStream();
		} finally {
			IOUtil.closeQuietly(tmpOut);
		}
	}

	/**
	 * No schema is attached. The output is formatted, and it is written to an in-memory writer
	 * with JAXB_ENCODING set to the platform default charset name.
	 */
	public static String prettyPrint(Object value) throws JAXBException {
		Marshaller marshaller = createMarshaller(JAXBContexts.getContext(getMarshalContext(value)), null);
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, Charset.defaultCharset().name());
		FastStringWriter writer = new FastStringWriter();
		JAXBUtil.marshal(marshaller, value, writer);
		return writer.toString();
	}

	public static void marshal(Object value, Object output) throws JAXBException {
		marshal(JAXBContexts.getContext(getMarshalContext(value)), value, output, null);
	}

	public static void marshal(Object value, Object output, URL schemaUrl) throws JAXBException {
		marshal(JAXBContexts.getContext(getMarshalContext(value)), value, output, schemaUrl);
	}

	public static void marshal(JAXBContext context, Object value, Object output) throws JAXBException {
		marshal(context, value, output, null);
	}

	public static void marshal(JAXBContext context, Object value, Object output, URL schemaUrl) throws JAXBException {
		marshal(createMarshaller(context, schemaUrl), value, output);
	}

	/**
	 * Before writing, the marshaller's current schema, which may be null, is passed through
	 * XMLUtil.basicSchema and the result replaces it. Types are checked in this order, so the
	 * generic Result branch comes after the OutputStream, Node, Writer, File and ContentHandler
	 * branches. The output is never closed here. A null output throws IllegalArgumentException.
	 */
	public static void marshal(Marshaller marshaller, Object value, Object output) throws JAXBException {
		marshaller.setSchema(XMLUtil.basicSchema(marshaller.getSchema()));

		if (output instanceof OutputStream) {
			// does our JAXB impl support output stream automatically?
			marshaller.marshal(value, (OutputStream) output);
		} else if (output instanceof Node) {
			// does our JAXB impl support DOM result?
			marshaller.marshal(value, (Node) output);
		} else if (output instanceof Writer) {
			// does our JAXB impl support writer automatically?
			marshaller.marshal(value, (Writer) output);
		} else if (output instanceof File) {
			// does our JAXB impl support output file automatically?
			marshaller.marshal(value, (File) output);
		} else if (output instanceof ContentHandler) {
			// does our JAXB impl support output sax handler automatically?
			marshaller.marshal(value, (ContentHandler) output);
		} else if (output instanceof Result) {
			// does our JAXB impl support SAX result?
			marshaller.marshal(value, (Result) output);
		} else if (output instanceof XMLEventWriter) {
			marshaller.marshal(value, (XMLEventWriter) output);
		} else if (output instanceof XMLStreamWriter) {
			marshaller.marshal(value, (XMLStreamWriter) output);
		} else {
			throw new IllegalArgumentException("cannot marshal to output "
					+ (output != null ? output.getClass() : null));
		}
	}

	/**
	 * Mirrors createUnmarshaller: a schema is attached only for a non-null URL, a load failure
	 * becomes JAXBException, and STRICT_HANDLER decides which validation events stop marshalling.
	 */
	public static Marshaller createMarshaller(JAXBContext context, URL schemaUrl) throws JAXBException {
		Marshaller marshaller = context.createMarshaller();

		if (schemaUrl != null) {
			try {
				marshaller.setSchema(XMLUtil.loadSchema(schemaUrl, "file"));
			} catch (SAXException e) {
				throw new JAXBException("Could not load schema", e);
			}
			marshaller.setEventHandler(JAXBUtil.STRICT_HANDLER);
		}
		return marshaller;
	}

	/**
	 * No schema or event handler is attached. The result suits writing into a stream or document
	 * that already has its own declaration.
	 */
	public static Marshaller createFragmentMarshaller(JAXBContext context) throws JAXBException {
		Marshaller marshaller = context.createMarshaller();
		// remove the xml declaration (!!) for use as xml fragment
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
		return marshaller;
	}

	/**
	 * For example, a JAXBElement wrapping an Order gives Order.class, and a plain Order gives the
	 * same. A null value throws NullPointerException here.
	 */
	private static Class<?> getMarshalContext(Object obj) {
		//marshalling JAXBElement without a ObjectFactory works fine,
		//but we need to unwrap to be able to match the context in the JAXBContexts class
		return getJAXBValue(obj).getClass();
	}
}
