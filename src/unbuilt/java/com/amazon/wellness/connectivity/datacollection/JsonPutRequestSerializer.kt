/*
 * Builds the JSON body of a put request and returns it as UTF-8 bytes. Each blob in the request
 * becomes one entry of a "data" array. A "dataSource" object describes where the data came from:
 * the accessory's serial number, model and firmware version, plus build, app and platform details
 * from the request's platform info. The nested private objects only hold the key names and fixed
 * values for each level of the JSON.
 */
package com.amazon.wellness.connectivity.datacollection

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A serializer for converting a [Request.PutRequest] to a JSON-encoded byte array.
 */
object JsonPutRequestSerializer : RequestSerializer<Request.PutRequest> {
    /**
     * Private keys for populating the root JSON body.
     */
    private object RequestBody {
        /**
         * The fixed "V1" value is written under this key at the top of every body.
         */
        const val PROTOCOL_VERSION_KEY = "protocolVersion"
        const val PROTOCOL_VERSION_VALUE = "V1"

        const val DATA_KEY = "data"

        const val DATA_SOURCE_KEY = "dataSource"
    }

    /**
     * Private keys for populating the data source object.
     */
    private object DataSource {
        const val ID_KEY = "id"
        const val TYPE_KEY = "type"
        const val TYPE_VALUE = "Default"

        const val DEVICE_METADATA_KEY = "deviceMetadata"

        const val SOFTWARE_METADATA_KEY = "softwareMetadata"
    }

    /**
     * Private keys for populating device metadata under the data source.
     */
    private object DeviceMetadata {
        const val MODEL_KEY = "model"
        const val FIRMWARE_VERSION_KEY = "firmwareVersion"
    }

    /**
     * Private keys for populating software metadata under the data source.
     */
    private object SoftwareMetadata {
        const val BUILD_TYPE_KEY = "buildType"
        const val UNKNOWN_BUILD_TYPE_VALUE = "Unknown"

        const val VERSION_KEY = "version"
        const val INSTANCE_ID_KEY = "instanceId"

        const val PLATFORM_KEY = "platform"
        const val PLATFORM_VALUE = "android"
        const val PLATFORM_VERSION_KEY = "platformVersion"
    }

    /**
     * Private keys for populating blob data.
     */
    private object BlobData {
        const val BLOB_ID_KEY = "blobId"

        const val BLOB_TYPE_KEY = "blobType"

        const val BLOB_TIMESTAMP_KEY = "blobTimestamp"

        const val BLOB_KEY = "blob"
    }

    /**
     * Matches the UTF-8 encoding that serialize applies to the final JSON string.
     */
    override fun contentType(): String = "application/json; charset=utf-8"

    /**
     * A JSONException raised while building any of the objects is passed on to the caller, and no
     * partial output is returned.
     */
    @Throws(JSONException::class)
    override fun serialize(request: Request.PutRequest): ByteArray {
        // Device details for the data source come from the first collected blob.
        val accessoryDetails = request.data.first().toAccessoryDetails()

        // Entries keep the order of request.data, and each holds an id, type, collection start
        // time in millis and the base64 payload.
        val dataField = JSONArray().apply {
            for (blob in request.data) {
                // The finished blob object is appended to the enclosing JSONArray through
                // also(::put).
                JSONObject().apply {
                    put(BlobData.BLOB_ID_KEY, blob.toSerializedBlobId())
                    put(BlobData.BLOB_TYPE_KEY, blob.type.serializedValue)
                    put(BlobData.BLOB_TIMESTAMP_KEY, blob.metadata.collectionStartMillis)
                    put(BlobData.BLOB_KEY, blob.rawBase64Data)
                }.also(::put)
            }
        }

        val deviceMetadata = JSONObject().apply {
            put(DeviceMetadata.MODEL_KEY, accessoryDetails.accessoryName)
            put(DeviceMetadata.FIRMWARE_VERSION_KEY, accessoryDetails.accessoryFirmwareVersion)
        }

        val platformInfo = request.platformInfo
        val buildInfo = platformInfo.buildInfo
        val softwareMetadata = JSONObject().apply {
            // The lambda supplies "Unknown" as the fallback value given to getBuildType.
            put(SoftwareMetadata.BUILD_TYPE_KEY, buildInfo.getBuildType {
                SoftwareMetadata.UNKNOWN_BUILD_TYPE_VALUE })
            put(SoftwareMetadata.VERSION_KEY, buildInfo.getSimplifiedAppVersion())
            put(SoftwareMetadata.INSTANCE_ID_KEY, platformInfo.applicationId)
            put(SoftwareMetadata.PLATFORM_KEY, SoftwareMetadata.PLATFORM_VALUE)
            put(SoftwareMetadata.PLATFORM_VERSION_KEY, platformInfo.platformVersion)
        }

        // The id and device metadata come only from the first blob, so if blobs from other
        // accessories are in the request, they are still reported under the first accessory.
        val dataSource = JSONObject().apply {
            put(DataSource.ID_KEY, accessoryDetails.accessorySerialNumber)
            put(DataSource.TYPE_KEY, DataSource.TYPE_VALUE)
            put(DataSource.DEVICE_METADATA_KEY, deviceMetadata)
            put(DataSource.SOFTWARE_METADATA_KEY, softwareMetadata)
        }

        // The result has the shape {"protocolVersion":"V1","data":[...],"dataSource":{...}}.
        val body = JSONObject().apply {
            put(RequestBody.PROTOCOL_VERSION_KEY, RequestBody.PROTOCOL_VERSION_VALUE)
            put(RequestBody.DATA_KEY, dataField)
            put(RequestBody.DATA_SOURCE_KEY, dataSource)
        }

        // toString() yields compact JSON with no indentation.
        return body.toString().toByteArray(Charsets.UTF_8)
    }
}
