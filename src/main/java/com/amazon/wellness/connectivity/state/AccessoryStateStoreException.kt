/*
 * Signals a failed accessory state store operation, optionally wrapping its cause.
 */
package com.amazon.wellness.connectivity.state

class AccessoryStateStoreException(message: String, cause: Throwable? = null) :
  RuntimeException(message, cause) {

  /**
   * Appends the cause to the usual text, printing null when no cause was given.
   */
  override fun toString() = "${super.toString()}: $cause"
}
