/*
 * Holds only a log tag, private to this file.
 */
package com.amazon.wellness.aiw.react

private const val LOG_TAG = "AiwCloudStorageV2"
