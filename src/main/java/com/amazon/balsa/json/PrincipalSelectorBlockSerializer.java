/*
 * Writes a principal selector block as a Principal field. Its selector is written by whatever
 * serializer the provider has for the selector's type.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.JsonSerializer;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.PrincipalSelectorBlock;

import java.io.IOException;

public class PrincipalSelectorBlockSerializer extends JsonSerializer<PrincipalSelectorBlock> {

    @Override
    public void serialize(PrincipalSelectorBlock principalSelectorBlock, JsonGenerator jGen,
            SerializerProvider serializer) throws IOException {
        jGen.writeFieldName("Principal");
        if (principalSelectorBlock.hasSelector()) {
            // With the mapper from JSONSerializationHelper, this call reaches the
            // SelectorSerializer registered there.
            serializer.defaultSerializeValue(principalSelectorBlock.getSelector(), jGen);
        }
    }
}
