/*
 * Writes a Selector tree as JSON, recursing through its subselectors. An implied ("type-injected")
 * AND becomes a JSON object and an implied OR becomes a JSON array, with each child serialized in
 * turn. Children of an implied AND pass nestedAlias=true, so they skip their own braces and their
 * fields land directly in the parent object. An explicit selector writes one field: a TERMINAL
 * uses its key with its clause list, and any other type uses its type name with its subselector
 * list.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerationException;
import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.Selector;
import com.amazon.balsa.proto.Balsa.SelectorType;

import java.io.IOException;
import java.util.List;

public class SelectorSerializer extends CommonBalsaSerializer <Selector>{

    @Override
    public void serialize(Selector selector, JsonGenerator jGen, SerializerProvider provider) throws IOException {
        // The single-argument entry passes false, so an explicit selector reached this way opens
        // and closes its own object.
        serialize(selector, jGen, provider, false);
    }

    public void serialize(Selector selector, JsonGenerator jGen, SerializerProvider provider, boolean nestedAlias) throws IOException {
        if(selector.getIsTypeInjected()) { // Implied AND/OR cases, ignore explicit keys
            serializeAsObjectFields(selector, selector.getSubselectorsList(), jGen, provider);
        } else { // explicit key
            if(!nestedAlias) { // Suppressing this mark prevents generating duplicate JSON sub-objects
                jGen.writeStartObject();
            }
            // Example: an explicit TERMINAL with key "k" gives {"k": <clauses>}, and an explicit
            // AND gives {"AND": <subselectors>}.
            if (selector.getType() == SelectorType.TERMINAL) {
                jGen.writeFieldName(selector.getKey());
                serializeUsingDefaultSerializer(selector.getClausesList(), jGen, provider);
            } else {
                jGen.writeFieldName(selector.getType().name());
                serializeUsingDefaultSerializer(selector.getSubselectorsList(), jGen, provider, true);
            }
            if(!nestedAlias) { // Suppressing this mark prevents generating duplicate JSON sub-objects
                jGen.writeEndObject();
            }

        }
    }

    protected void serializeAsObjectFields(Selector selector, List<Selector> subAlias, JsonGenerator jGen, SerializerProvider provider) throws IOException {
        writeStartSymbol(selector, jGen);

        for(Selector selector1 : subAlias) {
            // Only an AND parent suppresses the children's braces; under OR each child keeps its
            // own object. An implied OR over terminals "a" and "b" yields [{"a":...},{"b":...}],
            // while an implied AND yields {"a":...,"b":...}.
            serialize(selector1, jGen, provider, selector.getType() == SelectorType.AND);
        }

        writeEndSymbol(selector, jGen);
    }

    private void writeEndSymbol(Selector selector, JsonGenerator jGen) throws IOException{

        // Must mirror writeStartSymbol so that the closing token matches the one that was opened;
        // only AND and OR are accepted as implied types, and any other type throws.
        switch (selector.getType()) {
            case AND:
                jGen.writeEndObject();
                break;
            case OR:
                jGen.writeEndArray();
                break;
            default:
                throw new JsonGenerationException("Unsupported implied type "  + selector.getType().name());

        }
    }

    private void writeStartSymbol(Selector selector, JsonGenerator jGen) throws IOException {
        switch (selector.getType()) {
            case AND:
                jGen.writeStartObject();
                break;
            case OR:
                jGen.writeStartArray();
                break;
            default:
                throw new JsonGenerationException("Unsupported implied type "  + selector.getType().name());
        }
    }
}
