package com.amazon.sentiment.common

/**
 * Marks a class or member that the native library reaches by name (constructs, calls or reads through
 * JNI), so its name and shape must stay as they are.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
annotation class InvokedFromRust
