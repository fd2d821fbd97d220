/*
 * Browsing reads the connection properties each time types or definitions are asked for. Execution
 * dispatches on the request class: get, query and delete requests get fixed answers, and any other
 * request is handled as an update whose inputs are read as whole UTF-8 text. Every result goes
 * through ResponseUtil helpers, and a throw part way leaves the inputs already answered with their
 * results.
 */
package com.elsatia.connector.testutil;

import com.elsatia.connector.api.AtomContext;
import com.elsatia.connector.api.BrowseContext;
import com.elsatia.connector.api.Browser;
import com.elsatia.connector.api.ConnectorException;
import com.elsatia.connector.api.Connector;
import com.elsatia.connector.api.DeleteRequest;
import com.elsatia.connector.api.GetRequest;
import com.elsatia.connector.api.ObjectData;
import com.elsatia.connector.api.ObjectDefinition;
import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.ObjectDefinitions;
import com.elsatia.connector.api.ObjectIdData;
import com.elsatia.connector.api.ObjectType;
import com.elsatia.connector.api.ObjectTypes;
import com.elsatia.connector.api.Operation;
import com.elsatia.connector.api.OperationContext;
import com.elsatia.connector.api.OperationRequest;
import com.elsatia.connector.api.OperationResponse;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.api.Payload;
import com.elsatia.connector.api.PropertyMap;
import com.elsatia.connector.api.QueryRequest;
import com.elsatia.connector.api.ResponseUtil;
import com.elsatia.connector.api.UpdateRequest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Small connector for the harness tests. Its object type is "echo" for EXECUTE and "item" for the
 * rest; the connection properties "typeId", "definitions" and "cookie" override the type id, the
 * number of profiles and their cookie. Get returns the item, "missing" nothing; query returns two
 * items; delete succeeds empty; the update operations echo each document, refuse "bad" and throw
 * on "throw".
 */
public class EchoConnector implements Connector {

    /**
     * Nothing is kept from the atom context; every value comes from the browse or operation
     * context.
     */
    @Override
    public void initialize(AtomContext context) {
    }

    @Override
    public Browser createBrowser(final BrowseContext context) {
        // The map is taken once per browser, but its values are read on each call below.
        final PropertyMap props = context.getConnectionProperties();
        return new Browser() {
            @Override
            public ObjectTypes getObjectTypes() {
                String id = context.getOperationType() == OperationType.EXECUTE ? "echo" : "item";
                ObjectTypes types = new ObjectTypes();
                // containsKey, not a null check, so an explicit null makes a type without id; the
                // test relies on this to get a schema failure.
                id = props.containsKey("typeId") ? (String) props.get("typeId") : id;
                types.getTypes().add(new ObjectType().withId(id).withLabel("Label " + id));
                return types;
            }

            @Override
            public ObjectDefinitions getObjectDefinitions(String id, Collection<ObjectDefinitionRole> roles) {
                ObjectDefinitions defs = new ObjectDefinitions();
                // The count defaults to the number of requested roles; a non-numeric "definitions"
                // value makes parseInt throw NumberFormatException, and "0" gives an empty list.
                int count = Integer.parseInt(props.getProperty("definitions", String.valueOf(roles.size())));
                for (int i = 0; i < count; i++) {
                    ObjectDefinition def = new ObjectDefinition();
                    def.setElementName(id);
                    def.setSchema(schema(id));
                    // Every definition gets the same cookie, "cookie-item" for id "item" unless
                    // the property overrides it.
                    def.setCookie(props.getProperty("cookie", "cookie-" + id));
                    defs.getDefinitions().add(def);
                }
                return defs;
            }
        };
    }

    @Override
    public Operation createOperation(final OperationContext context) {
        return new Operation() {
            @Override
            public void execute(OperationRequest request, OperationResponse response) {
                // Checks run in this order, and anything that is not a get, query or delete
                // request is cast to UpdateRequest.
                if (request instanceof GetRequest) {
                    ObjectIdData id = ((GetRequest) request).getObjectId();
                    if ("missing".equals(id.getObjectId())) {
                        ResponseUtil.addEmptySuccess(response, id, "200");
                    } else {
                        ResponseUtil.addSuccess(response, id, "200", item(id.getObjectId()));
                    }
                } else if (request instanceof QueryRequest) {
                    // Both items are reported against the single filter input, giving one result
                    // with two payloads.
                    ResponseUtil.addSplitSuccess(response, ((QueryRequest) request).getFilter(), "200",
                            Arrays.asList(item("1"), item("2")));
                } else if (request instanceof DeleteRequest) {
                    // Each id gets its own empty 204 result.
                    for (ObjectIdData id : (DeleteRequest) request) {
                        ResponseUtil.addEmptySuccess(response, id, "204");
                    }
                } else {
                    for (ObjectData data : (UpdateRequest) request) {
                        // The \A delimiter makes the whole stream one token; an empty stream has
                        // no token, and next() throws NoSuchElementException.
                        String text = new Scanner(data.getData(), "UTF-8").useDelimiter("\\A").next();
                        if ("throw".equals(text)) {
                            // Throwing ends the loop: inputs before this one keep their results,
                            // and this one and any after get none from the connector.
                            throw new ConnectorException("E42", "cannot echo");
                        } else if ("bad".equals(text)) {
                            ResponseUtil.addApplicationError(response, data, "400", payload("refused " + text));
                        } else {
                            // For CREATE on "item" with cookie "in-cookie" and input "a" this
                            // gives "CREATE item in-cookie: a".
                            ResponseUtil.addSuccess(response, data, "200", payload(context.getOperationType() + " "
                                    + context.getObjectTypeId() + " "
                                    + context.getObjectDefinitionCookie(ObjectDefinitionRole.INPUT) + ": " + text));
                        }
                    }
                }
            }
        };
    }

    /**
     * Package-private so the tests build expected payloads from the same text.
     */
    static String itemXml(String id) {
        return "<item id=\"" + id + "\"/>";
    }

    private static Payload item(String id) {
        return payload(itemXml(id));
    }

    /**
     * The stream is wrapped, not read; SimpleOperationResponse reads it and closes the payload.
     */
    private static Payload payload(String text) {
        return ResponseUtil.toPayload(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Element schema(String name) {
        String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"" + name
                + "\"/></xs:schema>";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed so the xs prefix resolves; the returned element is the
            // xs:schema root, and any parse failure becomes IllegalStateException.
            dbf.setNamespaceAware(true);
            return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xsd.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
