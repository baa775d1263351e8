package com.amazon.wellness.platform.auth

/**
 * A source of the device serial number (DSN), so a different provider can be supplied instead.
 */
interface DsnProvider {
    val dsn: String
}
