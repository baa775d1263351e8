/*
 * Names the four blocks of an evaluation context, each with a lowercase prefix, and parses a block
 * name without regard to case.
 */
package com.amazon.balsa;

public enum ContextBlock {
    Principal("principal"),
    Action("action"),
    Resource("resource"),
    Request("request");

    private String displayableBlockName;

    ContextBlock(String displayableBlockName) {
        this.displayableBlockName = displayableBlockName;
    }

    public String getPrefix() {
        return displayableBlockName;
    }

    public static ContextBlock getFromString(final String blockName) {
        if (blockName == null || blockName.isEmpty()) {
            return null;
        } else {
            try {
                // Capitalizes the first letter and lowercases the rest, so "REQUEST" and "request"
                // both give Request. An unknown name returns null instead of propagating the
                // exception.
                return ContextBlock.valueOf(blockName.substring(0, 1).toUpperCase() + blockName.substring(1).toLowerCase());
            } catch(IllegalArgumentException ex) {
                return null;
            }
        }

    }
}
