/*
 * Writes a StatementBlock as one JSON object. Sid and Effect are written directly as string
 * fields, with Effect turned into text by EnumToStringConversionHelper. Every other sub-block that
 * is present is handed to the provider's serializer for its type while the object is still open.
 * Absent fields are left out rather than written as null.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.JsonSerializer;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.StatementBlock;
import com.amazon.balsa.util.EnumToStringConversionHelper;

import java.io.IOException;

public class StatementBlockSerializer extends JsonSerializer<StatementBlock> {
    
    @Override
    public void serialize(StatementBlock statementBlock, JsonGenerator jGen, SerializerProvider provider) throws IOException {
        jGen.writeStartObject();

        if (statementBlock.hasSid()) {
            jGen.writeStringField("Sid", statementBlock.getSid());
        }

        if (statementBlock.hasEffect()) {
            jGen.writeStringField("Effect", EnumToStringConversionHelper.getPrintableEffectString(statementBlock.getEffect()));
        }

        // These delegated values are written inside the open object without a field name from this
        // method, so the serializer registered for each block type has to emit its own field name
        // before its value.
        if(statementBlock.hasPrincipalBlock()) {
            provider.defaultSerializeValue(statementBlock.getPrincipalBlock(), jGen);
        }

        if(statementBlock.hasPrincipalMapBlock()) {
            provider.defaultSerializeValue(statementBlock.getPrincipalMapBlock(), jGen);
        }

        if(statementBlock.hasPrincipalGroupBlock()) {
            provider.defaultSerializeValue(statementBlock.getPrincipalGroupBlock(), jGen);
        }

        if(statementBlock.hasPrincipalGroupMapBlock()) {
            provider.defaultSerializeValue(statementBlock.getPrincipalGroupMapBlock(), jGen);
        }
        if(statementBlock.hasPrincipalSelectorBlock()) {
            provider.defaultSerializeValue(statementBlock.getPrincipalSelectorBlock(), jGen);
        }

        // Keys appear in the output in the order of these checks, so moving a block changes the
        // JSON text that is produced.
        if (statementBlock.hasActionBlock()) {
            provider.defaultSerializeValue(statementBlock.getActionBlock(), jGen);
        }

        if(statementBlock.hasActionSelectorBlock()) {
            provider.defaultSerializeValue(statementBlock.getActionSelectorBlock(), jGen);
        }

        if (statementBlock.hasResourceBlock()) {
            provider.defaultSerializeValue(statementBlock.getResourceBlock(), jGen);
        }

        if(statementBlock.hasResourceSelectorBlock()) {
            provider.defaultSerializeValue(statementBlock.getResourceSelectorBlock(), jGen);
        }

        if(statementBlock.hasRequestSelectorBlock()) {
            provider.defaultSerializeValue(statementBlock.getRequestSelectorBlock(), jGen);
        }

        if (statementBlock.hasConditionBlock()) {
            provider.defaultSerializeValue(statementBlock.getConditionBlock(), jGen);
        }

        // Closes the object opened at the start; this is reached even when no field is present,
        // which gives {}.
        jGen.writeEndObject();
    }
}
