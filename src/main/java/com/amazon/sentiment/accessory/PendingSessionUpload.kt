/*
 * Lets the orchestrator schedule a pending session's upload by handing its id to hdsUploadManager.
 */
package com.amazon.sentiment.accessory

internal suspend fun AccessoryWorkflowOrchestrator.scheduleSessionUpload(pendingSessionId: String) {
    hdsUploadManager.scheduleUploadSession(pendingSessionId)
}
