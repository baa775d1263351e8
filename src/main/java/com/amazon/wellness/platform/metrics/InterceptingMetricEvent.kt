package com.amazon.wellness.platform.metrics

import com.amazon.client.metrics.thirdparty.DataPoint
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.client.metrics.thirdparty.MetricEventType
import com.amazon.client.metrics.thirdparty.MetricsException
import com.amazon.wellness.platform.logging.AxleLog

private const val TAG = "InterceptingMetricEvent"

/**
 *  [MetricEvent] wrapper class for adding basic logging as metrics are handled
 *  for debugging metrics.
 *
 *  @param serviceName name of the service the metric is being logged from
 *  @param methodName name of the method within service this metric is related to
 *  @param metricEvent the [MetricEvent] object the method calls are delegated to
 *  @param logger optional [log] method to override in passing function for
 *  logging metric events
 */
class InterceptingMetricEvent(
    private val serviceName: String,
    private val methodName: String,
    private val metricEvent: MetricEvent,
    private val logger: (String, String, String, String?) -> Unit = ::defaultLogger
) : MetricEvent {

    /**
     * Function for logging with a preset format from metric event data
     *
     * @param type string type of event being logged
     * @param msg string message to log out
     */
    private fun log(type: String, msg: String?) =
        logger(serviceName, methodName, type, msg)

    /**
     * Only calls that change metric values are logged; the getters and the anonymity and session
     * setters pass straight through.
     */
    override fun startTimer(timer: String?) {
        log("startTimer", timer)
        metricEvent.startTimer(timer)
    }

    override fun getMetricEventType(): MetricEventType {
        return metricEvent.metricEventType
    }

    /**
     * Clearing is forwarded without a log line, so the debug output can still list values that
     * were later cleared.
     */
    override fun clear() = metricEvent.clear()

    override fun getNonAnonymousCustomerId(): String? {
        return  metricEvent.nonAnonymousCustomerId
    }

    override fun setNonAnonymousCustomerId(customerId: String?) {
        metricEvent.nonAnonymousCustomerId = customerId
    }

    override fun addCounter(counter: String?, value: Double) {
        // The counter name and value are joined with a colon for logging only; the delegate still
        // receives them separately.
        log("addCounter", "$counter:$value")
        metricEvent.addCounter(counter, value)
    }

    override fun getSource(): String? {
        return metricEvent.source
    }

    override fun removeTimer(timer: String?) {
        log("removeTimer", timer)
        metricEvent.removeTimer(timer)
    }

    override fun appendString(name: String?, value: String?) {
        log("appendString", "$name:$value")
        metricEvent.appendString(name, value)
    }

    /**
     * Restoring from a map is not logged, so values loaded this way do not appear in the debug
     * output.
     */
    override fun restoreFromMap(source: MutableMap<String, String>?) = metricEvent.restoreFromMap(source)

    @Throws(MetricsException::class)
    override fun addDataPoints(data: MutableList<DataPoint>?) {
        // Unlike addDataPoint, bulk data points are forwarded without being logged.
        metricEvent.addDataPoints(data)
    }

    override fun stopTimer(timer: String?) {
        log("stopTimer", timer)
        metricEvent.stopTimer(timer)
    }

    override fun getAnonymous(): Boolean {
        return metricEvent.anonymous
    }

    override fun addTimer(timer: String?, value: Double) {
        log("addTimer", "$timer:$value")
        metricEvent.addTimer(timer, value)
    }

    override fun addTimer(timer: String?, value: Double, showAND: Int) {
        // The third field in the logged message is the showAND argument, passed to the delegate
        // unchanged.
        log("addTimer", "$timer:$value:$showAND")
        metricEvent.addTimer(timer, value, showAND)
    }

    override fun getAsDataPoints(): MutableList<DataPoint> {
        return metricEvent.asDataPoints
    }

    override fun setAnonymous(isAnonymous: Boolean) {
        metricEvent.anonymous = isAnonymous
    }

    override fun incrementCounter(name: String?, value: Double) {
        log("incrementCounter", "$name:$value")
        metricEvent.incrementCounter(name, value)

    }

    override fun setClickstreamUserAgent(clickstreamUserAgent: String?) {
        metricEvent.setClickstreamUserAgent(clickstreamUserAgent)
    }

    override fun getProgram(): String? {
        return metricEvent.program
    }

    @Throws(MetricsException::class)
    override fun addDataPoint(dataPoint: DataPoint?) {
        log("addDataPoint", "$dataPoint")
        metricEvent.addDataPoint(dataPoint)
    }

    override fun removeCounter(counter: String?) {
        // Removing a counter is not logged, while removeTimer is.
        metricEvent.removeCounter(counter)
    }

    override fun getNonAnonymousSessionId(): String? {
        return metricEvent.nonAnonymousSessionId
    }

    override fun setNonAnonymousSessionId(sessionId: String?) {
        metricEvent.nonAnonymousSessionId = sessionId
    }

    /**
     * Removing a string is not logged either, so logged strings may no longer be present on the
     * delegate.
     */
    override fun removeString(name: String?) {
        metricEvent.removeString(name)
    }

    override fun addString(name: String?, value: String?) {
        log("addString", "$name:$value")
        metricEvent.addString(name, value)
    }

    override fun hasDataPoints(): Boolean {
        return metricEvent.hasDataPoints()
    }

    override fun saveToMap(destination: MutableMap<String, String>?) {
        metricEvent.saveToMap(destination)
    }
}

/**
 * Each call writes one debug line, for example "Svc doThing (addCounter) - SuccessRate:1.0".
 */
private fun defaultLogger(service: String, method: String, title: String, message: String?) =
    AxleLog.debug(TAG, "$service $method ($title) - $message")
