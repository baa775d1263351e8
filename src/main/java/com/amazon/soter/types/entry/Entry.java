/*
 * Common type for simple and composite entries. Jackson picks the subtype from the "@class"
 * property, whose accepted names are the fully qualified class names.
 */
package com.amazon.soter.types.entry;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo( include = JsonTypeInfo.As.PROPERTY, property = "@class", use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({
    @JsonSubTypes.Type(value = SimpleEntry.class, name = "com.amazon.soter.types.entry.SimpleEntry"),
    @JsonSubTypes.Type(value = CompositeEntry.class, name = "com.amazon.soter.types.entry.CompositeEntry")
})
public interface Entry
{
    EntryType getType();
}
