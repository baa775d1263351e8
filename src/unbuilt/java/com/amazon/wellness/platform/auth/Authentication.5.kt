package com.amazon.wellness.platform.auth

import android.content.Context
import android.os.Bundle

import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics

import java.util.Date

import kotlinx.coroutines.CompletableDeferred

class Authentication(
	private val mapAccountManager: MAPAccountManager,
	private val metrics: ServiceMetrics
) : DsnProvider {

	// Enrolls a person as an actor through MAP, waits for the result, and records
	// timing and success or error counters.
	@Throws(EnrollActorException::class)
	suspend fun enrollActor(personId: String, applicationContext: Context): String {

		// This local shadows the constructor property, so the service name below must be read
		// through this.metrics.
		val metrics = metrics.metrics
		val metric = metrics.createMetricEvent(this.metrics.serviceName, "enrollActor")
		try {
			val startTime = Date().time
			try {
				var successRate = "SuccessRate"
				var errorCounter: String? = null
				try {
					// First convert callback into Async/await
					val deferred = CompletableDeferred<Bundle>()
					val actorManager = MAPActorManager(applicationContext)
					// This throw happens outside the inner catches, so it is not wrapped, but the
					// Throwable catch still counts it as an error.
					val account = mapAccountManager.account ?: throw AccountNotLoggedInException(
						"No account available when getting person access token"
					)

					actorManager.enrollActorWithUI(
						applicationContext,
						account,
						personId,
						"HEALTHTECH_AUTH_SERVICE_PCA_PIN_POLICY",
						getOptionsBundle(),
						deferredCallback(deferred)
					)
					try {
						val responseBundle = deferred.await()
						val actorId = responseBundle.getString(
							"actor_id"
						) ?: throw InvalidActorException("Error Returned from MAP, null KEY_ACTOR_ID")

						return actorId;
					} catch (mapEx: MAPExceptionWithCode) {
						throw EnrollActorException("error enrolling person using MAP with " + mapEx.code, mapEx, mapEx.code)
					} catch (ex: Exception) {
						AxleLog.error("Authentication", "Error enrolling person using MAP", ex);
						throw EnrollActorException(
							"error enrolling person using MAP with unknown error",
							ex
						)
					}
				} catch (ex: Throwable) {
					// A non-null errorCounter marks failure for the finally block, e.g.
					// "Error.EnrollActorException".
					errorCounter = "Error." + ex.javaClass.simpleName;
					throw ex
				} finally {
					if (errorCounter == null) {
						metric.addCounter(successRate, 1.0)
					} else {
						metric.addCounter(successRate, 0.0);
						metric.addCounter(errorCounter, 1.0);
						// For example, "SuccessRate.Error.EnrollActorException" counts failures
						// per exception type.
						metric.addCounter(successRate + "." + errorCounter, 1.0);
					}
				}
			} finally {
				metric.addTimer("Time", Date().time - startTime);
			}
		} finally {
			// The metric is recorded on every path, including thrown exceptions.
			metrics.recordMetric(metric, null);
		}
	}

}
