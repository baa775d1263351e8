/*
 * Holds the log tag used by the FFS provisioning configuration code.
 */
@file:JvmName("ProvisioningConfigProviderKt")

package com.amazon.wellness.ffs

internal const val TAG = "AxleFFSNativeModule::ProvisioningConfig"
