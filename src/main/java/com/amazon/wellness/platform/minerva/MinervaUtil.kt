/*
 * Extension functions that stamp Minerva MetricEvents with shared fields. One adds app build and
 * version strings from BuildInfo plus the OS release, one adds the service and method pair, and
 * one adds the Minerva client's own predefined fields. DcmToMinervaMapping calls
 * addServiceAndMethodNames on each event it returns.
 */
package com.amazon.wellness.platform.minerva

import com.amazon.minerva.client.thirdparty.api.MetricEvent
import com.amazon.minerva.client.thirdparty.api.Predefined
import com.amazon.wellness.platform.buildinfo.BuildInfo

/**
 * Add predefined Axle AppVersioning keys
 */
fun MetricEvent.addAxlePredefinedKeys() {
    // BuildInfo.current() is called separately for each field rather than once.
    addString(MinervaKeys.APP_BUILT_TYPE, BuildInfo.current().getBuildType())
    addString(MinervaKeys.APP_PLATFORM, "android")
    addString(MinervaKeys.APP_VERSION, BuildInfo.current().versionName)
    addString(MinervaKeys.APP_SIMPLE_VERSION, BuildInfo.current().simplifiedAppVersion)
    addString(MinervaKeys.OS_VERSION, OsBuildConfig.osVersion)
}

/**
 * Add MethodName and ServiceName
 */
fun MetricEvent.addServiceAndMethodNames(serviceName: String?, methodName: String) {
    addString(MinervaKeys.METHOD_NAME, methodName)
    // A null serviceName leaves the service key off, while methodName is always written.
    serviceName?.let { addString(MinervaKeys.SERVICE_NAME, it) }
}

/**
 * Add predefined Minerva client keys
 */
fun MetricEvent.addPredefinedKeys() {
    addPredefined(Predefined.SOFTWARE_VERSION)
    addPredefined(Predefined.BUILD_TYPE)
    addPredefined(Predefined.PLATFORM)
    addPredefined(Predefined.MODEL)
    addPredefined(Predefined.HARDWARE)
}
