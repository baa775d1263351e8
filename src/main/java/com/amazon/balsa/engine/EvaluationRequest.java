package com.amazon.balsa.engine;

import java.util.List;
import java.util.Map;

/**
 * Read-only view of the contexts and flags an evaluation uses.
 */
public interface EvaluationRequest {

    /**
     * Returns the action context for this evaluation request.
     *
     * @return the action context.
     */
    Map<String, Object> getActionContext();

    /**
     * Returns the request context for this evaluation request.
     *
     * @return the request context.
     */
    Map<String, Object> getRequestContext();

    /**
     * Returns the principal context for this evaluation request.
     *
     * @return the principal context.
     */
    Map<String, Object> getPrincipalContext();

    /**
     * Returns the resource context for this evaluation request.
     *
     * @return the resource context.
     */
    Map<String, Object> getResourceContext();

    /**
     * Returns true if this evaluation request is case insensitive.
     *
     * @return true if this evaluation request is case insensitive.
     */
    boolean isCaseInsensitive();

    /**
     * Returns true if context key name validation should be skipped.
     *
     * @return true if context key name validation should be skipped.
     */
    boolean isSkipContextValidation();

    /**
     * Returns true if debugging information should be collected during evaluation.
     *
     * @return true if debugging information should be collected during evaluation.
     */
    boolean isDebugEnabled();

    /**
     * Returns true if this evaluation request has at least one parent principal.
     *
     * @return true if this evaluation request has at least one parent principal.
     */
    boolean hasParentPrincipals();

    /**
     * Returns a list of parent principals for this evaluation request, or null if there are no parent principals.
     *
     * @return a list of parent principals for this evaluation request, or null if there are no parent principals.
     */
    List<Map<String, Object>> getParentPrincipalContexts();

    /**
     * Returns the legacy context for this evaluation request.
     *
     * @return the legacy context.
     */
    Map<String, Object> getLegacyContext();

    /**
     * Returns true if ARNs within resources should be matched using the documented wildcard semantics.
     *
     * @return true if ARNs within resources should be matched using the documented wildcard semantics.
     */
    default boolean matchArnsUsingDocumentedWildcardSemanticsWithinResources() {
        // Defaults to true for implementers that do not override it, while EvaluationRequestImpl
        // defaults its own flag to false.
        return true;
    };

    /**
     * Returns true if new <code>NotPrincipal</code> semantics should be applied.
     *
     * @return true if the new <code>NotPrincipal</code> semantics should be applied.
     */
    default boolean applyNewNotPrincipalSemantics() {
        // Defaults to the previous NotPrincipal behaviour unless an implementation overrides it.
        return false;
    }

    /**
     * Returns true if differences should be detected between new and old <code>NotPrincipal</code> implementations during
     * evaluation.
     *
     * @return true if the differences between implementations need to be detected.
     */
    default boolean compareNotPrincipalSemantics() {
        // When true, matching records whether the old and new NotPrincipal semantics disagree.
        // Comparison is off unless an implementation overrides this.
        return false;
    }
}
