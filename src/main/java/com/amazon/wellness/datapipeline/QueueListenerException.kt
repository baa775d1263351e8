/*
 * Thrown when a queue change listener is registered while one is already set.
 */
package com.amazon.wellness.datapipeline

class QueueListenerException :
    RuntimeException("Queues can only have a single listener")
