/*
 * Builds the protobuf file descriptor for biometric_debug.proto during class initialization and
 * exposes it with a message descriptor and reflection accessor table for each of its two message
 * types, StActivityOutputV1 and StPedometerOutputV1. The static block parses the serialized
 * descriptor with no imported files, the assigner callback stores the result, and the two message
 * types are then looked up by index and paired with their field names. registerAllExtensions
 * registers nothing.
 */
package com.amazon.wellness.io.format.abs;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

/**
 * File descriptor and message accessor tables for biometric_debug.proto.
 */
public final class BiometricDebug {
    /**
     * Private so the holder is never instantiated; all members are static.
     */
    private BiometricDebug() {
    }
    
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
    
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        // The cast picks the Lite overload, which does nothing; without it this method would call
        // itself endlessly.
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }
    
    /**
     * Assigned inside the assigner callback, so it cannot be final; getDescriptor() returns it
     * after the static block has run.
     */
    private static Descriptors.FileDescriptor descriptor;
    
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return BiometricDebug.descriptor;
    }
    
    static final Descriptors.Descriptor
            internal_static_StActivityOutputV1_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_StActivityOutputV1_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_StPedometerOutputV1_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_StPedometerOutputV1_fieldAccessorTable;
    
    static {
        String[] descriptorData = {
                "\n\025biometric_debug.proto\"\232\001\n\022StActivityOut" +
                        "putV1\022\'\n\020current_activity\030\001 \001(\0162\r.StActiv" +
                        "ityV1\022\022\n\nconfidence\030\002 \001(\r\022#\n\033current_acti" +
                        "vity_duration_s\030\003 \001(\r\022\"\n\032activity_total_" +
                        "durations_s\030\004 \003(\r\"K\n\023StPedometerOutputV1" +
                        "\022\017\n\007cadence\030\001 \001(\r\022\017\n\007n_steps\030\002 \001(\r\022\022\n\ncon" +
                        "fidence\030\003 \001(\r*\221\002\n\014StActivityV1\022\033\n\027ST_ACTI" +
                        "VITY_NO_ACTIVITY\020\000\022\032\n\026ST_ACTIVITY_STATIO" +
                        "NARY\020\001\022\030\n\024ST_ACTIVITY_STANDING\020\002\022\027\n\023ST_AC" +
                        "TIVITY_SITTING\020\003\022\025\n\021ST_ACTIVITY_LYING\020\004\022" +
                        "\027\n\023ST_ACTIVITY_WALKING\020\005\022\034\n\030ST_ACTIVITY_" +
                        "FAST_WALKING\020\006\022\027\n\023ST_ACTIVITY_JOGGING\020\007\022" +
                        "\026\n\022ST_ACTIVITY_BIKING\020\010\022\026\n\022ST_ACTIVITY_OT" +
                        "HERS\020\tB.\n!com.amazon.wellness.io.format.a" +
                        "bsP\001\240\001\001\242\002\003ABSb\006proto3"
        };
        // Returning null from the callback means there is no extension registry to populate.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        // The empty dependency array means every type the data names must be declared in the data
        // itself.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                }, assigner);
        // Index 0 is the first message in the descriptor's declaration order.
        internal_static_StActivityOutputV1_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // Four names in field order; unlike BiometricCollection, no oneof name follows the fields.
        internal_static_StActivityOutputV1_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_StActivityOutputV1_descriptor,
                new String[]{"CurrentActivity", "Confidence", "CurrentActivityDurationS", "ActivityTotalDurationsS",});
        // Index 1, the second and last message type.
        internal_static_StPedometerOutputV1_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // Confidence also appears in the activity table; each table resolves names only against
        // its own message, so the repeat does not clash.
        internal_static_StPedometerOutputV1_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_StPedometerOutputV1_descriptor,
                new String[]{"Cadence", "NSteps", "Confidence",});
    }
    
}
