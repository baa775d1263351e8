/*
 * Declares an exception type that carries no message or cause.
 */
package com.amazon.sentiment

class ScheduledJobException : Exception()
