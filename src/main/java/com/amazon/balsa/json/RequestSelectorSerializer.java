/*
 * Writes a request selector block as a Request field. Its selector is written by whatever
 * serializer the provider has for the selector's type.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.JsonSerializer;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.RequestSelectorBlock;

import java.io.IOException;

public class RequestSelectorSerializer extends JsonSerializer<RequestSelectorBlock> {

    @Override
    public void serialize(RequestSelectorBlock requestSelector, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        jGen.writeFieldName("Request");
        if (requestSelector.hasSelector()) {
            // With the mapper from JSONSerializationHelper, this call reaches the registered
            // SelectorSerializer.
            serializer.defaultSerializeValue(requestSelector.getSelector(), jGen);
        }
    }
}
