package com.amazon.balsa.engine.matcher.principals;

import com.amazon.balsa.engine.matcher.PrincipalGroupMatcher;
import com.amazon.balsa.error.AuthorizationException;

import java.util.List;

/**
 * This class implements matching semantics for principals armed with the
 * wildcard. All ListMatcher implementations will need to perform bare
 * comparisons with the wildcard. Since this check needs to be performed so
 * often, we create a WildcardPrincipalGroupMatcher that the appropriate
 * PrincipalGroupMatcher can delegate to when the policy contains the
 * wildcard.
 */
public class WildcardPrincipalGroupMatcher implements PrincipalGroupMatcher {

    /**
     * Delegated to once the statement holds "*", so the list and request are ignored; even a null
     * request group matches unless NOT.
     */
    @Override
    public boolean matches(boolean isNotPrincipalPolicy, List<String> principalElements,
            String requestPrincipalGroups) throws AuthorizationException {
        return !isNotPrincipalPolicy ? true : false;
    }

    /**
     * Always matches, including a null request group, because the new semantics leave NOT handling
     * to the caller.
     */
    @Override
    public boolean matchesUsingNewSemantics(List<String> principalGroupsFromStatement,
            String requestPrincipalGroups) {
        return true;
    }

}
