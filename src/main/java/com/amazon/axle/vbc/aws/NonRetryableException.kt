/*
 * Marks credential-endpoint errors with status codes below 500 as not worth retrying.
 */
package com.amazon.axle.vbc.aws

class NonRetryableException(message: String) : Exception(message)
