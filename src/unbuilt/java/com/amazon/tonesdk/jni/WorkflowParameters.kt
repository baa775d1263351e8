package com.amazon.tonesdk.jni

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate whose setter forwards the value to native code with the parameters' handle.
 */
internal fun <T> jni(invocation: (Long, T) -> Unit): ReadWriteProperty<WorkflowParameters, T> =
    object: ReadWriteProperty<WorkflowParameters, T> {
        // Parameters are write-only, so any read throws.
        override fun getValue(thisRef: WorkflowParameters, property: KProperty<*>): T {
            throw UnsupportedOperationException("WorkflowParameters does not support accessing fields.")
        }

        override fun setValue(thisRef: WorkflowParameters, property: KProperty<*>, value: T) {
            invocation(thisRef.handle, value)
        }
    }
