package com.amazon.wellness.deviceintegration.react

/**
 * Some keys in React maps appear in multiple aspects of device integration.
 */
internal object CommonReactMapKey {
    /**
     * Keys shared by maps read from and written to React; changing a value breaks any script code
     * that reads or sends the old key.
     */
    const val NAMESPACE = "namespace"
    const val IDENTIFIER = "identifier"

    const val DEVICE_ACCOUNT_ID = "deviceAccountId"
    const val DEVICE_SOFTWARE_VERSION = "deviceSoftwareVersion"
    const val LAST_REGISTRATION_MILLIS = "lastRegistrationMillis"
    const val CAPABILITIES = "capabilities"
    const val DEBUG = "debug"
}
