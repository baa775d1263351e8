/*
 * Unchecked exception that carries only a message and no other state.
 */
package com.amazon.wellness.datapipeline

class QueueError(message: String) : RuntimeException(message)
