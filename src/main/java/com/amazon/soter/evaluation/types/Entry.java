package com.amazon.soter.evaluation.types;

import com.amazon.soter.types.value.Value;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Container for an entry in the {@link com.amazon.soter.evaluation.SoterEvaluationRequestInfo}
 * for the evaluation request. Entry is a key-value pair, where the key is a string and the value
 * is a valid {@link com.amazon.soter.types.value.Value}.
 */
@Getter
@EqualsAndHashCode
public class Entry {
    /**
     * Key and value together make up equals and hashCode, so sets hold two entries with the same
     * key but different values as distinct elements.
     */
    private String key;
    private Value value;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public Entry(@JsonProperty("key") final String key,
                 @JsonProperty("value") final Value value) {
        this.key = key;
        this.value = value;
        // Both fields are checked right after assignment. A null key or value therefore fails
        // here, including during JSON deserialization, and no Entry with a missing part is ever
        // created.
        this.validate();
    }

    private void validate() {
        if (key == null || value == null) {
            // Both parts are printed in the message, which shows which one was null.
            throw new IllegalArgumentException("Key or value cannot be null in an entry. Key: " + this.key +
                    " value: " + this.value);
        }
    }
}
