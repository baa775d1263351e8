/*
 * Base for helpers that turn a policy condition entry into Balsa condition entries. A subclass
 * picks a condition type by operator name from one of two maps. It then turns the entry's typed
 * values into strings through getStringValues. The OR map gives the IF_EXISTS variant of each
 * type, and the plain map gives the strict one.
 */
package com.amazon.soter.lorveza.utils

import com.amazon.balsa.proto.Balsa
import com.amazon.soter.common.SoterPolicyEvaluationException
import com.amazon.soter.types.value.BooleanValues
import com.amazon.soter.types.value.LongValues
import com.amazon.soter.types.value.StringValues
import com.amazon.soter.types.value.Value
import com.amazon.soter.types.value.ValueType
import java.util.stream.Collectors

/**
 * This class converts the "ConditionBlock" (NumLesserThan: {Key: Value}) in the [PolicyInstance] to Balsa specific form list.
 */
internal abstract class IBlockAdapterHelper<T> {
    /**
     * withOR defaults to false, so a caller that leaves it out gets types from the plain map.
     */
    @Throws(SoterPolicyEvaluationException::class)
    abstract fun getConditionEntries(entry: T, withOR: Boolean = false): List<Balsa.ConditionEntry>

    /**
     * Each element is converted with toString. For example, LongValues [5, 10] gives ["5", "10"]
     * and BooleanValues [true] gives ["true"].
     */
    fun getStringValues(value: Value): List<String> {
        // Any value type other than String, Boolean or Long throws SoterPolicyEvaluationException.
        when (value.type) {
            // The cast relies on value.type matching the runtime class, and a mismatch raises
            // ClassCastException.
            ValueType.String -> return ((value as StringValues).stringList.parallelStream().map { s -> s.toString() }.collect(Collectors.toList()))
            ValueType.Boolean -> return ((value as BooleanValues).value.parallelStream().map { s -> s.toString() }.collect(Collectors.toList()))
            ValueType.Long -> return ((value as LongValues).value.parallelStream().map { s -> s.toString() }.collect(Collectors.toList()))
            else -> throw SoterPolicyEvaluationException("Not supported for attribute with value " + value)
        }
    }

    companion object {
        /**
         * This is the only value used for the ANY operator, which both maps pair with a
         * STRING_LIKE type.
         */
        const val WILDCARD = "*"
        /**
         * Keys are operator enum names. Both StringEquals and ContainsString map to STRING_EQUALS;
         * NumGreaterThan and NumLesserThan are both strict.
         */
        val OPERATOR_LOOKUP_MAP = hashMapOf<String?, Balsa.ConditionType?>(
            // single and multi valued use the same type
            "StringEquals" to Balsa.ConditionType.STRING_EQUALS,
            "ContainsString" to Balsa.ConditionType.STRING_EQUALS,
            "NumEquals" to Balsa.ConditionType.NUMERIC_EQUALS,
            "NumGreaterThan" to Balsa.ConditionType.NUMERIC_GREATER_THAN,
            "NumLesserThan" to Balsa.ConditionType.NUMERIC_LESS_THAN,
            "BoolEquals" to Balsa.ConditionType.BOOL,
            "ANY" to Balsa.ConditionType.STRING_LIKE
        )

        /**
         * An operator name missing from a map makes get return null, and callers pass that null on
         * as the condition type.
         */
        val OPERATOR_LOOKUP_MAP_OR = hashMapOf<String?, Balsa.ConditionType?>(
            // single and multi valued use the same type
            "StringEquals" to Balsa.ConditionType.STRING_EQUALS_IF_EXISTS,
            "ContainsString" to Balsa.ConditionType.STRING_EQUALS_IF_EXISTS,
            "NumEquals" to Balsa.ConditionType.NUMERIC_EQUALS_IF_EXISTS,
            "NumGreaterThan" to Balsa.ConditionType.NUMERIC_GREATER_THAN_IF_EXISTS,
            "NumLesserThan" to Balsa.ConditionType.NUMERIC_LESS_THAN_IF_EXISTS,
            "BoolEquals" to Balsa.ConditionType.BOOL_IF_EXISTS,
            "ANY" to Balsa.ConditionType.STRING_LIKE_IF_EXISTS
        )
    }
}
