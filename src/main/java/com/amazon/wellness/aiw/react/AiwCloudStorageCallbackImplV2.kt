/*
 * Adapts one upload's outcome to one React promise. Success resolves it with a map of status name
 * and object size, and an error rejects it with the status name as the code.
 */
package com.amazon.wellness.aiw.react

import com.amazon.wellness.aiw.cloudStorage.CloudStorageCallback
import com.amazon.wellness.aiw.cloudStorage.CloudStorageStatus
import com.amazon.wellness.aiw.utils.TaggedAxleLogger
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

class AiwCloudStorageCallbackImplV2(val promise: Promise) : CloudStorageCallback {

    private val logger = TaggedAxleLogger("AiwCloudStorageV2")

    override fun onCloudSuccess(status: CloudStorageStatus, key: String, objectSize: Long) {
        logger.info("Cloud storage success, [key=$key, size=$objectSize]")
        val map: WritableMap = Arguments.createMap()
        map.putString("status", status.name)
        // toInt keeps only the low 32 bits, so a size above Int.MAX_VALUE reaches JavaScript as a
        // different number.
        map.putInt("objectSize", objectSize.toInt())
        promise.resolve(map)
    }

    override fun onCloudError(status: CloudStorageStatus, message: String, e: Throwable) {
        logger.error("Cloud storage failure, [state=$status, message=$message]")
        promise.reject(status.name, message, e)
    }
}
