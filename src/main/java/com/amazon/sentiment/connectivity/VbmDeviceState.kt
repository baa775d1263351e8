package com.amazon.sentiment.connectivity

/**
 * Wrapper Device State for interaction with the [VbmBluetoothEndpointProvider]
 */
sealed class VbmDeviceState {
  /**
   * WAC/Bluetooth identifier for the state
   */
  abstract val code: Int

  /**
   * Boolean state for indicating that audio capture is currently in-progress
   *
   * @param valueOf - True if audio capture is currently in-progress
   */
  class AudioCaptureOngoing(val valueOf: Boolean) : VbmDeviceState() {
    /**
     * Codes are fixed per subclass and do not depend on valueOf, so two instances with different
     * values share a code.
     */
    override val code: Int
      get() = 1360
  }

  /**
   * Integer state for indicating whether the accessory is capable of capturing and processing
   * audio recordings, given its current state
   *
   * @param valueOf - accessory code describing whether recording can be initiated
   */
  class AudioCapturePossible(val valueOf: Int) : VbmDeviceState() {
    /**
     * A temporary instance with any value can be used just to read this code.
     */
    override val code: Int
      get() = 1361
  }

  /**
   * Boolean state indicating if the accessory should be capturing audio
   *
   * @param valueOf - True if audio capture should be captured
   */
  class AudioCaptureIntended(val valueOf: Boolean) : VbmDeviceState() {
    /**
     * Keep the three codes distinct, since state lookups go by code.
     */
    override val code: Int
      get() = 1362
  }
}
