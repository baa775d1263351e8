package com.amazon.wellness.connectivity.smartSync

import com.amazon.wellness.connectivity.downchannel.domain.SupportedDownChannelDomainConstants
import com.amazon.wellness.connectivity.fitnessData.DownChannelSubscription
import com.amazon.wellness.connectivity.fitnessData.StoredProcedurePayloadVersion
import com.amazon.wellness.connectivity.fitnessData.StoredProcedureQueryId
import com.amazon.wellness.connectivity.fitnessData.StoredProcedureQueryIdVersion
import com.amazon.wellness.connectivity.fitnessData.SubscriptionDataFormat

// down channel subscription used to retrieve the sync schedule
private val SyncScheduleSubscription = DownChannelSubscription.StoredProcedureSubscription(
    SupportedDownChannelDomainConstants.supportedSyncScheduleDomain.key,
    SubscriptionDataFormat.Json,
    StoredProcedureQueryId.SyncSchedule,
    StoredProcedureQueryIdVersion.V1,
    StoredProcedurePayloadVersion.Auto
)
