/*
 * Contract for matching a request principal string against a policy's principal strings, with a
 * flag that chooses legacy semantics; the default method always passes false for that flag.
 */
package com.amazon.balsa.engine.matcher;

import com.amazon.balsa.error.AuthorizationException;

import java.util.List;

public interface PrincipalGroupMatcher {
  /*
   * Evaluates principals using the documented principal semantics.
   */
  default boolean matchesUsingNewSemantics(
      final List<String> policyPrincipalStrings, final String principalString)
      throws AuthorizationException {
    return matches(false, policyPrincipalStrings, principalString);
  }

  boolean matches(
      final boolean useLegacySemantics,
      final List<String> policyPrincipalStrings,
      final String principalString)
      throws AuthorizationException;
}
