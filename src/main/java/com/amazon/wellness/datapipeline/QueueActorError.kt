/*
 * Unchecked exception that carries only the message its caller passes in.
 */
package com.amazon.wellness.datapipeline

class QueueActorError : RuntimeException {
    constructor(message: String) : super(message)
}
