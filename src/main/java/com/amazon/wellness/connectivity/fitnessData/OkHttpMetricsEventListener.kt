/*
 * Records per-call OkHttp timing and connection-reuse metrics. Each phase's start hook stores
 * System.nanoTime(), and the matching end hook emits a millisecond timer from that start, all
 * under the IngestionServiceHttpConnection tag. Call-level timers for call start, connection
 * release and call end measure from callStartNanos, which the factory sets when it creates the
 * listener. The phase fields are plain vars on one instance, so each call needs its own listener,
 * and the factory supplies one per call.
 */
package com.amazon.wellness.connectivity.fitnessData

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * Event listener for the OkHttpClient that records various kinds of latency and event occurrence rates of a single call as metrics.
 * This can be used as a diagnostic to debug performance issues or sources of connection failure.
 */
class OkHttpMetricsEventListener(private val callStartNanos: Long, private val metrics: ServiceMetrics) : EventListener() {
    private val metricsTag = "IngestionServiceHttpConnection"

    // Start times of the phases of the call, null until the phase has started
    private var dnsStartNanos: Long? = null
    private var connectionStartNanos: Long? = null
    private var secureConnectStartNanos: Long? = null
    private var requestHeadersStartNanos: Long? = null
    private var requestBodyStartNanos: Long? = null
    private var responseHeadersStartNanos: Long? = null
    private var responseBodyStartNanos: Long? = null

    private fun recordLatencyMetric(name: String, startTimeNanos: Long?) {
        // Only record the metric if the start time existed
        startTimeNanos?.let {
            // Example: a start of 1,000,000 ns and a current time of 3,500,000 ns give 2,500,000
            // ns, which becomes 2.5 ms. A null start emits nothing.
            val latencyNanos = System.nanoTime() - startTimeNanos
            val recorder: Metrics = metrics.metrics
            val event: MetricEvent = recorder.createMetricEvent(metrics.serviceName, metricsTag)
            // Dividing by the Double 1E06 keeps fractional milliseconds instead of truncating
            // them.
            val latencyMillis = latencyNanos / 1E06
            try {
                event.addTimer(name, latencyMillis)
            } finally {
                recorder.recordMetric(event, null)
            }
        }
    }

    /**
     * Measures the delay between the factory creating this listener and OkHttp starting the call.
     */
    override fun callStart(call: Call) {
        recordLatencyMetric("CallStartLatency", callStartNanos)
    }

    override fun dnsStart(call: Call, domainName: String) {
        dnsStartNanos = System.nanoTime()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        recordLatencyMetric("DnsLatency", dnsStartNanos)
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        connectionStartNanos = System.nanoTime()
    }

    /**
     * Fires only for TLS connections, so SecureConnectLatency is absent for plain connections.
     */
    override fun secureConnectStart(call: Call) {
        secureConnectStartNanos = System.nanoTime()
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        recordLatencyMetric("SecureConnectLatency", secureConnectStartNanos)
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        recordLatencyMetric("ConnectionLatency", connectionStartNanos)
    }

    /**
     * Fires for both new and pooled connections. A pooled connection skips the dns and connect
     * hooks, so their null starts yield counters of 0. SecureConnectionRate is added only when a
     * connection was opened, so its rate covers new connections alone.
     */
    override fun connectionAcquired(call: Call, connection: Connection) {
        val recorder: Metrics = metrics.metrics
        val event: MetricEvent = recorder.createMetricEvent(metrics.serviceName, metricsTag)
        try {
            event.addCounter("DnsRate", (dnsStartNanos != null).toCount())
            event.addCounter("NewConnectionRate", (connectionStartNanos != null).toCount())
            if (connectionStartNanos != null) {
                event.addCounter("SecureConnectionRate", (secureConnectStartNanos != null).toCount())
            }
        } finally {
            recorder.recordMetric(event, null)
        }
    }

    override fun requestHeadersStart(call: Call) {
        requestHeadersStartNanos = System.nanoTime()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        recordLatencyMetric("RequestHeadersLatency", requestHeadersStartNanos)
    }

    override fun requestBodyStart(call: Call) {
        requestBodyStartNanos = System.nanoTime()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        recordLatencyMetric("RequestBodyLatency", requestBodyStartNanos)
    }

    override fun responseHeadersStart(call: Call) {
        responseHeadersStartNanos = System.nanoTime()
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        recordLatencyMetric("ResponseHeadersLatency", responseHeadersStartNanos)
    }

    override fun responseBodyStart(call: Call) {
        responseBodyStartNanos = System.nanoTime()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        recordLatencyMetric("ResponseBodyLatency", responseBodyStartNanos)
    }

    /**
     * Also timed from callStartNanos rather than from when the connection was acquired.
     */
    override fun connectionReleased(call: Call, connection: Connection) {
        recordLatencyMetric("ConnectionReleasedLatency", callStartNanos)
    }

    override fun callEnd(call: Call) {
        recordLatencyMetric("CallLatency", callStartNanos)
    }

    companion object {
        /**
         * Creates a factory that builds a new listener for every call, using the time the listener is created as the call start time.
         */
        internal fun createFactory(metrics: ServiceMetrics): EventListener.Factory {
            return object : EventListener.Factory {
                override fun create(call: Call): EventListener {
                    // Taking nanoTime here, in create(), gives each call a fresh listener and
                    // start time. Sharing one instance across calls would mix their phase timings.
                    return OkHttpMetricsEventListener(System.nanoTime(), metrics)
                }
            }
        }
    }
}
