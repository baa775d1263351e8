/*
 * Writes a selector clause as its bare values when the operator was injected. Otherwise it writes
 * an object whose single key is the operator, holding those values.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.SelectorClause;

import java.io.IOException;

public class SelectorClauseSerializer extends CommonBalsaSerializer<SelectorClause> {

    @Override
    public void serialize(SelectorClause clause, JsonGenerator jGen, SerializerProvider serializer) throws IOException {
        if (clause.getIsOperatorInjected()) {
            // The injected operator is not written; only the values appear, in compact form.
            serializeUsingString(clause.getValuesList(), jGen);
        } else {
            jGen.writeStartObject();
            // Example: operator "op" with values "a","b" gives {"op": ["a","b"]}; a single value
            // "a" gives {"op": "a"}.
            jGen.writeFieldName(clause.getOperator());
            serializeUsingString(clause.getValuesList(), jGen);
            jGen.writeEndObject();
        }

    }
}
