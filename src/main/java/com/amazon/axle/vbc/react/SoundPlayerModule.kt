package com.amazon.axle.vbc.react

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.webkit.URLUtil
import androidx.annotation.VisibleForTesting
import com.amazon.axle.vbc.react.data.FileSystemUriWithDuration
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.PromiseRejection
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import kotlinx.coroutines.Job

/**
 * A native interface that extends [ScopedReactModule] to provide React Native classes access to
 * the [MediaPlayer] class.
 */
internal class SoundPlayerModule : ScopedReactModule, LifecycleEventListener {
    /**
     * A list of error codes yielded by sound player exceptions.
     */
    enum class ErrorCode(val code: String) {
        MEDIA_PLAYER_ERROR("MediaPlayerError"),
        RESOURCE_ERROR("ResourceError"),
        UNHANDLED_ERROR("UnhandledError"),
    }

    private val metrics : ServiceMetrics by lazy {
        createServiceMetrics(reactContext, "SoundPlayerModule", MetricOptions(false))
    }

    /**
     * Class initializer.
     *
     * @param reactContext the [ReactApplicationContext] used to instantiate this instance
     */
    @Suppress("MagicNumber")
    constructor(reactContext: ReactApplicationContext) : this(
        reactContext,
        createMediaPlayer(),
        Handler(reactContext.mainLooper)
    ) {
        // Registering here ties the player's lifetime to host pause, resume and destroy.
        reactContext.addLifecycleEventListener(this)
    }

    /**
     * Class initializer.
     *
     * @param reactContext the [ReactApplicationContext] used to instantiate this instance
     */
    @VisibleForTesting internal constructor(
        reactContext: ReactApplicationContext,
        mediaPlayer: MediaPlayer,
        handler: Handler
    ) : super(reactContext, defaultDispatcher) {
        this.reactContext = reactContext
        this.mediaPlayer = mediaPlayer
        this.handler = handler
    }

    /**
     * Contains the react application context that this instance is scoped within
     */
    private val reactContext: ReactApplicationContext

    /**
     * Contains a reference to an media player that can be used for making platform calls from
     * within the react context.
     */
    @VisibleForTesting internal var mediaPlayer: MediaPlayer

    /**
     * Contains a handler that can be used to post and execute [Runnable]s
     */
    @VisibleForTesting internal val handler: Handler

    /**
     * Gets the current music stream volume as a fraction of its maximum volume
     *
     * @param promise the promise that the method will resolve or reject, depending
     * on the outcome (i.e. failures)
     */
    @Suppress("MagicNumber")
    @ReactMethod
    fun getSystemVolume(promise: Promise) = asyncPromise(promise) {
        (reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager).let { audioManager ->
            /*
             * Explicitly get the current system volume and set it to itself.
             */
            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            // Setting the volume to its own value leaves it unchanged but uses FLAG_SHOW_UI to
            // show the system volume indicator.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI)

            // Return the current system volume
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        }
    }

    /**
     * Plays the specified sound
     *
     * @param fileSystemUri the system URI path to the sound that should be played (i.e. asset ID
     * or file path)
     * @param promise the promise that the method will resolve or reject, depending
     * on the outcome (i.e. failures)
     */
    @ReactMethod
    fun playSound(
        fileSystemUri: String,
        promise: Promise
    ) = asyncPromise(promise) {
        // Pending sequence callbacks are dropped so they cannot interrupt this single sound.
        handler.removeCallbacksAndMessages(null)
        playSound(fileSystemUri)

        true
    }

    /**
     * Plays the specified list of sounds and the amount of time to wait before playing the next
     * sound.
     *
     * @param soundWithDurations the list of dictionaries, each containing a reference to a sound
     * file URI (e.g. asset ID or file path) and the amount of time, in milliseconds,
     * to wait before playing the next sound
     * @param promise the promise that the method will resolve or reject, depending
     * on the outcome (i.e. failures)
     */
    @Suppress("LongMethod", "NestedBlockDepth")
    @ReactMethod
    fun playSoundsWithDuration(
        soundWithDurations: ReadableArray,
        promise: Promise
    ) = launch {
        var hasError = false

        try {
            // Clearing queued callbacks first means a new sequence replaces any sequence still
            // pending rather than interleaving with it.
            handler.removeCallbacksAndMessages(null)
            var totalDurationMillis = 0L

            if (soundWithDurations.size() == 0) {
                promise.resolve(true)
            }

            for (index in 0 until soundWithDurations.size()) {
                // A null entry aborts scheduling of the remaining entries.
                val soundWithDuration = soundWithDurations.getMap(index) ?: throw IllegalArgumentException()

                val fileSystemUriWithDuration = FileSystemUriWithDuration.fromReact(soundWithDuration)
                // Each sound is scheduled at the running sum of the durations before it, so for
                // durations 500 and 300 the three sounds start at 0, 500 and 800 ms; the last
                // entry's duration never delays anything.
                handler.postDelayed({
                    try {
                        // Once one scheduled sound has failed, later callbacks skip playback and
                        // the promise is settled only by that first rejection.
                        if (!hasError) {
                            playSound(fileSystemUriWithDuration.fileSystemUri)
                        }
                    } catch (e: Exception) {
                        if (!hasError) {
                            promise.reject(ErrorCode.RESOURCE_ERROR.code, e)
                            hasError = true
                        }
                    }

                    // The promise resolves when the last sound starts, not when it finishes
                    // playing.
                    if (index == soundWithDurations.size() - 1) {
                        if (!hasError) {
                            /*
                            Let the React code know we are done playing all the
                            sounds by resolving the promise
                            */
                            promise.resolve(true)
                        }
                    }
                }, totalDurationMillis)

                totalDurationMillis += fileSystemUriWithDuration.durationMillis
            }
        } catch (e: Exception) {
            // A failure while building the schedule rejects once; callbacks already posted for
            // earlier entries still run.
            if (!hasError) {
                promise.reject(ErrorCode.UNHANDLED_ERROR.code, e)
            }
        }
    }

