/*
 * Final or rejection outcomes. result is true only for SUCCESS_CHUNKING, and each constant's name
 * serves as both the rejection code and the metric counter name.
 */
package com.amazon.wellness.jack.react.chunkProcess

enum class ChunkProcessState(val result:Boolean) {
    FAILED_DUP_REQUEST_TO_START_CHUNKING(false),
    FAILED_INVALID_INPUT_CONFIG(false),
    FAILED_FINISH_IS_IN_PROGRESS(false),
    FAILED_CHUNK_PROCESSOR_DOESNT_EXIST(false),

    SUCCESS_CHUNKING(true),
    FAILED_READING_FILE(false),
    FAILED_UPLOAD_TO_S3(false),
    ABORTED_CHUNKING(false),
    FAILED_GENERAL(false)
}
