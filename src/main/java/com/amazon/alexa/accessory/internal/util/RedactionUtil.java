package com.amazon.alexa.accessory.internal.util;

import com.amazon.alexa.accessory.Accessory;
import com.amazon.alexa.accessory.internal.PeripheralDevice;
import com.amazon.alexa.accessory.kota.UpdateRequest;
import com.amazon.alexa.accessory.protocol.Device.DeviceInformation;
import com.amazon.alexa.accessory.registration.DeviceRegistrationRequestIdentifier;
import com.amazon.alexa.accessory.registration.FirstPartyClusterDevice;
import com.amazon.alexa.accessory.registration.FirstPartyDevice;
import com.amazon.alexa.accessory.registration.ThirdPartyDevice;
import com.amazon.alexa.accessory.repositories.device.v2.Device;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class containing information redaction methods which remove customer or device specific
 * information related to customer Personally Identifiable Information - PII.
 */
public final class RedactionUtil {
  /**
   * Redacts {@link DeviceInformation}.
   *
   * @param deviceInformation The {@link DeviceInformation} to be redacted.
   * @return The redacted input.
   */
  public static DeviceInformation redact(DeviceInformation deviceInformation) {
    // Null passes straight through so callers can redact optional values inline, for example
    // inside log statements, without checking first.
    if (deviceInformation == null) {
      return null;
    }

    // Builds a copy from the original, so every field except the serial number is kept as it was.
    return DeviceInformation.newBuilder(deviceInformation)
                                   .setSerialNumber(redact())
                                   .build();
  }

  /**
   * Redacts {@link Accessory}.
   *
   * @param accessory The {@link Accessory} to be redacted.
   * @return The redacted input.
   */
  public static Accessory redact(Accessory accessory) {
    if (accessory == null) {
      return null;
    }

    // Only the transport is kept; both other constructor arguments are replaced by the redaction
    // marker.
    return new Accessory(redact(), accessory.getTransport(), redact());
  }

  /**
   * Redacts {@link Device}.
   *
   * @param device The {@link Device} to be redacted.
   * @return The redacted input.
   */
  public static Device redact(Device device) {
    if (device == null) {
      return null;
    }

    // Serial number, name and type are all replaced; any other field on the builder is copied from
    // the original.
    return Device.newBuilder(device).serialNumber(redact()).name(redact()).type(redact()).build();
  }

  /**
   * Redacts {@link PeripheralDevice}.
   *
   * @param accessory The {@link PeripheralDevice} to be redacted.
   * @return The redacted input.
   */
  public static PeripheralDevice redact(PeripheralDevice accessory) {
    if (accessory == null) {
      return null;
    }

    // Only the type survives; the other two constructor arguments become the redaction marker.
    return new PeripheralDevice(redact(), accessory.getType(), redact());
  }

  /**
   * Redacts {@link DeviceGroup}.
   *
   * @param group The {@link DeviceGroup} to be redacted.
   * @return The redacted input.
   */
  public static DeviceGroup redact(DeviceGroup group) {
    if (group == null) {
      return null;
    }
    // Assumes getDevices() is non-null. Each member device is redacted one by one, and the new
    // list keeps the original order and size.
    List<Device> devices              = group.getDevices();
    List<Device> redactedDevices      = new ArrayList<Device>();
    for (Device device : devices) {
      redactedDevices.add(redact(device));
    }

    return DeviceGroup.newBuilder(group).devices(redactedDevices).build();
  }

  /**
   * Redacts {@link UpdateRequest}.
   *
   * @param request The {@link UpdateRequest} to be redacted.
   * @return The redacted input.
   */
  public static UpdateRequest redact(UpdateRequest request) {
    if (request == null) {
      return null;
    }

    // Only the serial number is replaced. The URL, component, version, build dimension and device
    // type are copied unchanged.
    return new UpdateRequest.Builder().deviceSerialNumber(redact())
                                      .url(request.getUrl())
                                      .componentId(request.getComponentId())
                                      .componentVersion(request.getComponentVersion())
                                      .buildDimension(request.getBuildDimension())
                                      .deviceType(request.getDeviceType())
                                      .build();
  }

  /**
   * Redacts {@link DeviceRegistrationRequestIdentifier}.
   *
   * @param deviceRegistrationRequestIdentifier The {@link DeviceRegistrationRequestIdentifier} to be
   * redacted.
   * @return The redacted input.
   */
  public static DeviceRegistrationRequestIdentifier redact(
      DeviceRegistrationRequestIdentifier deviceRegistrationRequestIdentifier) {
    if (deviceRegistrationRequestIdentifier == null) {
      return null;
    }

    // Checked in this order: first-party, then cluster, and anything else is treated as
    // third-party. If an identifier has more than one kind set, only the first match is kept.
    if (deviceRegistrationRequestIdentifier.getFirstPartyDevice() != null) {
      return new DeviceRegistrationRequestIdentifier(
          new FirstPartyDevice(redact(), deviceRegistrationRequestIdentifier.getFirstPartyDevice().getDeviceType())
      );
    }

    if (deviceRegistrationRequestIdentifier.getFirstPartyClusterDevice() != null) {
      List<FirstPartyClusterDevice.ConstituentDevice> clusterDevices = deviceRegistrationRequestIdentifier
          .getFirstPartyClusterDevice()
          .getConstituentDevices();
      List<FirstPartyClusterDevice.ConstituentDevice> redactedDevices = new ArrayList<FirstPartyClusterDevice.ConstituentDevice>();
      for (FirstPartyClusterDevice.ConstituentDevice device : clusterDevices) {
        // Only the per-device serial argument is redacted; device type and OS version are kept.
        redactedDevices.add(new FirstPartyClusterDevice.ConstituentDevice(device.getDeviceType(),
            redact(), device.getOSVersion()));
      }

      return new DeviceRegistrationRequestIdentifier(
          new FirstPartyClusterDevice(redactedDevices,
          deviceRegistrationRequestIdentifier.getFirstPartyClusterDevice().getClusterDeviceType())
      );
    }

    // Reached only when neither first-party kind is set, so getThirdPartyDevice() is assumed to be
    // non-null here.
    return new DeviceRegistrationRequestIdentifier(
        new ThirdPartyDevice(redact(), deviceRegistrationRequestIdentifier.getThirdPartyDevice().getDeviceType())
    );
  }

  /**
   * Returns a constant string value that replaces the PII.
   *
   * @return a constant string value that replaces the PII.
   */
  public static String redact() {
    // Every redacted field gets this same constant, so redacted values can't be told apart or
    // linked to the original.
    return "{PII-redacted}";
  }
}
