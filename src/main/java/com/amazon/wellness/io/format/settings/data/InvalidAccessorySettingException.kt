/*
 * Runtime exception thrown when a setting feature or payload cannot be mapped.
 */
package com.amazon.wellness.io.format.settings.data

class InvalidAccessorySettingException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
