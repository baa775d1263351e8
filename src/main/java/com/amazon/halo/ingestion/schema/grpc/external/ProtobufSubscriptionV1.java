package com.amazon.halo.ingestion.schema.grpc.external;

public final class ProtobufSubscriptionV1 {
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_ProtobufSubscriptionV1Details_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ProtobufSubscriptionV1Details_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_ProtobufSubscriptionResponseV1_descriptor;
  static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ProtobufSubscriptionResponseV1_fieldAccessorTable;

  private static com.google.protobuf.Descriptors.FileDescriptor descriptor;

  static {
    java.lang.String[] descriptorData = {
      "\n'external/protobuf-subscription-v1.proto\"\u00c5\u0001"
          + "\n\u001dProtobufSubscriptionV1Details\u0012-"
          + "\n\u0007queryId\u0018\u0001 \u0001(\u000e2\u001c.ProtobufSubscriptionQueryId\u0012\u0014"
          + "\n\fqueryVersion\u0018\u0002 \u0001(\t\u0012+"
          + "\n\ndataFormat\u0018\u0003 \u0001(\u000e2\u0017.SubscriptionDataFormat\u00122"
          + "\n\u0011dataFormatVersion\u0018\u0004 \u0001(\u000e2\u0017.ProtobufPayloadVersion\"_"
          + "\n\u001eProtobufSubscriptionResponseV1\u0012/"
          + "\n\u0007details\u0018\u0001 \u0001(\u000b2\u001e.ProtobufSubscriptionV1Details\u0012\f"
          + "\n\u0004data\u0018\u0002 \u0001(\f*\u008a\u0001"
          + "\n\u001bProtobufSubscriptionQueryId\u0012 "
          + "\n\u001cProtobufSubscriptionQueryAll\u0010\0\u0012%"
          + "\n!ProtobufSubscriptionQueryActivity\u0010\u0001\u0012\""
          + "\n\u001eProtobufSubscriptionQuerySleep\u0010\u0002*Z"
          + "\n\u0016SubscriptionDataFormat\u0012!"
          + "\n\u001dSubscriptionDataFormatUnknown\u0010\0\u0012\u001d"
          + "\n\u0019SubscriptionDataFormatRCD\u0010\u0001*O"
          + "\n\u0016ProtobufPayloadVersion\u0012\u001e"
          + "\n\u001aProtobufPayloadVersionAuto\u0010\0\u0012\u0015"
          + "\n\u0011ProtobufPayloadV1\u0010\u0001B2"
          + "\n.com.amazon.halo.ingestion.schema.grpc.externalP\u0001b\u0006proto3"
    };
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner
        assigner =
            new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
              public com.google.protobuf.ExtensionRegistry assignDescriptors(
                  com.google.protobuf.Descriptors.FileDescriptor root) {
                descriptor = root;
                return null;
              }
            };
    com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
        descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {},
        assigner);
    internal_static_ProtobufSubscriptionV1Details_descriptor =
        getDescriptor().getMessageTypes().get(0);
    internal_static_ProtobufSubscriptionV1Details_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_ProtobufSubscriptionV1Details_descriptor,
            new java.lang.String[] {
              "QueryId", "QueryVersion", "DataFormat", "DataFormatVersion",
            });
    internal_static_ProtobufSubscriptionResponseV1_descriptor =
        getDescriptor().getMessageTypes().get(1);
    internal_static_ProtobufSubscriptionResponseV1_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_ProtobufSubscriptionResponseV1_descriptor,
            new java.lang.String[] {
              "Details", "Data",
            });
  }

  public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }

  // @@protoc_insertion_point(outer_class_scope)
}
