package com.amazon.balsa.engine.matcher.principals;

import com.amazon.balsa.engine.Principal;
import com.amazon.balsa.engine.matcher.PrincipalMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.proto.Balsa;

import java.util.List;

/**
 * This class implements matching semantics for principals of type "CanonicalUser".
 */
public class CanonicalPrincipalMatcher implements PrincipalMatcher {

    private static final String PROVIDER_NAME = "CanonicalUser";

    /**
     * Get an instance of the implementation.
     *
     * @return An instance of the implementation.
     */
    public static PrincipalMatcher getInstance(Balsa.Provider requestPrincipalProvider) {
        // Returns a CanonicalPrincipalMatcher whatever the provider argument is.
        return new CanonicalPrincipalMatcher();
    }

    /**
     * Old semantics: anonymous and non-canonical principals are rejected before the NOT inversion,
     * so they never match.
     */
    @Override
    public boolean matches(boolean isNotPrincipalPolicy, List<String> principalElements, Principal principal)
            throws AuthorizationException {

        // Any entity other than a canonical user cannot satisfy this principal.
        // No permission for anonymous users.
        if (principal == null) {
            return false;
        }

        if (!PROVIDER_NAME.equals(principal.getProvider())) {
            return false;
        }

        // If the policy allows any canonical user...
        if (principalElements.contains("*")) {
            return !isNotPrincipalPolicy ? true : false;
        }

        boolean principalFound = false;
        // Otherwise, make sure the request comes from an approved canonical
        // user.
        for (String policyPrincipalId : principalElements) {
            // Exact, case-sensitive comparison; no wildcards or dash folding apply to canonical
            // ids.
            if (policyPrincipalId.equals(principal.getId())) {
                principalFound = true;
                break;
            }
        }

        if (isNotPrincipalPolicy) {
            principalFound = !principalFound;
        }
        return principalFound ? true : false;
    }

    /**
     * Same rules as matches without the NOT flag; an empty list yields false.
     */
    @Override
    public boolean matchesUsingNewSemantics(List<String> principalMatchers, Principal principal) {
        if (principal == null) {
            return false;
        }

        if (!PROVIDER_NAME.equals(principal.getProvider())) {
            return false;
        }

        if (principalMatchers.contains("*")) {
            return true;
        }

        for (String policyPrincipalId : principalMatchers) {
            if (policyPrincipalId.equals(principal.getId())) {
                return true;
            }
        }

        return false;
    }

}
