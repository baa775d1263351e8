/*
 * Key names under which the MinervaUtil extension functions add app, OS, service and method
 * strings to Minerva metric events.
 */
package com.amazon.wellness.platform.minerva

/**
 * Minerva Key/Value names for predefined metrics
 */
object MinervaKeys {
    const val APP_PLATFORM = "appPlatform"
    const val APP_VERSION = "appVersion"
    const val APP_SIMPLE_VERSION = "appSimpleVersion"
    const val APP_BUILT_TYPE = "appBuildType"
    const val MARKETPLACE = "marketPlace"
    const val OS_VERSION = "osVersion"
    const val METHOD_NAME = "methodName"
    const val SERVICE_NAME = "serviceName"
}
