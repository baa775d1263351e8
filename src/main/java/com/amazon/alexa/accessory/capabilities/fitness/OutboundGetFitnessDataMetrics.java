/*
 * Records metrics for get-fitness-data requests with two stopwatches: one runs from the moment a
 * request is received until it ends in an error response or a task outcome, and the other runs
 * from task creation until that task's outcome. At each end an elapsed time named after the
 * outcome is recorded, the timer is reset, and one occurrence is emitted for every outcome kind,
 * true only for the one that happened. Error codes are recorded the same way over every protocol
 * error code, with SUCCESS recorded when a task is created. All metrics go to the shared metrics
 * service under one source name.
 */
package com.amazon.alexa.accessory.capabilities.fitness;

import com.amazon.alexa.accessory.metrics.AccessoryMetricsService;
import com.amazon.alexa.accessory.metrics.AccessoryMetricsServiceHolder;
import com.amazon.alexa.accessory.metrics.Stopwatch;
import com.amazon.alexa.accessory.protocol.Common;

/**
 * Metrics for outbound get-fitness-data requests.
 */
class OutboundGetFitnessDataMetrics {
    private final Stopwatch e2eTimer;
    private final Stopwatch taskTimer;

    /**
     * Each outcome derives its metric names from its event name; for example, STOPPED gives
     * "TaskStopped.Rate" and "TaskStopped.Time".
     */
    private enum CompletionEvent {
        COMPLETED("TaskCompleted"),
        STOPPED("TaskStopped"),
        CANCELED("TaskCanceled"),
        FAILED("TaskFailed"),
        ERROR("Error");

        private final String eventName;
        private final String counterName;
        private final String timerName;

        CompletionEvent(String eventName) {
            this.eventName = eventName;
            this.counterName = eventName + ".Rate";
            this.timerName = eventName + ".Time";
        }
    }

    private static final String SOURCE = "OutboundGetFitnessData";
    /**
     * Failure reasons are counted as this prefix plus the simple class name of the cause, so an
     * IOException gives "TaskFailed.Reason.IOException".
     */
    private static final String FAILURE_REASON_COUNT_PREFIX =
            CompletionEvent.FAILED.eventName + ".Reason.";

    OutboundGetFitnessDataMetrics(Stopwatch.CurrentTimeSupplier timeSupplier) {
        e2eTimer = new Stopwatch(timeSupplier);
        taskTimer = new Stopwatch(timeSupplier);
    }

    public void onRequestReceivedFromAccessory() {
        e2eTimer.startOrResume();
    }

    public void onErrorResponse(Common.ErrorCode code) {
        recordErrorCodeMetrics(code);
        recordEndToEndCompletionMetrics(CompletionEvent.ERROR);
    }

    /**
     * Because SUCCESS is recorded here, a created task counts as a successful response code even
     * if it later fails, stops or is canceled.
     */
    public void onTaskCreated() {
        taskTimer.startOrResume();
        recordErrorCodeMetrics(Common.ErrorCode.SUCCESS);
    }

    public void onTaskCompleted(int expectedBytes) {
        recordEndToEndCompletionMetrics(CompletionEvent.COMPLETED);
        recordTaskCompletionMetrics(CompletionEvent.COMPLETED, expectedBytes);
    }

    public void onTaskStopped(int transmittedBytes) {
        recordEndToEndCompletionMetrics(CompletionEvent.STOPPED);
        recordTaskCompletionMetrics(CompletionEvent.STOPPED, transmittedBytes);
    }

    public void onTaskCanceled(int transmittedBytes) {
        recordEndToEndCompletionMetrics(CompletionEvent.CANCELED);
        recordTaskCompletionMetrics(CompletionEvent.CANCELED, transmittedBytes);
    }

    public void onTaskFailed(int transmittedBytes, Throwable cause) {
        recordEndToEndCompletionMetrics(CompletionEvent.FAILED);
        recordTaskCompletionMetrics(CompletionEvent.FAILED, transmittedBytes);

        String failureCountMetric = FAILURE_REASON_COUNT_PREFIX + cause.getClass().getSimpleName();
        getMetricsService().recordCounter(failureCountMetric, SOURCE, 1.0, null);
    }

    private void recordEndToEndCompletionMetrics(CompletionEvent completedEvent) {
        AccessoryMetricsService metrics = getMetricsService();
        long elapsedTime = e2eTimer.getElapsedTimeMillis();
        // The name gets a prefix, so COMPLETED records "MessageReceivedToTaskCompleted.Time"; the
        // elapsed time is read before the reset below.
        metrics.recordTime(
                "MessageReceivedTo" + completedEvent.timerName, SOURCE, elapsedTime, null);
        e2eTimer.stopAndReset();

        // Emits five occurrences each time, true for the given outcome and false for the other
        // four, so each outcome's rate is measured against all ends.
        for (CompletionEvent event : CompletionEvent.values()) {
            metrics.recordOccurrence(event.counterName, SOURCE, event == completedEvent, null);
        }
    }

    private void recordTaskCompletionMetrics(CompletionEvent completedEvent, int bytesSent) {
        AccessoryMetricsService metrics = getMetricsService();
        long elapsedTime = taskTimer.getElapsedTimeMillis();
        metrics.recordTime("TaskScheduledTo" + completedEvent.timerName, SOURCE, elapsedTime, null);
        taskTimer.stopAndReset();

        // Skips throughput when no time elapsed, which avoids dividing by zero; 4096 bytes in 2000
        // ms gives 1000.0 * 4096 / 2000 = 2048 bytes per second.
        if (elapsedTime > 0) {
            // Throughput unit == bytes per second
            double throughput = 1000.0 * bytesSent / elapsedTime;
            metrics.recordCounter("PerceivedThroughput", SOURCE, throughput, null);
        }
    }

    private void recordErrorCodeMetrics(Common.ErrorCode lastError) {
        AccessoryMetricsService metrics = getMetricsService();
        // One occurrence per protocol error code, where only the code that matches is true.
        for (Common.ErrorCode error : Common.ErrorCode.values()) {
            metrics.recordOccurrence("ErrorCode." + error.toString(), SOURCE, error == lastError, null);
        }
    }

    private static AccessoryMetricsService getMetricsService() {
        // The metrics service is looked up on every call rather than cached in this instance.
        return AccessoryMetricsServiceHolder.getInstance().get();
    }
}
