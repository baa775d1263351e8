/*
 * Wraps processing of one capture id as a Callable, so it can be submitted to an executor. It
 * blocks the calling thread until the suspending processCapture finishes.
 */
package com.amazon.sentiment.accessory

import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking

import java.util.concurrent.Callable

class AccessoryWorkflowCallable(private val context: Context, val captureId: Long): Callable<Unit> {
    private val LOG_TAG = "AccessoryWorkflowCallable"

    override fun call() {
        Logger.d(LOG_TAG, "Running call() for: $captureId")
        // A fresh processor is built on every call, so its data managers are not shared between
        // runs.
        val processor = AccessoryAudioProcessor(context)
        runBlocking {
            processor.processCapture(captureId)
        }
    }
}
