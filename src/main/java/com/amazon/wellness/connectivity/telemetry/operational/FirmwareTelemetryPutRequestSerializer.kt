/*
 * Builds the HTTP PUT target and the JSON body for uploading a batch of firmware metrics. httpUrl
 * adds the UTC year, the 1-based month, the day, the hour and a blob id as path segments to the
 * endpoint. serialize turns each metric into a JSON object and wraps the array with a data source
 * built from accessory and platform details. Both read request.data.first(), so an empty batch
 * throws NoSuchElementException.
 */
package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.connectivity.telemetry.Request.PutRequest
import com.amazon.wellness.connectivity.telemetry.RequestSerializer
import java.util.Calendar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * A serializer for upload operational firmware data to the cloud.
 */
object FirmwareTelemetryPutRequestSerializer :
  RequestSerializer<PutRequest<FirmwareTelemetryUploadContext, FirmwareMetric>> {
  const val DEFAULT_SERVICE_ENDPOINT = "https://firmware-telemetry.example/alpha/data"
  const val SERVICE_REQUEST_TIMEOUT_SECONDS: Long = 50

  private object RequestBody {
    const val PROTOCOL_VERSION_KEY = "protocolVersion"

    const val PROTOCOL_VERSION_VALUE = "V1"

    const val DATA_KEY = "data"

    const val DATA_SOURCE_KEY = "dataSource"
  }

  private object SoftwareMetadata {
    const val BUILD_TYPE_KEY = "buildType"

    const val VERSION_KEY = "version"

    const val INSTANCE_ID_KEY = "instanceId"

    const val PLATFORM_KEY = "platform"

    const val PLATFORM_VERSION_KEY = "platformVersion"

    const val PLATFORM_VALUE = "android"

    const val UNKNOWN_BUILD_TYPE_VALUE = "Unknown"
  }

  private object DeviceMetadata {
    const val DEVICE_TYPE_KEY = "deviceType"

    const val MODEL_KEY = "model"

    const val FIRMWARE_VERSION_KEY = "firmwareVersion"
  }

  private object DataSource {
    const val ID_KEY = "id"

    const val DEVICE_METADATA_KEY = "deviceMetadata"

    const val SOFTWARE_METADATA_KEY = "softwareMetadata"

    const val TYPE_KEY = "type"

    const val TYPE_VALUE = "Default"
  }

  private object MetricAttributes {
    const val METRIC_NAME: String = "metricName"

    const val METRIC_VALUE: String = "metricValue"

    const val METRIC_TYPE: String = "metricType"

    const val TIMESTAMP: String = "timestamp"

    const val METRIC_DIMENSIONS: String = "metricDimensions"
  }

  override fun httpUrl(
    request: PutRequest<FirmwareTelemetryUploadContext, FirmwareMetric>,
    endpoint: String,
    utcCalendar: Calendar
  ): HttpUrl {
    // An endpoint that cannot be parsed gives null here, and the !! throws. Calendar.MONTH is
    // zero-based, hence the +1, and segments are not zero-padded: March 5 at 14:00 UTC gives
    // segments <year>/3/5/14 followed by the first metric's blob id.
    return endpoint.toHttpUrlOrNull()!!.newBuilder()
      .addPathSegment(utcCalendar[Calendar.YEAR].toString())
      .addPathSegment((utcCalendar[Calendar.MONTH] + 1).toString())
      .addPathSegment(utcCalendar[Calendar.DAY_OF_MONTH].toString())
      .addPathSegment(utcCalendar[Calendar.HOUR_OF_DAY].toString())
      .addPathSegment(request.data.first().toSerializedBlobId())
      .build()
  }

  override fun serialize(request: PutRequest<FirmwareTelemetryUploadContext, FirmwareMetric>): ByteArray {
    // The data source describes only the first metric's accessory, whatever accessory the other
    // metrics in the batch carry.
    val accessoryDetails = request.data.first().toAccessoryDetails()
    val platformInfo = request.platformInfo
    val buildInfo = platformInfo.buildInfo

    // The array keeps the order of request.data, with one JSON object per metric.
    val metrics = JSONArray(
      request.data.map { firmwareMetric ->
        JSONObject().apply {
          put(MetricAttributes.METRIC_NAME, firmwareMetric.metricName)
          put(MetricAttributes.METRIC_VALUE, firmwareMetric.metricValue)
          put(MetricAttributes.METRIC_TYPE, firmwareMetric.metricType.serializedValue)
          put(MetricAttributes.TIMESTAMP, firmwareMetric.timestamp)
          // The dimension map is converted into a nested JSON object under metricDimensions.
          put(
            MetricAttributes.METRIC_DIMENSIONS,
            JSONObject(firmwareMetric.metricDimensionAttributes)
          )
        }
      }
    )

    val deviceMetadata = JSONObject().apply {
      // A null device type leaves the deviceType key out entirely rather than writing it as null.
      accessoryDetails.accessoryDeviceType?.let { put(DeviceMetadata.DEVICE_TYPE_KEY, it) }
      put(DeviceMetadata.MODEL_KEY, accessoryDetails.accessoryName)
      put(DeviceMetadata.FIRMWARE_VERSION_KEY, accessoryDetails.accessoryFirmwareVersion)
    }

    val softwareMetadata = JSONObject().apply {
      // getBuildType is passed a lambda that yields "Unknown".
      put(
        SoftwareMetadata.BUILD_TYPE_KEY,
        buildInfo.getBuildType { SoftwareMetadata.UNKNOWN_BUILD_TYPE_VALUE }
      )
      put(SoftwareMetadata.VERSION_KEY, buildInfo.simplifiedAppVersion)
      put(SoftwareMetadata.INSTANCE_ID_KEY, platformInfo.applicationId)
      put(SoftwareMetadata.PLATFORM_KEY, SoftwareMetadata.PLATFORM_VALUE)
      put(SoftwareMetadata.PLATFORM_VERSION_KEY, platformInfo.platformVersion)
    }

    val dataSource = JSONObject().apply {
      put(DataSource.ID_KEY, accessoryDetails.accessorySerialNumber)
      put(DataSource.TYPE_KEY, DataSource.TYPE_VALUE)
      put(DataSource.DEVICE_METADATA_KEY, deviceMetadata)
      put(DataSource.SOFTWARE_METADATA_KEY, softwareMetadata)
    }

    // The resulting shape is {"protocolVersion":"V1","data":[metrics],"dataSource":{id, type,
    // deviceMetadata, softwareMetadata}}.
    val body = JSONObject().apply {
      put(RequestBody.PROTOCOL_VERSION_KEY, RequestBody.PROTOCOL_VERSION_VALUE)
      put(RequestBody.DATA_KEY, metrics)
      put(RequestBody.DATA_SOURCE_KEY, dataSource)
    }

    // Kotlin's toByteArray defaults to UTF-8, which matches the charset declared by contentType.
    return body.toString().toByteArray()
  }

  override fun contentType(): String {
    return "application/json; charset=utf-8"
  }
}
