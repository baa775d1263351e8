/*
 * Writes a condition value as a JSON string. String values are written as they are, and binary
 * values as the standard Base64 text of their bytes.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.ConditionValue;

import java.io.IOException;
import java.util.Base64;

public class ConditionValueSerializer extends CommonBalsaSerializer<ConditionValue> {

    private static final Base64.Encoder base64 = Base64.getEncoder();

    @Override
    public void serialize(ConditionValue value, JsonGenerator jGen, SerializerProvider serializer) throws IOException {
        switch (value.getType()) {
            case STRING:
                jGen.writeString(value.getString());
                break;
            case BINARY:
                // Example: the bytes 0x01 0x02 0x03 are written as "AQID".
                jGen.writeString(base64.encodeToString(value.getBytes().toByteArray()));
                break;
            default:
                // Any other type stops serialization with an IOException, so no value is written.
                throw new IOException("Unknown condition value type!");
        }
    }
}
