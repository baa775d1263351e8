/*
 * Matches principals whose provider is "Federated" against policy ids by exact, case-sensitive
 * equality, with the request id as receiver. Null principals and other providers fail first in
 * both methods. The legacy matches method rejects a non-inverted list containing "*" by throwing
 * InvalidPolicyException, and inverts the found flag for NOT principal statements.
 * matchesUsingNewSemantics instead treats "*" as matching any federated principal and has no
 * inversion.
 */
package com.amazon.balsa.engine.matcher.principals;

import com.amazon.balsa.engine.Principal;
import com.amazon.balsa.engine.matcher.PrincipalMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.error.InvalidPolicyException;

import java.util.List;

public class FederatedPrincipalMatcher implements PrincipalMatcher {

    /**
     * Provider value a principal must carry, compared case-sensitively.
     */
    private static final String PROVIDER_NAME = "Federated";

    @Override
    public boolean matches(boolean isNotPrincipalPolicy, List<String> principalElements,
            Principal principal) throws AuthorizationException {

        // Implicit deny - No anonymous users.
        if (principal == null) {
            return false;
        }

        if (!PROVIDER_NAME.equals(principal.getProvider())) {
            // Implicit deny - not a federated user
            return false;
        }

        if (principalElements.contains("*")) {
            // should never get here unless the policy is a NOT principal
            // which allows federated users
            if (isNotPrincipalPolicy) {
                // The provider check above has already passed here, so this evaluates to false: a
                // NOT principal with "*" excludes every federated principal.
                return !PROVIDER_NAME.equals(principal.getProvider());
            }
            // Thrown whenever "*" appears anywhere in a non-inverted list, e.g. ["*", "x"] also
            // throws rather than matching.
            throw new InvalidPolicyException("Bare wildcard values not supported in federated principal specification");
        }

        boolean principalFound = false;
        for (String policyPrincipalId : principalElements) {
            // Stops at the first equal id.
            if (principal.getId().equals(policyPrincipalId)) {
                principalFound = true;
                break;
            }
        }

        if (isNotPrincipalPolicy) {
            // Example: NOT principal list ["p1"] with id "p1" is found, then flipped to false.
            principalFound = !principalFound;
        }
        return principalFound ? true : false;
    }

    @Override
    public boolean matchesUsingNewSemantics(List<String> principalMatchers, Principal principal) {
        if (principal == null) {
            return false;
        }

        if (!PROVIDER_NAME.equals(principal.getProvider())) {
            return false;
        }

        if (principalMatchers.contains("*")) {
            // Unlike the legacy method, a wildcard here is accepted without throwing.
            return true;
        }

        for (String policyPrincipalId : principalMatchers) {
            if (principal.getId().equals(policyPrincipalId)) {
                return true;
            }
        }

        return false;
    }
}
