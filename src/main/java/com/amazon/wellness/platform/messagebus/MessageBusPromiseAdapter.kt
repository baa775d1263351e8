package com.amazon.wellness.platform.messagebus

import android.os.SystemClock
import com.amazon.wellness.platform.generated.MessageBusPromiseError
import com.amazon.wellness.platform.generated.MessageBusPromiseResponseType
import com.amazon.wellness.platform.generated.RawMessageBusMessage
import com.amazon.wellness.platform.metrics.BoundServiceMetrics
import com.amazon.wellness.platform.util.stackTraceToString
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Adapter utility class that implements an application message bus on top of multiple raw
 * APL message bus signals. This adapter implements the producer/consumer model for calling and
 * returning results up a call-stack. This class is initialized for a specific input and response payload type,
 * and then provides a method to call for the producer, and then a method to call for the consumer to connect
 * it to the producer.
 *
 * ## Important Note on Error Propagation
 *
 * To help disambiguate errors, and provide a way for the caller to surface more specific errors, the
 * producer can throw an instance of [MessageBusPromiseException] with an appropriate error tag. Uncaught exceptions
 * will be sent to the caller in a serialized [MessageBusPromiseError] structure.
 *
 * @param inputConverter Serializer for request input payload.
 * @param outputConverter Serializer for response output payload.
 * @param rawMessageBus Message bus instance to use for communication.
 */
