/*
 * Writes one merged condition as a field named by its printable name. Its value is an object that
 * maps each condition key to that key's collected values.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.ConditionKey;
import com.amazon.balsa.proto.Balsa.ConditionQualifier;
import com.amazon.balsa.proto.Balsa.ConditionValue;
import com.amazon.balsa.util.EnumToStringConversionHelper;

import java.io.IOException;
import java.util.List;
import java.util.Map.Entry;

public class ConsolidatedConditionSerializer extends CommonBalsaSerializer<ConsolidatedCondition> {

    @Override
    public void serialize(ConsolidatedCondition value, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        jGen.writeFieldName(value.getPrintableName());
        jGen.writeStartObject();

        // The entries come from a HashMap, so key order is unspecified. Each value list is written
        // in compact form: one value is a bare string, several are an array.
        for (Entry<ConditionKey, List<ConditionValue>> entry : value.getEntries().entrySet()) {
            jGen.writeFieldName(getKeyName(entry.getKey(), value.getQualifier()));
            serializeUsingDefaultSerializer(entry.getValue(), jGen, serializer);
        }
        jGen.writeEndObject();
    }

    /**
     * Enum-typed keys get their text from EnumToStringConversionHelper. Any other key type uses
     * the key's string field.
     */
    private String getKeyName(ConditionKey key, ConditionQualifier qualifier) {
        return key.getKeyType() == ConditionKey.KeyType.ENUM ? EnumToStringConversionHelper
                .getConditionKeyString(key.getEnumKey()) : key.getStringKey();
    }
}
