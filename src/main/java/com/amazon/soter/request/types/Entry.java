/*
 * Holds one key and value pair from a request. Jackson builds it from the "key" and "value"
 * properties, and construction fails when either is missing. Lombok supplies the getters and
 * equality over both fields.
 */
package com.amazon.soter.request.types;

import com.amazon.soter.types.value.Value;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class Entry
{
    private String key;
    private Value value;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public Entry(@JsonProperty("key") String key, @JsonProperty("value") Value value) {
        this.key = key;
        this.value = value;
        this.validate();
    }

    private void validate() {
        if (this.key == null || this.value == null) {
            throw new IllegalArgumentException("Key or value cannot be null in an entry. Key: " + this.key + " value: " + this.value);
        }
    }
}
