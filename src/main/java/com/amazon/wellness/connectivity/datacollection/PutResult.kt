/*
 * Holds an HTTP status code, a message and a request ID together.
 */
package com.amazon.wellness.connectivity.datacollection

data class PutResult(val httpStatusCode: Int, val message: String, val requestId: String)
