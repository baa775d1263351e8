package com.amazon.soter.Utility;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.commons.lang.Validate;

/** Utility methods for serializing and deserializing the internal state of objects. */
public class SerializationUtils {

    /**
     * One mapper shared by every static method and by getObjectMapper, so configuration changed
     * through getObjectMapper affects all serialization and deserialization in this class.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * @param objectToSerialize Object to serialize to a string
     * @return String representation of the state of the object
     */
    public static String serialize(final Object objectToSerialize) {
        // Fails with IllegalArgumentException from Validate on null, before Jackson runs, so null
        // never serializes to the text "null".
        Validate.notNull(objectToSerialize, "objectToSerialize should not be null");
        try {
            return objectMapper.writeValueAsString(objectToSerialize);
        } catch (final JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot serialize object to string", e);
        }
    }

    /**
     * @param serialized String representation of recreated state
     * @param valueType Type of object to recreate
     * @param <T> the Type of object to recreate
     * @return A new object with the state specified in serialized
     */
    public static <T> T deserialize(final String serialized, final Class<T> valueType) {
        validateNotNull(serialized, valueType);
        try {
            return objectMapper.readValue(serialized, valueType);
        } catch (final IOException e) {
            // The message embeds the whole input string, so large or sensitive input ends up in
            // the exception text.
            throw new IllegalArgumentException(
                    String.format(
                            "Cannot deserialize %s from string: %s", valueType.getSimpleName(), serialized),
                    e);
        }
    }

    /**
     * Allows you to deserialize a specific entry in the given JSON string.
     *
     * @param json The json string to parse
     * @param specificPropertyName The client specific property to deserialize into
     * @param clazz The class of the object on which we are trying to deserialize
     * @param <T> The generic type on which we are deserializing
     * @return The object corresponding to the given specificPropertyName's value in the given json string
     */
    public static <T> T deserializeSpecificObject(
            final String json, final String specificPropertyName, final Class<T> clazz) {
        // Only json and clazz are checked; a null specificPropertyName reaches root.get.
        validateNotNull(json, clazz);

        try {
            final JsonNode root = objectMapper.readTree(json);
            final JsonNode propertyNode = root.get(specificPropertyName);
            // A missing key throws IllegalArgumentException naming the key and the whole json. A
            // key present with a JSON null value yields a non-null node and passes this check.
            Validate.notNull(
                    propertyNode,
                    String.format("key: [%s] is not present in the Json String [%s]", specificPropertyName, json));
            return objectMapper.treeToValue(propertyNode, clazz);
        } catch (final JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot serialize object to string", e);
        }
    }

    /**
     * Unlike the other methods, parse failure here surfaces as RuntimeException rather than
     * IllegalArgumentException.
     */
    public static JsonNode getJsonNode(final String json) {
        Validate.notNull(json);
        try {
            return objectMapper.readTree(json);
        } catch (final IOException e) {
            throw new RuntimeException("Cannot construct JsonNode from String", e);
        }
    }

    public static <T> T getObjectFromJsonNode(
            final JsonNode node, final String propertyName, final Class<T> clazz) {

        validateNotNull(node, clazz);
        try {
            final JsonNode propertyNode = node.get(propertyName);
            // Same rule as deserializeSpecificObject: an absent key fails, an explicit JSON null
            // does not.
            Validate.notNull(propertyNode, String.format("key: [%s] is not present in the Json Node", propertyName));
            return objectMapper.treeToValue(propertyNode, clazz);
        } catch (final JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot serialize object to string", e);
        }
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    private static <T> void validateNotNull(final Object value, final Class<T> clazz) {
        Validate.notNull(value, "Cannot deserialize " + clazz.getSimpleName() + " serialized state is null");
    }
}
