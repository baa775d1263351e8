/*
 * Exception that the credential provider's retry block catches, logs and maps to null.
 */
package com.amazon.wellness.vision.authentication

class NonRetryableException(message: String) : Exception(message)
