/*
 * Suspending read and write of a single Alexa opt-in flag.
 */
package com.amazon.wellness.connectivity.alexa

interface AlexaStateStore {
    suspend fun getAlexaOptInStatus(): Boolean
    suspend fun putAlexaOptInStatus(value: Boolean)
}
