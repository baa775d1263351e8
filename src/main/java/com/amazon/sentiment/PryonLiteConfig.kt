package com.amazon.sentiment

import android.content.Context
import java.nio.ByteBuffer

/** A helper class which reads config data from PryonLite config file and
 * converts it to a [ByteBuffer].
 **/
object PryonLiteConfig {
    /**
     * Reads the whole asset into a direct buffer for native use. After put() the position is at
     * the end, so callers must rewind or flip before reading from Java.
     */
    fun loadConfigBlob(context: Context): ByteBuffer {
        // The asset stream is never closed.
        return context.assets.open("lfbe40.bin").let {
            val bs = it.readBytes()
            ByteBuffer
                .allocateDirect(bs.size)
                .put(bs)
        }
    }
}
