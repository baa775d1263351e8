/*
 * Builds an executable Balsa Policy from a PolicyInstance. Each statement is converted by
 * StatementAdapter and added to one policy block, and setBalsaPolicyDefaults then gives the built
 * policy a fixed issuer principal. Errors from statement conversion propagate to the caller.
 */
package com.amazon.soter.lorveza.adapters

import com.amazon.balsa.engine.Policy
import com.amazon.balsa.proto.Balsa
import com.amazon.soter.common.ObjectModelAdapter
import com.amazon.soter.common.SoterPolicyEvaluationException
import com.amazon.soter.types.policy.PolicyInstance

class LorvezaObjectModelAdapter : ObjectModelAdapter<Policy> {

    companion object {
        const val DEFAULT_PROVIDER = "Soter"
        const val PERMISSION_TRUSTED_ISSUER = "Soter_Platform_Issuer"
    }

    @Throws(SoterPolicyEvaluationException::class)
    override fun getExecutablePolicy(policyInstance: PolicyInstance): Policy {
        val policyBlockBuilder = Balsa.PolicyBlock.newBuilder()

        // Null statements yield a policy with no statements rather than an
        // error; statement order follows the map's iteration order.
        policyInstance?.statements?.entries?.forEach { entry ->
            val statementBlock = StatementAdapter.getStatementBlock(entry.key, entry.value)
            policyBlockBuilder.addStatement(statementBlock)
        }
        // The protobuf block is finished here, and the issuer is then set on the Policy object
        // rather than on the block.
        val balsaPolicy = Policy(policyBlockBuilder.build())

        setBalsaPolicyDefaults(balsaPolicy)
        return balsaPolicy
    }

    /**
     * Every policy gets the same issuer: provider "Soter" and name "Soter_Platform_Issuer".
     */
    private fun setBalsaPolicyDefaults(balsaPolicy: Policy) {
        balsaPolicy.setIssuer(
            com.amazon.balsa.Balsa.getInstance().createPrincipal(DEFAULT_PROVIDER, PERMISSION_TRUSTED_ISSUER)
        )
    }
}
