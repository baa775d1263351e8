/*
 * Adds a VBM session to the HDS upload queue and then asks the upload processor service to process
 * all queued items.
 */
package com.amazon.sentiment.hds

import android.content.Context
import com.amazon.wellness.datapipeline.VBMSessionItem

/**
 * Upload queue for VBM sessions using HDS.
 */
object VbmUploadQueue {
    suspend fun uploadItem(context: Context, vbmSessionItem: VBMSessionItem) {
        HdsUploadQueueManager.enqueueSession(context, vbmSessionItem)
        HdsUploadProcessorService.processAllWithInternet(context)
    }
}
