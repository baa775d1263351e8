/*
 * Defines a log tag constant visible only within this file's code.
 */
@file:JvmName("SQLiteDownChannelDataStoreKt")

package com.amazon.wellness.connectivity.downchannel.storage

private const val LOG_TAG: String = "ConnectivityFitnessData"
