/*
 * Bundles the S3 client, its transfer utility and the credentials provider that supplies the
 * client's credentials.
 */
package com.amazon.wellness.vision.utils

import com.amazon.wellness.vision.authentication.CloudStorageAwsCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client

/**
 * All three fields are nullable, so callers must null-check each before use.
 */
data class CloudStorageTransferUtility(
    val s3Client: AmazonS3Client?,
    val transferUtility: TransferUtility?,
    val credentialProvider: CloudStorageAwsCredentialsProvider?
)
