package com.amazon.balsa.engine.matcher.principals;

import com.amazon.balsa.engine.Principal;
import com.amazon.balsa.engine.matcher.PrincipalMatcher;

import java.util.List;

/**
 * This class implements matching semantics for principals armed with the
 * wildcard. All ListMatcher implementations will need to perform bare
 * comparisons with the wildcard. Since this check needs to be performed so
 * often, we create a WildcardPrincipalMatcher that the appropriate
 * PrincipalMatcher can delegate to when the policy contains the wildcard.
 */
public class WildcardPrincipalMatcher implements PrincipalMatcher {

    /**
     * Ignores the principal entirely, so a null principal still matches when the statement is not
     * NOT.
     */
    @Override
    public boolean matches(boolean isNotPrincipalPolicy, List<String> principalElements,
            Principal principal) {
        return !isNotPrincipalPolicy ? true : false;
    }

    /**
     * Always true, even for a null principal; NOT handling is left to the caller.
     */
    @Override
    public boolean matchesUsingNewSemantics(List<String> principalMatchers, Principal principal) {
        return true;
    }
}
