package com.amazon.wellness.connectivity.downchannel.storage

/**
 * The main consumer interface for interacting with the persistence.
 *
 * A lower level consumer interface that provides access to the data based on a destination.
 */
interface DownChannelDataStore {
    /**
     * This class describes any customer supplied data to the put operation. By default there is no
     * customer data.
     */
    class PutOptions

    /**
     * Pagination token used to identify down channel pagination page.
     *
     * The pagination token is completely opaque to the [DownChannelDataStore].
     *
     * [value] cannot be larger than 32 bytes.
     */
    data class PaginationToken(val value: ByteArray) {
        init {
            // Tokens of exactly 32 bytes are accepted; 33 or more throws IllegalArgumentException.
            require(value.size <= 32) { "Pagination tokens must be no larger than 32-bytes" }
        }

        /**
         * A data class compares arrays by reference, so equality is overridden to compare bytes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PaginationToken) return false
            if (!value.contentEquals(other.value)) return false
            return true
        }

        /**
         * Must stay consistent with equals: equal contents give equal hashes.
         */
        override fun hashCode(): Int {
            return value.contentHashCode()
        }
    }

    /**
     * Result from get operation.
     * * If the customer specify a [PaginationToken], this will contain all the records associated with the
     * token.
     *
     * @param domainPayloads list of [DownChannelRecord]
     * @param paginationToken page track via a pagination token (see above for restrictions). Will be null if there are no more pages.
     */
    data class ReadResult(
        val domainPayloads: List<DownChannelRecord>?,
        val paginationToken: PaginationToken?,
    )

    /**
     * Driver method to allow for data storage to an arbitrary [Destination].
     *
     * @param personId
     * @param destination [Destination] type where the data is coming from
     * @param traceId A unique identifier for the message batch being stored. A batch corresponds to all the updates downchannel sends in one request.
     * @param deviceSyncDetails Represents the device sync metadata that accompanies the data.
     * @param domainPayloads A map of domain name <-> [DownChannelPayload]. Multiple domains can be submitted where duplicates will override previous instances of a domain.
     * @param options [PutOptions] for any customer provided options to consider for put operation
     */
    @Throws(
        DownChannelDataStoreException.InvalidStoreStateException::class,
        DownChannelDataStoreException.DataStoreIOException::class,
    )
    /**
     * With PutOptions() as the default, callers with no options need not pass one.
     */
    suspend fun putData(
        personId: String,
        destination: Destination,
        traceId: String,
        deviceSyncDetails: SyncDetails?,
        domainPayloads: Map<String, DownChannelPayload>,
        options: PutOptions = PutOptions(),
    )

    /**
     * Driver method to retrieve data from an arbitrary [Destination] on a per domain basis.
     *
     * @param personId
     * @param destination [Destination] type where to look up for the data
     * @param paginationToken used to keep track of down channel state management, allowing for 'pull'-like behavior.
     * @param maxCount for pagination by limited counts
     */
    @Throws(
        DownChannelDataStoreException.InvalidRequestException::class,
        DownChannelDataStoreException.DataStoreIOException::class,
        DownChannelDataStoreException.InvalidStoreStateException::class,
    )
    /**
     * With no token, reading starts at the first page, and at most maxCount records, ten by
     * default, come back per page.
     */
    suspend fun getLastSyncedData(
        personId: String,
        destination: Destination,
        paginationToken: PaginationToken? = null,
        maxCount: Int = 10,
    ): ReadResult

    /**
     * Delete data at a given personId and specific Destination
     */
    @Throws(DownChannelDataStoreException.DataStoreIOException::class)
    suspend fun deleteData(personId: String, destination: Destination)

    /**
     * Delete all data for a given personId
     */
    @Throws(DownChannelDataStoreException.DataStoreIOException::class)
    suspend fun deleteData(personId: String)

    /**
     * Delete data at a given personId and domain.
     *
     * This is effectively a targeted delete where we delete persisted data at the domain level.
     *
     * @param personId The unique User identity
     * @param destination The type of hardware device storing the reading
     * @param domain Identifier for type of data in domainPayloads dictionary
     */
    @Throws(DownChannelDataStoreException.DataStoreIOException::class)
    suspend fun deleteData(personId: String, destination: Destination, domain: String)
}
