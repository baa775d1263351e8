/*
 * Writes an action block as a field named NotAction when its is-not flag is set, else Action. The
 * field's value is the action list, written in the compact string form from CommonBalsaSerializer.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.ActionBlock;

import java.io.IOException;

public class ActionBlockSerializer extends CommonBalsaSerializer<ActionBlock> {

    @Override
    public void serialize(ActionBlock block, JsonGenerator jGen, SerializerProvider serializer) throws IOException {
        jGen.writeFieldName(block.getIsNotType() ? "NotAction" : "Action");
        serializeUsingString(block.getActionList(), jGen);
    }
}
