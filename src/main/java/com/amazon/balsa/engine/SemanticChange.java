package com.amazon.balsa.engine;

/**
 * This class acts as a property where principal semantic change will be
 * stored. If any policy uses a semantic change it will be stored against this
 * property. The default value of any instance of this class is 'false'. If
 * the method {@code semanticChanged} is called on any instance then the value
 * is changed to true.
 */
public class SemanticChange {

    private static final boolean DEFAULT_SEMANTIC_CHANGE = false;
    private boolean semanticChange = DEFAULT_SEMANTIC_CHANGE;

    /**
     * 
     * @return the value that indicates whether any policy has
     *         used a semantic change.
     */
    public boolean isSemanticChange() {
        return semanticChange;
    }

    /**
     * Update current state to indicate any principal semantics have changed for
     * a given policy evaluation.
     */
    public void semanticChanged() {
        // Never reset: a new instance is needed for each evaluation.
        semanticChange = true;
    }
}
