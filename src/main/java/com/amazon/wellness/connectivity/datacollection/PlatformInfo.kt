/*
 * Groups an application ID, build info and platform version into one value.
 */
package com.amazon.wellness.connectivity.datacollection

import com.amazon.wellness.platform.buildinfo.BuildInfo

data class PlatformInfo(
    val applicationId: String,
    val buildInfo: BuildInfo,
    val platformVersion: String,
)
