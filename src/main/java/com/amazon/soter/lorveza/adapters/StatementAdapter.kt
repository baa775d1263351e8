/*
 * Converts one Soter policy Statement into a Balsa StatementBlock. getStatementBlock sets the
 * statement id, merges principal, resource and environment entries into one condition block,
 * copies the action strings into an action block and maps a Deny effect. It then fills the
 * principal and resource blocks Balsa requires with wildcards. Turning entries into condition
 * entries is left to BlockAdapterEntryHelper, and its exceptions propagate.
 */
package com.amazon.soter.lorveza.adapters

import com.amazon.balsa.proto.Balsa
import com.amazon.soter.common.SoterPolicyEvaluationException
import com.amazon.soter.types.entry.SimpleEntry
import com.amazon.soter.types.policy.Effect
import com.amazon.soter.types.policy.Statement
import com.amazon.soter.lorveza.utils.BlockAdapterEntryHelper
import com.amazon.soter.lorveza.utils.BlockAdapterSimpleEntryHelper

object StatementAdapter {
    @Throws(SoterPolicyEvaluationException::class)
    fun getStatementBlock(statementId: String, statement: Statement): Balsa.StatementBlock {
        val balsaStatementBlockBuilder = Balsa.StatementBlock.newBuilder().setSid(statementId)
        val balsaConditionBlock = buildConditionBlock(statement)
        val balsaActionBlock = buildActionBlock(statement)
        balsaStatementBlockBuilder.conditionBlock = balsaConditionBlock
        balsaStatementBlockBuilder.actionBlock = balsaActionBlock

        // Only Deny is set explicitly; any other effect leaves the builder's default effect value.
        if (statement.effect == Effect.Deny) {
            balsaStatementBlockBuilder.effect = Balsa.Effect.DENY
        }

        // Called last, after all statement-specific fields are set and just before build.
        setMandatoryBalsaBlocks(balsaStatementBlockBuilder)
        return balsaStatementBlockBuilder.build()
    }

    private fun buildActionBlock(statement: Statement): Balsa.ActionBlock {
        val actionSimpleEntry = statement.action
        // The action must be a SimpleEntry; any other entry type fails this cast with a
        // ClassCastException. Each string value becomes one action, in the helper's order.
        val actions = BlockAdapterSimpleEntryHelper.getStringValues((actionSimpleEntry as SimpleEntry).value)
        val balsaActionBuilder = Balsa.ActionBlock.newBuilder()
        for (action in actions) {
            balsaActionBuilder.addAction(action)
        }
        return balsaActionBuilder.build()
    }

    @Throws(SoterPolicyEvaluationException::class)
    private fun buildConditionBlock(statement: Statement): Balsa.ConditionBlock {
        // Set resource, principal and environment map.
        // We should merge all three into one to have it written in the policy template condition block.
        val newConditionEntries = ArrayList<Balsa.ConditionEntry>()
        // Condition entries are appended in a fixed order: principal first, then resource, then
        // environment.
        val principalEntries = BlockAdapterEntryHelper.getConditionEntries(statement.principal)
        val resourceEntries = BlockAdapterEntryHelper.getConditionEntries(statement.resource)
        newConditionEntries.addAll(principalEntries)
        newConditionEntries.addAll(resourceEntries)

        addEnvironmentConditions(statement, newConditionEntries)
        return Balsa.ConditionBlock.newBuilder()
            .addAllEntry(newConditionEntries)
            .build()
    }

    // Balsa requires principal and resource blocks; both match anything here
    private fun setMandatoryBalsaBlocks(balsaStatementBlockBuilder: Balsa.StatementBlock.Builder) {
        // Reads the builder's nested principal builder, sets its provider to STAR and stores the
        // result back as the principal block.
        balsaStatementBlockBuilder.principalBlock =
            balsaStatementBlockBuilder.principalBlockBuilder.setProvider(Balsa.Provider.STAR).build()

        // Replaces any resource block with one holding a single string-typed resource "*".
        balsaStatementBlockBuilder.resourceBlock = Balsa.ResourceBlock.newBuilder()
            .addResource(Balsa.ResourceValue.newBuilder().setString("*").setType(Balsa.ResourceValue.ResourceType.STRING).build())
            .build()
    }


    @Throws(SoterPolicyEvaluationException::class)
    private fun addEnvironmentConditions(statement: Statement, conditionEntryList: ArrayList<Balsa.ConditionEntry>) {
        val environmentEntries = statement.environment
        // Environment is optional; when it is null the condition block holds only principal and
        // resource entries.
        if (environmentEntries != null) {
            conditionEntryList.addAll(BlockAdapterEntryHelper.getConditionEntries(environmentEntries))
        }
    }
}
