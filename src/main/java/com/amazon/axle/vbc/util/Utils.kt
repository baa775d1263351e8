package com.amazon.axle.vbc.util

/**
 * Holds constant values or code that could be re-used anywhere.
 */
object Utils {
    /**
     * To be used as log tag
     */
    fun getVbcLogTag(className: String): String {
        // For example, "KratosClient" gives "VBC_KratosClient".
        return "VBC_$className"
    }
}
