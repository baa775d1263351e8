/*
 * Writes a resource selector block as a Resource field. Its selector is written by whatever
 * serializer the provider has for the selector's type.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.JsonSerializer;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.ResourceSelectorBlock;

import java.io.IOException;

public class ResourceSelectorBlockSerializer extends JsonSerializer<ResourceSelectorBlock> {

    @Override
    public void serialize(ResourceSelectorBlock resourceSelectorBlock, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        jGen.writeFieldName("Resource");
        if (resourceSelectorBlock.hasSelector()) {
            // With the mapper from JSONSerializationHelper, this call reaches the
            // SelectorSerializer registered there.
            serializer.defaultSerializeValue(resourceSelectorBlock.getSelector(), jGen);
        }
    }
}
