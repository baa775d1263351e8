/*
 * Base exception that the context and duplicate-key exceptions extend; it carries only a message.
 */
package com.amazon.soter.device.sdk.common

open class SoterException(message: String) : Exception(message)
