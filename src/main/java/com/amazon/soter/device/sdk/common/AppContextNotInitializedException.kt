/*
 * Signals that the shared application context was read before it was set.
 */
package com.amazon.soter.device.sdk.common

class AppContextNotInitializedException(message: String) : SoterException(message)
