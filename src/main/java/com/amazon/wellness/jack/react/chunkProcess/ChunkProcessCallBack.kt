/*
 * Receives a file's final processing state, message and optional metadata.
 */
package com.amazon.wellness.jack.react.chunkProcess

interface ChunkProcessCallBack {
    fun onComplete(filePath: String, state: ChunkProcessState, message: String, metadata: Map<String, Any> = mapOf())
}
