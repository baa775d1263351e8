/*
 * Writes one provider entry of a group map as an object member: the converted provider name as the
 * field name and the group list in compact form as its value.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.PrincipalGroupMapEntry;

import java.io.IOException;

public class PrincipalGroupMapEntrySerializer extends CommonBalsaSerializer<PrincipalGroupMapEntry> {

    @Override
    public void serialize(PrincipalGroupMapEntry entry, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        // Only a field and value are written, so this must run inside an object the caller has
        // opened.
        jGen.writeFieldName(convertProviderName(entry.getProvider()));
        serializeUsingString(entry.getGroupList(), jGen);
    }
}
