package com.elsatia.connector.api;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PayloadUtil-like class for handling JSON payloads.
 */
public class JsonPayloadUtil extends BasePayload {

    /**
     * A default instance of {@link ObjectMapper}, used by
     * {@link #toPayload(Object)}. This instance disables overriding of access
     * modifiers and failing on empty beans.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().disable(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS)
                    .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    /**
     * Converts the given object to its JSON {@link Payload} representation
     * according to the default Jackson object mapper instance:
     * disables use of reflection to make non-accessible property fields
     * accessible, and does not fail on objects without serializable
     * properties.
     * Works with both simple POJO and {@link TreeNode} input.
     *
     * @param obj
     *            the object to be converted to JSON payload
     * @return A working JSON payload or {@code null} if the object is
     *      {@code null} or cannot be serialized to JSON
     */
    public static Payload toPayload(final Object obj) {
        return toPayload(obj, MAPPER);
    }

    /**
     * Converts the given object to its JSON {@link Payload} representation
     * according to the supplied object mapper instance.
     *
     * @param obj
     * 			   the object to be converted to JSON payload
     * @param mapper
     * 			   an instance of Jackson's {@link ObjectMapper}
     * @return A working JSON payload or {@code null} if the object or the
     * 		mapper is {@code null} or the object cannot be serialized to JSON
     */
    public static Payload toPayload(final Object obj, final ObjectMapper mapper) {
        // canSerialize is checked only here, so a value that fails during writing still surfaces
        // later as an IOException from writeTo. A null object or mapper yields null, not an
        // exception.
        if (obj != null && mapper != null && mapper.canSerialize(obj.getClass())) {
            // readFrom stays the inherited null; this payload can only be written.
            return new BasePayload() {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    // Serializes on every call from the captured reference, so changes to obj
                    // after creation show in the output.
                    mapper.writeValue(out, obj);
                }
            };
        }
        return null;
    }

    /**
     * Converts the given JSON tree to its JSON {@link Payload} representation
     * according to the default object mapper instance.
     *
     * @param treeNode
     *            the tree to be converted to JSON payload
     * @return A working JSON payload or {@code null} if the tree is
     *      {@code null} or cannot be serialized to JSON
     */
    public static Payload toPayload(final TreeNode treeNode) {
        // The cast selects the Object overload; without it this call resolves to itself and
        // recurses until the stack overflows.
        return toPayload((Object) treeNode);
    }

}
