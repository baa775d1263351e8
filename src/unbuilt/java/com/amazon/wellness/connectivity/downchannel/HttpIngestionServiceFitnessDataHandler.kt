package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelPayload
import com.amazon.wellness.connectivity.fitnessData.SubscriptionDataFormat
import com.amazon.wellness.connectivity.fitnessData.SubscriptionSuccess

private const val LOG_SCOPE_PREFIX = "HttpDDCHandler"

private const val LOG_TAG = "ConnectivityFitnessData"

internal fun SubscriptionSuccess.toDomainKeyPayloads(plainLogger: PlainLogger): Map<String, DownChannelPayload>? =
    when (dataFormat) {
        // Rcd and Json keep the same keys as the payload map and only wrap each value, so an empty
        // payload yields an empty map, not null.
        SubscriptionDataFormat.Rcd -> payload.mapValues { (_, fileData) ->
            DownChannelPayload.ConnectedDeviceRcdBase64(fileData)
        }
        SubscriptionDataFormat.Json -> payload.mapValues { (_, fileData) ->
            DownChannelPayload.JsonResponse(fileData)
        }
        // Null signals an untranslatable format; callers must treat it apart from an empty map.
        SubscriptionDataFormat.Unknown -> {
            plainLogger.info(
                "Unable to translate subscription data format of $dataFormat to DownChannelPayload"
            )
            null
        }
    }
