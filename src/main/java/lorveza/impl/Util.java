/*
 * Shared helpers: one preallocated IMPOSSIBLE exception, and the policy-version check deciding
 * whether policy variables are substituted.
 */
package lorveza.impl;

import com.amazon.balsa.proto.Balsa;

final class Util {
  static final RuntimeException IMPOSSIBLE = new RuntimeException("Impossible");

  static boolean supportsPolicyVariables(Balsa.PolicyBlock policy) {
    switch (policy.getVersion()) {
      case V_2012_10_17:
        return true;
      case V_2008_10_17:
        return false;
      default:
        throw IMPOSSIBLE;
    }
  }
}
