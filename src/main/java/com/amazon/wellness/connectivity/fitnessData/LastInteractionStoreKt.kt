/*
 * Declares only a private log tag, visible within this file alone.
 */
package com.amazon.wellness.connectivity.fitnessData

private val LOG_TAG = "LastInteractionStore"
