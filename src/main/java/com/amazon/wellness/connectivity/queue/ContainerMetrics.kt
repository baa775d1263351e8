/*
 * Builds dot-separated metric names from enum values or plain strings; for example,
 * buildMethod(CREATE_QUEUE, INITIALIZE) yields "CreateQueue.Init".
 */
package com.amazon.wellness.connectivity.queue

internal object ContainerMetrics {

    /**
     * Each constant's value, not its enum name, is the segment joined into metric names.
     */
    enum class Method(val value: String) {
        INITIALIZE("Init"),
        CREATE_QUEUE("CreateQueue"),
        LOGIN_START("OnLoginStart"),
        LOGOUT("OnLogout"),
        RESET_AND_CLEAR("ResetAndClear")
    }

    fun buildMethod(vararg components: Method): String = components.joinToString(delimiter) { it.value }

    fun build(vararg components: String): String = components.joinToString(delimiter) { it }

    const val serviceNamePrefix = "QueueContainer"

    const val delimiter = "."
}
