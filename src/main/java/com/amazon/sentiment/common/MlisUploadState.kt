/*
 * Upload progress states, declared in order from queued through uploading to uploaded.
 */
package com.amazon.sentiment.common

enum class MlisUploadState {
    QUEUED,
    UPLOADING,
    UPLOADED
}
