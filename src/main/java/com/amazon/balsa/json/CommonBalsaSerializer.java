/*
 * Shared base for the policy serializers, giving helpers that write a list in a compact form: one
 * item alone, two or more as a JSON array, and none as an empty array. Subclasses first write a
 * field name, then call a helper to supply its value. Non-string items go back through the
 * provider, so each is written by the serializer registered for its type.
 */
package com.amazon.balsa.json;

import balsa.internal.codehaus.jackson.JsonGenerator;
import balsa.internal.codehaus.jackson.map.JsonSerializer;
import balsa.internal.codehaus.jackson.map.SerializerProvider;

import com.amazon.balsa.proto.Balsa.Provider;
import com.amazon.balsa.util.StringUtils;

import java.io.IOException;
import java.util.List;

public abstract class CommonBalsaSerializer<T> extends JsonSerializer<T> {

    /**
     * Example: a list holding only "x" yields "x", while "x","y" yields ["x","y"]. Readers of the
     * output must accept both shapes.
     */
    protected void serializeUsingString(
            List<String> list,
            JsonGenerator jGen)
            throws IOException {
        if (list != null && !list.isEmpty()) {
            if (list.size() > 1) {
                jGen.writeStartArray();
                for (String item : list) {
                    jGen.writeString(item);
                }
                jGen.writeEndArray();
            } else {
                jGen.writeString(list.get(0));
            }
        } else {
            // Serialize an empty array
            jGen.writeStartArray();
            jGen.writeEndArray();
        }
    }

    /**
     * Shorthand for the four-argument form with forceWriteArray false, so a one-item list is
     * written bare.
     */
    protected <U> void serializeUsingDefaultSerializer(
            List<U> list,
            JsonGenerator jGen,
            SerializerProvider serializer)
            throws IOException {
        serializeUsingDefaultSerializer(list, jGen, serializer, false);
    }

    /**
     * forceWriteArray keeps a one-item list as an array. A null or empty list still gives []
     * whatever the flag.
     */
    protected <U> void serializeUsingDefaultSerializer(
            List<U> list,
            JsonGenerator jGen,
            SerializerProvider serializer,
            boolean forceWriteArray)
            throws IOException {
        if (list != null && !list.isEmpty()) {
            if (forceWriteArray || list.size() > 1) {
                jGen.writeStartArray();
                for (U item : list) {
                    callSerialization(item, jGen, serializer);
                }
                jGen.writeEndArray();
            } else {
                callSerialization(list.get(0), jGen, serializer);
            }
        } else {
            // Serialize an empty array
            jGen.writeStartArray();
            jGen.writeEndArray();
        }
    }

    /**
     * Writes all items as members of one JSON object, so each item's serializer must write a field
     * name and then its value, as the principal map entry serializers do. A null or empty list
     * gives {}.
     */
    protected <U> void serializeAsObjectUsingDefaultSerializer(
            List<U> list,
            JsonGenerator jGen,
            SerializerProvider serializer)
            throws IOException {
        jGen.writeStartObject();
        if (list != null && !list.isEmpty()) {
            for (U item : list) {
                callSerialization(item, jGen, serializer);
            }
            jGen.writeEndObject();
        } else {
            // Serialize an empty object
            jGen.writeEndObject();
        }
    }

    /**
     * Every helper here hands its items to this method, so overriding it changes how items are
     * written in all of them.
     */
    protected void callSerialization(Object value, JsonGenerator jGen, SerializerProvider serializer)
            throws IOException {
        serializer.defaultSerializeValue(value, jGen);
    }

    /**
     * Gives the field name used for a provider inside principal objects. STAR becomes "*". Four
     * named providers take their enum name passed through StringUtils.recase. Every other provider
     * keeps its raw enum name.
     */
    protected String convertProviderName(Provider p) {
        switch (p) {
            case STAR:
                return "*";
            case AMAZON:
            case CANONICAL_USER:
            case FEDERATED:
            case SERVICE:
                return StringUtils.recase(p.name());
            case AWS:
                return p.name();
            default:
                return p.name();
        }
    }
}
