/*
 * Writes a condition block as a Condition object. Entries that share a printable name, made of
 * qualifier and type, are merged first, so each operator appears once with all its keys and
 * values.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.ConditionBlock;
import com.amazon.balsa.proto.Balsa.ConditionEntry;
import com.amazon.balsa.proto.Balsa.ConditionKey;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ConditionBlockSerializer extends CommonBalsaSerializer<ConditionBlock> {

    @Override
    public void serialize(ConditionBlock block, JsonGenerator jGen, SerializerProvider serializer) throws IOException {
        jGen.writeFieldName("Condition");
        jGen.writeStartObject();

        // Each merged condition is written by ConsolidatedConditionSerializer, which supplies its
        // own field name inside this object.
        Collection<ConsolidatedCondition> consolidatedList = consolidateConditions(block.getEntryList());
        for (ConsolidatedCondition cond : consolidatedList) {
            callSerialization(cond, jGen, serializer);
        }
        jGen.writeEndObject();
    }

    /**
     * Groups entries by printable name. A new ConsolidatedCondition is built for every entry just
     * to compute that name. It is kept if the name is new; otherwise the stored one receives the
     * entry's key and values.
     */
    private Collection<ConsolidatedCondition> consolidateConditions(Collection<ConditionEntry> list) {
        Map<String, ConsolidatedCondition> map = new HashMap<>();
        for (ConditionEntry ce : list) {
            ConditionKey key = ce.getKey();
            ConsolidatedCondition newCC = new ConsolidatedCondition(ce);

            ConsolidatedCondition cc;
            if (map.containsKey(newCC.getPrintableName())) {
                cc = map.get(newCC.getPrintableName());
            } else {
                cc = newCC;
                map.put(cc.getPrintableName(), cc);
            }

            cc.addEntry(key, ce.getValueList());
        }

        // The map is a HashMap, so operators come out in no fixed order relative to the input
        // entries.
        return map.values();
    }
}
