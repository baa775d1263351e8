package com.amazon.wellness.aiw.react.utils

/**
 * An error of the aiw native modules; the message carries the tag of the class that raised it.
 */
class AiwException(tag: String, message: String) : Exception("[$tag] $message")
