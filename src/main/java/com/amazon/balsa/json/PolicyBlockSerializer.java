/*
 * Writes the top-level policy object. It holds a Version string, an optional Id, and a Statement
 * array with each statement in order.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.JsonSerializer;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.PolicyBlock;
import com.amazon.balsa.proto.Balsa.StatementBlock;
import com.amazon.balsa.util.EnumToStringConversionHelper;

import java.io.IOException;

public class PolicyBlockSerializer extends JsonSerializer<PolicyBlock> {

    @Override
    public void serialize(PolicyBlock block, JsonGenerator jGen, SerializerProvider serializer) throws IOException {
        jGen.writeStartObject();
        // Version is written on every call, as text from EnumToStringConversionHelper. Id is
        // written only when the message has one set.
        jGen.writeStringField("Version", EnumToStringConversionHelper.getPrintableVersionString(block.getVersion()));
        if (block.hasId()) {
            jGen.writeStringField("Id", block.getId());
        }

        jGen.writeFieldName("Statement");
        // Statement is always an array, even with one or no statements, unlike the compact lists
        // elsewhere. Each element goes through the serializer registered for StatementBlock.
        jGen.writeStartArray();
        for (StatementBlock statementBlock : block.getStatementList()) {
            serializer.defaultSerializeValue(statementBlock, jGen);
        }
        jGen.writeEndArray();
        jGen.writeEndObject();
    }
}
