/*
 * Mutable holder pairing a policy instance with its name, treated as global unless set otherwise.
 */
package com.amazon.soter.common.model

import com.amazon.soter.types.policy.PolicyInstance

class PolicyContainer {
  var policy: PolicyInstance? = null
  var policyName: String? = null
  var isGlobal: Boolean = true
}
