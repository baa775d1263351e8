/*
 * Lists the durability states of a synced data block, with each value string equal to its constant
 * name.
 */
package com.amazon.wellness.connectivity

enum class SyncDataBlockDurabilityStatus(val value: String) {
    DurabilityPending("DurabilityPending"),
    LocalDurabilityFailure("LocalDurabilityFailure"),
    LocalDurabilitySuccess("LocalDurabilitySuccess"),
    ServerDurabilityFailure("ServerDurabilityFailure"),
    ServerDurabilitySuccess("ServerDurabilitySuccess");

    companion object {
        /**
         * Matches exact, case-sensitive strings, so "durabilityPending" or "" throws an
         * IllegalArgumentException with no message instead of returning null.
         */
        fun fromValue(value: String): SyncDataBlockDurabilityStatus = when (value) {
            "LocalDurabilitySuccess" -> LocalDurabilitySuccess
            "LocalDurabilityFailure" -> LocalDurabilityFailure
            "ServerDurabilitySuccess" -> ServerDurabilitySuccess
            "DurabilityPending" -> DurabilityPending
            "ServerDurabilityFailure" -> ServerDurabilityFailure
            else -> throw IllegalArgumentException()
        }
    }
}
