package com.elsatia.example;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.elsatia.connector.api.ObjectDefinition;
import com.elsatia.connector.api.ObjectDefinitionRole;
import com.elsatia.connector.api.ObjectDefinitions;
import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.ConnectorTester;
import com.elsatia.connector.testutil.SimpleOperationResult;
import com.elsatia.connector.ws.WSConnection;
import com.elsatia.connector.ws.WSConnector;
import com.elsatia.restlet.jaxb.JAXBUtil;

/**
 * Does the host runtime's part for {@link WSConnector}, through {@link ConnectorTester}: browses the
 * operations of a WSDL and the profile of one operation, then executes that operation on an input
 * XML file and prints each result.
 * <p>
 * Arguments: {@code wsdlUrl operationName inputFile [authenticationType username password]}
 */
public class WSExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: WSExample wsdlUrl operationName inputFile"
                    + " [authenticationType username password]");
            System.exit(2);
        }
        Map<String, Object> connProps = new HashMap<String, Object>();
        connProps.put(WSConnection.URL_PROPERTY, args[0]);
        if (args.length > 3) {
            connProps.put(WSConnection.AUTH_TYPE_PROPERTY, args[3]);
            connProps.put(WSConnection.USERNAME_PROPERTY, args.length > 4 ? args[4] : null);
            connProps.put(WSConnection.PASSWORD_PROPERTY, args.length > 5 ? args[5] : null);
        }
        Map<String, Object> opProps = Collections.emptyMap();
        String operation = args[1];

        ConnectorTester tester = new ConnectorTester(new WSConnector());
        tester.initializeConnector();
        tester.setBrowseContext(OperationType.EXECUTE, connProps, opProps);
        System.out.println("Object types:");
        System.out.println(tester.browseTypes());

        ObjectDefinitions defs = JAXBUtil.unmarshalTarget(ObjectDefinitions.class,
                new StringReader(tester.browseProfiles(operation)));
        // The browser puts the cookie on one definition; the operation reads it under its role,
        // so it is handed on under both roles, as OperationTest does.
        Map<ObjectDefinitionRole, String> cookies = new EnumMap<ObjectDefinitionRole, String>(ObjectDefinitionRole.class);
        System.out.println("Profile of " + operation + ":");
        for (ObjectDefinition def : defs.getDefinitions()) {
            System.out.println("  element: " + def.getElementName());
            if (def.getCookie() != null && !cookies.containsKey(ObjectDefinitionRole.INPUT)) {
                cookies.put(ObjectDefinitionRole.INPUT, def.getCookie());
                cookies.put(ObjectDefinitionRole.OUTPUT, def.getCookie());
            }
        }

        tester.setOperationContext(OperationType.EXECUTE, connProps, opProps, operation, cookies);
        InputStream input = new FileInputStream(args[2]);
        List<SimpleOperationResult> results = tester.executeExecuteOperation(Collections.singletonList(input));
        for (SimpleOperationResult result : results) {
            System.out.println("Result: " + result.getStatus() + " " + result.getStatusCode() + " "
                    + result.getStatusMessage());
            for (byte[] payload : result.getPayloads()) {
                System.out.println(new String(payload, "UTF-8"));
            }
        }
    }
}
