/*
 * Lists the states one sync stage can report, each with the name used in metric keys and logs.
 */
package com.amazon.wellness.platform.sync

enum class StageState(val stateName: String) {
    NOT_STARTED("NotStarted"),
    BLOCKED("Blocked"),
    DEFERRED("Deferred"),
    IN_PROGRESS("InProgress"),
    AWAITING_RETRY("AwaitingRetry"),
    NO_DATA("NoData"),
    COMPLETE("Complete"),
    COMPLETE_WITH_ERROR("CompleteWithError"),
    FAILED("Failed");
}