class MessageBusPromiseAdapter<I, O> internal constructor(
  private val inputConverter: MessageConverter<I>,
  private val outputConverter: MessageConverter<O>,
  private val rawMessageBus: RawMessageBus,
  private val metrics: BoundServiceMetrics,
  private val objectMapper: ObjectMapper = jacksonObjectMapper(),
) {

  private val mappedInputConverter : MessageConverter<I> by lazy {
    MessageBusExceptionMappingMessageConverter(requestTypeTag, inputConverter)
  }

  private val mappedOutputConverter : MessageConverter<O> by lazy {
    MessageBusExceptionMappingMessageConverter(responseTypeTag, outputConverter)
  }

  /**
   * The tags include both converters' type tags, so adapters with different payload types on the
   * same bus ignore each other's messages.
   */
  private val requestTypeTag
    get() = "promise-input:${inputConverter.typeTag}/${outputConverter.typeTag}"
  private val responseTypeTag
    get() = "promise-output:${inputConverter.typeTag}/${outputConverter.typeTag}"

  /**
   * Sends a request to a producer and suspends until its result arrives or the timeout elapses.
   * @param input Request payload to send to the producer.
   * @param timeoutMillis Maximum time to wait for the result, in milliseconds.
   * @return The result produced for the request.
   */
  suspend fun get(input: I, timeoutMillis: Long) : O = decorateWithMetrics {
    coroutineScope {
      // withTimeoutOrNull cancels the wait when the time runs out, and the cancellation handler
      // above then unregisters the receiver. The null result is turned into a "Timeout" error.
      withTimeoutOrNull(timeoutMillis) {
        commonGet(
          this,
          input)
      } ?: throw MessageBusPromiseException("Timed out waiting for results.", "Timeout")
    }
  }

  suspend fun get(input: I) : O = decorateWithMetrics {
    coroutineScope {
      commonGet(
        this,
        input)
    }
  }

  private suspend fun commonGet(
    coroutineScope: CoroutineScope,
    requestPayload: I) : O {
    val requestCorrelationId = UUID.randomUUID()

    val responseMessage = suspendCancellableCoroutine<RawMessageBusMessage> { continuation ->
      var unregisterReceive: (suspend () -> Unit)? = null
      // On cancellation or timeout the receive handler is detached in a new coroutine, because
      // unregistering suspends and this callback cannot.
      continuation.invokeOnCancellation {
        coroutineScope.launch(NonCancellable) {
          unregisterReceive?.invoke()
        }
      }

      // Start by registering a receive handler to consume the result of the service request.
      // Once we have subscribed to the raw message bus for a result matching our request ID, we
      // can send the request raw message.
      coroutineScope.launch {
        // The handler can run again before unregistering takes effect, so this flag ensures the
        // continuation is resumed only once. A second resume would throw.
        var completed = false
        // The handler is registered before the request is sent, so a reply that arrives quickly
        // cannot be missed.
        unregisterReceive = rawMessageBus.receive {
          // Ignore messages that are not the response to this request.
          if (it.typeTag != responseTypeTag) {
            return@receive
          }
          // Responses are matched to this call by the random correlation ID carried in the trace
          // ID. This allows several concurrent calls with the same type tags to share the bus.
          if (it.traceID != requestCorrelationId.toString()) {
            return@receive
          }
          // Unregistering happens before the completed check, so a late duplicate still detaches
          // the handler.
          unregisterReceive?.invoke()
          if (completed) {
            return@receive
          }
          completed = true
          continuation.resume(it)
        }
        try {
          // If serializing or sending the request fails, resume with the exception.
          // Once the request is sent, the receive handler resumes with the result.
          val requestPayloadString = mappedInputConverter.serialize(requestPayload)
          val requestMessage = RawMessageBusMessage(
            typeTag = requestTypeTag,
            payload = requestPayloadString,
            traceID = requestCorrelationId)
          rawMessageBus.send(requestMessage)
        } catch (error: Exception) {
          // A send or serialization failure detaches the handler, because no response will ever
          // arrive to do it.
          unregisterReceive?.invoke()
          continuation.resumeWithException(error)
        }
      }
    }

    // A response with no header is rejected as malformed, as is any header other than "Success" or
    // "Error".
    if (responseMessage.header == null) {
      throw MessageBusPromiseException(
        "Failed to process message with tag: $responseTypeTag. " +
        "Response was missing a header.",
        "MalformedResponse")
    }

    return when (responseMessage.header) {
      "Success" -> {
        mappedOutputConverter.deserialize(responseMessage.payload)
      }
      "Error" -> {
        // An error reply carries a serialized MessageBusPromiseError, which is rethrown so the
        // caller sees the producer's tag.
        val payload = objectMapper.readValue(
          responseMessage.payload, MessageBusPromiseError::class.java)
        throw MessageBusPromiseException(payload)
      }
      else -> {
        throw MessageBusPromiseException(
          "Failed to process message with tag: $responseTypeTag. " +
          "Response header was invalid: ${responseMessage.header}",
          "MalformedResponse")
      }
    }
  }

  /**
   * Registers a consumer with the message bus. Once a request for a result is received, the result
   * generating callback is invoked and its result, or the error it raised, is sent back to the caller.
   *
   * @param work Result generating callback to execute once a request is received.
   * @return Function to unregister the connection.
   */
  suspend fun produce(
    work: suspend (I) -> O) : (suspend () -> Unit) {

    // Register a receive handler for the types of messages that a consumer will send, and process them.
    return rawMessageBus.receive {
      if (it.typeTag != requestTypeTag) {
        return@receive
      }

      // Any failure in deserializing, in the work or in serializing becomes an Error reply, so the
      // caller always gets a response instead of waiting until its timeout.
      val responsePayloadPair = try {
        val requestPayload = mappedInputConverter.deserialize(it.payload)
        val resultPayload = decorateWithMetrics {
          work(requestPayload)
        }
        mappedOutputConverter.serialize(resultPayload) to MessageBusPromiseResponseType.Success
      } catch (exc: Exception) {
        translateExceptionToPayload(exc) to MessageBusPromiseResponseType.Error
      }

      // The reply copies the request, so its trace ID matches the correlation ID that the caller
      // filters on.
      val responseMessage = it.copy(
        header = responsePayloadPair.second.name,
        payload = responsePayloadPair.first,
        typeTag = responseTypeTag
      )
      rawMessageBus.send(responseMessage)
    }
  }

  suspend fun produceAsync(
    work: (I) -> Deferred<O>) : (suspend () -> Unit) {
    return rawMessageBus.receive {
      if (it.typeTag != requestTypeTag) {
        return@receive
      }
      // Deserializing and starting the work run synchronously, and any failure is kept in the
      // Result to be reported from the launched coroutine.
      val workResult : Result<Deferred<O>> = runCatching {
        mappedInputConverter.deserialize(it.payload)
      }.mapCatching { requestPayload ->
        decorateWithMetrics {
          work(requestPayload)
        }
      }

      launch {
        val response = try {
          val resultPayload = workResult.getOrThrow().await()
          mappedOutputConverter.serialize(resultPayload) to MessageBusPromiseResponseType.Success
        } catch (exc: Exception) {
          // Cancellation is rethrown so the coroutine ends. Every other exception becomes an
          // Error reply.
          if (exc is CancellationException) {
            throw exc
          }

          translateExceptionToPayload(exc) to MessageBusPromiseResponseType.Error
        }

        val responseMessage = it.copy(
          header = response.second.name,
          payload = response.first,
          typeTag = responseTypeTag
        )
        rawMessageBus.send(responseMessage)
      }
    }
  }

  /**
   * If the error itself cannot be serialized, a fixed JSON error with the tag "UnknownError" is
   * sent instead.
   */
  private fun translateExceptionToPayload(exc: Exception) = try {
    objectMapper.writeValueAsString(
      when (exc) {
        is MessageBusPromiseException -> {
          exc.payload
        }
        else -> {
          MessageBusPromiseError(
            "An unspecified error occurred.\n${exc.stackTraceToString()}", "CallerError")
        }
      })
  } catch (e: IOException) {
    "{\"tag\": \"UnknownError\", \"message\": \"An unknown error occurred.\"}"
  }

  // Records the duration, the success rate and the error counters of the given block.
  private suspend fun <T> decorateWithMetrics(timedBlock: suspend () -> T) : T {
    val serviceMetrics = metrics.serviceMetrics
    val methodName = metrics.methodName

    val serviceMetricsRecorder = serviceMetrics.metrics
    val measurement = serviceMetricsRecorder.createMetricEvent(serviceMetrics.serviceName, methodName)
    try {
      val timerUnit = TimeUnit.NANOSECONDS
      val startTime = SystemClock.elapsedRealtimeNanos()
      try {
        var typeName: String? = null
        try {
          // A MessageBusPromiseException is counted twice: once under its payload tag in a
          // separate event, and again by its class name in the outer handler.
          return try {
            timedBlock()
          } catch (exc: MessageBusPromiseException) {
            // The error tag is counted in a separate metric event.
            val errorServiceMetrics = metrics.serviceMetrics
            val errorMethodName = metrics.methodName
            errorServiceMetrics.metrics.run {
              val errorEvent = createMetricEvent(errorServiceMetrics.serviceName, errorMethodName)
              try {
                errorEvent.incrementCounter("Error.${exc.payload.tag}", 1.0)
              } finally {
                recordMetric(errorEvent, null)
              }
            }
            throw exc
          }
        } catch (exc: Throwable) {
          // A non-null typeName marks failure for the finally block. Success is recorded as 1.0,
          // while a failure records 0.0 along with its error counters.
          typeName = "Error.${exc.javaClass.simpleName}"
          throw exc
        } finally {
          if (typeName == null) {
            measurement.addCounter("SuccessRate", 1.0)
          } else {
            measurement.addCounter("SuccessRate", 0.0)
            measurement.addCounter(typeName, 1.0)
            measurement.addCounter("SuccessRate.${typeName}", 1.0)
          }
        }
      } finally {
        measurement.addTimer("Time",
          (SystemClock.elapsedRealtimeNanos() - startTime).toDouble() / timerUnit.convert(1L, TimeUnit.MILLISECONDS))
      }
    } finally {
      // The measurement is recorded even when the block throws, so failures are timed and counted
      // as well.
      serviceMetricsRecorder.recordMetric(measurement, null)
    }
  }
}
