/*
 * Runs a suspending block one instance at a time and relaunches it on trigger after it has
 * finished. startAndRetryOnTrigger seeds the channel so the block starts at once, then reads
 * signals inside its own scope.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.amazon.wellness.platform.logging.AxleLog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class LicenseManagerActor {
    /**
     * CONFLATED keeps only the latest signal, so send never suspends and repeated triggers
     * collapse into one.
     */
    private val channel = Channel<Boolean>(Channel.CONFLATED)

    suspend fun startAndRetryOnTrigger(block: suspend () -> Unit) {
        coroutineScope {
            var isJobRunning = false

            channel.send(true)

            for (shouldRun in channel) {
                // A signal that arrives while the block runs is dropped, not queued, so only a
                // trigger after the block ends restarts it.
                when (!isJobRunning && shouldRun) {
                    true -> {
                        isJobRunning = true
                        launch {
                            try {
                                block()
                            } catch (e: Exception) {
                                if (e is CancellationException) {
                                    throw e
                                }

                                AxleLog.error(
                                    "PlaybackCloudLogs",
                                    "LicenseManagerActor failed: message=" + e.message
                                )
                            } finally {
                                // Cleared after success or failure so the next signal can relaunch
                                // the block.
                                isJobRunning = false
                            }
                        }
                    }
                    false -> {}
                }
            }
        }
    }

    suspend fun trigger() {
        channel.send(true)
    }
}
