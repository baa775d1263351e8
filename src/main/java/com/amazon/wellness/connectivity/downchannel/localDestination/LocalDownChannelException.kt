package com.amazon.wellness.connectivity.downchannel.localDestination

/**
 * Sealed class representing exceptions thrown by local down channel handlers.
 *
 * @param message Exception message.
 * @param cause Exception cause.
 */
sealed class LocalDownChannelException(
  message: String,
  cause: Throwable? = null
) : RuntimeException(message, cause) {

  /**
   * The [DownChannelSubscription] is not supported or invalid.
   *
   * @param message Exception message
   * @param cause Exception cause
   */
  class InvalidSubscription(
      message: String,
      cause: Throwable? = null
  ) : LocalDownChannelException(message, cause)
}
