/*
 * Combines a set of child entries under one logical operator. It is checked when built, so every
 * instance has at least one child and a NOT has exactly one. Children may themselves be simple or
 * composite entries, so conditions can nest to any depth.
 */
package com.amazon.soter.types.entry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.Set;

@Getter
@EqualsAndHashCode
public class CompositeEntry implements Entry
{
    private EntryOperator operator;
    private Set<Entry> entryList;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public CompositeEntry(@JsonProperty("operator") EntryOperator operator, @JsonProperty("entryList") Set<Entry> entryList) {
        // Both fields are assigned before validate runs because validate reads them; it assumes
        // neither is null.
        this.entryList = entryList;
        this.operator = operator;
        this.validate();
    }

    @JsonIgnore
    @Override
    public EntryType getType() {
        return EntryType.Composite;
    }

    private void validate() {
        if (this.entryList.isEmpty()) {
            throw new IllegalArgumentException("Entries set can not be empty in a composite entry");
        }

        // AND and OR accept any non-empty set, including a single child; a NOT over two children
        // throws.
        if (this.operator.equals(EntryOperator.NOT) && this.entryList.size() > 1) {
            throw new IllegalArgumentException("Negation operator type can not be applied on more than one entry");
        }
    }
}
