/*
 * Callback contract for accessory session status updates; implementations may suspend.
 */
package com.amazon.wellness.connectivity.listeners.session

import com.amazon.wellness.connectivity.listeners.AccessorySessionStatus

interface AccessorySessionStatusListener {
    suspend fun onAccessorySessionStatus(accessorySessionStatus: AccessorySessionStatus)
}
