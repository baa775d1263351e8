/*
 * Names each capability a device can report, paired with the exact string used for it when
 * serialized, and maps such a string back to its constant. Each value is either a top-level name
 * like "Fitness" or a dotted "Parent.Child" sub-capability like "Fitness.SyncFitnessSession". The
 * constant's name is that string with the dot removed. value and fromValue round-trip for every
 * constant declared here.
 */
package com.amazon.wellness.connectivity

/**
 * value is the wire form and differs from the constant name for dotted entries:
 * DisplaySettingsHandleHourClock carries "DisplaySettings.HandleHourClock".
 */
enum class DeviceCapability (val value: kotlin.String) {
    /**
     * MediaControls and MediaControlsCapability are two distinct constants with distinct strings.
     * Adding a constant here also needs a matching branch in fromValue, because that lookup is
     * written out by hand rather than derived from value; without the branch, the new string
     * throws.
     */
    AvsCompact("AvsCompact"), BatteryLevel("BatteryLevel"), CellularCalling("CellularCalling"), CloudPairingSupport("CloudPairingSupport"), DisplaySettings("DisplaySettings"), DisplaySettingsHandleHourClock("DisplaySettings.HandleHourClock"), DisplaySettingsHandleTimeZone("DisplaySettings.HandleTimeZone"), Fitness("Fitness"), FitnessControlWorkoutSession("Fitness.ControlWorkoutSession"), FitnessHandleTotalActivityScoreGoals("Fitness.HandleTotalActivityScoreGoals"), FitnessHandleTotalActivityScoreGoalsRCD("Fitness.HandleTotalActivityScoreGoalsRCD"), FitnessHandleTotalStepCountGoals("Fitness.HandleTotalStepCountGoals"), FitnessHandleTotalStepCountGoalsRCD("Fitness.HandleTotalStepCountGoalsRCD"), FitnessSyncFitnessSession("Fitness.SyncFitnessSession"), Logging("Logging"), MediaControls("MediaControls"), MediaControlsCapability("MediaControlsCapability"), MessageAccessProfile("MessageAccessProfile"), Metrics("Metrics"), MfiIapCalling("MfiIapCalling"), MfiIapCallingAcceptIncomingCall("MfiIapCalling.AcceptIncomingCall"), MfiIapCallingEndOngoingCall("MfiIapCalling.EndOngoingCall"), MfiIapCallingHandleCallUpdate("MfiIapCalling.HandleCallUpdate"), MfiIapCallingRejectIncomingCall("MfiIapCalling.RejectIncomingCall"), MfiIapMediaControls("MfiIapMediaControls"), NonHfpCalling("NonHfpCalling"), NonHfpCallingAcceptIncomingCall("NonHfpCalling.AcceptIncomingCall"), NonHfpCallingEndOngoingCall("NonHfpCalling.EndOngoingCall"), NonHfpCallingHandleCallUpdate("NonHfpCalling.HandleCallUpdate"), NonHfpCallingRejectIncomingCall("NonHfpCalling.RejectIncomingCall"), Ota("Ota"), PhoneCalls("PhoneCalls"), PhoneCallsAcceptIncomingCall("PhoneCalls.AcceptIncomingCall"), PhoneCallsEndOngoingCall("PhoneCalls.EndOngoingCall"), PhoneCallsHandleCallUpdate("PhoneCalls.HandleCallUpdate"), PhoneCallsRejectIncomingCall("PhoneCalls.RejectIncomingCall");
    companion object {
        
        /**
         * Matches the whole string exactly and case-sensitively, so "phonecalls", " Ota" or an
         * empty string all reach the else branch and throw an IllegalArgumentException with no
         * message. Example: "PhoneCalls.EndOngoingCall" returns PhoneCallsEndOngoingCall, whose
         * value is that same string.
         */
        fun fromValue(value: kotlin.String): DeviceCapability = when (value) {
            "AvsCompact" -> AvsCompact
            "BatteryLevel" -> BatteryLevel
            "CellularCalling" -> CellularCalling
            "CloudPairingSupport" -> CloudPairingSupport
            "DisplaySettings" -> DisplaySettings
            "DisplaySettings.HandleHourClock" -> DisplaySettingsHandleHourClock
            "DisplaySettings.HandleTimeZone" -> DisplaySettingsHandleTimeZone
            "Fitness" -> Fitness
            "Fitness.ControlWorkoutSession" -> FitnessControlWorkoutSession
            "Fitness.HandleTotalActivityScoreGoals" -> FitnessHandleTotalActivityScoreGoals
            "Fitness.HandleTotalActivityScoreGoalsRCD" -> FitnessHandleTotalActivityScoreGoalsRCD
            "Fitness.HandleTotalStepCountGoals" -> FitnessHandleTotalStepCountGoals
            "Fitness.HandleTotalStepCountGoalsRCD" -> FitnessHandleTotalStepCountGoalsRCD
            "Fitness.SyncFitnessSession" -> FitnessSyncFitnessSession
            "Logging" -> Logging
            "MediaControls" -> MediaControls
            "MediaControlsCapability" -> MediaControlsCapability
            "MessageAccessProfile" -> MessageAccessProfile
            "Metrics" -> Metrics
            "MfiIapCalling" -> MfiIapCalling
            "MfiIapCalling.AcceptIncomingCall" -> MfiIapCallingAcceptIncomingCall
            "MfiIapCalling.EndOngoingCall" -> MfiIapCallingEndOngoingCall
            "MfiIapCalling.HandleCallUpdate" -> MfiIapCallingHandleCallUpdate
            "MfiIapCalling.RejectIncomingCall" -> MfiIapCallingRejectIncomingCall
            "MfiIapMediaControls" -> MfiIapMediaControls
            "NonHfpCalling" -> NonHfpCalling
            "NonHfpCalling.AcceptIncomingCall" -> NonHfpCallingAcceptIncomingCall
            "NonHfpCalling.EndOngoingCall" -> NonHfpCallingEndOngoingCall
            "NonHfpCalling.HandleCallUpdate" -> NonHfpCallingHandleCallUpdate
            "NonHfpCalling.RejectIncomingCall" -> NonHfpCallingRejectIncomingCall
            "Ota" -> Ota
            "PhoneCalls" -> PhoneCalls
            "PhoneCalls.AcceptIncomingCall" -> PhoneCallsAcceptIncomingCall
            "PhoneCalls.EndOngoingCall" -> PhoneCallsEndOngoingCall
            "PhoneCalls.HandleCallUpdate" -> PhoneCallsHandleCallUpdate
            "PhoneCalls.RejectIncomingCall" -> PhoneCallsRejectIncomingCall
            else -> throw IllegalArgumentException()
        }
    }
}
