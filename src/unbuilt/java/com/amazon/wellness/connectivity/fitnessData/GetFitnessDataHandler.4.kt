package com.amazon.wellness.connectivity.fitnessData

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.Device.DeviceConfiguration
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.providers.DeviceConfigurationProvider
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.providers.FirmwareInformationProvider
import com.amazon.wellness.connectivity.providers.SessionProvider
import com.amazon.wellness.connectivity.utility.exhaustive
import com.amazon.wellness.platform.sync.SyncTrigger

internal class GetFitnessDataHandler(
    private val sessionProvider: SessionProvider,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val deviceConfigurationProvider: DeviceConfigurationProvider,
    private val firmwareInformationProvider: FirmwareInformationProvider,
    private val metricsRecorder: MetricsRecorder,
    private val timeSupplier: () -> Long,
    private val logger: PlainLogger
) {
    /**
     * The continuation token from GetFitnessData that was received the last time handleGetAllFitnessData
     * was called. This continuation token is stored with this function so that subsequent calls to
     * the function can pass this continuation token to the sync function and resume sync.
     */
    private var lastContinuationToken: ByteArray? = null

    /**
     * Called to attempt to fetch any available fitness data.
     *
     * @param accessory Accessory to fetch fitness data from.
     * @param traceId Identifier used to tag the log output of this sync.
     * @param wallClockTimeRequested Wall clock time at which the sync was requested.
     * @param nextSyncIntervalMillis Interval until the next sync, passed on to the fitness data loop.
     * @param trigger What triggered this sync.
     *
     * @return The result of the sync, or null if the sync could not be run.
     */
    suspend fun handleGetAllFitnessData(
        accessory: Accessory,
        traceId: String,
        wallClockTimeRequested: Long,
        nextSyncIntervalMillis: Int?,
        trigger: SyncTrigger
    ): GetAllFitnessDataResult? {
        val metricsResult: GetAllFitnessDataResult
        val startTimeMillis = timeSupplier.invoke()


        // Progress is reported before any device request, so every early return below must follow
        // with a failed-sync report to close it out.
        reportSyncInProgress(traceId, wallClockTimeRequested, wallClockTimeRequested, trigger)

        logger.info("[$traceId] getAllFitnessData for ${accessory.name}")

        val session = sessionProvider.getSession(accessory)

        // A missing session and a disconnected one both return null with no error metric, unlike
        // the request failures below.
        if (session == null) {
            logger.warn("[$traceId] No session found for ${accessory.name}")
            reportFailedSync(traceId, wallClockTimeRequested)
            return null
        }

        if (!session.isConnected) {
            logger.warn("[$traceId] Session is not connected for ${accessory.name}")
            reportFailedSync(traceId, wallClockTimeRequested)
            return null
        }

        // Read the accessory type to be used for reporting.
        val deviceType: String
        val serialNumber: String

        // A null answer and a thrown error end the same way: same metric, failed-sync report and
        // null result.
        try {
            val deviceInformation = deviceInformationProvider.getDeviceInformation(session)
            if (deviceInformation == null) {
                logger.error("[$traceId] Unable to get fitness data due to empty response to device information request")
                recordErrorMetric("RequestError.NoDeviceInformation")
                reportFailedSync(traceId, wallClockTimeRequested)
                return null
            }

            deviceType = deviceInformation.deviceType
            serialNumber = deviceInformation.serialNumber
        } catch (throwable: Throwable) {
            logger.error(
                "[$traceId] Unable to get fitness data due to an error while requesting device information",
                throwable
            )
            recordErrorMetric("RequestError.NoDeviceInformation")
            reportFailedSync(traceId, wallClockTimeRequested)
            return null
        }
        val deviceConfiguration: DeviceConfiguration?
        val needsSetup: Boolean

        try {
            deviceConfiguration = deviceConfigurationProvider.getDeviceConfiguration(session)
            if (deviceConfiguration == null) {
                logger.error("[$traceId] Unable to get fitness data due to empty response to device configuration request")
                recordErrorMetric("RequestError.NoDeviceConfiguration")
                // From this point on deviceType is known, so failure reports include it; the
                // earlier failures cannot.
                reportFailedSync(traceId, wallClockTimeRequested, deviceType)
                return null
            }

            needsSetup = deviceConfiguration.needsSetup
        } catch (throwable: Throwable) {
            logger.error(
                "[$traceId] Unable to get fitness data due to an error while requesting device configuration",
                throwable
            )
            recordErrorMetric("RequestError.NoDeviceConfiguration")
            reportFailedSync(traceId, wallClockTimeRequested, deviceType)
            return null
        }

        // A device needing setup is only logged and counted here; the sync still goes on.
        if (needsSetup) {
            logger.error(
                "[$traceId] The device needs setup flag was true, the device may be" +
                    "in a state that cannot sync fitness data."
            )
        }
        // Recorded as 1.0 or 0.0 on every run that gets this far, so the ratio of setups needed
        // can be read from one counter.
        metricsRecorder.recordCounter(
            "GetFitnessDataHandler.getAllFitnessData",
            "AccessoryNeedsSetup",
            if (needsSetup) 1.0 else 0.0
        )

        val firmwareInformationVersion: String

        // A firmware response is used directly with no null check, unlike device information and
        // configuration; only a thrown error ends the sync here.
        try {
            val firmwareInformation = firmwareInformationProvider.getFirmwareInformation(session)
            firmwareInformationVersion = firmwareInformation.versionName
        } catch (e: Throwable) {
            logger.error(
                "[$traceId] Unable to get fitness data due to an error while requesting firmware information",
                e
            )
            recordErrorMetric("RequestError.NoFirmwareInformation")
            reportFailedSync(traceId, wallClockTimeRequested, deviceType)
            return null
        }

        val getFitnessDataResult = getFitnessDataLoop(
            session = session,
            accessoryType = deviceType,
            accessoryName = accessory.name,
            accessoryAddress = accessory.address,
            serialNumber = serialNumber,
            firmwareInformationVersion = firmwareInformationVersion,
            wallClockTimeRequested = wallClockTimeRequested,
            syncTimeIntervalInMillis = nextSyncIntervalMillis,
            traceId = traceId
        )

        val stats = getFitnessDataResult.stats
        logger.debug(
            "[$traceId] GetAllFitnessData completed with status ${getFitnessDataResult.errorCode}, " +
                "${stats.bytesTransferred} bytes successfully transferred across ${stats.successCount} " +
                "continuation tokens where ${stats.emptyCount} were empty."
        )

        // Measured from the start of this call, so the time includes the device information,
        // configuration and firmware requests as well as the data loop.
        val timeToCompleteSyncInMillis = timeSupplier.invoke() - startTimeMillis
        recordFitnessDataMetrics(
            methodName = "GetFitnessDataHandler.getAllFitnessData",
            observedError = getFitnessDataResult.errorCode,
            timeToCompleteRequestInMillis = timeToCompleteSyncInMillis
        )

        // Capture the continuation returned and this continuation will be used on subsequent calls.
        lastContinuationToken = getFitnessDataResult.lastContinuationToken
        metricsResult = getFitnessDataResult

        val errorCode = metricsResult.errorCode
        val hasError = errorCode != GetFitnessDataError.NONE
        // Any transferred byte counts as progress, even if the loop then stopped on an error.
        val isProcessingOrCompleted = stats.bytesTransferred > 0

        // A sync that moved any bytes is reported as complete even when it also ended in an error;
        // hasError is passed along so the partial result still carries the failure.
        when (isProcessingOrCompleted) {
            true -> reportSyncComplete(traceId, wallClockTimeRequested, deviceType, hasError)
            false -> {
                when (hasError) {
                    // With no bytes moved, BUSY is reported apart from other errors rather than as
                    // a failed sync.
                    true ->
                        if (errorCode == GetFitnessDataError.BUSY) {
                            reportSyncWhenBusy(traceId, wallClockTimeRequested, deviceType)
                        } else {
                            reportFailedSync(traceId, wallClockTimeRequested, deviceType)
                        }
                    // No error and no bytes means the device had nothing to send, which is
                    // reported as a no-op rather than a failure.
                    false -> reportNoOpSync(traceId, wallClockTimeRequested, deviceType)
                }
            }
        }.exhaustive

        return metricsResult
    }
}
