/*
 * Lets React Native JavaScript play one sound at a time, named as a bundled raw resource or given
 * as a URL, through a single shared MediaPlayer, and stop it. The public playSound clears pending
 * handler work and then delegates to the private playSound. That method picks how to set the data
 * source, then resets, loads, prepares synchronously and starts the player while holding its lock.
 * Errors are logged and reported to JavaScript as false rather than as a rejection. Host lifecycle
 * callbacks release the player on pause or destroy and swap in a fresh one on resume.
 */
package com.amazon.wellness.jack.react

import android.media.MediaPlayer
import android.os.Handler
import android.webkit.URLUtil
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

private const val TAG = "JackSoundPlayer"

class JackSoundPlayerModule(
    private val reactContext: ReactApplicationContext,
    private var mediaPlayer: MediaPlayer,
    private val handler: Handler
) : ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    /**
     * Builds a full-volume, non-looping player and a main-looper handler, then registers this
     * module so the lifecycle callbacks below are delivered.
     */
    constructor(reactContext: ReactApplicationContext) : this(
        reactContext = reactContext,
        mediaPlayer = createMediaPlayer(),
        handler = Handler(reactContext.mainLooper)
    ) {
        reactContext.addLifecycleEventListener(this)
    }

    @ReactMethod
    fun playSound(fileSystemUri: String, promise: Promise) {
        // A null token removes every callback and message queued on this handler before a new
        // sound starts.
        handler.removeCallbacksAndMessages(null)
        try {
            playSound(fileSystemUri)
            promise.resolve(true)
        } catch (e: Exception) {
            AxleLog.error(TAG, "Failed to play/load sound $fileSystemUri", e)
            // Load or playback failures resolve false, so JavaScript never sees a rejected promise
            // from this call.
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun stopPlayingSound(promise: Promise) {
        handler.removeCallbacksAndMessages(null)

        synchronized(mediaPlayer) {
            try {
                // An IllegalStateException from these calls is logged, and the promise still
                // resolves true.
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.stop()
                }
            } catch (e: IllegalStateException) {
                AxleLog.error(TAG, "Failed to stop playing sounds", e)
            }
        }

        promise.resolve(true)
    }

    /**
     * @throws Exception if sound could not be loaded
     */
    private fun playSound(fileSystemUri: String) {
        synchronized(mediaPlayer) {
            // Any string that URLUtil does not accept as a URL is treated as a raw resource name,
            // so "chime" would be looked up as raw/chime in this app's package.
            val setMediaPlayerSource = if (!URLUtil.isValidUrl(fileSystemUri)) {
                // Loading a bundled raw resource
                val sound: Int = reactContext.resources.getIdentifier(
                    fileSystemUri,
                    "raw",
                    reactContext.packageName
                )
                // getIdentifier returns 0 when no such resource exists, so this fails before the
                // player is touched.
                if (sound == 0) {
                    throw Exception("ResourceError - Failed to load sound from AssetID $fileSystemUri")
                }
                {
                    // use closes the file descriptor once setDataSource returns.
                    reactContext.resources.openRawResourceFd(sound).use { descriptor ->
                        mediaPlayer.setDataSource(descriptor)
                    }
                }
            } else {
                // Loading from a URL
                {
                    mediaPlayer.setDataSource(fileSystemUri)
                }
            }
            // reset returns the player to idle so a new source can follow an earlier one, and
            // prepare blocks until the source is loaded; any failure is rethrown with the URI
            // attached.
            runCatching {
                synchronized(mediaPlayer) {
                    mediaPlayer.reset()
                    setMediaPlayerSource()
                    mediaPlayer.prepare()
                    mediaPlayer.start()
                }
            }.getOrElse {
                throw Exception("MediaPlayerError - Failed to play/load sound $fileSystemUri", it)
            }
        }
    }

    override fun onHostResume() {
        synchronized(mediaPlayer) {
            mediaPlayer = createMediaPlayer()
        }
    }

    override fun onHostPause() {
        synchronized(mediaPlayer) {
            // Releasing frees the player's native resources; onHostResume replaces it with a new
            // instance.
            mediaPlayer.release()
        }
    }

    override fun onHostDestroy() {
        synchronized(mediaPlayer) {
            mediaPlayer.release()
        }
    }

    override fun getName(): String {
        return "JackSoundPlayer"
    }

    companion object {
        fun createMediaPlayer(): MediaPlayer {
            return MediaPlayer().apply {
                setVolume(1.0f, 1.0f)
                isLooping = false
            }
        }
    }
}
