/*
 * Contract for matching a request Principal against a policy's principal strings, where the
 * boolean says whether the principal's owner must match; the default method always passes false
 * for it.
 */
package com.amazon.balsa.engine.matcher;

import com.amazon.balsa.engine.Principal;
import com.amazon.balsa.error.AuthorizationException;

import java.util.List;

public interface PrincipalMatcher {
  /*
   * Evaluates principals using the documented principal semantics.
   */
  default boolean matchesUsingNewSemantics(
      final List<String> policyPrincipalStrings, final Principal requestPrincipal)
      throws AuthorizationException {
    return matches(false, policyPrincipalStrings, requestPrincipal);
  }

  boolean matches(
      final boolean principalOwnerMustMatch,
      final List<String> policyPrincipalStrings,
      final Principal requestPrincipal)
      throws AuthorizationException;
}
