/*
 * Turns a stack trace element into its standard toString text.
 */
package com.amazon.wellness.connectivity.telemetry.datacollection

private object StackTraceElementFormatter: (StackTraceElement) -> String {
    override fun invoke(element: StackTraceElement) = element.toString()
}
