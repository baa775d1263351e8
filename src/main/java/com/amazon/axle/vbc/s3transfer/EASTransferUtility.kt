/*
 * Pairs an S3 client with a TransferUtility built on that client.
 */
package com.amazon.axle.vbc.s3transfer

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client

data class EASTransferUtility(
    val s3Client: AmazonS3Client,
    val transferUtility: TransferUtility,
)
