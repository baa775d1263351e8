/*
 * Enum mapping each feature choice to its raw string, "feature:connectivity" or "all".
 */
package com.amazon.wellness.connectivity.deviceAccess

enum class Feature(val feature: String) {
    CONNECTIVITY("feature:connectivity"),
    ALL("all")
}
