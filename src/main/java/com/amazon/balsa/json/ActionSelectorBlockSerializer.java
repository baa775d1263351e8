/*
 * Writes an action selector block as an Action field. Its selector is written by whatever
 * serializer the provider has for the selector's type.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.JsonSerializer;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.ActionSelectorBlock;

import java.io.IOException;

public class ActionSelectorBlockSerializer extends JsonSerializer<ActionSelectorBlock> {

    @Override
    public void serialize(ActionSelectorBlock actionSelectorBlock, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        jGen.writeFieldName("Action");
        if (actionSelectorBlock.hasSelector()) {
            // With the mapper from JSONSerializationHelper, defaultSerializeValue reaches the
            // SelectorSerializer registered there for Selector.
            serializer.defaultSerializeValue(actionSelectorBlock.getSelector(), jGen);
        }
    }
}
