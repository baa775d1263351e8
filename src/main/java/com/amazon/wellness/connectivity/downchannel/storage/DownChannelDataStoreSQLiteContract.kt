/*
 * Defines the SQLite schema for one table of per-person domain data, and the helpers that turn
 * Destination and DownChannelPayload values into the text kept in the destination and data_format
 * columns and back again. The open helper runs the create statement. The query builders return
 * SqlQueryWithSelection objects, whose arguments line up in order with the '?' placeholders in
 * their SQL. A row is unique per person, trace id, destination and domain key. The "latest sync"
 * for a person is the trace id of that person's newest row by created_at.
 */
package com.amazon.wellness.connectivity.downchannel.storage

import android.provider.BaseColumns

/**
 * Contains information regarding the DownChannelDataStoreSQLite db schema
 */
object DownChannelDataStoreSQLiteContract {
    /**
     * Passed to SQLiteOpenHelper as the schema version; raising it routes existing databases
     * through onUpgrade.
     */
    internal const val VERSION: Int = 1
    internal const val DB_NAME: String = "DownChannelDataStore.db"

    object DownChannelDomainData {
        const val TABLE_NAME: String = "down_channel_domain_data"

        /**
         * Implements BaseColumns so COLUMN_ID is the platform's "_id" name, which the create query
         * declares as INTEGER PRIMARY KEY, making it the SQLite rowid.
         */
        object Columns : BaseColumns {
            const val COLUMN_ID: String = BaseColumns._ID
            const val COLUMN_NAME_RECORD_VERSION: String = "record_version"
            const val COLUMN_NAME_PERSON_ID: String = "person_id"
            const val COLUMN_NAME_TRACE_ID: String = "trace_id"
            const val COLUMN_NAME_DESTINATION: String = "data_destination"
            const val COLUMN_NAME_DOMAIN_KEY: String = "domain_key"
            const val COLUMN_NAME_SYNC_DETAILS: String = "sync_details"
            const val COLUMN_NAME_CREATION_TIME: String = "created_at"
            const val COLUMN_NAME_UPDATE_TIME: String = "updated_at"
            const val COLUMN_NAME_DATA_FORMAT: String = "data_format"
            const val COLUMN_NAME_DATA: String = "data"
        }

        object Values {
            const val RECORD_VERSION_V1: Int = 1

            private const val DESTINATION_CONNECTED_DEVICE: String = "ConnectedDevice"
            private const val DESTINATION_LOCAL: String = "Local"

            private const val PAYLOAD_FORMAT_GRAPHQL: String = "GraphQL"
            private const val PAYLOAD_FORMAT_JSON: String = "Json"
            private const val PAYLOAD_FORMAT_DEVICE_RCD_BASE64: String = "ConnectedDeviceRCDBase64"

            /**
             * Writes and queries must use this same string for lookups to match. Local becomes
             * "Local", while a ConnectedDevice becomes "ConnectedDevice_" followed by its
             * deviceType, so each device type is stored as a distinct destination value.
             */
            fun serializeForSql(destination: Destination): String {
                return when (destination) {
                    is Destination.Local -> DESTINATION_LOCAL
                    is Destination.ConnectedDevice -> "${DESTINATION_CONNECTED_DEVICE}_${destination.deviceType}"
                }
            }

            /**
             * Tags the payload subtype for the data_format column; since the when is exhaustive
             * over the sealed class, adding a subtype fails compilation here until a tag is
             * chosen.
             */
            fun extractFormatFromPayload(payload: DownChannelPayload): String {
                return when (payload) {
                    is DownChannelPayload.GraphQLResponse -> PAYLOAD_FORMAT_GRAPHQL
                    is DownChannelPayload.ConnectedDeviceRcdBase64 -> PAYLOAD_FORMAT_DEVICE_RCD_BASE64
                    is DownChannelPayload.JsonResponse -> PAYLOAD_FORMAT_JSON
                }
            }

