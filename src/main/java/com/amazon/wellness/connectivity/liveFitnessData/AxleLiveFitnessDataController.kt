package com.amazon.wellness.connectivity.liveFitnessData

/**
 * Tag for log lines written by the live fitness data controller in this file.
 */
private const val LOG_TAG = "LiveFitnessData"
