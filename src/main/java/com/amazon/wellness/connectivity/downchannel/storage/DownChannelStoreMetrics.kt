/*
 * Holds the names used when recording metrics for the SQLite store: one service name, method names
 * and counter names. Destination-scoped method names are built by appending the destination kind,
 * so every ConnectedDevice yields the same name, such as "GetData.ConnectedDevice", whatever its
 * device type. This differs from the storage column value, which includes the device type.
 */
package com.amazon.wellness.connectivity.downchannel.storage

internal object DownChannelStoreMetrics {
    const val SQLITE_SERVICE_NAME: String = "DownChannelStore.SQLite"

    object Methods {
        const val GET_DOMAIN_DATA = "GetDomainData"
        private const val GET_DESTINATION_DATA = "GetData"

        fun getDestinationData(destination: Destination): String {
            return destinationOperation(GET_DESTINATION_DATA, destination)
        }

        const val PUT_DOMAIN_DATA = "PutDomainData"
        const val DELETE_PERSON_DATA = "DeletePersonData"
        const val DELETE_ALL = "DeleteAllData"
        const val DELETE_DOMAIN_DATA = "DeleteDomainData"

        private const val DELETE_DESTINATION_DATA = "DeleteData"
        fun deleteDestinationData(destination: Destination): String {
            return destinationOperation(DELETE_DESTINATION_DATA, destination)
        }

        const val DATABASE = "Database"

        /**
         * A dot separates the operation name from the scope; for example, DELETE_DESTINATION_DATA
         * with Local gives "DeleteData.Local".
         */
        private fun destinationOperation(operationName: String, destination: Destination): String {
            val scope = when (destination) {
                Destination.Local -> "Local"
                is Destination.ConnectedDevice -> "ConnectedDevice"
            }
            return "$operationName.$scope"
        }
    }

    object Counters {
        const val UNRECOGNIZED_TOKEN = "UnrecognizedToken"
        const val DB_CORRUPTION = "CorruptionDetected"

        const val RECORD_COUNT = "RecordCount"
    }
}
