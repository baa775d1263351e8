/*
 * Writes one provider entry of a principal map as an object member: the converted provider name as
 * the field name and the principal list in compact form.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.PrincipalMapEntry;

import java.io.IOException;

public class PrincipalMapEntrySerializer extends CommonBalsaSerializer<PrincipalMapEntry> {

    @Override
    public void serialize(PrincipalMapEntry entry, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        // Only a field and value are written, so the caller must already have opened an object.
        jGen.writeFieldName(convertProviderName(entry.getProvider()));
        serializeUsingString(entry.getPrincipalList(), jGen);
    }
}
