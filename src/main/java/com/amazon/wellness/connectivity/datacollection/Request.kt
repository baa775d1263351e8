/*
 * Sealed Request hierarchy; PutRequest bundles collected accessory data with its trigger context
 * and platform info.
 */
package com.amazon.wellness.connectivity.datacollection

sealed class Request {
    data class PutRequest(
        val triggerContext: CollectedDataUploadContext,
        val platformInfo: PlatformInfo,
        val data: List<CollectedAccessoryData>,
    ) : Request()
}
