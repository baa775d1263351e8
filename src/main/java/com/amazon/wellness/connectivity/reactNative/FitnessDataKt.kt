/*
 * Builds a FitnessData from a FitnessDataSource by Base64-encoding the bytes from readAllData,
 * plus the optional continuation token and checksum, into UTF-8 strings.
 */
package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.repositories.fitness.FitnessDataSource
import com.amazon.wellness.connectivity.utility.readAllData
import com.amazonaws.util.Base64
import java.io.IOException
import java.nio.charset.StandardCharsets

@Throws(IOException::class)
internal fun FitnessDataSource.context(): FitnessData {
    val fitnessData = String(Base64.encode(readAllData()), StandardCharsets.UTF_8)
    // A null token or checksum stays null instead of being encoded.
    val continuationToken = continuationToken?.let {
        String(Base64.encode(it), StandardCharsets.UTF_8)
    }
    val sha256Checksum = sha256Checksum?.let {
        String(Base64.encode(it), StandardCharsets.UTF_8)
    }

    return FitnessData(fitnessData, continuationToken, sha256Checksum)
}
