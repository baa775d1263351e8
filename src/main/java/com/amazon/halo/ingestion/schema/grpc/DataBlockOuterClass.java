/*
 * Builds the protobuf file descriptor for the data-block schema once, in the static initializer,
 * and exposes it through getDescriptor(). The serialized descriptor is parsed, and the assigner
 * callback stores the result. Then four Descriptor and FieldAccessorTable pairs are filled in by
 * message index. The order matters: each later step calls getDescriptor(), so the assigner must
 * have run first. DataBlockType reads its enum descriptor from this file descriptor, so using that
 * enum's descriptor methods first initializes this class.
 */
package com.amazon.halo.ingestion.schema.grpc;

public final class DataBlockOuterClass {
    /**
     * The four Descriptor and FieldAccessorTable pairs take message indices 0 to 3 in the order
     * they are declared here. Because the fields are static final, they can only be assigned in
     * the static block below, and each assignment must name the matching index.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_DataBlockDescriptor_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_DataBlockDescriptor_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_DataBlock_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_DataBlock_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_DataBlockBufferV0_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_DataBlockBufferV0_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_DataBlockBiometricProtobufV0_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_DataBlockBiometricProtobufV0_fieldAccessorTable;

    /**
     * The static block runs during class initialization, so every caller outside it sees a
     * non-null value; inside the block, the value exists only after internalBuildGeneratedFileFrom
     * has invoked the assigner.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    /**
     * This field is not final because it is assigned from inside the anonymous assigner's callback
     * rather than directly in the static block.
     */
    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized descriptor data, split into concatenated string chunks.
        // internalBuildGeneratedFileFrom joins and parses it, so any hand edit can break parsing
        // or shift the message and enum indices used below.
        String[] descriptorData = {"\n\020data-block.proto\"Y\n\023DataBlockDescripto" +
                "r\022\023\n\013dataBlockId\030\001 \001(\t\022\034\n\004type\030\002 \001(\0162\016.D" +
                "ataBlockType\022\017\n\007version\030\003 \001(\r\"\254\001\n\tDataBl" +
                "ock\0221\n\023dataBlockDescriptor\030\001 \001(\0132\024.DataB" +
                "lockDescriptor\022<\n\023biometricProtobufV0\030\002 " +
                "\001(\0132\035.DataBlockBiometricProtobufV0H\000\022&\n\010" +
                "bufferV0\030\n \001(\0132\022.DataBlockBufferV0H\000B\006\n\004" +
                "data\"#\n\021DataBlockBufferV0\022\016\n\006buffer\030\001 \001" +
                "(\014\"/\n\034DataBlockBiometricProtobufV0\022\017\n\007pa" +
                "yload\030\001 \001(\t*\267\003\n\rDataBlockType\022\030\n\024DataBlo" +
                "ckTypeUnknown\020\000\022\"\n\036DataBlockTypeBiometri" +
                "cProtobuf\020\001\022\037\n\033DataBlockTypeManualActivi" +
                "ty\020\002\022\034\n\030DataBlockTypeManualSleep\020\003\022!\n\035Da" +
                "taBlockTypeSettingMutations\020\004\022\037\n\033DataBlo" +
                "ckTypeSleepHypnogram\020\005\022\032\n\026DataBlockTypeT" +
                "elemetry\020\006\022\031\n\025DataBlockTypeBodyScan\020\007\022\035\n" +
                "\031DataBlockTypeUserFeedback\020\010\022\032\n\026DataBloc" +
                "kTypeHealthKit\020\t\022%\n!DataBlockTypeFitness" +
                "ProgramCreate\020d\022%\n!DataBlockTypeFitnessP" +
                "rogramUpdate\020e\022%\n!DataBlockTypeFitnessPr" +
                "ogramDelete\020fB)\n%com.amazon.halo.ingestio" +
                "n.schema.grpcP\001b\006proto3"};
        // The callback receives the built root descriptor and saves it in the static field.
        // Returning null means no extension registry is supplied for this file.
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        // An empty array is passed, so no dependency descriptors are supplied. Durability, by
        // contrast, passes this class's descriptor as one of its dependencies.
        com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new com.google.protobuf.Descriptors.FileDescriptor[]{
                }, assigner);
        // Index 0 relies on this message's position in the serialized data; a reordered schema
        // would silently pair the wrong descriptor with the wrong field names.
        internal_static_DataBlockDescriptor_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // The library matches these camel-case names to the descriptor by position when it later
        // resolves reflective accessors, so the list must keep the descriptor's field order.
        internal_static_DataBlockDescriptor_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_DataBlockDescriptor_descriptor,
                new String[]{"DataBlockId", "Type", "Version",});
        internal_static_DataBlock_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // The fourth name, Data, is in addition to the three message-typed accessors; the table
        // keeps them in this order.
        internal_static_DataBlock_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_DataBlock_descriptor,
                new String[]{"DataBlockDescriptor", "BiometricProtobufV0", "BufferV0", "Data",});
        internal_static_DataBlockBufferV0_descriptor =
                getDescriptor().getMessageTypes().get(2);
        internal_static_DataBlockBufferV0_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_DataBlockBufferV0_descriptor,
                new String[]{"Buffer",});
        internal_static_DataBlockBiometricProtobufV0_descriptor =
                getDescriptor().getMessageTypes().get(3);
        internal_static_DataBlockBiometricProtobufV0_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_DataBlockBiometricProtobufV0_descriptor,
                new String[]{"Payload",});
    }
}