    /**
     * Stops the sound that is currently being played.
     *
     * This will stop all the sounds that are queued in the handler and are waiting to be played.
     *
     * This will also stop the sound that is currently being played if we had previously called
     * playSound().
     *
     * @param promise the promise that the method will resolve or reject, depending
     * on the outcome (i.e. failures)
     */
    @ReactMethod
    fun stopPlayingSound(promise: Promise) = asyncPromise(promise) {
        // Queued callbacks are removed before stopping so no scheduled sound starts right after
        // the stop.
        handler.removeCallbacksAndMessages(null)
        synchronized(mediaPlayer) {
            @Suppress("TooGenericExceptionCaught")
            try {
                // Stop is skipped when nothing is playing; a released player can still throw here,
                // which is logged and counted instead of failing the promise.
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.stop()
                }
            } catch (e: IllegalStateException) {
                // The error is logged and recorded but not rethrown.
                AxleLog.error(
                    "SoundPlayer",
                    "Failed to stop playing sounds",
                    e
                )
                val serviceMetrics = metrics
                val platformMetrics: Metrics = serviceMetrics.metrics
                val event: MetricEvent =
                    platformMetrics.createMetricEvent(serviceMetrics.serviceName, "stopPlayingSound")
                try {
                    event.addCounter("Error", 1.0)
                } finally {
                    // The metric is recorded even if adding the counter throws.
                    platformMetrics.recordMetric(event, null)
                }
            }
        }
    }

    /**
     * Plays the sound from the specified path.
     *
     * The path can be a full file path or can name a raw Android sound resource
     * (e.g. ding for R.raw.ding).
     *
     * @param fileSystemUri the system URI path to the sound that should be played (i.e. asset ID
     *                      or file path)
     */
    @VisibleForTesting
    @Suppress("TooGenericExceptionCaught")
    internal fun playSound(fileSystemUri: String) = synchronized(mediaPlayer) {
        val name: String = "SoundPlayer"

        /*
         A value that is not a valid URL is looked up as the name of a raw resource.
         Otherwise, it is used directly as the data source path.
         */
        val reference = if (!URLUtil.isValidUrl(fileSystemUri)) {
            val sound: Int = reactContext.resources.getIdentifier(
                fileSystemUri,
                "raw",
                reactContext.packageName
            )
            // getIdentifier returns 0 when no raw resource has that name.
            if (sound == 0) {
                throw PromiseRejection(
                    ErrorCode.RESOURCE_ERROR.code,
                    "Failed to load sound from AssetID $fileSystemUri"
                )
            }
            fun() {
                // The descriptor is closed right after setDataSource, which only needs it during
                // the call.
                reactContext.resources.openRawResourceFd(sound).use {
                    mediaPlayer.setDataSource(it)
                }
            }
        } else {
            fun() {
                mediaPlayer.setDataSource(fileSystemUri)
            }
        }

        try {
            mediaPlayer.reset()
            // The data source is bound only after reset, so a player left in any prior state
            // (playing, completed, error) can accept a new source; reversing these would throw
            // IllegalStateException.
            reference()
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Throwable) {
            AxleLog.error(
                name,
                "Failed to play/load sound $fileSystemUri",
                e
            )
            // Any failure, including an unknown data source or prepare error, is rejected as a
            // media player error.
            throw PromiseException(ErrorCode.MEDIA_PLAYER_ERROR.code, e)
        }
    }

    /**
     * Whenever the app is resumed. Reinitialize the media player so that it can be used.
     */
    override fun onHostResume() {
        synchronized(mediaPlayer) {
            // The lock is held on the old player while the field is swapped, so callers that lock
            // afterwards lock the new instance.
            mediaPlayer = createMediaPlayer()
        }
    }

    /**
     * Whenever the app enters a paused state. Cleanup resources needed to maintain a sound player.
     */
    override fun onHostPause() {
        synchronized(mediaPlayer) {
            // After release the player cannot be used until onHostResume replaces it.
            mediaPlayer.release()
        }
    }

    /**
     * Whenever the app is destroyed cleanup, return, or free any resources needed to maintain a
     * sound player.
     */
    override fun onHostDestroy() {
        synchronized(mediaPlayer) {
            mediaPlayer.release()
        }
    }

    /**
     * Gets the name of this [NativeModule]
     *
     * @return the tag by which the class is named
     */
    override fun getName(): String = "SoundPlayer"

    companion object {
        /**
         * Creates and returns a reference to a media player
         *
         * @return a reference to a [MediaPlayer] that can be used to play sounds
         */
        fun createMediaPlayer() = MediaPlayer().apply {
            // Full left and right volume, relative to the stream volume.
            setVolume(1.0f, 1.0f)
            isLooping = false
        }
    }
}
