package com.amazon.wellness.crashmanager

import com.amazon.device.crashmanager.CrashDetailsCollectable

/**
 * The CrashDetailsCollector supplies a set of key value pairs when we have a crash that will
 * be included with the raw crash.
 *
 * This class is interface with the CrashManagerAPI by supplying a map of custom attributes. These
 * values will be logged with crash. These attributes help us understand the code execution path
 * at the time of the  crash.
 *
 * Notes:
 * - This is set by a call to CrashDetectionHelper#appendCrashDetailsCollector
 */
class CrashDetailsCollector(val crashDetailProviderCollection: CrashDetailProviderCollection)
    : CrashDetailsCollectable {
    /**
     * The throwable is ignored, and a null throwable gives the same result; details come only from
     * the provider collection, computed fresh on each call.
     */
    override fun collect(throwable: Throwable?): Map<String, String> {
        return crashDetailProviderCollection.generateCrashDetails()
    }
}
