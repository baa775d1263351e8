/*
 * Exception whose message puts the given tag in brackets before the text.
 */
package com.amazon.sentiment.shim.utils

class VBMException(tag: String, message: String) : Exception("[$tag] $message")
