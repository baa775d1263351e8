package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.ByteString;

/**
 * Read-only view shared by the HaloMobileAppSyncContext message and its builder.
 */
public interface HaloMobileAppSyncContextOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * @return A list containing the conditions.
   */
  java.util.List<InvocationCondition> getConditionsList();
  /**
   * @return The count of conditions.
   */
  int getConditionsCount();
  /**
   * @param index The index of the element to return.
   * @return The conditions at the given index.
   */
  InvocationCondition getConditions(int index);
  /**
   * @return A list containing the enum numeric values on the wire for conditions.
   */
  java.util.List<Integer>
  getConditionsValueList();
  /**
   * @param index The index of the value to return.
   * @return The enum numeric value on the wire of conditions at the given index.
   */
  int getConditionsValue(int index);

  /**
   * @return The timeZone.
   */
  String getTimeZone();
  /**
   * @return The bytes for timeZone.
   */
  ByteString
      getTimeZoneBytes();

  /**
   * @return Whether the biometricSyncMetadata field is set.
   */
  boolean hasBiometricSyncMetadata();
  /**
   * @return The biometricSyncMetadata.
   */
  BiometricSyncMetadata getBiometricSyncMetadata();
  /**
   * Check hasBiometricSyncMetadata() first, because an unset message field reads as a default
   * instance, not null.
   */
  BiometricSyncMetadataOrBuilder getBiometricSyncMetadataOrBuilder();

  /**
   * @return The lastInteractionTimestamp.
   */
  long getLastInteractionTimestamp();
}
