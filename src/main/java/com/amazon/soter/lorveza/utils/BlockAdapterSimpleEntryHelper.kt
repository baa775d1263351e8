package com.amazon.soter.lorveza.utils

import com.amazon.balsa.proto.Balsa
import com.amazon.soter.types.entry.SimpleEntry
import com.amazon.soter.types.value.ValueOperator

/**
 * This class converts the "ConditionBlock" (NumLesserThan: {Key: Value}) in the [PolicyInstance] to Balsa specific form list.
 */
internal object BlockAdapterSimpleEntryHelper : IBlockAdapterHelper<SimpleEntry>() {
    /**
     * Converts this block to balsa context "ConditionEntry" format
     * @param entry which holds list of Key-Values in the block
     * @param withOR if true then the operator this block is OR else AND
     */
    override fun getConditionEntries(entry: SimpleEntry, withOR: Boolean): List<Balsa.ConditionEntry> {
        val balsaConditionType: Balsa.ConditionType?
        balsaConditionType = (if (withOR) OPERATOR_LOOKUP_MAP_OR else OPERATOR_LOOKUP_MAP).get(entry.operator.name)
        // ANY ignores the entry's values and matches the single wildcard "*".
        val values: List<String> = if (entry.operator == ValueOperator.ANY) listOf(WILDCARD) else getStringValues(entry.value)
        val builder: Balsa.ConditionEntry.Builder = Balsa.ConditionEntry.newBuilder().setType(balsaConditionType)
            .setKey(
                Balsa.ConditionKey.newBuilder().setKeyType(Balsa.ConditionKey.KeyType.STRING)
                    .setStringKey(entry.key)
            )
        // Several values are sent with FOR_ANY_VALUE, so matching any one of them satisfies the
        // condition; a single value has no qualifier.
        if (values.size > 1) {
            values.forEach { v -> builder.addValue(Balsa.ConditionValue.newBuilder().setType(Balsa.ConditionValue.ConditionValueType.STRING).setString(v)) }
            builder.qualifier = Balsa.ConditionQualifier.FOR_ANY_VALUE
        } else {
            // An empty value list fails here with an index exception.
            builder.addValue(Balsa.ConditionValue.newBuilder().setType(Balsa.ConditionValue.ConditionValueType.STRING).setString(values.get(0)))
        }
        return listOf(builder.build())
    }
}
