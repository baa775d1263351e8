package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount

/**
 * Per-frame rep state; value is the string compared against repsCountFlagType in results.
 */
enum class RepFlagType(val value: String) {
    REP_END_FRAME_SUPPRESSED("repEndFrameSuppressed"), /* Rep end frame but suppressed */
    REP_END_FRAME("repEndFrame"), /* Rep end frame */
    REP_MID_FRAME("repMidFrame"), /* Rep mid state frame */
    REP_START_FRAME("repStartFrame"), /* Rep start state frame */
    NONE("none") /* not a rep frame */
}
