/*
 * Declares the firmware telemetry sync stages: downloading from the accessory, then uploading to
 * the cloud. Each stage carries the states that end the sync and the states that end the stage.
 */
package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.platform.sync.StageState
import com.amazon.wellness.platform.sync.SyncStage
import com.amazon.wellness.platform.sync.SyncStageEnumerator

/**
 * Sync stages of the firmware telemetry workflow.
 */
enum class FirmwareTelemetryStage(
  override val stageName: String,
  override val syncTerminationStates: Set<StageState>,
  override val terminalStates: Set<StageState>
) : SyncStage {
  /**
   * NO_DATA or FAILED end the whole sync. COMPLETE_WITH_ERROR ends this stage but lets the sync
   * continue.
   */
  DOWNLOAD_FROM_ACCESSORY(
    stageName = "DownloadFromAccessory",
    syncTerminationStates = setOf(StageState.NO_DATA, StageState.FAILED),
    terminalStates = setOf(
      StageState.COMPLETE,
      StageState.COMPLETE_WITH_ERROR,
      StageState.FAILED,
      StageState.NO_DATA
    )
  ),
  UPLOAD_TO_CLOUD(
    stageName = "UploadToCloud",
    syncTerminationStates = setOf(StageState.NO_DATA, StageState.FAILED),
    terminalStates = setOf(
      StageState.COMPLETE,
      StageState.COMPLETE_WITH_ERROR,
      StageState.FAILED,
      StageState.NO_DATA
    )
  );

  companion object : SyncStageEnumerator<FirmwareTelemetryStage> {
    /**
     * values() follows declaration order, so download is listed before upload.
     */
    override val allStages: List<FirmwareTelemetryStage> = FirmwareTelemetryStage.values().toList()
  }
}
