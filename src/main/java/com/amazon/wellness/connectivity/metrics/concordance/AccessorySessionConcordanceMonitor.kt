/*
 * Turns accessory session status changes into concordance events and forwards them to the
 * connectivity concordance monitor under the accessory-session operation. Statuses with no mapping
 * are dropped, so for this operation the monitor sees only initializing, active, inactive or
 * error.
 */
package com.amazon.wellness.connectivity.metrics.concordance

import com.amazon.wellness.connectivity.listeners.AccessorySessionStatus
import com.amazon.wellness.connectivity.listeners.SessionStatus
import com.amazon.wellness.connectivity.listeners.session.AccessorySessionStatusListener

internal class AccessorySessionConcordanceMonitor(
  private val concordanceMonitor: ConnectivityConcordanceMonitor,
) : AccessorySessionStatusListener {
  private fun mapToConcordanceEvent(sessionStatus: SessionStatus): ConcordanceEvent? {
    return when (sessionStatus) {
      SessionStatus.CREATED -> ConcordanceEvent.INITIALIZING
      SessionStatus.CONNECTED_AND_HEALTHY -> ConcordanceEvent.ACTIVE
      SessionStatus.RELEASED -> ConcordanceEvent.INACTIVE
      SessionStatus.DISCONNECTED -> ConcordanceEvent.INACTIVE
      SessionStatus.FAILED -> ConcordanceEvent.INACTIVE
      // An unhealthy connection and a session unlikely to reconnect both count as errors, not as
      // inactive.
      SessionStatus.CONNECTED_AND_UNHEALTHY -> ConcordanceEvent.ERROR
      SessionStatus.UNLIKELY_TO_RECONNECT -> ConcordanceEvent.ERROR
      else -> null
    }
  }

  /**
   * If the status maps to no event, nothing is forwarded.
   */
  override suspend fun onAccessorySessionStatus(accessorySessionStatus: AccessorySessionStatus) {
    mapToConcordanceEvent(accessorySessionStatus.sessionStatus)?.let {
      concordanceMonitor.onConcordanceEvent(ConcordanceOperation.ACCESSORY_SESSION, it)
    }
  }
}
