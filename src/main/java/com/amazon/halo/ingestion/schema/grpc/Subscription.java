/*
 * Builds the protobuf descriptors for the subscription message types once, in a static initializer
 * that runs when the class is first loaded. An embedded serialized descriptor is parsed against
 * the descriptor from Types, and the resulting root is captured through a callback. Each message
 * descriptor is then taken from the root by position and paired with a reflection field accessor
 * table. The static fields are package-private, so other classes in this package can read them
 * after initialization.
 */
package com.amazon.halo.ingestion.schema.grpc;

public final class Subscription {
  /**
   * Each message type gets a Descriptor and FieldAccessorTable pair; both are assigned exactly
   * once, in the static block below, and every pair follows the same pattern.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_SubscriptionRequest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_SubscriptionRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_SubscriptionDescriptor_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_SubscriptionDescriptor_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_SubscriptionManifest_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_SubscriptionManifest_fieldAccessorTable;
  /**
   * This pair belongs to a type nested inside SubscriptionManifest, so its descriptor comes from
   * the manifest's nested types rather than from the file's top-level list.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_SubscriptionManifest_Entry_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_SubscriptionManifest_Entry_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_SubscriptionResponse_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_SubscriptionResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_SubscriptionSuccessMetadata_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_SubscriptionSuccessMetadata_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_SubscriptionFailureMetadata_descriptor;
  static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_SubscriptionFailureMetadata_fieldAccessorTable;

  /**
   * Returns the root descriptor stored by the assigner callback; the static block also calls this
   * right after the build, so it relies on the callback having run first.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Not final because it is assigned from inside the anonymous assigner rather than directly in
   * the initializer.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // This is the descriptor in binary form, split into concatenated literals; any edit must keep
    // it a valid encoded descriptor, or building it fails and class initialization fails with it.
    String[] descriptorData = {
      "\n\022subscription.proto\032\013types.proto\"f\n\023Sub" +
      "scriptionRequest\0227\n\026subscriptionDescript" +
      "or\030\001 \001(\0132\027.SubscriptionDescriptor\022\026\n\016req" +
      "uestPayload\030\002 \001(\014\"p\n\026SubscriptionDescript" +
      "or\022\035\n\025subscriptionRequestId\030\001 \001(\t\022&\n\004typ" +
      "e\030\002 \001(\0162\030.SubscriptionRequestType\022\017\n\007ver" +
      "sion\030\003 \001(\r\"\322\001\n\024SubscriptionManifest\0222\n\rs" +
      "ubscriptions\030\001 \003(\0132\033.SubscriptionManifest" +
      ".Entry\032\205\001\n\005Entry\022\036\n\026subscriptionResponse" +
      "Id\030\001 \001(\t\0222\n\021requestDescriptor\030\002 \001(\0132\027.Su" +
      "bscriptionDescriptor\022(\n\014dependencies\030\003 \003" +
      "(\0162\022.ComputeDomainType\"\203\002\n\024SubscriptionR" +
      "esponse\022\036\n\026subscriptionResponseId\030\001 \001(\t\0222" +
      "\n\021requestDescriptor\030\002 \001(\0132\027.Subscription" +
      "Descriptor\022/\n\007success\030\003 \001(\0132\034.Subscriptio" +
      "nSuccessMetadataH\000\022/\n\007failure\030\004 \001(\0132\034.Su" +
      "bscriptionFailureMetadataH\000\022\030\n\016responseB" +
      "uffer\030\005 \001(\014H\001B\014\n\nresultTypeB\r\n\013payloadTy" +
      "pe\"@\n\033SubscriptionSuccessMetadata\022\020\n\010deg" +
      "raded\030\001 \001(\010\022\017\n\007message\030\002 \001(\t\"p\n\033Subscri" +
      "ptionFailureMetadata\022\021\n\tretryable\030\001 \001(\010\022" +
      "\017\n\007message\030\002 \001(\t\022-\n\013failureType\030\003 \001(\0162\030." +
      "SubscriptionFailureType*\217\001\n\027SubscriptionR" +
      "equestType\022\"\n\036SubscriptionRequestTypeUnk" +
      "nown\020\000\022*\n&SubscriptionRequestHaloViewDow" +
      "nChannel\020\001\022$\n SubscriptionRequestHaloMob" +
      "ileAPS\020\002*\351\001\n\027SubscriptionFailureType\022\"\n\036" +
      "SubscriptionFailureTypeUnknown\020\000\022\037\n\033Subs" +
      "criptionValidationError\020\001\022\037\n\033Subscriptio" +
      "nInternalFailure\020\002\022!\n\035SubscriptionProces" +
      "singFailure\020\003\022!\n\035SubscriptionDependencyF" +
      "ailure\020\004\022\"\n\036SubscriptionConsistencyFailur" +
      "e\020\005B)\n%com.amazon.halo.ingestion.schema." +
      "grpcP\001b\006proto3"
    };
    // Stores the built file descriptor once protobuf has assembled it
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          @Override
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            // Returning null tells protobuf there are no extensions to register for this file.
            return null;
          }
        };
    // Parses the data and resolves its references against the listed dependency descriptors, then
    // hands the finished root to the assigner. Types must come first in the list because its
    // descriptor has to be available before this file's messages can be linked to it.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          Types.getDescriptor(),
        }, assigner);
    // Top-level message types are indexed in the order they are declared in the serialized data,
    // so reordering the messages there would bind these fields to the wrong types.
    internal_static_SubscriptionRequest_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Names are camel-cased and used by protobuf's reflection to find the generated accessors. For
    // example, "RequestPayload" resolves to getRequestPayload. The count and order must match the
    // message's declared fields, followed by any oneofs.
    internal_static_SubscriptionRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_SubscriptionRequest_descriptor,
        new String[] { "SubscriptionDescriptor", "RequestPayload", });
    internal_static_SubscriptionDescriptor_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_SubscriptionDescriptor_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_SubscriptionDescriptor_descriptor,
        new String[] { "SubscriptionRequestId", "Type", "Version", });
    internal_static_SubscriptionManifest_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_SubscriptionManifest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_SubscriptionManifest_descriptor,
        new String[] { "Subscriptions", });
    // Index 0 of the nested types is the only nested entry in the manifest. Because it is nested,
    // the next top-level message uses index 3, not 4.
    internal_static_SubscriptionManifest_Entry_descriptor =
      internal_static_SubscriptionManifest_descriptor.getNestedTypes().get(0);
    internal_static_SubscriptionManifest_Entry_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_SubscriptionManifest_Entry_descriptor,
        new String[] { "SubscriptionResponseId", "RequestDescriptor", "Dependencies", });
    internal_static_SubscriptionResponse_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // This list is longer than the others because it carries names for both the response's fields
    // and its oneof groups, in the order the accessor table expects them.
    internal_static_SubscriptionResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_SubscriptionResponse_descriptor,
        new String[] { "SubscriptionResponseId", "RequestDescriptor", "Success", "Failure", "ResponseBuffer", "ResultType", "PayloadType", });
    internal_static_SubscriptionSuccessMetadata_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_SubscriptionSuccessMetadata_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_SubscriptionSuccessMetadata_descriptor,
        new String[] { "Degraded", "Message", });
    internal_static_SubscriptionFailureMetadata_descriptor =
      getDescriptor().getMessageTypes().get(5);
    // This is the last message type in the file, at top-level index 5, which matches the six
    // top-level types read from the descriptor above.
    internal_static_SubscriptionFailureMetadata_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_SubscriptionFailureMetadata_descriptor,
        new String[] { "Retryable", "Message", "FailureType", });
    Types.getDescriptor();
  }
}
