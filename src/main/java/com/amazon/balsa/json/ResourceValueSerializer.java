/*
 * Writes a resource value as a single JSON string, with the text from
 * ARNHelper.convertResourceValueToString. ResourceBlockSerializer reaches it through the provider
 * for each resource.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.engine.matcher.conditions.ARNHelper;
import com.amazon.balsa.proto.Balsa.ResourceValue;

import java.io.IOException;

public class ResourceValueSerializer extends CommonBalsaSerializer<ResourceValue> {

    @Override
    public void serialize(ResourceValue value, JsonGenerator jGen, SerializerProvider serializer) throws IOException {
        jGen.writeString(ARNHelper.convertResourceValueToString(value));
    }
}
