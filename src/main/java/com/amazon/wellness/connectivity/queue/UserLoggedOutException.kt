package com.amazon.wellness.connectivity.queue

/**
 * An exception signalling that a queue is closed and cleared because the user logged out.
 *
 * @param queueDescriptor A string that describes the queue that is being cleared.
 */
public class UserLoggedOutException(val queueDescriptor: String) :
    RuntimeException("Closing and clearing the $queueDescriptor Queue because the user logged-out")
