/*
 * Exposes cloud uploads and disposal to JavaScript. Both upload methods turn their input into an
 * in-memory byte stream plus its byte length and convert the credential, bucket and metadata maps.
 * They hand these, with a per-call AiwCloudStorageCallbackImplV2, to
 * CloudStorageManagerV2.uploadStream, which settles the promise through that callback. Any
 * exception thrown before that hand-off returns rejects the promise here with GeneralFailure.
 */
package com.amazon.wellness.aiw.react

import com.amazon.wellness.aiw.cloudStorage.CloudStorageManagerV2
import com.amazon.wellness.aiw.cloudStorage.CloudStorageStatus
import com.amazon.wellness.aiw.react.data.BucketSettingsV2
import com.amazon.wellness.aiw.react.data.SessionCredentials
import com.amazon.wellness.aiw.utils.TaggedAxleLogger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

import java.io.ByteArrayInputStream
import java.io.File

import kotlin.io.readBytes

class AiwCloudStorageV2(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private val logger = TaggedAxleLogger("AiwCloudStorageV2")

    override fun getName(): String {
        return "AiwCloudStorageV2"
    }

    /**
     * Resolves with null on success. On failure it rejects with GeneralFailure and a message but
     * does not pass the exception itself.
     */
    @ReactMethod
    fun dispose(promise: Promise) {
        try {
            logger.info("Dispose cloud storage module")
            CloudStorageManagerV2.dispose()
            logger.info("Disposed cloud storage module")
            promise.resolve(null)
        } catch (e: Exception) {
            val message = "Failed to dispose cloud storage, [error=$e]"
            logger.error(message)
            promise.reject(CloudStorageStatus.GeneralFailure.name, message)
        }
    }

    @ReactMethod
    fun uploadLocalFile(
        creds: ReadableMap,
        settings: ReadableMap,
        localFilePath: String,
        objectMetadata: ReadableMap,
        promise: Promise
    ) {
        try {
            logger.info(
                "Upload local file, [path=$localFilePath," +
                        "metadata=${objectMetadata}," +
                        "settings =${settings}]"
            )
            // The whole file is read into memory, so a missing or unreadable file throws here and
            // ends in the catch below.
            val bytes = File(localFilePath).readBytes()
            val inputStream = ByteArrayInputStream(bytes)
            val length = bytes.size.toLong()

            val awsCredentials = SessionCredentials.fromMap(creds.toHashMap())
            val bucketSettings = BucketSettingsV2.fromMap(settings.toHashMap())
            // Every metadata value must be a string. A number, boolean or null throws at this cast
            // and rejects the promise.
            val metaData = objectMetadata.toHashMap().mapValues { it.value as String }
            val callback = AiwCloudStorageCallbackImplV2(promise)

            CloudStorageManagerV2.uploadStream(
                awsCredentials, bucketSettings, inputStream,
                length, metaData, callback
            )
        } catch (e: Exception) {
            // This rejection carries the exception, so JavaScript gets both the message and the
            // cause.
            promise.reject(
                CloudStorageStatus.GeneralFailure.name,
                "Failed to upload local file, [error=$e]",
                e
            )
        }
    }

    @ReactMethod
    fun uploadText(
        creds: ReadableMap,
        settings: ReadableMap,
        dataType: String,
        text: String,
        objectMetadata: ReadableMap,
        promise: Promise
    ) {
        try {
            logger.info(
                "Upload text, [dataType=$dataType" +
                        "metadata=${objectMetadata}," +
                        "settings =${settings}]"
            )
            // toByteArray encodes as UTF-8, so length counts bytes, not characters: "é" gives a
            // length of 2.
            val bytes = text.toByteArray()
            val inputStream = ByteArrayInputStream(bytes)
            val length = bytes.size.toLong()

            val awsCredentials = SessionCredentials.fromMap(creds.toHashMap())
            val bucketSettings = BucketSettingsV2.fromMap(settings.toHashMap())
            val metaData = objectMetadata.toHashMap().mapValues { it.value as String }
            val callback = AiwCloudStorageCallbackImplV2(promise)

            // Unlike uploadLocalFile, this passes dataType on to the manager.
            CloudStorageManagerV2.uploadStream(
                awsCredentials, bucketSettings, inputStream,
                length, metaData, callback, dataType
            )
        } catch (e: Exception) {
            promise.reject(
                CloudStorageStatus.GeneralFailure.name,
                "Failed to upload text, [error=$e]",
                e
            )
        }
    }
}
