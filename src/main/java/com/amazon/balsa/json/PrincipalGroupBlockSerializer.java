/*
 * Writes a principal group block as a PrincipalGroup or NotPrincipalGroup field. The value is "*"
 * for the STAR provider. Otherwise it is an object keyed by the converted provider name and
 * holding the group list.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.PrincipalGroupBlock;
import com.amazon.balsa.proto.Balsa.Provider;

import java.io.IOException;

public class PrincipalGroupBlockSerializer extends CommonBalsaSerializer<PrincipalGroupBlock> {

    @Override
    public void serialize(PrincipalGroupBlock block, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        jGen.writeFieldName(block.getIsNotType() ? "NotPrincipalGroup" : "PrincipalGroup");
        // For STAR the group list is not written at all.
        if (Provider.STAR == block.getProvider()) {
            // Special case the star value
            jGen.writeString("*");
        } else {
            jGen.writeStartObject();
            jGen.writeFieldName(convertProviderName(block.getProvider()));
            // Example: a single group "g" gives {name: "g"}; groups "g","h" give {name:
            // ["g","h"]}.
            serializeUsingString(block.getGroupList(), jGen);
            jGen.writeEndObject();
        }
    }
}
