/*
 * Writes a principal map block as a Principal or NotPrincipal field. The value is either "*" or an
 * object with one member per provider entry.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.PrincipalMapBlock;
import com.amazon.balsa.proto.Balsa.Provider;

import java.io.IOException;

public class PrincipalMapBlockSerializer extends CommonBalsaSerializer<PrincipalMapBlock> {

    @Override
    public void serialize(PrincipalMapBlock block, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        jGen.writeFieldName(block.getIsNotType() ? "NotPrincipal" : "Principal");
        // "*" is used only when STAR is the sole entry. A STAR entry among others is written
        // through the entry serializer, under a "*" key.
        if ((block.getEntryCount() == 1) && (Provider.STAR == block.getEntry(0).getProvider())) {
            // Special case the star value
            jGen.writeString("*");
        } else {
            // Each entry writes its own field and value inside this one object. No entries gives
            // {}.
            serializeAsObjectUsingDefaultSerializer(block.getEntryList(), jGen, serializer);
        }
    }
}
