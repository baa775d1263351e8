/*
 * FAILED or NO_DATA end a whole sync; those plus both COMPLETE states end a stage.
 */
package com.amazon.sentiment.metrics

import com.amazon.wellness.platform.sync.StageState

internal val defaultSyncTerminationStates = setOf(StageState.FAILED, StageState.NO_DATA)

internal val defaultTerminalStates =
    setOf(StageState.COMPLETE, StageState.COMPLETE_WITH_ERROR) + defaultSyncTerminationStates
