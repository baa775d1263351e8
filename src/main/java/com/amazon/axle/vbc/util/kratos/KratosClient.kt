/*
 * Checks a storage-access request locally, has the Soter policy evaluator judge it, and maps the
 * verdict to a KratosEvaluationResponse, optionally timing the call and counting each result in
 * service metrics. evaluate wraps evaluateRequest. evaluateRequest rejects unsupported scenarios
 * and missing privacy context. It then decides whether the request matches the sensitive
 * cloud-storage pattern. Only such requests can get ALLOW, and they must also carry the
 * body-backups privacy entry.
 */
package com.amazon.axle.vbc.util.kratos

import android.content.Context

import com.amazon.soter.common.model.EvaluationResult
import com.amazon.soter.common.model.ScenarioEvaluationResult
import com.amazon.soter.device.sdk.apis.PolicyEvaluator
import com.amazon.soter.device.sdk.apis.PolicyEvaluatorInterface
import com.amazon.soter.device.sdk.auth.OAuthProvider
import com.amazon.soter.evaluation.types.Entry
import com.amazon.soter.types.value.StringValues
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics

import java.util.Date

class KratosClient(
    private var policyEvaluator: PolicyEvaluatorInterface
) {
    /**
     * Builds a Soter PolicyEvaluator named "halo-kratos" with an OAuthProvider, using the given
     * context.
     */
    constructor(context: Context) : this(
        policyEvaluator = PolicyEvaluator.Factory.create("halo-kratos", OAuthProvider(), context)
    )

    /**
     * With a null metric the request is evaluated without recording. Otherwise the
     * evaluateKratosPolicy timer is recorded even when evaluation throws. The kratosResponse
     * counter is recorded only when a result is returned.
     */
    suspend fun evaluate(request: KratosEvaluationRequest, metric: ServiceMetrics?): KratosEvaluationResponse {
        if (metric == null) {
            return evaluateRequest(request)
        }

        val metrics = metric.metrics
        val serviceName = metric.serviceName

        val metricEvent = metrics.createMetricEvent(serviceName, "evaluateKratosPolicy")
        val start = Date().time

        return try {
            val result = evaluateRequest(request)
            val metricsResult = metric.metrics
            val resultMetricEvent = metricsResult.createMetricEvent(metric.serviceName, "kratosResponse")

            try {
                resultMetricEvent.addCounter(result.toString(), 1.0)
            } finally {
                metricsResult.recordMetric(resultMetricEvent, null)
            }
            result
        } finally {
            // The nested finally records the event even if adding the timer throws.
            try {
                metricEvent.addTimer("Time", Date().time - start)
            } finally {
                metrics.recordMetric(metricEvent, null)
            }
        }
    }

    private suspend fun evaluateRequest(request: KratosEvaluationRequest): KratosEvaluationResponse {
        // Only HaloCloudStorageAccess is supported, and any other scenario throws before Soter is
        // called.
        if (request.scenario != KratosScenario.HaloCloudStorageAccess) {
            throw NoSuchScenario(request.scenario.id)
        }

        // These lists are templates for the sensitive pattern. An entry holding the any value
        // matches every argument with the same key, through KratosArgument.equals.
        val haloPrincipals = listOf(Entry("Halo.Principal.ActorId", StringValues(listOf("amzn1.halo.any"))))
        val haloResources = listOf(Entry("amzn1.halo.body.cloud-storage.asset-id", StringValues(listOf("amzn1.halo.any"))))
        val haloActions = listOf(
            Entry("Halo.Action", StringValues(listOf(KratosActions.READ.value))),
            Entry("Halo.Action", StringValues(listOf(KratosActions.WRITE.value))),
            Entry("Halo.Action", StringValues(listOf(KratosActions.LIST.value))),
            Entry("Halo.Action", StringValues(listOf(KratosActions.DELETE.value)))
        )
        val haloPrivacyContext = listOf(Entry("amzn1.halo.env.privacy-pref.body-backups-enabled", StringValues(listOf("true"))))

        val principals = request.principals
        val actions = request.actions
        val resources = request.resources
        val privacyContext = request.privacyContext

        var needsSensitivePerms = false

        // Every entry must be matched by at least one argument
        fun compare(one: List<Entry>, two: List<KratosArgument>): Boolean {
            // An empty template list yields true, while a non-empty one against no arguments
            // yields false.
            return one.all { entry ->
                two.any { arg -> arg.equals(entry) }
            }
        }

        // For example, actions [READ, LIST] plus an ActorId principal and an asset-id resource
        // match, while adding any other action does not. An empty action list also matches, since
        // all() over nothing is true.
        val matchesSensitiveAccess = compare(haloPrincipals, principals) && compare(haloResources, resources) &&
            actions.all { arg -> haloActions.any { arg.equals(it) } }

        // Privacy context is required for every request, sensitive or not.
        if (privacyContext.isNullOrEmpty()) {
            throw MissingPrivacyContext(haloPrivacyContext)
        }

        if (matchesSensitiveAccess) {
            haloPrivacyContext.forEach {
                // The any value does not apply here: each argument is rebuilt as a single-value
                // Entry and compared by equality, so the value must be exactly "true".
                if (privacyContext.none { arg -> it == Entry(arg.key, StringValues(listOf(arg.value))) }) {
                    throw MissingPrivacyContext(listOf(it))
                }
            }
            needsSensitivePerms = true
        }

        // Conversion happens only after the local checks pass, so requests that fail them are
        // never sent to Soter.
        val sRequest = request.toSoterEvaluationRequest()
        AxleLog.info(
            KratosClient.TAG,
            "Soter request: request=$sRequest, scenario=${request.scenario.id}"
        )

        val response: ScenarioEvaluationResult = policyEvaluator.evaluate(request.scenario.id, sRequest)
        AxleLog.info(
            KratosClient.TAG,
            "Soter response: evaluationResult=${response.evaluationResult}, isImplicitDeny=${response.isImplicitDeny}"
        )

        // A denial is only logged here, and the mapping below decides what is returned.
        if (response.evaluationResult == EvaluationResult.DENY) {
            AxleLog.error(KratosClient.TAG, "Soter DENIED the request")
        }

        // Non-sensitive requests return DENY even when Soter allows them. For sensitive ones,
        // ALLOW passes through, an implicit deny becomes DENY, and every other result becomes
        // EXPLICIT_DENY.
        return if (needsSensitivePerms) {
            when {
                response.evaluationResult == EvaluationResult.ALLOW -> {
                    KratosEvaluationResponse.ALLOW
                }

                response.isImplicitDeny -> {
                    KratosEvaluationResponse.DENY
                }

                else -> {
                    KratosEvaluationResponse.EXPLICIT_DENY
                }
            }
        } else {
            KratosEvaluationResponse.DENY
        }
    }

    companion object {
        private const val TAG = "KratosClient"
    }
}
