package com.amazon.wellness.connectivity.telemetry

import com.amazon.wellness.platform.buildinfo.BuildInfo

/**
 * The data structure representing information to be collected from the platform for use in general
 * telemetry upload context.
 *
 * @property applicationId the ID of the application
 * @property buildInfo [BuildInfo] of the current build
 * @property platformVersion the platform version, or `null` if unavailable
 */
data class PlatformInfo
/**
 * The application ID and platform version may be absent; the constructor is internal to this
 * module.
 */
internal constructor(val applicationId: String?, val buildInfo: BuildInfo, val platformVersion: String?)
