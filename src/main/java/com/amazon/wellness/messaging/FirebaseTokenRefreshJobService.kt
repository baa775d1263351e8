/*
 * Runs a JobScheduler job that keeps the push registration in step with the Firebase messaging
 * token. onStartJob turns the job extras into a JobDetails case and runs it through doLinearly, so
 * work on one instance goes one item at a time through singleThreadedActor. A refresh uses the
 * token from the extras or fetches one in getTokenAndRefresh, and attemptTokenRefresh sends it on
 * and turns backend errors into a retry. A cleanup deletes the Firebase token, and onStopJob picks
 * a retry from the stop reason, with most counts emitted as 1.0/0.0 so their averages read as
 * rates.
 */
package com.amazon.wellness.messaging

import android.app.job.JobParameters
import android.content.Context
import android.os.Build
import android.os.SystemClock
import androidx.annotation.VisibleForTesting
import com.amazon.wellness.notifications.PushNotificationServiceException
import com.amazon.wellness.notifications.PushRegistrationStore
import com.amazon.wellness.notifications.RemoteNotificationShared
import com.amazon.wellness.platform.coroutines.ScopedJobService
import com.amazon.wellness.platform.coroutines.launchInstrumented
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.playback.rnjwplayer.emitCountMetric
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.actor
import java.util.concurrent.TimeUnit

/**
 * The two factories take a Context so the refresh task and metrics are built from application when
 * a job runs, and tests can swap them along with the messaging and store instances.
 */
