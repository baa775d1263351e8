/*
 * Exception subclass that carries only a message; adds no behavior.
 */
package com.amazon.sentiment.persistence

class MetricAlreadyEmittedError(message: String): Exception(message)
