package com.amazon.soter.types.entry;

/**
 * Describes the type of operator that would be applied to the entries of a Composite Entry
 */

public enum EntryOperator
{
    /**
     * Operators that combine the entries of a composite entry.
     */
    AND,
    OR,
    NOT;
}
