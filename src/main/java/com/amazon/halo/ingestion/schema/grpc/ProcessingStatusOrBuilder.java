package com.amazon.halo.ingestion.schema.grpc;

/**
 * Read-only view of ProcessingStatus; compute and error belong to one oneof, so at most one is
 * set.
 */
public interface ProcessingStatusOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * @return Whether the compute field is set.
   */
  boolean hasCompute();
  /**
   * @return The compute.
   */
  ComputeStatus getCompute();
  ComputeStatusOrBuilder getComputeOrBuilder();

  /**
   * @return Whether the error field is set.
   */
  boolean hasError();
  /**
   * @return The error.
   */
  SyncV1Error getError();
  SyncV1ErrorOrBuilder getErrorOrBuilder();

  /**
   * Tells which oneof member is set; use it instead of testing each has method.
   */
  public ProcessingStatus.TypeCase getTypeCase();
}
