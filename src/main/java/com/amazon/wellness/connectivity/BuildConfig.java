package com.amazon.wellness.connectivity;

/**
 * Build constants of the connectivity library. DEVICE_TYPES lists the supported device types, comma-separated; an
 * entry "type:manufacturer" names another manufacturer's device. USB_VENDOR_ID is the USB vendor id that the
 * first-party devices advertise beside their product ids (SupportedDeviceSupplier).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.amazon.wellness.connectivity";
  public static final String BUILD_TYPE = "store";
  public static final String DEVICE_TYPES = "A2YE7SXTS3AREZ,A2RX2H8K97GK6Z";
  public static final int USB_VENDOR_ID = 0x0B1D;
}
