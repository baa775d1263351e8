/*
 * Creates an AxleFileManager from the given context and the beta and production accessory-audio
 * weblab ids in ToneWeblabs.
 */
package com.amazon.sentiment.accessory

import android.content.Context
import com.amazon.sentiment.ToneWeblabs
import com.amazon.wellness.encryption.AxleFileManager

/**
 * Declared suspend, so callers must run inside a coroutine.
 */
internal suspend fun createAccessoryFileManager(context: Context) =
    AxleFileManager.createFileManager(
        context,
        ToneWeblabs.ENCRYPT_ACCESSORY_AUDIO_WEBLAB_ID_BETA.weblabId,
        ToneWeblabs.ENCRYPT_ACCESSORY_AUDIO_WEBLAB_ID_PROD.weblabId,
    )
