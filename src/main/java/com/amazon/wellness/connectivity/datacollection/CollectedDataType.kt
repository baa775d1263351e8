package com.amazon.wellness.connectivity.datacollection

/**
 * Corresponds to types that are supported by the [CollectedAccessoryData]
 * (i.e., when putting data to the data collection service)
 * @property serializedValue used as a protocol value when putting collected data
 */
enum class CollectedDataType(val serializedValue: String) {
    /**
     * Only this type exists, so every queued item and upload context carries SENSOR_DATA.
     */
    SENSOR_DATA("SensorData"),
}
