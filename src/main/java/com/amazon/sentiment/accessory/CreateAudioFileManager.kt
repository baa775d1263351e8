/*
 * Builds the accessory audio file manager, suspending while AxleFileManager creates it from the
 * context and the beta and prod encryption weblab ids.
 */
package com.amazon.sentiment.accessory

import android.content.Context
import com.amazon.sentiment.ToneWeblabs
import com.amazon.wellness.encryption.AxleFileManager

internal suspend fun createAudioFileManager(context: Context) =
    AxleFileManager.createFileManager(
        context = context,
        betaWebLabId = ToneWeblabs.ENCRYPT_ACCESSORY_AUDIO_WEBLAB_ID_BETA.weblabId,
        prodWebLabId = ToneWeblabs.ENCRYPT_ACCESSORY_AUDIO_WEBLAB_ID_PROD.weblabId
    )
