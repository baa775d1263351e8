/*
 * Builds the S3 client and transfer utility for the bucket that a storage configuration names. The
 * configuration's endpoint, bucket and region feed a credentials client, which backs the
 * credentials provider. The S3 client is built from that provider, and the transfer utility wraps
 * the client, so every transfer uses the same credentials.
 */
@file:JvmName("CloudStorageTransferUtilityKt")

package com.amazon.wellness.vision.utils

import android.content.Context
import com.amazon.wellness.vision.authentication.CloudCredentialsProviderClient
import com.amazon.wellness.vision.authentication.CloudStorageAwsCredentialsProvider
import com.amazon.wellness.vision.config.CloudStorageConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions

fun getCloudStorageTransferUtility(reactContext: Context, config: CloudStorageConfiguration): CloudStorageTransferUtility {
    val endpoint = config.endpoint
    val bucket = config.bucket
    val bucketRegion = config.bucketRegion
    val cloudStorageCredentialsProviderClient = CloudCredentialsProviderClient(reactContext, endpoint, bucket, bucketRegion)
    val cloudStorageAwsCredentialsProvider = CloudStorageAwsCredentialsProvider(cloudStorageCredentialsProviderClient)
    // The client's region is taken from the provider rather than read from the configuration here.
    val s3Client = AmazonS3Client(cloudStorageAwsCredentialsProvider, cloudStorageAwsCredentialsProvider.region)
    // enable transfer acceleration
    s3Client.setS3ClientOptions(S3ClientOptions.builder().setAccelerateModeEnabled(true).build())
    // The utility wraps this same client, so its transfers use acceleration mode and the
    // provider's credentials.
    val transferUtility = TransferUtility.builder().context(reactContext).s3Client(s3Client).build()
    // The provider is returned as well, so callers can reach the same credentials that the client
    // uses.
    return CloudStorageTransferUtility(s3Client, transferUtility, cloudStorageAwsCredentialsProvider)
}
