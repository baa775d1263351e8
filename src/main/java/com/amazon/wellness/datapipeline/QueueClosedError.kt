/*
 * Unchecked exception thrown by createQueue's handler once its queue is closed.
 */
package com.amazon.wellness.datapipeline

class QueueClosedError(message: String) : RuntimeException(message)
