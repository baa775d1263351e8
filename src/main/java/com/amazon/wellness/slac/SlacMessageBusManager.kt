/*
 * Opens one typed channel per message kind on the single MessageBus passed in, each built from its
 * own converter. All channels are created eagerly at construction and exposed internally, so
 * module code can wire producers and consumers onto the same bus.
 */
package com.amazon.wellness.slac

import com.amazon.wellness.platform.messagebus.MessageBus

class SlacMessageBusManager(messageBus: MessageBus) {
    internal val activityWorkoutSessionEventChannel = messageBus.getChannel(ActivityWorkoutSessionEventConverter())
    internal val liveHeartRateAgeRequestChannel = messageBus.getChannel(LiveHeartRateAgeRequestConverter())
    internal val liveHeartRateAgeResponseChannel = messageBus.getChannel(LiveHeartRateAgeResponseConverter())
    internal val activityWorkoutDataSiloRefreshRequestChannel = messageBus.getChannel(ActivityWorkoutDataSiloRefreshRequestConverter())
    internal val activitySummaryDataSiloRefreshRequestChannel = messageBus.getChannel(ActivitySummaryDataSiloRefreshRequestConverter())

    /**
     * This stored-accessory request/response pair, like the live heart-rate age pair, is handed to
     * BiometricDataManager by SlacShared.initialize.
     */
    internal val getStoredAccessoryRequestChannel = messageBus.getChannel(GetStoredAccessoryRequestConverter())
    internal val getStoredAccessoryResponseChannel = messageBus.getChannel(GetStoredAccessoryResponseConverter())
}
