package com.amazon.axle.vbc.s3transfer

import android.content.Context

import com.amazon.axle.vbc.react.data.S3ClientCacheKey
import com.amazon.axle.vbc.react.data.SessionCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions

/**
 * Builds [EASTransferUtility] instances while reusing the underlying S3 Client for as long as the
 * region and credentials stay the same. TransferUtility instances are relatively light weight and
 * are recreated on each call.
 */
class CachedEASTransferUtilityBuilder {
    /**
     * The credentials and region used to build the [s3Client]. If either of these values change
     * between calls to [makeTransferUtility], a new [s3Client] will be
     * instantiated.
     */
    private var s3ClientCacheKey: S3ClientCacheKey? = null
    /**
     * Only read or replaced inside the synchronized builder method.
     */
    private var s3Client: AmazonS3Client? = null

    /**
     * @param reactContext the context used to build the TransferUtility
     * @param region the region to cache and upload to
     * @param credentials the credentials to use when requesting access to S3 to upload or delete
     *
     * @return an [EASTransferUtility] object for interacting with S3
     */
    @Synchronized
    fun makeTransferUtility(reactContext: Context, region: String, credentials: SessionCredentials): EASTransferUtility {
        // Equality of this key decides reuse, so it depends on S3ClientCacheKey comparing region
        // and credentials by value; a key that compared by identity would rebuild the client on
        // every call.
        val s3ClientCacheKey = S3ClientCacheKey(region, credentials)
        // Only make a new S3 Client when the creds or region change.
        if (s3ClientCacheKey != this.s3ClientCacheKey) {
            // The key is stored before the client is built, so if the AmazonS3Client constructor
            // throws, the next call with the same key skips the rebuild and uses the old or null
            // client.
            this.s3ClientCacheKey = s3ClientCacheKey
            s3Client = AmazonS3Client(credentials, Region.getRegion(region))
        }

        // Enable Transfer Acceleration on the S3 client.
        val s3ClientOptions = S3ClientOptions.builder().setAccelerateModeEnabled(true).build()
        // Options are reapplied on every call, including to a reused client. Non-null here because
        // the first call always takes the branch above, as the stored key starts as null.
        s3Client!!.setS3ClientOptions(s3ClientOptions)

        // A fresh TransferUtility wraps the shared client each time, so transfers from separate
        // calls with unchanged credentials share one S3 client.
        val transferUtility = TransferUtility.builder()
            .context(reactContext)
            .s3Client(s3Client)
            .build()

        return EASTransferUtility(s3Client!!, transferUtility)
    }
}
