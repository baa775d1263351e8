package com.amazon.soter.lorveza.utils

import com.amazon.balsa.proto.Balsa
import com.amazon.soter.common.SoterPolicyEvaluationException
import com.amazon.soter.types.entry.CompositeEntry
import com.amazon.soter.types.entry.Entry
import com.amazon.soter.types.entry.EntryOperator
import com.amazon.soter.types.entry.EntryType
import com.amazon.soter.types.entry.SimpleEntry

/**
 * This class converts the "ConditionBlock" (NumLesserThan: {Key: Value}) in the [PolicyInstance] to Balsa specific form list.
 */
internal object BlockAdapterEntryHelper : IBlockAdapterHelper<Entry>() {
    /**
     * Converts this block to balsa context "ConditionEntry" format
     * @param entry which holds list of Key-Values in the block
     * @param withOR if true then the operator this block is OR else AND
     */
    @Throws(SoterPolicyEvaluationException::class)
    override fun getConditionEntries(entry: Entry, withOR: Boolean): List<Balsa.ConditionEntry> {
        // Only Composite is checked explicitly; every other type is cast to SimpleEntry, so an
        // unexpected type fails with a cast exception.
        when (entry.type) {
            EntryType.Composite -> {
                val compositeEntry: CompositeEntry = entry as CompositeEntry
                // Validation runs before any cast, so nested composites or other operators are
                // rejected with a clear exception instead of a ClassCastException below.
                validateCompositeEntry(compositeEntry)
                val compositeOperator: EntryOperator = compositeEntry.operator
                val entryList: Set<Entry> = compositeEntry.entryList
                val conditionEntries = mutableListOf<Balsa.ConditionEntry>()
                // One composite level is flattened into a list of entries; an empty entry list
                // yields an empty result.
                entryList.forEach { e ->
                    val simpleEntry = e as SimpleEntry
                    // For OR composites each child maps to the IF_EXISTS variant of its condition
                    // type; for AND the plain type is used.
                    conditionEntries.addAll(BlockAdapterSimpleEntryHelper.getConditionEntries(simpleEntry, (compositeOperator == EntryOperator.OR)))
                }
                return conditionEntries
            }
            else -> {
                return BlockAdapterSimpleEntryHelper.getConditionEntries(entry as SimpleEntry)
            }
        }
    }

    /**
     * Allows only simple entries and of the operator is AND or OR
     */
    @Throws(SoterPolicyEvaluationException::class)
    private fun validateCompositeEntry(compositeEntry: CompositeEntry) {
        // Any other operator is rejected here even though the caller only tests for OR.
        if (compositeEntry.operator != EntryOperator.AND && compositeEntry.operator != EntryOperator.OR) {
            throw SoterPolicyEvaluationException("Currently Composite entries can have only AND/OR operators")
        }
        // Nesting is limited to one level, which is what lets the loop above cast every child to
        // SimpleEntry.
        if (compositeEntry.entryList.parallelStream().map { obj -> obj.type }.anyMatch { t -> t == EntryType.Composite }) {
            throw SoterPolicyEvaluationException("Currently Composite entries can have only Simple entries")
        }
    }
}
