/*
 * Evaluates one policy instance against one request. The instance is turned into an executable
 * policy, a new engine is built around that single policy, the request info is adapted to the
 * engine's request form, and the engine's response is mapped back to a PolicyEvaluationResult.
 * Across calls, the only shared state is the object-model adapter field.
 */
package com.amazon.soter.lorveza.evaluation

import com.amazon.balsa.engine.EvaluationResponse
import com.amazon.balsa.engine.Policy
import com.amazon.balsa.error.MissingRequiredContextKeysException
import com.amazon.balsa.error.PolicyEvaluationException
import com.amazon.soter.common.SoterPolicyEvaluationException
import com.amazon.soter.common.SoterPolicyEvaluator
import com.amazon.soter.common.model.PolicyEvaluationResult
import com.amazon.soter.evaluation.SoterEvaluationRequestInfo
import com.amazon.soter.types.policy.PolicyInstance
import com.amazon.soter.lorveza.adapters.EvaluationRequestAdapter
import com.amazon.soter.lorveza.adapters.LorvezaObjectModelAdapter
import lorveza.impl.Engine
import java.util.HashSet

/**
 * implementation of [SoterPolicyEvaluator] backed by [lorveza.impl.Engine]
 */
class LorvezaSoterPolicyEvaluator : SoterPolicyEvaluator {

    private val lorvezaObjectModelAdapter: LorvezaObjectModelAdapter = LorvezaObjectModelAdapter()

    @Throws(MissingRequiredContextKeysException::class, PolicyEvaluationException::class, SoterPolicyEvaluationException::class)
    override fun evaluatePolicyInstance(
        policyInstance: PolicyInstance,
        soterEvaluationRequestInfo: SoterEvaluationRequestInfo
    ): PolicyEvaluationResult {
        val policies = mutableListOf<Policy>()
        // The list always holds exactly one policy, so the engine evaluates only this instance.
        policies.add(lorvezaObjectModelAdapter.getExecutablePolicy(policyInstance))
        // A fresh engine is built on every call, so policies from earlier calls never leak into
        // this evaluation.
        val engine = Engine(policies)
        val trustedEntityRoots = HashSet<String>()
        // The set holds a single root name, and it is handed to evaluate on the next lines.
        trustedEntityRoots.add("Soter_Platform_Issuer")
        val request = EvaluationRequestAdapter.getBalsaEvaluationRequest(soterEvaluationRequestInfo)
        val response: EvaluationResponse = engine.evaluate(request, trustedEntityRoots.toSet())
        return PolicyEvaluationResult.fromEvaluationResponse(response)
    }
}
