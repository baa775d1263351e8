/*
 * Builds an S3 client and a TransferUtility whose credentials come from a cloud storage credential
 * provider, which is set up from VbcArcusConfiguration, and returns all three together. Unlike the
 * cached builder, each call creates a new configuration, provider, client and TransferUtility.
 * Nothing is reused between calls.
 */
package com.amazon.axle.vbc.s3transfer

import android.content.Context

import com.amazon.axle.vbc.arcus.VbcArcusConfiguration
import com.amazon.axle.vbc.aws.CloudCredentialsProviderClient
import com.amazon.axle.vbc.aws.CloudStorageAwsCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions

/**
 * Holds the client, the TransferUtility built on that client, and the provider the client was
 * created with.
 */
internal data class CloudStorageTransferUtility(
    val s3Client: AmazonS3Client,
    val transferUtility: TransferUtility,
    val credentialProvider: CloudStorageAwsCredentialsProvider,
)

/**
 * Builds a TransferUtility using the CloudStorageAwsCredentialsProvider and CloudCredentialsProviderClient.
 */
internal fun getCloudStorageTransferUtility(reactContext: Context): CloudStorageTransferUtility {
    val vbcArcusConfiguration = VbcArcusConfiguration(reactContext)
    /**
     * The endpoint, bucket and region all come from the same configuration object.
     */
    val cloudStorageArcusClient = CloudCredentialsProviderClient(
        context = reactContext,
        url = vbcArcusConfiguration.cloudStorageCredentialEndpoint,
        bucket = vbcArcusConfiguration.cloudStorageBucket,
        region = vbcArcusConfiguration.cloudStorageBucketRegion
    )
    val cloudCredentialsClient = CloudStorageAwsCredentialsProvider(cloudStorageArcusClient)
    /**
     * The client's region is whatever the provider reports; it is not read from the configuration
     * at this step.
     */
    val s3Client = AmazonS3Client(cloudCredentialsClient, cloudCredentialsClient.getRegion())

    // Enable Transfer Acceleration on the S3 client.
    val s3ClientOptions = S3ClientOptions.builder().setAccelerateModeEnabled(true).build()
    s3Client.setS3ClientOptions(s3ClientOptions)

    return CloudStorageTransferUtility(
        s3Client = s3Client,
        transferUtility = TransferUtility.builder()
            .context(reactContext)
            .s3Client(s3Client)
            .build(),
        credentialProvider = cloudCredentialsClient,
        )
}
