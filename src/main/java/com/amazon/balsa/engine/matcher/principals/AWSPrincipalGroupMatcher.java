/*
 * Decides whether a request's principal-group string satisfies a statement's list of
 * principal-group patterns, using StringUtils.wildcardMatch with each policy element as the
 * pattern. The legacy matches method supports inverted (NOT principal) statements: a bare "*"
 * yields true unless inverted, and otherwise the found flag is flipped when inverted.
 * matchesUsingNewSemantics has no inversion and returns true on the first matching pattern.
 */
package com.amazon.balsa.engine.matcher.principals;

import com.amazon.balsa.engine.matcher.PrincipalGroupMatcher;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.util.StringUtils;

import java.util.List;

/**
 * This class implements matching semantics for principal groups across all
 * principal groups with provider "AWS".
 */
public class AWSPrincipalGroupMatcher implements PrincipalGroupMatcher {

    @Override
    public boolean matches(boolean isNotPrincipalPolicy, List<String> principalElements,
            String requestPrincipalGroups) throws AuthorizationException {

        // No permission for anonymous users.
        if (requestPrincipalGroups == null) {
            // This return comes before any inversion, so a null group string fails even when
            // isNotPrincipalPolicy is true.
            return false;
        }

        // Any account is allowed.
        if (principalElements.contains("*")) {
            // A NOT principal statement with "*" excludes every group, so this yields false.
            return !isNotPrincipalPolicy ? true : false;
        }

        boolean principalFound = false;
        for (String match : principalElements) {
            // The loop stops at the first pattern that matches; later elements are not examined.
            if (StringUtils.wildcardMatch(match, requestPrincipalGroups)) {
                principalFound = true;
                break;
            }
        }

        if (isNotPrincipalPolicy) {
            // Example: NOT principal list ["a*"] with request groups "abc" finds a match, which is
            // flipped to false.
            principalFound = !principalFound;
        }
        return principalFound ? true : false;
    }

    @Override
    public boolean matchesUsingNewSemantics(List<String> principalGroupsFromStatement,
            String requestPrincipalGroups) {
        if (requestPrincipalGroups == null) {
            return false;
        }

        // Any account is allowed.
        if (principalGroupsFromStatement.contains("*")) {
            return true;
        }

        for (String matcher : principalGroupsFromStatement) {
            if (StringUtils.wildcardMatch(matcher, requestPrincipalGroups)) {
                return true;
            }
        }

        return false;
    }

}
