/*
 * Runs a DELETE for one object id supplied by the subclass, expecting empty payloads by default.
 * It can also create a throwaway object to delete by running a CREATE first and reading the new id
 * from its XML response.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.SimpleOperationResult;
import com.elsatia.util.XMLUtil;
import com.elsatia.util.XPathUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

public abstract class DeleteOperationTest extends OperationTest {

    private static final OptionalTestInput WITH_EMPTY_PAYLOADS_EXPECTED =
            new OptionalTestInput().withEmptyPayloadsExpected(true);

    protected DeleteOperationTest(String objectTypeId) {
        super(OperationType.DELETE, objectTypeId, WITH_EMPTY_PAYLOADS_EXPECTED);
    }

    protected DeleteOperationTest(String objectTypeId, OptionalTestInput optionalTestInput) {
        super(OperationType.DELETE, objectTypeId, optionalTestInput);
    }

    @Override
    protected List<SimpleOperationResult> executeOperation() {
        return connectorTester.executeDeleteOperation(Arrays.asList(getObjectId()));
    }

    protected abstract String getObjectId();

    /**
     * The shared test context carries the operation type, so it is switched to CREATE for the
     * create call and back to DELETE afterwards. The id is read with the XPath from the first
     * payload of the first result, and any parse or lookup failure, including an empty result
     * list, is rethrown unchecked.
     */
    protected final String createTemporaryObjectForDeletion(InputStream input, String xpathToId) {
        testContext.setOperationType(OperationType.CREATE);
        List<SimpleOperationResult> results = connectorTester.executeCreateOperation(Arrays.asList(input));
        testContext.setOperationType(OperationType.DELETE);
        try {
            Document responseXml =
                    XMLUtil.parseXML(new ByteArrayInputStream(results.get(0).getPayloads().get(0)));
            return XPathUtil.selectValue(responseXml, xpathToId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
