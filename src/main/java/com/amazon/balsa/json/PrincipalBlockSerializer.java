/*
 * Writes a principal block as a Principal or NotPrincipal field. The value is "*" for the STAR
 * provider. Otherwise it is an object with one key, the converted provider name, mapped to the
 * principal list.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.PrincipalBlock;
import com.amazon.balsa.proto.Balsa.Provider;

import java.io.IOException;

public class PrincipalBlockSerializer extends CommonBalsaSerializer<PrincipalBlock> {

    @Override
    public void serialize(PrincipalBlock block, JsonGenerator jGen, SerializerProvider serializer) throws IOException {
        jGen.writeFieldName(block.getIsNotType() ? "NotPrincipal" : "Principal");
        // For STAR the principal list is not written at all.
        if (Provider.STAR == block.getProvider()) {
            // Special case the star value
            jGen.writeString("*");
        } else {
            jGen.writeStartObject();
            jGen.writeFieldName(convertProviderName(block.getProvider()));
            // The list is written in compact form, so one principal is a bare string and several
            // are an array.
            serializeUsingString(block.getPrincipalList(), jGen);
            jGen.writeEndObject();
        }
    }
}
