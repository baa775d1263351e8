/*
 * Unchecked errors for settings requests. The class is sealed, so these three nested classes are
 * its only subtypes and a `when` over it can be exhaustive.
 */
package com.amazon.wellness.connectivity.settings

sealed class AccessorySettingsException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause) {

  class InvalidRequestException(message: String?, cause: Throwable? = null) :
      AccessorySettingsException(message, cause)

  class AccessoryNotConnectedException(message: String?, cause: Throwable? = null) :
      AccessorySettingsException(message, cause)

  class AccessoryResponseException(message: String?, cause: Throwable? = null) :
      AccessorySettingsException(message, cause)
}
