/*
 * Overall sync statuses that client-facing snapshots derive from the current stage's state.
 */
package com.amazon.wellness.platform.sync

enum class Status(val statusName: String) {
    PAUSED("Paused"),
    ACTIVE("Active"),
    TERMINATED("Terminated"),
    FAILED("Failed"),
    NO_DATA("NoData");
}
