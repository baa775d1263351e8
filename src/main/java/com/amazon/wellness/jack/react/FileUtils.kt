package com.amazon.wellness.jack.react

import android.annotation.SuppressLint
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReactContext
import java.io.File

/**
 * Subdirectory of noBackupFilesDir that holds every file this module records.
 */
const val DOMAIN_DIRECTORY_NAME = "movement"


private const val TAG = "JackFileUtils"

/**
 * create a directory  to store videos.
 *
 * @param directoryName name for the directory to create.
 * @param reactContext context of React app.
 *
 * @return videos directory.
 */

fun createOutputDirectory(directoryName: String, reactContext: ReactContext): File
{
    // Resolves to noBackupFilesDir/movement/<directoryName>.
    val videosDirectory = getVideosDirectory(directoryName, reactContext)
    if (!videosDirectory.exists())
    {
        AxleLog.debug(TAG, "Creating videos directory")
        // The mkdirs result is ignored, so the returned directory may still not exist if creation
        // fails.
        videosDirectory.mkdirs()
    }
    return videosDirectory
}

@SuppressLint("LogNotTimber")
fun getVideosDirectory(directoryName: String, reactContext: ReactContext): File
{
    val domainDirectory = File(getAbsoluteStoragePath(reactContext))
    val videosDirectory = File(domainDirectory, directoryName)
    AxleLog.debug(TAG, "videosDirectory: $videosDirectory")
    return videosDirectory
}


/**
 * Get the absolute storage path where all data recorded by the app will be stored.
 *
 * @param reactContext RN context.
 * @return Absolute path to storage.
 */
@SuppressLint("LogNotTimber")
fun getAbsoluteStoragePath(reactContext: ReactContext): String
{
    // noBackupFilesDir is excluded from automatic backup, so recordings here are not copied off
    // the device by it.
    val domainDirectory = File(
        reactContext.noBackupFilesDir,
        DOMAIN_DIRECTORY_NAME
    )
    AxleLog.debug(TAG, "domainDirectory: $domainDirectory")
    return domainDirectory.absolutePath
}

/**
 * Deletes all the assets from the given directory.
 * @param dirToDelete the directory containing all the assets.
 */
fun deleteAllAssets(dirToDelete: File): Boolean
{
    try
    {
        // A missing path or a plain file counts as a failure, so callers get false rather than an
        // exception.
        if (!dirToDelete.exists() || !dirToDelete.isDirectory)
        {
            AxleLog.warn(TAG, "No such directory: ${dirToDelete.path}")
            return false
        }
        // The result of deleteRecursively is not checked; true is returned even if some files
        // could not be removed.
        dirToDelete.deleteRecursively()
        AxleLog.debug(TAG, "Successfully deleted all assets from: ${dirToDelete.path}")
        return true
    } catch (e: Exception)
    {
        AxleLog.error(TAG, "Failed to deleteAllAssets with Exception: $e")
    }
    return false
}
