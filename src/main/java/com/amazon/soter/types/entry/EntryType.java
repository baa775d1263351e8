package com.amazon.soter.types.entry;

/* Types associate how to define values and constraints */

public enum EntryType
{
    /**
     * Tells simple entries apart from composite ones without instanceof checks.
     */
    Simple,
    Composite;
}
