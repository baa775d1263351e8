/*
 * Unchecked store error, outside the sealed AccessorySettingsException family.
 */
package com.amazon.wellness.connectivity.settings

class AccessorySettingsStoreException(message: String?, cause: Throwable? = null) :
      RuntimeException(message, cause)
