/*
 * Collects the principals, resources, actions and privacy claims for one Kratos scenario through a
 * Builder, then converts them into a Soter evaluation request. Each Builder add method appends one
 * argument under a fixed key. loadPrivacyContextToken adds one argument for each claim in the
 * token's payload. build() passes the Builder's own lists to the request, and
 * toSoterEvaluationRequest turns every argument into a single-valued Entry.
 */
package com.amazon.axle.vbc.util.kratos

import com.amazon.soter.evaluation.SoterEvaluationRequestInfo
import com.amazon.soter.evaluation.types.Entry
import com.amazon.soter.types.value.StringValues
import com.amazonaws.util.Base64
import com.google.gson.JsonObject
import com.google.gson.JsonParser

data class KratosEvaluationRequest internal constructor(
        val scenario: KratosScenario,
        val principals: List<KratosArgument>,
        val resources: List<KratosArgument>,
        val actions: List<KratosArgument>,
        val privacyContext: List<KratosArgument>
) {

    /**
     * Each action is added twice: once under its Halo.Action key and once under "aws:Action".
     * Converting to sets merges identical entries.
     */
    fun toSoterEvaluationRequest(): SoterEvaluationRequestInfo =
        SoterEvaluationRequestInfo.newBuilder()
            .addPrincipal(principals.map { Entry(it.key, StringValues(listOf(it.value))) }.toSet())
            .addResource(resources.map { Entry(it.key, StringValues(listOf(it.value))) }.toSet())
            .addAction(actions.map { Entry(it.key, StringValues(listOf(it.value))) }.toSet())
            .addAction(actions.map { Entry("aws:Action", StringValues(listOf(it.value))) }.toSet())
            .addEnvironment(privacyContext.map { Entry(it.key, StringValues(listOf(it.value))) }.toSet() )
            .createCreateEvaluationRequest()

    class Builder(private val scenario: KratosScenario) {

        private val principals: MutableList<KratosArgument> = ArrayList()
        private val resources: MutableList<KratosArgument> = ArrayList()
        private val actions: MutableList<KratosArgument> = ArrayList()
        private val privacyContext: MutableList<KratosArgument> = ArrayList()

        fun addPrincipal(actorId: String): Builder =
                this.apply { principals.add(KratosArgument("Halo.Principal.ActorId", actorId))}

        fun addResource(resourceId: String): Builder =
                this.apply { resources.add(KratosArgument("amzn1.halo.body.cloud-storage.asset-id", resourceId)) }

        fun addAction(action: KratosActions): Builder =
                this.apply { actions.add(KratosArgument("Halo.Action", action.value))}

        // Given "a.b.c", it decodes "b" as Base64 into a UTF-8 JSON object.
        fun loadPrivacyContextToken(privacyContextToken: String): Builder {
            try {
                // The claims live in the second (payload) segment of the token
                val decodedString = Base64.decode(privacyContextToken.split(".")[1])

                val privacyContextJson: JsonObject =
                        JsonParser().parse(decodedString.toString(Charsets.UTF_8)).asJsonObject

                // Each top-level claim name becomes a key, and its value becomes a string.
                privacyContext.addAll(privacyContextJson.entrySet().map { (claim, value) -> KratosArgument(claim, value.asString) })
                return this
            } catch (e: Exception) {
                // Every failure becomes PrivacyTokenValidation and the cause is dropped. This
                // covers a token without a second segment, bad Base64, a payload that is not a
                // JSON object, and a claim value that can't be read as a string.
                throw PrivacyTokenValidation()
            }
        }

        fun build(): KratosEvaluationRequest = KratosEvaluationRequest(scenario, principals, resources, actions, privacyContext)

    }

    companion object {
        fun buildRequestForScenario(scenario: KratosScenario): Builder = Builder(scenario)
    }
}
