/*
 * Builds the protobuf file descriptor for the durability schema. It links that descriptor to the
 * already built descriptors of Types and DataBlockOuterClass, then derives one Descriptor and
 * FieldAccessorTable pair for DurabilityStatus and another for DurabilityMetadata. Building the
 * dependency array calls getDescriptor() on both dependency classes, which initializes them before
 * this file is parsed. As in DataBlockOuterClass, the assigner must store the root before any
 * index lookup.
 */
package com.amazon.halo.ingestion.schema.grpc;

public final class Durability {
    /**
     * These package-private static final pairs are assigned only in the static block below:
     * DurabilityStatus at message index 0 and DurabilityMetadata at index 1.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_DurabilityStatus_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_DurabilityStatus_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_DurabilityMetadata_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_DurabilityMetadata_fieldAccessorTable;

    /**
     * Non-null once class initialization has finished, because the assigner sets it during the
     * static block.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized descriptor data whose type references point into the two dependency files.
        // Parsing succeeds only if the matching descriptors are passed in the dependency array
        // below.
        String[] descriptorData = {"\n\020durability.proto\032\013types.proto\032\020data-bl" +
                "ock.proto\"\256\001\n\020DurabilityStatus\0221\n\023dataBl" +
                "ockDescriptor\030\001 \001(\0132\024.DataBlockDescripto" +
                "r\022#\n\007outcome\030\002 \001(\0162\022.DurabilityOutcome\022%" +
                "\n\010metadata\030\003 \003(\0132\023.DurabilityMetadata\022\033\n" +
                "\005error\030\004 \001(\0132\014.SyncV1Error\"b\n\022Durabilit" +
                "yMetadata\022\017\n\007payload\030\002 \001(\014\0223\n\021axleBiomet" +
                "ricSync\030\001 \001(\0132\026.BiometricSyncMetadataH\000B" +
                "\006\n\004type*\251\001\n\021DurabilityOutcome\022\034\n\030Durabil" +
                "ityOutcomeUnknown\020\000\022\025\n\021DurabilitySuccess" +
                "\020\001\022\037\n\033DurabilityValidationFailure\020\002\022\037\n\033" +
                "DurabilityDependencyFailure\020\003\022\035\n\031Durabil" +
                "ityInternalFailure\020\004B)\n%com.amazon.halo.i" +
                "ngestion.schema.grpcP\001b\006proto3"};
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        // This array must supply the descriptors of every file the serialized data imports. Each
        // getDescriptor() call also triggers its class's static initializer, so those descriptors
        // exist before this build begins.
        com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new com.google.protobuf.Descriptors.FileDescriptor[]{
                        com.amazon.halo.ingestion.schema.grpc.Types.getDescriptor(),
                        com.amazon.halo.ingestion.schema.grpc.DataBlockOuterClass.getDescriptor(),
                }, assigner);
        internal_static_DurabilityStatus_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // The accessor names are matched to the DurabilityStatus descriptor by position, so they
        // must follow its field order.
        internal_static_DurabilityStatus_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_DurabilityStatus_descriptor,
                new String[]{"DataBlockDescriptor", "Outcome", "Metadata", "Error",});
        internal_static_DurabilityMetadata_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // As with the table above, these names are matched by position against the descriptor at
        // index 1, so reordering them would mismatch accessors.
        internal_static_DurabilityMetadata_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_DurabilityMetadata_descriptor,
                new String[]{"Payload", "AxleBiometricSync", "Type",});
        // These calls repeat the dependency lookups after the build and discard their results;
        // both classes are already initialized by the array passed above.
        Types.getDescriptor();
        DataBlockOuterClass.getDescriptor();
    }
}
