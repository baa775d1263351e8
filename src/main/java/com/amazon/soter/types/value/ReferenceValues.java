/*
 * Points at another attribute instead of carrying data: the key category and key name locate the
 * referenced value, and the reported type is ReferenceVariable. Jackson fills both fields from
 * "keyCategory" and "key", and equality compares both.
 */
package com.amazon.soter.types.value;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

//Can be used by /key of type ReferenceVariable - keyCategory and key defines the location

@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode
@Getter
public class ReferenceValues implements Value {
  KeyCategory keyCategory;
  String key;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public ReferenceValues(@JsonProperty("keyCategory") KeyCategory keyCategory, @JsonProperty("key") String key) {
        this.keyCategory = keyCategory;
        this.key = key;
    }

    @Override
    @JsonIgnore
    public ValueType getType() {
        return ValueType.ReferenceVariable;
    }

    private void validate() {
        // Throws IllegalArgumentException naming both fields when either of them is null.
        if (keyCategory == null || key == null) {
            throw new IllegalArgumentException("In Reference value, key type or key can not be null. Key " + key + " key type:" + keyCategory);
        }
    }

}
