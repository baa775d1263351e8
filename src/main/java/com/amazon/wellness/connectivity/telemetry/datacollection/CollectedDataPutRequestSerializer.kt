/*
 * Turns a data-collection put request into an upload URL and a JSON body. httpUrl appends several
 * path segments to the given endpoint: the last character of the first blob's accessory serial
 * number (serial "ABC7" gives "7"), then year, month, day and hour read from the given calendar.
 * The month is shifted by one because Calendar months start at zero, so January becomes "1". It
 * then appends the full serial number and the first blob's id. serialize writes every blob into a
 * data array beside one dataSource object, built from the first blob's accessory details and the
 * request's platform info. Both methods read request.data.first(), so an empty data list throws
 * NoSuchElementException.
 */
package com.amazon.wellness.connectivity.telemetry.datacollection

import com.amazon.wellness.connectivity.telemetry.Request
import com.amazon.wellness.connectivity.telemetry.RequestSerializer

import java.util.Calendar

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serializer for [Request.PutRequest] with specific data type for Data Collection pipeline
 */
object CollectedDataPutRequestSerializer : RequestSerializer<Request.PutRequest<CollectedDataUploadContext, CollectedAccessoryData>> {
    // The default service endpoint for the ingestion service
    const val DEFAULT_SERVICE_ENDPOINT =
        "https://telemetry-upload.example/collected/data"

    // Time to wait before timing out a request
    const val SERVICE_REQUEST_TIMEOUT_SECONDS = 50L


    /**
     * Creates and returns the URL of this PutRequest
     */
    override fun httpUrl(
        request: Request.PutRequest<CollectedDataUploadContext, CollectedAccessoryData>,
        endpoint: String,
        utcCalendar: Calendar
    ): HttpUrl = endpoint.toHttpUrlOrNull()!!.newBuilder()
        .addPathSegment(request.data.first().metadata.accessorySerialNumber.takeLast(1))
        .addPathSegment(utcCalendar[Calendar.YEAR].toString())
        .addPathSegment((utcCalendar[Calendar.MONTH] + 1).toString())
        .addPathSegment(utcCalendar[Calendar.DAY_OF_MONTH].toString())
        .addPathSegment(utcCalendar[Calendar.HOUR_OF_DAY].toString())
        .addPathSegment(request.data.first().metadata.accessorySerialNumber)
        .addPathSegment(request.data.first().toSerializedBlobId())
        .build()

