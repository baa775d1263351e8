/*
 * Writes a principal group map block as a PrincipalGroup or NotPrincipalGroup field. The value is
 * either "*" or an object with one member per provider entry.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.PrincipalGroupMapBlock;
import com.amazon.balsa.proto.Balsa.Provider;

import java.io.IOException;

public class PrincipalGroupMapBlockSerializer extends CommonBalsaSerializer<PrincipalGroupMapBlock> {

    @Override
    public void serialize(PrincipalGroupMapBlock block, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        jGen.writeFieldName(block.getIsNotType() ? "NotPrincipalGroup" : "PrincipalGroup");
        // "*" is used only when STAR is the sole entry. A STAR entry among others goes through the
        // entry serializer, under a "*" key.
        if ((block.getEntryCount() == 1) && (Provider.STAR == block.getEntry(0).getProvider())) {
            // Special case the star value
            jGen.writeString("*");
        } else {
            // Each entry writes its own field and value, so together they form the members of one
            // object. No entries gives {}.
            serializeAsObjectUsingDefaultSerializer(block.getEntryList(), jGen, serializer);
        }
    }
}
