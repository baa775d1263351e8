package com.amazon.wellness.crashmanager

/**
 * A CrashDetailProvider supplies a map of custom attributes when we want to
 * log crashes. These attributes help us understand the code execution path at the time of the crash.
 *
 * Notes:
 * - Providers are collected by a CrashDetailsCollector, which is set by a call to
 * CrashDetectionHelper#appendCrashDetailsCollector
 * - The method getKeyValuePairsImmediately is called synchronously and must return its values
 * without waiting on asynchronous work.
 */
interface CrashDetailProviderInterface {
    /**
     * Called synchronously while a crash is being handled, so it must return at once with no
     * suspension, blocking or waiting on other threads.
     */
    fun getKeyValuePairsImmediately(): Map<String, String>
}
