/*
 * Loads a scenario's policy containers from a JSON asset named after the scenario, through the
 * shared application context, then maps each container's policy name to its policy.
 * fetchPolicyInstances only reshapes what fetchPolicyContainers returned, so that call comes
 * first.
 */
package com.amazon.soter.device.sdk.policy

import android.content.Context

import com.amazon.soter.common.SoterPolicyDataFetcher
import com.amazon.soter.common.SoterPolicyEvaluationException
import com.amazon.soter.common.model.PolicyContainer
import com.amazon.soter.device.sdk.model.SoterApplicationContext
import com.amazon.soter.temp.FilePolicyContainerInput
import com.amazon.soter.types.policy.PolicyInstance
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.FileNotFoundException
import java.io.InputStream

class AppContextResourcePolicyFetcher : SoterPolicyDataFetcher {

    override fun fetchPolicyContainers(accountName: String, scenarioName: String): List<PolicyContainer> {
        val context: Context = SoterApplicationContext.getApplicationContext()
        try {
            // accountName is not used here; scenario "login" reads the asset "login.json", and a
            // missing asset becomes a SoterPolicyEvaluationException.
            val inputStream: InputStream = context.resources.assets.open("$scenarioName.json")
            val mapper = ObjectMapper()
            // Lets the JSON hold fields the model lacks without failing to parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return FilePolicyContainerInput.fromPath(mapper,inputStream).policyContainer
        } catch (e: FileNotFoundException) {
            throw SoterPolicyEvaluationException("Policy not found/incorrect for scenario::$scenarioName")
        }
    }

    /**
     * Throws NullPointerException if any container's name or policy is null; for duplicate names
     * the last container's policy is kept.
     */
    override fun fetchPolicyInstances(policyContainers: List<PolicyContainer>): Map<String, PolicyInstance> =
            policyContainers.associate { it.policyName!! to it.policy!! }
}
