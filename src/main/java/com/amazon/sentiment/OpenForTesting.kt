package com.amazon.sentiment

/**
 * Marks a class or member that tests replace or watch; it changes nothing at run time.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.BINARY)
annotation class OpenForTesting
