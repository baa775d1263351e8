package com.amazon.vf.camera.cameraHelpers

import com.amazon.vf.camera.logger.ICameraLogger
import com.facebook.react.uimanager.ThemedReactContext
import java.io.File

private const val TAG_FILE_UTIL = "VFCamFileUtils"

/**
 * Creates the output directory inside the cache dir if it doesn't exist yet.
 * @return: the output dir file.
 * */
internal fun createOutputDirectory(directoryName: String, reactContext: ThemedReactContext, log: ICameraLogger): File {

    //Resolves output directory at videos directory
    val outputDirectory: File = getVideosDirectory(directoryName, reactContext, log)

    // mkdirs result is ignored, so the returned File may still not exist if creation failed.
    return outputDirectory.also {
        if (!it.exists()) {
            log.debug(TAG_FILE_UTIL,"Creating videos directory")
            it.mkdirs()
        }
    }
}

/**
 * Returns the directory in which the recorded video files are located.
 * */
internal fun getVideosDirectory(directoryName: String, reactContext: ThemedReactContext, log: ICameraLogger): File {
    val cacheDir = reactContext.cacheDir
    // The directory lives under the app cache dir, which the system may clear.
    val path = "${cacheDir.absolutePath}${File.separator}$directoryName"

    return File(path).also {
        log.debug(TAG_FILE_UTIL,"videosDirectory: $it")
    }
}
