package com.amazon.wellness.connectivity.datacollection

/**
 * Formatter of [StackTraceElement] as a string
 */
private object StackTraceElementFormatter : (StackTraceElement) -> String {

    /**
     * Output follows the standard JVM format, which includes file and line when available.
     */
    override fun invoke(stackTraceElement: StackTraceElement): String {
        return stackTraceElement.toString()
    }
}
