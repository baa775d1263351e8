package com.amazon.halo.ingestion.schema.grpc;

/**
 * Read-only view shared by the DurabilityStatus message and its builder, so callers can inspect
 * either without building.
 */
public interface DurabilityStatusOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * @return The enum numeric value on the wire for outcome.
   */
  int getOutcomeValue();
  /**
   * @return The outcome.
   */
  DurabilityOutcome getOutcome();

  /**
   * @return Whether the dataBlockDescriptor field is set.
   */
  boolean hasDataBlockDescriptor();
  /**
   * @return The dataBlockDescriptor.
   */
  DataBlockDescriptor getDataBlockDescriptor();
  /**
   * Returns the builder itself while editing, which lets nested fields be changed in place without
   * a rebuild.
   */
  DataBlockDescriptorOrBuilder getDataBlockDescriptorOrBuilder();

  java.util.List<DurabilityMetadata> 
      getMetadataList();
  /**
   * Index must be below getMetadataCount().
   */
  DurabilityMetadata getMetadata(int index);
  int getMetadataCount();
  java.util.List<? extends DurabilityMetadataOrBuilder> 
      getMetadataOrBuilderList();
  DurabilityMetadataOrBuilder getMetadataOrBuilder(
      int index);

  /**
   * @return Whether the error field is set.
   */
  boolean hasError();
  /**
   * @return The error.
   */
  SyncV1Error getError();
  /**
   * Check hasError() first: an unset message field returns its default instance, never null.
   */
  SyncV1ErrorOrBuilder getErrorOrBuilder();
}