    /**
     * Creates and returns the serialized request body
     */
    override fun serialize(
        request: Request.PutRequest<CollectedDataUploadContext, CollectedAccessoryData>
    ): ByteArray {
        // Assumes each put requests are always uploading data with metadata from a single accessory.
        val accessoryDetails = request.data.first().toAccessoryDetails()

        // The block ends by returning this, so the value is the filled JSONArray rather than the
        // result of the last put.
        val serializedBlobData = with(JSONArray()) {
            // Blobs keep their list order, one JSON object per blob.
            request.data.forEach { data ->
                val entry = JSONObject().apply {
                    // This is the same id string that httpUrl appends as the last path segment for
                    // the first blob.
                    put(BlobData.BLOB_ID_KEY, data.toSerializedBlobId())
                    put(BlobData.BLOB_TYPE_KEY, data.type.serializedValue)
                    put(BlobData.BLOB_TIMESTAMP_KEY, data.metadata.collectionStartMillis)
                    put(BlobData.BLOB_KEY, data.rawBase64Data)
                }
                // This put is outside the apply block, so it adds the entry to the JSONArray and
                // not to the entry object.
                put(entry)
            }
            this
        }

        // Device metadata comes only from the first blob, so every blob in the request is
        // described by that one accessory.
        val serializedDeviceMetadata = JSONObject().apply {
            // The explicit null check leaves the key out when the type is null. org.json's put
            // with a null value removes the key, so a null model or firmware version below is also
            // left out rather than written as null.
            accessoryDetails.accessoryDeviceType?.let { put(DeviceMetadata.DEVICE_TYPE_KEY, it) }
            put(DeviceMetadata.MODEL_KEY, accessoryDetails.accessoryName)
            put(DeviceMetadata.FIRMWARE_VERSION_KEY, accessoryDetails.accessoryFirmwareVersion)
        }

        // Inside with, buildInfo, applicationId and platformVersion are read from
        // request.platformInfo.
        val serializedSoftwareMetadata = with(request.platformInfo) {
            JSONObject().apply {
                // The lambda passed to getBuildType yields the literal Unknown string.
                put(SoftwareMetadata.BUILD_TYPE_KEY, buildInfo.getBuildType { SoftwareMetadata.UNKNOWN_BUILD_TYPE_VALUE })
                put(SoftwareMetadata.VERSION_KEY, buildInfo.simplifiedAppVersion)
                put(SoftwareMetadata.INSTANCE_ID_KEY, applicationId)
                // The platform is always the constant android, whatever platformInfo holds.
                put(SoftwareMetadata.PLATFORM_KEY, SoftwareMetadata.PLATFORM_VALUE)
                put(SoftwareMetadata.PLATFORM_VERSION_KEY, platformVersion)
            }
        }

        val serializedDataSource = JSONObject().apply {
            // The dataSource id is the accessory serial number, the same value used twice in the
            // URL path.
            put(DataSource.ID_KEY, accessoryDetails.accessorySerialNumber)
            put(DataSource.TYPE_KEY, DataSource.TYPE_VALUE)
            put(DataSource.DEVICE_METADATA_KEY, serializedDeviceMetadata)
            put(DataSource.SOFTWARE_METADATA_KEY, serializedSoftwareMetadata)
        }

        // The top-level body holds the V1 protocol version, the blob array and the dataSource
        // object. Kotlin's toByteArray encodes as UTF-8 by default, which matches the charset
        // declared by contentType.
        return JSONObject().apply {
            put(RequestBody.PROTOCOL_VERSION_KEY, RequestBody.PROTOCOL_VERSION_VALUE)
            put(RequestBody.DATA_KEY, serializedBlobData)
            put(RequestBody.DATA_SOURCE_KEY, serializedDataSource)
        }.toString().toByteArray()
    }

    /**
     * This is the content type for the bytes that serialize produces.
     */
    override fun contentType(): String {
        return "application/json; charset=utf-8"
    }

    /**
     * Holds the key names and the version value of the top-level JSON object.
     */
    private object RequestBody {
        const val PROTOCOL_VERSION_KEY = "protocolVersion"
        const val PROTOCOL_VERSION_VALUE = "V1"
        const val DATA_KEY = "data"
        const val DATA_SOURCE_KEY = "dataSource"
    }

    /**
     * Holds the keys of each element in the data array.
     */
    private object BlobData {
        const val BLOB_ID_KEY = "blobId"
        const val BLOB_TYPE_KEY = "blobType"
        const val BLOB_TIMESTAMP_KEY = "blobTimestamp"
        const val BLOB_KEY = "blob"
    }


    /**
     * Holds the keys of the dataSource object, plus its fixed type value Default.
     */
    private object DataSource {
        const val ID_KEY = "id"
        const val TYPE_KEY = "type"
        const val TYPE_VALUE = "Default"
        const val DEVICE_METADATA_KEY = "deviceMetadata"
        const val SOFTWARE_METADATA_KEY = "softwareMetadata"
    }

    /**
     * Holds the keys of the deviceMetadata object nested in dataSource.
     */
    private object DeviceMetadata {
        const val MODEL_KEY = "model"
        const val FIRMWARE_VERSION_KEY = "firmwareVersion"
        const val DEVICE_TYPE_KEY = "deviceType"
    }

    /**
     * Holds the keys of the softwareMetadata object; Unknown and android are written as literal
     * values.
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
}
