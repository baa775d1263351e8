package com.amazon.sentiment

import kotlin.reflect.KProperty

/**
 * Builds a write-only delegate: each assignment is forwarded with the owner's handle, and reading
 * the property always throws.
 */
private fun <T> jni(invocation: (handle: Long, value: T) -> Unit): kotlin.properties.ReadWriteProperty<WorkflowParameters, T> {

    return object : kotlin.properties.ReadWriteProperty<WorkflowParameters, T> {
        override fun getValue(thisRef: WorkflowParameters, property: KProperty<*>): T {
            throw UnsupportedOperationException("WorkflowParameters does not support accessing fields.")
        }

        /**
         * No value is kept on the Kotlin side; the assigned value goes straight to the invocation.
         */
        override fun setValue(thisRef: WorkflowParameters, property: KProperty<*>, value: T) {
            invocation(thisRef.handle, value)
        }
    }
}
