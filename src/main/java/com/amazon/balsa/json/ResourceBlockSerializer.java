/*
 * Writes a resource block as a Resource or NotResource field. Its value is the resource list, with
 * each item written by the serializer registered for its type.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.ResourceBlock;

import java.io.IOException;

public class ResourceBlockSerializer extends CommonBalsaSerializer<ResourceBlock> {

    @Override
    public void serialize(ResourceBlock resourceBlock, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        jGen.writeFieldName(resourceBlock.getIsNotType() ? "NotResource" : "Resource");
        // Compact form: one resource is a bare string, several are an array, and none is an empty
        // array.
        serializeUsingDefaultSerializer(resourceBlock.getResourceList(), jGen, serializer);
    }
}
