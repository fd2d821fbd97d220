/*
 * Base for operations that send one input document. It keeps the input stream and two property
 * maps, and on execution wraps them in a single SimpleTrackedData with id 0 that subclasses pass
 * to the matching tester call. String input is turned into a byte array stream, using the platform
 * default charset unless one is given.
 */
package com.elsatia.connector.testutil.junit;

import com.elsatia.connector.api.OperationType;
import com.elsatia.connector.testutil.SimpleOperationResult;
import com.elsatia.connector.testutil.SimpleTrackedData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class InputBasedOperationTest extends OperationTest {

    private static final int DEFAULT_TRACKED_DATA_ID = 0;

    private final InputStream _input;
    private final Map<String, String> _userDefinedProperties = new HashMap<String, String>();
    private final Map<String, String> _dynamicProperties = new HashMap<String, String>();

    protected InputBasedOperationTest(OperationType operationType, String objectTypeId,
            InputStream input) {
        super(operationType, objectTypeId);
        _input = input;
    }

    protected InputBasedOperationTest(OperationType operationType, String objectTypeId,
            InputStream input, OptionalTestInput optionalTestInput) {
        super(operationType, objectTypeId, optionalTestInput);
        _input = input;
    }

    protected InputBasedOperationTest(OperationType operationType, String objectTypeId,
            String input) {
        this(operationType, objectTypeId, input, Charset.defaultCharset());
    }

    protected InputBasedOperationTest(OperationType operationType, String objectTypeId,
            String input, Charset charset) {
        // A byte array stream supports mark, so SimpleTrackedData can rewind it each time the
        // connector asks for the data.
        this(operationType, objectTypeId, new ByteArrayInputStream(input.getBytes(charset)));
    }

    @Override
    protected final List<SimpleOperationResult> executeOperation() {
        // The maps are passed as they are, so properties added with the add methods before
        // execution are included; id 0 becomes "ID:0".
        return executeOperation(Arrays.asList(new SimpleTrackedData(DEFAULT_TRACKED_DATA_ID, _input,
                _userDefinedProperties, _dynamicProperties)));
    }

    protected abstract List<SimpleOperationResult> executeOperation(List<SimpleTrackedData> inputs);

    protected final void addUserDefinedProperty(String key, String value) {
        _userDefinedProperties.put(key, value);
    }

    protected final void addDynamicProperty(String key, String value) {
        _dynamicProperties.put(key, value);
    }
}
