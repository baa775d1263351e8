package com.amazon.wellness.jack.camera.mockCamera

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import android.view.SurfaceHolder

import com.facebook.react.uimanager.ThemedReactContext

class MockCamera(private val reactContext: ThemedReactContext) {

    /**
     * The mock camera data class is responsible to hold the file attributes.
     *
     * @param mockCameraCurrentFileToDisplay The file to be displayed on the current surface (Image Reader and Recorder)
     * @param mockCameraPreviewFileToDisplay The file to be displayed on the preview surface
     * @param numOfRepsPreview The number of times to loop file on the preview surface
     * @param numOfRepsRecorder The number of times to loop file on the recorder surface
     * @param numOfRepsImageReader The number of times to loop file on the image reader surface
     */
    data class MockCameraData(
        var mockCameraCurrentFileToDisplay: String = "",
        var mockCameraPreviewFileToDisplay: String = "",
        var numOfRepsPreview: Int = 0,
        var numOfRepsRecorder: Int = 0,
        var numOfRepsImageReader: Int = 0
    )

    private var frameCounter = 0

    private val mediaPlayer = MediaPlayer()
    private val mediaPlayerImageReader = MediaPlayer()
    var mediaPlayerRecorder = MediaPlayer()
    private var mockCameraData: MockCameraData = MockCameraData()
    private var retriever: MediaMetadataRetriever = MediaMetadataRetriever()
    // when a video file is ready to be played
    init {
        mediaPlayer.setOnPreparedListener { preparedMediaPlayer ->
            preparedMediaPlayer.start()
        }
        mediaPlayerImageReader.setOnPreparedListener { preparedMediaPlayerImageReader ->
            preparedMediaPlayerImageReader.start()
        }
        mediaPlayerRecorder.setOnPreparedListener { preparedMediaPlayerRecorder ->
            preparedMediaPlayerRecorder.start()
        }
    }

    lateinit var imageReaderSurface: Surface
    lateinit var recorderSurface: Surface
    lateinit var preview: SurfaceHolder

    /**
     * Rebuilds all three players from the current data; the preview holder and both surfaces must
     * already be assigned, or the lateinit access throws.
     */
    fun resetMockCamera() {
        with(mediaPlayer) {
            reset()
            setVolume(0F, 0F)
            setDataSource(
                reactContext,
                Uri.parse(mockCameraData.mockCameraPreviewFileToDisplay))
            setDisplay(preview)
            // Each completion consumes one repetition; restart happens while the count is still
            // nonzero, so a count of 3 plays the file three times.
            setOnCompletionListener { currentMediaPlayer ->
                mockCameraData.numOfRepsPreview--
                if (mockCameraData.numOfRepsPreview != 0) {
                    setSeekToStartPosition(currentMediaPlayer)
                    start()
                }
            }
            prepareAsync()
        }

        with(mediaPlayerImageReader) {
            reset()
            setVolume(0F, 0F)
            setDataSource(
                reactContext,
                Uri.parse(mockCameraData.mockCameraCurrentFileToDisplay)
            )
            setSurface(imageReaderSurface)
            setOnCompletionListener { currentMediaPlayer ->
                mockCameraData.numOfRepsImageReader--
                if (mockCameraData.numOfRepsImageReader != 0) {
                    setSeekToStartPosition(currentMediaPlayer)
                    // The frame count starts over with each image reader loop so it matches the
                    // frames of the current pass.
                    frameCounter = 0
                    start()
                }
            }
            prepareAsync()
        }

        with(mediaPlayerRecorder) {
            reset()
            setVolume(0F, 0F)
            setDataSource(
                reactContext,
                Uri.parse(mockCameraData.mockCameraCurrentFileToDisplay)
            )
            setSurface(recorderSurface)
            setOnCompletionListener { currentMediaPlayer ->
                mockCameraData.numOfRepsRecorder--
                if (mockCameraData.numOfRepsRecorder != 0) {
                    setSeekToStartPosition(currentMediaPlayer)
                    start()
                }
            }
            prepareAsync()
        }

        frameCounter = 0

        // The retriever reads the same file as the image reader and recorder, not the preview
        // file.
        retriever.setDataSource(
            reactContext,
            Uri.parse(mockCameraData.mockCameraCurrentFileToDisplay)
        )
    }

    /**
     * Seeks only when the position is away from the start, avoiding a needless seek before
     * restart.
     */
    private fun setSeekToStartPosition(currentMediaPlayer: MediaPlayer) {
        if (currentMediaPlayer.currentPosition != 0) currentMediaPlayer.seekTo(0)
    }

    /**
     * Reset leaves the players reusable, so a later resetMockCamera can play again without
     * reallocation.
     */
    fun stopMockCamera() {
        mediaPlayer.reset()
        mediaPlayerImageReader.reset()
        mediaPlayerRecorder.reset()
    }

    /**
     * One repetition count is shared by all three surfaces so they loop the same number of times.
     */
    fun setData(path: String, previewPath: String, numOfReps: Int) {
        mockCameraData = MockCameraData(
            path, previewPath, numOfReps, numOfReps, numOfReps
        )
    }

    /**
     * Players and retriever cannot be used after this; the instance must be discarded.
     */
    fun release() {
        mediaPlayer.release()
        mediaPlayerImageReader.release()
        mediaPlayerRecorder.release()
        retriever.release()
    }
}
