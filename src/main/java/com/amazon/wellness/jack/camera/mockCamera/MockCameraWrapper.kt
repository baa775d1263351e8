/*
 * Gates every mock camera call behind isMockMode, so in normal mode each method does nothing.
 * Callers hand over the preview, image reader and recorder surfaces one by one; loadNewContent
 * then checks that both files exist, stores the playback data and restarts the three players once
 * all surfaces are valid, while restartIfNeeded replays only after content has been loaded.
 */
package com.amazon.wellness.jack.camera.mockCamera

import android.media.ImageReader
import android.view.Surface
import android.view.SurfaceHolder

import com.amazon.wellness.platform.logging.AxleLog

import java.io.File

class MockCameraWrapper(
    private var mockCamera: MockCamera,
    private var isMockMode: Boolean
) {

    private val TAG = "MockCameraWrapper"
    /**
     * Set only after loadNewContent finds both files, so restartIfNeeded never resets the players
     * before setData has run.
     */
    private var mPath: String? = null

    fun setPreviewIfNeeded(preview: SurfaceHolder) {
        if (isMockMode) {
            mockCamera.preview = preview
        }
    }

    fun setImageReaderIfNeeded(imageReader: ImageReader) {
        if (isMockMode) {
            mockCamera.imageReaderSurface = imageReader.surface
        }
    }

    fun setRecorderSurfaceIfNeeded(recorderSurface: Surface) {
        if (isMockMode) {
            mockCamera.recorderSurface = recorderSurface
        }
    }

    fun restartIfNeeded() {
        if (isMockMode && mPath != null) {
            mockCamera.resetMockCamera()
        }
    }

    fun stop() {
        if (isMockMode) {
            mockCamera.stopMockCamera()
        }
    }

    fun release() {
        if (isMockMode) {
            mockCamera.release()
        }
    }

    fun loadNewContent(path: String, previewPath: String, numOfReps: Int) {
        if (isMockMode) {
            AxleLog.info(TAG, "setting mock camera new content with path: $path")
            // If either file is missing, playback stops but mPath and the stored data keep their
            // earlier values, so a later restartIfNeeded replays the previous content.
            if (File(path).exists() && File(previewPath).exists()) {
                AxleLog.info(TAG, "path exist!")
                mockCamera.setData(path, previewPath, numOfReps)
                mPath = path
                // restart playback only once all three surfaces are usable
                if (mockCamera.preview.surface.isValid
                    && mockCamera.imageReaderSurface.isValid
                    && mockCamera.recorderSurface.isValid) {
                    mockCamera.resetMockCamera()
                }
            } else {
                stop()
            }
        }
    }
}
