/*
 * Matches a request principal against policy principal ids, and only for principals whose provider
 * is exactly "AWS". A null principal or any other provider fails in both methods before the list
 * is read. Ids are compared with StringUtils.compareIgnoringDashes, request id first. The legacy
 * matches method inverts the found flag for NOT principal statements, while
 * matchesUsingNewSemantics has no inversion and returns on the first hit.
 */
package com.amazon.balsa.engine.matcher.principals;

import com.amazon.balsa.engine.Principal;
import com.amazon.balsa.engine.matcher.PrincipalMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.util.StringUtils;

import java.util.List;

/**
 * This class implements matching semantics for principals of type "AWS".
 */
public class AWSPrincipalMatcher implements PrincipalMatcher {

    /**
     * Compared with String.equals, so the provider must match case-sensitively.
     */
    private static final String PROVIDER_NAME = "AWS";

    @Override
    public boolean matches(boolean isNotPrincipalPolicy, List<String> principalElements,
            Principal principal) throws AuthorizationException {

        // No permission for anonymous users.
        if (principal == null) {
            return false;
        }

        if (!PROVIDER_NAME.equals(principal.getProvider())) {
            // Because this return precedes the inversion, a NOT principal statement never covers a
            // non-AWS principal through this matcher.
            return false;
        }

        if (principalElements.contains("*")) {
            return !isNotPrincipalPolicy ? true : false;
        }

        boolean principalFound = false;
        for (String policyPrincipalId : principalElements) {
            // The scan stops at the first policy id that compares equal.
            if (StringUtils.compareIgnoringDashes(principal.getId(), policyPrincipalId)) {
                principalFound = true;
                break;
            }
        }

        if (isNotPrincipalPolicy) {
            // Example: NOT principal list ["111"] with principal id "222" finds nothing, so the
            // result flips to true.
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
            return true;
        }

        for (String policyPrincipalId : principalMatchers) {
            if (StringUtils.compareIgnoringDashes(principal.getId(), policyPrincipalId)) {
                return true;
            }
        }

        return false;
    }
}
