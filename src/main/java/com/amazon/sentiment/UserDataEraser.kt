/*
 * Deletes locally stored user data in two groups: historical records and accessory audio captures.
 * eraseHistoricalLocalData clears several persistors and the schedule settings, then drains the
 * upload queue, while eraseAllLocalData runs that and also removes the accessory audio directories
 * and their persisted records. Each public method logs and records a success or failure metric
 * under its own name, and returns whether every step reported success.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.hds.HdsUploadQueueManager
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.AccessoryCapturePersister
import com.amazon.sentiment.persistence.MetricLockPersistor
import com.amazon.sentiment.persistence.SessionPersistor
import com.amazon.sentiment.persistence.datamart.UploadParamPersistor
import com.amazon.sentiment.scheduling.AdcScheduleSettingsRepository
import java.io.File

/**
 * Responsible for erasing locally stored user data from the device.
 */
class UserDataEraser (
    private val context: Context,
    private val adcScheduleSettingsRepository: AdcScheduleSettingsRepository = AdcScheduleSettingsRepository(context),
) {
    /**
     * Deletes each stored journal file or directory before erasing the records that point to it,
     * because the paths cannot be read afterwards; the returned result is that of eraseAll alone.
     */
    private fun eraseUploadParams() = UploadParamPersistor.getInstance(context).run {
        retrieveAll().forEach {
            File(it.journalPath).run {
                if (exists()) {
                    deleteRecursively()
                }
            }
        }

        eraseAll()
    }

    /**
     * Returns only the persister's eraseAll result; whether the two directories were actually
     * deleted is not checked.
     */
    private fun eraseAccessoryCaptures() = FileDirectories.getAccessoryAudioDirectory(context).run {
        deleteRecursively()
        FileDirectories.getAccessoryAudioPlaybackDirectory(context).run {
            deleteRecursively()
            AccessoryCapturePersister.getInstance(context).run {
                eraseAll()

            }
        }
    }

    fun eraseAllLocalData(): Boolean {
        // Both erasures are always attempted, even when historical erasure fails.
        val result = eraseHistoricalLocalData() and eraseAccessoryCaptures()

        if (result) {
            Logger.d(TAG, "eraseAllLocalData successful")
            Metrics.recordSuccess(
                MetricMethod.PERSIST, MetricFailureName.ERASE_ALL_LOCAL_DATA
            )
        } else {
            Logger.e(TAG, "eraseAllLocalData failed")
            Metrics.recordFailure(
                MetricMethod.PERSIST,
                MetricFailureName.ERASE_ALL_LOCAL_DATA
            )
        }

        return result
    }

    fun eraseHistoricalLocalData(): Boolean {
        // listOf evaluates every call eagerly, so each store is erased even if an earlier one
        // returns false.
        val results = listOf(
            SessionPersistor.getInstance(context).eraseAll(),
            SegmentPersistor.getInstance(context).eraseAll(),
            eraseUploadParams(),
            MetricLockPersistor.getInstance(context).eraseAll(),
            adcScheduleSettingsRepository.removeAllScheduleSettings(),
        )

        // One false among the five, for example from the schedule settings, makes the whole result
        // false.
        val result = results.all { it }

        // Runs whatever the result, after all stores have been erased.
        HdsUploadQueueManager.drainQueue(context)

        if (result) {
            Logger.d(TAG, "eraseHistoricalLocalData successful")
            Metrics.recordSuccess(
                MetricMethod.PERSIST, MetricFailureName.ERASE_HISTORICAL_LOCAL_DATA
            )
        } else {
            Logger.e(TAG, "eraseHistoricalLocalData failed")
            Metrics.recordFailure(
                MetricMethod.PERSIST,
                MetricFailureName.ERASE_HISTORICAL_LOCAL_DATA
            )
        }

        return result
    }

    companion object {
        private const val TAG = "UserDataEraser"
    }
}
