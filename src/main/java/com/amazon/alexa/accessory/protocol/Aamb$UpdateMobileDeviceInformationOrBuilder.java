package com.amazon.alexa.accessory.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read-only view shared by the message and its Builder, so callers can read either one without
 * building.
 */
public  interface Aamb$UpdateMobileDeviceInformationOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string friendly_name = 1;</code>
   * @return The friendlyName.
   */
  String getFriendlyName();
  /**
   * <code>string friendly_name = 1;</code>
   * @return The bytes for friendlyName.
   */
  ByteString
      getFriendlyNameBytes();

  /**
   * <code>string consent_token = 2;</code>
   * @return The consentToken.
   */
  String getConsentToken();
  /**
   * <code>string consent_token = 2;</code>
   * @return The bytes for consentToken.
   */
  ByteString
      getConsentTokenBytes();
}
