package com.amazon.axle.vbc.util.kratos

import com.amazon.soter.evaluation.types.Entry
import com.amazon.soter.types.value.StringValues

import kotlin.collections.listOf

data class KratosArgument(val key: String, val value: String) {
    companion object

    /**
     * Test equality between this and a Soter entry
     */
    fun equals(soterEntry: Entry): Boolean {
        // A Soter entry holding the any value matches every argument value under the same key.
        return this.key == soterEntry.key &&
            (
                soterEntry.value == StringValues(listOf("amzn1.halo.any")) ||
                    soterEntry.value == StringValues(listOf(this.value))
                )
    }
}
