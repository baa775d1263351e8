package com.amazon.soter.common

import com.amazon.soter.common.model.PolicyContainer
import com.amazon.soter.types.policy.PolicyInstance

/**
 * Fetcher to get policy containers and policy instances
 */
interface SoterPolicyDataFetcher {
  /**
   * Fetch the policy containers mapping to a scenario for a customer account
   * @param accountName The customer account containing the scenario
   * @param scenarioName Name of the scenario
   * @return PolicyContainers list
   */
  fun fetchPolicyContainers(accountName: String, scenarioName: String): List<PolicyContainer>

  /**
   * Return PolicyInstances corresponding to PolicyContainers
   *
   * @param policyContainers Containers to fetch instances from
   * @return Retrieved policy instances as a map of policy ARN key and policy instance value
   */
  fun fetchPolicyInstances(policyContainers: List<PolicyContainer>): Map<String, PolicyInstance>
}
