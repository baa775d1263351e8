/*
 * Region and device type id used when AxleMinervaMetrics builds its Minerva client.
 */
package com.amazon.wellness.platform.minerva

internal const val DEFAULT_REGION = "us-east-1"
internal const val HALO_APP_DTID = "A2OZY36J6NKT3Z"