            /**
             * Inverse of extractFormatFromPayload; a format string matching none of the three tags
             * returns null instead of throwing, leaving the caller to decide what to do with such
             * a row.
             */
            fun convertFormatAndDataToPayload(format: String, data: String): DownChannelPayload? {
                return when (format) {
                    PAYLOAD_FORMAT_GRAPHQL -> DownChannelPayload.GraphQLResponse(data)
                    PAYLOAD_FORMAT_JSON -> DownChannelPayload.JsonResponse(data)
                    PAYLOAD_FORMAT_DEVICE_RCD_BASE64 -> DownChannelPayload.ConnectedDeviceRcdBase64(data)
                    else -> null
                }
            }
        }
    }

    object Queries {
        /**
         * The UNIQUE clause means a second row with the same person, trace id, destination and
         * domain key conflicts; what happens then depends on the conflict handling of the insert
         * call.
         */
        const val CREATE_DOMAIN_DATA_TABLE_QUERY: String =
            "CREATE TABLE IF NOT EXISTS ${DownChannelDomainData.TABLE_NAME} (" +
                    "${DownChannelDomainData.Columns.COLUMN_ID} INTEGER PRIMARY KEY," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_RECORD_VERSION} INTEGER NOT NULL," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_PERSON_ID} TEXT NOT NULL," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_TRACE_ID} TEXT NOT NULL," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_DESTINATION} TEXT NOT NULL," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_DOMAIN_KEY} TEXT NOT NULL," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_SYNC_DETAILS} TEXT NOT NULL," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_CREATION_TIME} INTEGER NOT NULL," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_UPDATE_TIME} INTEGER NOT NULL," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_DATA_FORMAT} TEXT NOT NULL," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_DATA} TEXT NOT NULL," +
                    "UNIQUE(${DownChannelDomainData.Columns.COLUMN_NAME_PERSON_ID}," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_TRACE_ID}," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_DESTINATION}," +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_DOMAIN_KEY}))"

        /**
         * Yields at most one trace id, from the person's row with the largest created_at; rows
         * tied on created_at are not ordered by any other column, and a person with no rows gives
         * an empty result.
         */
        private const val FIND_LATEST_SYNC_QUERY: String =
            "SELECT ${DownChannelDomainData.Columns.COLUMN_NAME_TRACE_ID} " +
                    "FROM ${DownChannelDomainData.TABLE_NAME} " +
                    "WHERE ${DownChannelDomainData.Columns.COLUMN_NAME_PERSON_ID} = ? " +
                    "ORDER BY ${DownChannelDomainData.Columns.COLUMN_NAME_CREATION_TIME} DESC LIMIT 1"

        fun findLatestSync(personId: String): SqlQueryWithSelection {
            return SqlQueryWithSelection(sql = FIND_LATEST_SYNC_QUERY, selectionArgs = arrayOf(personId))
        }

        /**
         * Embeds FIND_LATEST_SYNC_QUERY as a subquery, so its '?' is the first placeholder and
         * takes the person id, followed by destination and domain key. If the subquery is empty it
         * yields NULL, "= NULL" matches nothing, and the cursor is empty.
         */
        private const val GET_DOMAIN_DATA_FOR_LATEST_SYNC_QUERY: String =
            "SELECT * FROM ${DownChannelDomainData.TABLE_NAME} " +
                    "WHERE ${DownChannelDomainData.Columns.COLUMN_NAME_TRACE_ID} = ($FIND_LATEST_SYNC_QUERY) " +
                    "AND ${DownChannelDomainData.Columns.COLUMN_NAME_DESTINATION} = ? " +
                    "AND ${DownChannelDomainData.Columns.COLUMN_NAME_DOMAIN_KEY} = ?"

        fun getDomainDataForLatestSync(
            personId: String,
            destination: Destination,
            domainKey: String
        ): SqlQueryWithSelection {
            return SqlQueryWithSelection(
                sql = GET_DOMAIN_DATA_FOR_LATEST_SYNC_QUERY,
                selectionArgs = arrayOf(
                    personId,
                    DownChannelDomainData.Values.serializeForSql(destination),
                    domainKey,
                )
            )
        }

        /**
         * The delete clauses omit the WHERE keyword, because SQLiteDatabase.delete takes the
         * clause and its arguments separately.
         */
        private const val DELETE_PERSON_DATA_WHERE_CLAUSE: String = "${DownChannelDomainData.Columns.COLUMN_NAME_PERSON_ID} = ?"

        fun deletePersonDataWhereClause(personId: String): SqlQueryWithSelection {
            return SqlQueryWithSelection(
                sql = DELETE_PERSON_DATA_WHERE_CLAUSE,
                selectionArgs = arrayOf(personId),
            )
        }

        private const val DELETE_DESTINATION_DATA_WHERE_CLAUSE: String =
            "${DownChannelDomainData.Columns.COLUMN_NAME_PERSON_ID} = ? AND " +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_DESTINATION} = ?"

        fun deleteDestinationDataWhereClause(
            personId: String,
            destination: Destination,
        ): SqlQueryWithSelection {
            return SqlQueryWithSelection(
                sql = DELETE_DESTINATION_DATA_WHERE_CLAUSE,
                selectionArgs = arrayOf(
                    personId,
                    DownChannelDomainData.Values.serializeForSql(destination),
                ),
            )
        }

        private const val DELETE_DOMAIN_DATA_WHERE_CLAUSE: String =
            "${DownChannelDomainData.Columns.COLUMN_NAME_PERSON_ID} = ? AND " +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_DESTINATION} = ? AND " +
                    "${DownChannelDomainData.Columns.COLUMN_NAME_DOMAIN_KEY} = ?"

        fun deleteDomainDataWhereClause(
            personId: String,
            destination: Destination,
            domainKey: String
        ): SqlQueryWithSelection {
            return SqlQueryWithSelection(
                sql = DELETE_DOMAIN_DATA_WHERE_CLAUSE,
                selectionArgs = arrayOf(
                    personId,
                    DownChannelDomainData.Values.serializeForSql(destination),
                    domainKey,
                )
            )
        }


        /**
         * Returns up to limit rows for one person, destination and trace id, oldest created_at
         * first, skipping any domain key listed in excludedDomains.
         */
        fun getDestinationDataForSync(
            personId: String,
            destination: Destination,
            syncId: String,
            excludedDomains: Collection<String>,
            limit: Int,
        ): SqlQueryWithSelection {
            // Build comma-separated list of '?' according to number of rows to exclude
            val excludedDomainsPlaceholder = if (excludedDomains.isEmpty()) {
                ""
            } else {
                // For 3 ?, we get `?,?,?`
                "?,".repeat(excludedDomains.count() - 1) + "?"
            }

            // limit is written into the SQL text as an Int, so only digits or a minus sign can
            // appear; SQLite treats a negative LIMIT as no limit. The arguments are person id,
            // destination and sync id, then the excluded keys in iteration order, matching the
            // placeholder order.
            return SqlQueryWithSelection(
                sql = "SELECT * FROM ${DownChannelDomainData.TABLE_NAME} " +
                    "WHERE ${DownChannelDomainData.Columns.COLUMN_NAME_PERSON_ID} = ? " +
                    "AND ${DownChannelDomainData.Columns.COLUMN_NAME_DESTINATION} = ? " +
                    "AND ${DownChannelDomainData.Columns.COLUMN_NAME_TRACE_ID} = ? " +
                    "AND ${DownChannelDomainData.Columns.COLUMN_NAME_DOMAIN_KEY} NOT IN ($excludedDomainsPlaceholder) " +
                    "ORDER BY ${DownChannelDomainData.Columns.COLUMN_NAME_CREATION_TIME} ASC " +
                    "LIMIT $limit",
                selectionArgs = arrayOf(
                    personId,
                    DownChannelDomainData.Values.serializeForSql(destination),
                    syncId
                ) + excludedDomains
            )
        }
    }
}