class FirebaseTokenRefreshJobService(
    @VisibleForTesting internal val firebaseMessaging: FirebaseMessaging = FirebaseMessaging.getInstance(),
    @VisibleForTesting internal val pushRegistrationStore: PushRegistrationStore =
        RemoteNotificationShared.pushRegistrationStore,
    private val firebaseTokenRefreshTask: (Context) -> FirebaseTokenRefreshTask = { context ->
      FirebaseTokenRefreshTask(context)
    },
    private val metrics: (Context) -> ServiceMetrics = { context ->
      createServiceMetrics(context, METRICS_SERVICE_NAME)
    }
) : ScopedJobService() {

  // Runs submitted work one item at a time
  @VisibleForTesting
  internal val singleThreadedActor = actor<suspend () -> Unit> {
    // The loop takes one lambda at a time and runs it to completion before taking the next, which
    // is what gives doLinearly its ordering.
    for (work in channel) work()
  }

  override fun onStartJob(params: JobParameters): Boolean {
    AxleLog.debug(LOG_TAG, "Firebase token job service starting [instance: $this]")

    val applicationMetrics = metrics(application)
    // Emitting 0.0 here and 1.0 in onStopJob makes the average of JOB_STOP the share of started
    // jobs that the system stopped.
    applicationMetrics.emitCountMetric(JobMetrics.JOB_STOP, 0.0, JobMetrics.JOB_STOP_RATE)

    val cleanup: Boolean = params.extras.getBoolean("cleanup")
    val endpointId: String? = params.extras.getString("endpointId")
    val refresh: Boolean = params.extras.getBoolean("refresh")
    val token: String? = params.extras.getString("token")
    AxleLog.debug(LOG_TAG, "Validating job parameters: ${params.extras}")
    // A missing boolean extra reads as false, so a bundle with neither cleanup nor refresh set
    // fails the refresh require and throws before any work is launched.
    val jobDetails = if (cleanup) {
      // Cleanup needs an endpointId and must not carry a token; either violation throws
      // IllegalArgumentException from onStartJob.
      require(token == null && endpointId != null) { "Token must be null and endpointId is required during Cleanup" }
      JobDetails.Cleanup(endpointId)
    } else {
      require(refresh) { "Cannot attempt a refresh without refresh job command" }
      if (token != null) {
        JobDetails.RefreshNewToken(token)
      } else {
        JobDetails.RefreshProviderToken()
      }
    }

    // Returns true while the launched work is still running, telling JobScheduler the job
    // continues until jobFinished is called from inside that work; if the work already completed,
    // false is returned.
    return !launchInstrumented("$METRICS_SERVICE_NAME.${jobDetails::class.simpleName}") {
      doLinearly {
        when (jobDetails) {
          is JobDetails.RefreshNewToken -> jobFinished(params, attemptTokenRefresh(jobDetails.token))

          is JobDetails.RefreshProviderToken -> jobFinished(params, getTokenAndRefresh())

          is JobDetails.Cleanup -> {
            val registration = pushRegistrationStore.getPushRegistration()
            // Deletes the token when nothing is stored or the stored endpointId matches; a
            // differing stored endpoint means a newer registration exists, so it is left alone.
            if (registration == null || jobDetails.endpointId == registration.endpointId) {
              // jobFinished is called from the completion listener, so the job stays open until
              // Firebase reports the delete.
              firebaseMessaging.deleteToken().addOnCompleteListener { task ->
                AxleLog.info(LOG_TAG, "Firebase deleteToken completed [success: ${task.isSuccessful}]")

                applicationMetrics.emitCountMetric(
                    JobMetrics.CLEANUP,
                    if (task.isSuccessful) 1.0 else 0.0,
                    JobMetrics.SUCCESS_RATE
                )

                // Cleanup never asks for a reschedule, even when the delete failed; the failure
                // only shows as a 0.0 in the CLEANUP metric.
                jobFinished(params, NO_RETRY_REQUIRED)
              }
            } else {
              AxleLog.warn(LOG_TAG, "Mismatch between current endpointId and cleanup Id, skipping")
              jobFinished(params, NO_RETRY_REQUIRED)
            }
          }
        }
      }
    }.isCompleted
  }

  override fun onStopJob(params: JobParameters): Boolean {
    AxleLog.debug(LOG_TAG, "Firebase token job service [instance: $this] stopped by system with parameters: $params")

    val applicationMetrics = metrics(application)
    applicationMetrics.emitCountMetric(JobMetrics.JOB_STOP, 1.0, JobMetrics.JOB_STOP_RATE)

    // Stop reasons are read only on API 31 and above; on older versions this method always returns
    // NO_RETRY_REQUIRED.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val allReasons = listOf(
          JobParameters.STOP_REASON_APP_STANDBY,
          JobParameters.STOP_REASON_BACKGROUND_RESTRICTION,
          JobParameters.STOP_REASON_CANCELLED_BY_APP,
          JobParameters.STOP_REASON_CONSTRAINT_BATTERY_NOT_LOW,
          JobParameters.STOP_REASON_CONSTRAINT_CHARGING,
          JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY,
          JobParameters.STOP_REASON_CONSTRAINT_DEVICE_IDLE,
          JobParameters.STOP_REASON_CONSTRAINT_STORAGE_NOT_LOW,
          JobParameters.STOP_REASON_DEVICE_STATE,
          JobParameters.STOP_REASON_PREEMPT,
          JobParameters.STOP_REASON_QUOTA,
          JobParameters.STOP_REASON_SYSTEM_PROCESSING,
          JobParameters.STOP_REASON_TIMEOUT,
          JobParameters.STOP_REASON_UNDEFINED,
          JobParameters.STOP_REASON_USER
      )
      // One metric per known reason, 1.0 for the actual reason and 0.0 for the rest, so each
      // reason's average is its share of stops.
      allReasons.forEach { reason ->
        applicationMetrics.emitCountMetric(
            JobMetrics.JOB_STOP_REASON,
            if (reason == params.stopReason) 1.0 else 0.0,
            parseStopReason(reason)
        )
      }

      val retryReasons = listOf(
          JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY,
          JobParameters.STOP_REASON_PREEMPT,
          JobParameters.STOP_REASON_SYSTEM_PROCESSING,
          JobParameters.STOP_REASON_TIMEOUT,
          JobParameters.STOP_REASON_UNDEFINED
      )
      // Only these five reasons ask JobScheduler to reschedule; for example a user stop or quota
      // stop returns false and the job is dropped.
      if (params.stopReason in retryReasons) {
        AxleLog.debug(
            LOG_TAG,
            "Retrying FirebaseTokenRefreshJobService for reason: ${parseStopReason(params.stopReason)}"
        )
        applicationMetrics.run {
          retryReasons.forEach { retryReason ->
            emitCountMetric(
                JobMetrics.JOB_RETRY_REASON,
                if (retryReason == params.stopReason) 1.0 else 0.0,
                parseStopReason(retryReason)
            )
          }
        }
        return true
      }
    }

    return NO_RETRY_REQUIRED
  }

  @VisibleForTesting
  @Suppress("TooGenericExceptionCaught")
  internal suspend fun getTokenAndRefresh(): Boolean {
    var wantsReschedule = NO_RETRY_REQUIRED
    // wantsReschedule is written inside the listener before resume, so its value is set by the
    // time this suspension returns.
    val (result, outcome) = suspendCoroutine<Pair<String?, FirebaseTaskOutcome>> { continuation ->
      firebaseMessaging.token.addOnCompleteListener { task ->
        continuation.resume(
            try {
              // Reading task.result can throw; RuntimeExecutionException is classified as
              // GMS_ERROR without retry, while any other Exception is rethrown to the caller of
              // this method.
              val token = task.result
              when {
                token != null && task.isSuccessful -> Pair(token, FirebaseTaskOutcome.SUCCESS)
                token == null && task.isSuccessful -> {
                  wantsReschedule = RETRY_REQUIRED
                  Pair(null, FirebaseTaskOutcome.NULL_TOKEN)
                }
                else -> {
                  wantsReschedule = RETRY_REQUIRED
                  Pair(null, FirebaseTaskOutcome.TASK_FAILED)
                }
              }
            } catch (gmsError: RuntimeExecutionException) {
              AxleLog.error(LOG_TAG, "There was a problem getting the token result from Firebase [$gmsError]")
              Pair(null, FirebaseTaskOutcome.GMS_ERROR)
            } catch (exception: Exception) {
              continuation.resumeWithException(exception)
              return@addOnCompleteListener
            }
        )
      }
    }

    // Metrics go out before the refresh so every token fetch is counted, including ones that lead
    // to no refresh.
    emitFirebaseTaskOutcomeMetrics(outcome)

    if (result != null) {
      // A fetched token replaces the earlier flag, so success with a BackendException during
      // refresh still yields a retry.
      wantsReschedule = attemptTokenRefresh(result)
    }
    return wantsReschedule
  }

  @Suppress("TooGenericExceptionCaught")
  @VisibleForTesting
  internal suspend fun attemptTokenRefresh(token: String): Boolean {
    var retry = false

    try {
      val serviceMetrics = metrics(application)
      val metricsClient = serviceMetrics.metrics
      val event = metricsClient.createMetricEvent(serviceMetrics.serviceName, JobMetrics.REFRESH_REGISTRATION)
      try {
        val timeUnit = TimeUnit.NANOSECONDS
        val startTime = SystemClock.elapsedRealtimeNanos()
        try {
          try {
            firebaseTokenRefreshTask(application).refreshRegistration(token)
            // SUCCESS_RATE is 1.0 on success or 0.0 on failure, giving a per-attempt success rate.
            event.addCounter(JobMetrics.SUCCESS_RATE, 1.0)
          } catch (exception: Throwable) {
            // For a BackendException this adds counters named Error.BackendException and
            // SuccessRate.Error.BackendException before rethrowing to the outer catches.
            val exceptionName = "Error.${exception::class.java.simpleName}"
            event.addCounter(JobMetrics.SUCCESS_RATE, 0.0)
            event.addCounter(exceptionName, 1.0)
            event.addCounter("${JobMetrics.SUCCESS_RATE}.$exceptionName", 1.0)
            throw exception
          }
        } finally {
          // Divides elapsed nanoseconds by the nanoseconds in one millisecond, so 2,500,000 ns
          // records a time of 2.5.
          event.addTimer(
              "Time",
              (SystemClock.elapsedRealtimeNanos() - startTime).toDouble() /
                  timeUnit.convert(1L, TimeUnit.MILLISECONDS)
          )
        }
      } finally {
        // Recorded in a finally block so the event is sent whether the refresh succeeded or threw.
        metricsClient.recordMetric(event, null)
      }
    } catch (exception: PushNotificationServiceException.AuthenticationException) {
      AxleLog.error(LOG_TAG, "Token refresh job failed due to authentication error", exception)
    } catch (exception: PushNotificationServiceException.ClientException) {
      AxleLog.error(LOG_TAG, "Token refresh job failed due to client error", exception)
    } catch (exception: PushNotificationServiceException.BackendException) {
      AxleLog.error(LOG_TAG, "Token refresh job failed due to backend error", exception)
      retry = true
    }

    return retry
  }

  // Queues work on the actor and suspends until it has run, handing back its result or rethrowing
  // its Exception through the deferred, so concurrent callers on this instance are served in send
  // order.
  private suspend inline fun <T> doLinearly(crossinline work: suspend () -> T): T {
    val deferred = CompletableDeferred<T>()
    // The actor's channel has no buffer by default, so send suspends until the loop is ready to
    // take this item.
    singleThreadedActor.send {
      try {
        deferred.complete(work())
      } catch (e: Exception) {
        deferred.completeExceptionally(e)
      }
    }
    return deferred.await()
  }

  /**
   * The outcome of the Firebase token retrieval task.
   */
  internal enum class FirebaseTaskOutcome(val recordableName: String) {
    /**
     * SUCCESS shares the SuccessRate name used by JobMetrics.SUCCESS_RATE.
     */
    SUCCESS("SuccessRate"),
    NULL_TOKEN("NullToken"),
    TASK_FAILED("TaskFailed"),
    GMS_ERROR("GmsError")
  }

  // Emits one TOKEN_RETRIEVAL_TASK count per outcome, 1.0 for the given outcome and 0.0 for the
  // others; for NULL_TOKEN, NullToken gets 1.0 and the other three get 0.0.
  private fun emitFirebaseTaskOutcomeMetrics(result: FirebaseTaskOutcome) {
    metrics(application).run {
      FirebaseTaskOutcome.values().forEach { outcome ->
        emitCountMetric(JobMetrics.TOKEN_RETRIEVAL_TASK, if (outcome == result) 1.0 else 0.0, outcome.recordableName)
      }
    }
  }

  // Maps a stop reason code to the name used in metric keys and logs; any code outside 0 to 14
  // becomes Unknown.
  private fun parseStopReason(reasonCode: Int): String {
    val stopReasonString = when (reasonCode) {
      2 -> "Preempt"
      3 -> "Timeout"
      4 -> "DeviceState"
      5 -> "ConstraintBatteryNotLow"
      6 -> "ConstraintCharging"
      7 -> "ConstraintConnectivity"
      8 -> "DeviceIdle"
      9 -> "StorageNotLow"
      10 -> "Quota"
      11 -> "BackgroundRestriction"
      12 -> "AppStandby"
      13 -> "User"
      1 -> "CancelledByApp"
      0 -> "Undefined"
      14 -> "SystemProcessing"
      else -> "Unknown"
    }
    return stopReasonString
  }

  // Built once per job in onStartJob from the extras: cleanup with an endpointId, refresh with a
  // supplied token, or refresh that fetches the token from Firebase.
  sealed class JobDetails {
    class RefreshNewToken(val token: String) : JobDetails()
    class RefreshProviderToken : JobDetails()
    class Cleanup(val endpointId: String) : JobDetails()
  }

  private object JobMetrics {
    const val TOKEN_RETRIEVAL_TASK = "TokenRetrievalTask"
    const val JOB_STOP = "JobStop"
    const val JOB_STOP_RATE = "JobStopRate"
    const val JOB_STOP_REASON = "JobStopReason"
    const val JOB_RETRY_REASON = "JobRetryReason"
    const val REFRESH_REGISTRATION = "RefreshRegistration"
    const val CLEANUP = "Cleanup"
    const val SUCCESS_RATE = "SuccessRate"
  }

  companion object {
    /**
     * Passed as the needsReschedule flag to jobFinished and returned from onStopJob, so false
     * means the system will not run the job again.
     */
    private const val NO_RETRY_REQUIRED = false
    private const val RETRY_REQUIRED = true

    private const val LOG_TAG = "FirebaseTokenJobSrvc"
    private const val METRICS_SERVICE_NAME = "RemoteNotifications"
  }
}
