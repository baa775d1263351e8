/*
 * Declares the shared weblab feature gate that the insights notification pipeline is given.
 */
@file:JvmName("FeatureGateKt")

package com.amazon.wellness.insights

val slacNotificationsWeblab = WeblabFeatureGate("SLAC_ALERTS_AXLE_288318")
