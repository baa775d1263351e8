/*
 * Adds default attributes to Pinpoint analytics events. Three build values are fixed once at
 * construction, and three account values are read through suspend lambdas every time an event is
 * decorated. A key already in the message's attributes gets no default. If reading an account
 * value throws AccountNotLoggedInException, that key is logged and left out, and the same event
 * object is returned.
 */
package com.amazon.wellness.platform.analytics

import com.amazon.wellness.platform.auth.AccountNotLoggedInException
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent

/**
 * Dynamically adding more attributes to all Analytics events.
 */
internal class AnalyticsDefaultAttributesDecorator(
    auth: Authentication,
    buildInfo: BuildInfo,
) : DefaultAttributesDecorator {

    /**
     * Built once in the constructor, so these values stay the same for the life of the decorator.
     */
    private val defaultStaticAttributeGetters: Map<String, String> = mapOf(
        "appVersion" to buildInfo.versionName,
        "appBuildType" to buildInfo.getBuildType(),
        "appBuildNumber" to buildInfo.versionCode.toString(),
    )

    /**
     * Called again for every event, so a change of account or person shows up in later events;
     * each call may suspend.
     */
    private val defaultDynamicDefaultAttributes: Map<String, suspend () -> String?> = mapOf(
        "appDsn" to { auth.dsn },
        "directedId" to { auth.getDirectedId() },
        "personId" to { auth.getCurrentPersonId() },
    )

    override suspend fun addDefaultAttributes(
        msg: AnalyticsMessages.LogEvent,
        event: AnalyticsEvent,
    ): AnalyticsEvent {
        // Checks msg.attributes rather than the event, so a key the caller passed never gets a
        // default here.
        defaultStaticAttributeGetters.forEach { (key, value) ->
            if (!msg.attributes.containsKey(key)) {
                event.addAttribute(key, value)
            }
        }
        defaultDynamicDefaultAttributes.forEach { (key, staticGetter) ->
            if (!msg.attributes.containsKey(key)) {
                // Only AccountNotLoggedInException is caught; any other exception from a getter
                // propagates out of addDefaultAttributes and stops the remaining keys.
                try {
                    event.addAttribute(key, staticGetter.invoke())
                } catch (e: AccountNotLoggedInException) {
                    // Attribute couldn't be set, just log
                    AxleLog.info("DefaultAttributesDecorator", "Skip $key: $e")
                }
            }
        }
        return event
    }
}
