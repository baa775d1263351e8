package com.amazon.wellness.platform.notifications

/**
 * Interface for checking and setting if a given notification is allowed for viewing.
 */
interface NotificationsSettings {
    /**
     * Check if notification corresponding to [notificationType] is allowed for viewing. Returns null
     * if unable to read requested value.
     */
    fun isAllowed(notificationType: NotificationType): Boolean?

    /**
     * Allow [notificationType] to be delivered corresponding to [value].
     */
    fun setAllowed(notificationType: NotificationType, value: Boolean)
}

/**
 * File-private and lowercase, so only this file can refer to it.
 */
private const val serviceName = "AxleNotificationsSettings"
