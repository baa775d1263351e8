/*
 * Names the operations whose concordance is tracked, each with a string form. The from function
 * maps strings back and returns null for unknown ones.
 */
package com.amazon.wellness.connectivity.metrics.concordance

enum class ConcordanceOperation(val rawValue: String) {
  APP_UI("AppUi"),
  ON_DEMAND_CONNECTION("OnDemandConnection"),
  ACCESSORY_SESSION("AccessorySession"),
  UI_DATA_SYNC("UiDataSync"),
  DEVICE_SETUP("DeviceSetup"),
  DEVICE_UPDATE("DeviceUpdate");

  /**
   * For example, APP_UI with ACTIVE gives "AppUi.Active".
   */
  fun makeMethodName(state: ConcordanceEvent): String {
    return "${rawValue}.${state.rawValue}"
  }

  companion object {
    private val reverseMap = values().associateBy { it.rawValue }
    fun from(findValue: String): ConcordanceOperation? = reverseMap[findValue]
  }
}
