package com.amazon.wellness.connectivity.phoneCalls

import com.amazon.alexa.accessory.repositories.nonhfpcalling.NonHfpCallingRepository
import java.util.Date
import kotlinx.coroutines.CompletableDeferred

internal suspend fun DefaultPhoneCallHandler.deregisterRepository(
    nonHfpCallingRepository: NonHfpCallingRepository
) {

    val serviceMetrics = metrics
    val platformMetrics = serviceMetrics.metrics
    val event = platformMetrics.createMetricEvent(
        serviceMetrics.serviceName,
        "deregisterRepository"
    )

    val deregisterTime = Date().time

    try {
        logger.info("Deregistering repository for Accessory")

        val result = CompletableDeferred<Unit>()
        // The actor completes the deferred when it handles the message, so awaiting it serialises
        // deregistration with other actor work.
        actor.send(DefaultPhoneCallHandler.PhoneCallMessage.UnregisterRepository(nonHfpCallingRepository, result))
        result.await()

        event.addCounter("SuccessRate", 1.0)
    } catch (error: Throwable) {
        // Errors are counted by exception class name, such as "Error.TimeoutException", both alone
        // and under SuccessRate.
        val errorMetricName = "Error.${error.javaClass.simpleName}"
        event.addCounter("SuccessRate", 0.0)
        event.addCounter(errorMetricName, 1.0)
        event.addCounter("SuccessRate.$errorMetricName", 1.0)
        throw error
    } finally {
        // Runs on success and failure, so every attempt records its elapsed milliseconds and is
        // published once.
        event.addTimer("Time", Date().time - deregisterTime)
        platformMetrics.recordMetric(event, null)
    }
}
