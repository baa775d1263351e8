package com.amazon.wellness.encryption

import android.content.Context
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.encryption.filemanager.EncryptedFileManager
import com.amazon.wellness.encryption.filemanager.NoEncryptionFileManager
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.manifest.PlatformLifecycleHandler
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.weblab.IAxleWeblab
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Deferred

/**
 * Implementations return streams that the caller owns and must close.
 */
interface AxleFileManager {

    /**
     * Opens a file for reading by first making the path absolute, and then checking permissions.
     *
     * @param path The absolute or relative path to open.
     *
     * @throws [FileNotFoundException] - if the file does not exist.
     * @throws [FileManagerException.FileNotFound] - if given path is not a file or can't be read.
     * @throws [FileManagerException.IOException] - If an I/O error occurs
     * @throws [FileManagerException.DecryptError] -  If an error occured during decryption.
     */
    @Throws(FileManagerException::class, FileNotFoundException::class)
    fun openFile(path: String): InputStream

    /**
     * Creates a file for writing by first creating a temp file, and then once the OutputStream is
     * closed, it moves the file to the correct location.
     *
     * @param path The absolute or relative path of to a file to open.
     *
     * @throws [FileManagerException.FileAlreadyExists] - If there is already a file with that name.
     * @throws [FileManagerException.IOException] - If an I/O error occurs
     * @throws [FileManagerException.EncryptError] - If an error occured during encryption
     */
    @Throws(FileManagerException::class, IOException::class)
    fun createFile(path: String): OutputStream

    /**
     * Treatment strings "C" and "T1" must match what the weblab service returns exactly; anything
     * else is logged and falls back to no encryption.
     */
    companion object {
        private const val LOG_TAG = "AxleFileManager"
        private const val SERVICE_METRICS_NAME = "AxleFileManager"
        private const val WEBLAB_CONTROL_TREATMENT_RESPONSE = "C"
        private const val WEBLAB_T1_TREATMENT_RESPONSE = "T1"

        /**
         * Generates an [AxleFileManager] instances with the correct encryption method.
         * The method of encryption is based first on Build type - all Store Builds will opt out of file encryption.
         * Other release builds will trigger a Weblab to see if Encrypting Files should be opted into,
         * with a Control treatment as the default rollback. All remaining builds encrypt files.
         *
         * @param context [android.content.Context]
         * @param betaWebLabId The Weblab id for Beta builds.
         * @param prodWebLabId The Weblab id for Production build.
         *
         * @return An instances of [AxleFileManager].
         */
        suspend fun createFileManager(
            context: Context,
            betaWebLabId: String? = null,
            prodWebLabId: String? = null
        ): AxleFileManager {
            // Metrics are created before the build checks so that the finally block can always
            // record the creation event, even when construction throws.
            val genericServiceMetrics = createServiceMetrics(context = context, serviceName = SERVICE_METRICS_NAME)
            val metricsFactory = genericServiceMetrics.metrics
            val serviceName = genericServiceMetrics.serviceName
            val creationMetrics = metricsFactory.createMetricEvent(serviceName, "createFileManager")
            // Selection order matters: store builds are matched first, so the release branch only
            // handles release builds that are not store builds.
            try {
                val fileManager =
                    when {
                        // Store builds never query the weblab, so no trigger is recorded for them.
                        BuildInfo.current().isStoreBuild -> NoEncryptionFileManager()
                        BuildInfo.current().isReleaseBuild -> {
                            // Release builds are either Beta Builds or *Prod* builds
                            val targetWebLabId = if (BuildInfo.current().isStoreBuild) prodWebLabId else betaWebLabId
                            // A null id or a weblab failure yields the control treatment, which
                            // means no encryption.
                            val webLabTreatment =
                                getWebLabsTreatment(webLabId = targetWebLabId, metricEvent = creationMetrics)
                            // Use a when statement to guard against AxleWebLabs resolve falls through. It should
                            // never happen, but better to be safe than to shutoff file creation because of an error.
                            when (webLabTreatment) {
                                WEBLAB_CONTROL_TREATMENT_RESPONSE -> NoEncryptionFileManager()
                                WEBLAB_T1_TREATMENT_RESPONSE -> EncryptedFileManager(context)
                                else -> {
                                    AxleLog.error(
                                        LOG_TAG,
                                        "Received unexpected web lab treatment for " +
                                            "$targetWebLabId - $webLabTreatment"
                                    )
                                    creationMetrics.addCounter("unexpectedWebLabTreatmentError", 1.0)
                                    NoEncryptionFileManager()
                                }
                            }
                        }
                        else -> EncryptedFileManager(context)
                    }
                // The class simple name is used as both the log text and the metric counter name,
                // so renaming a manager class changes the metric.
                val fileManagerName = fileManager::class.java.simpleName
                AxleLog.info(LOG_TAG, "$fileManagerName created for build: ${BuildInfo.current().getBuildType()}")
                creationMetrics.addCounter(fileManagerName, 1.0)
                return fileManager
            } finally {
                // This runs on both success and exception, so every call emits exactly one
                // creation event.
                metricsFactory.recordMetric(creationMetrics, null)
            }
        }

        /**
         * The weblab client is passed as a default Deferred parameter so that a different client
         * can be injected; await suspends until it resolves.
         */
        private suspend fun getWebLabsTreatment(
            axleWebLab: (Deferred<IAxleWeblab>) = PlatformLifecycleHandler.deferredWeblabClient,
            webLabId: String?,
            metricEvent: MetricEvent
        ): String {
            // The starting value is the control treatment, so a null id skips the lookup and
            // returns control.
            var webLabTreatment = WEBLAB_CONTROL_TREATMENT_RESPONSE
            if (webLabId != null) {
                try {
                    webLabTreatment = axleWebLab.await().getTreatmentAndRecordTrigger(webLabId)
                    AxleLog.debug(LOG_TAG, "Retrieved weblab treatment for $webLabId: $webLabTreatment")
                } catch (e: Exception) {
                    AxleLog.error(
                        LOG_TAG, "Error occurred while getting web lab treatment for " +
                            "$webLabId - falling back on default file manager.",
                        e
                    )
                    metricEvent.addCounter("webLabError", 1.0)
                }
            }
            return webLabTreatment
        }
    }
}
