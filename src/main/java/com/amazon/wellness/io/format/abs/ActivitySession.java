package com.amazon.wellness.io.format.abs;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class ActivitySession {
    private ActivitySession() {
    }

    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

    static final Descriptors.Descriptor
            internal_static_ActivitySessionMetadataV1_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_ActivitySessionMetadataV1_fieldAccessorTable;
    static final Descriptors.Descriptor
            internal_static_ActivitySessionPauseV1_descriptor;
    static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_ActivitySessionPauseV1_fieldAccessorTable;

    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {
                "\n\u0016activity_session.proto\u001a\ntime.proto\"\u00ef\u0003\n\u0019ActivitySessionMetadataV1\u0012!\n\rsession_start\u0018\u0001 \u0001(\u000b2\n.Timestamp\u0012\"\n\u000elast_known_end\u0018\u0002 \u0001(\u000b2\n.Timestamp\u0012,\n$session_active_duration_milliseconds\u0018\u0003 \u0001(\r\u00128\n\u0018session_creation_type_v1\u0018\u0004 \u0001(\u000e2\u0016.SessionCreationTypeV1\u0012>\n\u001bactivity_session_subtype_v1\u0018\u0005 \u0001(\u000e2\u0019.ActivitySessionSubtypeV1\u0012:\n\u0019activity_session_state_v1\u0018\u0006 \u0001(\u000e2\u0017.ActivitySessionStateV1\u0012A\n\u001flife_q_exercise_profile_type_v1\u0018\u0007 \u0001(\u000e2\u0018.LQExerciseProfileTypeV1\u0012\u0012\n\nsegment_id\u0018\b \u0001(\r\u0012<\n\u001aactivity_session_origin_v1\u0018\t \u0001(\u000e2\u0018.ActivitySessionOriginV1\u0012\u0012\n\nsession_id\u0018\n \u0001(\f\"\u0089\u0002\n\u0016ActivitySessionPauseV1\u0012!\n\rsession_start\u0018\u0001 \u0001(\u000b2\n.Timestamp\u00128\n\u0018session_creation_type_v1\u0018\u0002 \u0001(\u000e2\u0016.SessionCreationTypeV1\u0012>\n\u001bactivity_session_subtype_v1\u0018\u0003 \u0001(\u000e2\u0019.ActivitySessionSubtypeV1\u0012\u001f\n\u000bpause_start\u0018\u0004 \u0001(\u000b2\n.Timestamp\u0012\u001d\n\tpause_end\u0018\u0005 \u0001(\u000b2\n.Timestamp\u0012\u0012\n\nsegment_id\u0018\u0006 \u0001(\r*\u007f\n\u0016ActivitySessionStateV1\u0012\u0019\n\u0015SESSION_STATE_UNKNOWN\u0010\0\u0012\u0016\n\u0012SESSION_STATE_IDLE\u0010\u0001\u0012\u0018\n\u0014SESSION_STATE_ACTIVE\u0010\u0002\u0012\u0018\n\u0014SESSION_STATE_PAUSED\u0010\u0003*\u00b8\u0001\n\u0017ActivitySessionOriginV1\u0012#\n\u001fACTIVITY_SESSION_ORIGIN_UNKNOWN\u0010\0\u0012+\n'ACTIVITY_SESSION_ORIGIN_ACTIVITY_DOMAIN\u0010\u0001\u0012%\n!ACTIVITY_SESSION_ORIGIN_DATA_SYNC\u0010\u0002\u0012$\n ACTIVITY_SESSION_ORIGIN_PLAYBACK\u0010\u0003*\\\n\u0015SessionCreationTypeV1\u0012\u0014\n\u0010CREATION_UNKNOWN\u0010\0\u0012\u0010\n\fLIVE_WORKOUT\u0010\u0001\u0012\n\n\u0006MANUAL\u0010\u0002\u0012\u000f\n\u000bLAB_WORKOUT\u0010\u0003*\u00b5\u0001\n\u0017LQExerciseProfileTypeV1\u0012\u0011\n\rEXT_USER_IDLE\u0010\0\u0012\"\n\u001eEXT_USER_LOW_MOVEMENT_STRENGTH\u0010\u0001\u0012#\n\u001fEXT_USER_LOW_MOVEMENT_IRREGULAR\u0010\u0002\u0012 \n\u001cEXT_USER_LOW_CADENCE_REGULAR\u0010\u0003\u0012\u001c\n\u0018EXT_USER_OUTDOOR_CYCLING\u0010\u0004*\u00eb\n\n\u0018ActivitySessionSubtypeV1\u0012\u0013\n\u000fSUBTYPE_UNKNOWN\u0010\0\u0012\u0015\n\u0011SUBTYPE_BADMINTON\u0010\u0001\u0012\u0014\n\u0010SUBTYPE_BASEBALL\u0010\u0002\u0012\u0016\n\u0012SUBTYPE_BASKETBALL\u0010\u0003\u0012\u0012\n\u000eSUBTYPE_BOXING\u0010\u0004\u0012\u0014\n\u0010SUBTYPE_CLIMBING\u0010\u0005\u0012\u0013\n\u000fSUBTYPE_CYCLING\u0010\u0006\u0012\u0013\n\u000fSUBTYPE_DANCING\u0010\u0007\u0012\u0012\n\u000eSUBTYPE_DIVING\u0010\b\u0012\u0016\n\u0012SUBTYPE_ELLIPTICAL\u0010\t\u0012\u0013\n\u000fSUBTYPE_FENCING\u0010\n\u0012\u0017\n\u0013SUBTYPE_FIELDHOCKEY\u0010\u000b\u0012\u0014\n\u0010SUBTYPE_FOOTBALL\u0010\f\u0012\u001d\n\u0019SUBTYPE_FUNCTIONALFITNESS\u0010\r\u0012\u0010\n\fSUBTYPE_GOLF\u0010\u000e\u0012\u0016\n\u0012SUBTYPE_GYMNASTICS\u0010\u000f\u0012\u0010\n\fSUBTYPE_HIIT\u0010\u0010\u0012\u0012\n\u000eSUBTYPE_HIKING\u0010\u0011\u0012\u001b\n\u0017SUBTYPE_HORSEBACKRIDING\u0010\u0012\u0012\u0015\n\u0011SUBTYPE_ICEHOCKEY\u0010\u0013\u0012\u001c\n\u0018SUBTYPE_INTERVALTRAINING\u0010\u0014\u0012\u0014\n\u0010SUBTYPE_KAYAKING\u0010\u0015\u0012\u0014\n\u0010SUBTYPE_LACROSSE\u0010\u0016\u0012\u0017\n\u0013SUBTYPE_MARTIALARTS\u0010\u0017\u0012\u0016\n\u0012SUBTYPE_MEDITATION\u0010\u0018\u0012\u001a\n\u0016SUBTYPE_MOUNTAINBIKING\u0010\u0019\u0012\u001a\n\u0016SUBTYPE_PADDLEBOARDING\u0010\u001a\u0012\u0013\n\u000fSUBTYPE_PILATES\u0010\u001b\u0012\u0018\n\u0014SUBTYPE_ROCKCLIMBING\u0010\u001c\u0012\u0012\n\u000eSUBTYPE_ROWING\u0010\u001d\u0012\u0011\n\rSUBTYPE_RUGBY\u0010\u001e\u0012\u0013\n\u000fSUBTYPE_RUNNING\u0010\u001f\u0012\u0013\n\u000fSUBTYPE_SAILING\u0010 \u0012\u0012\n\u000eSUBTYPE_SOCCER\u0010!\u0012\u0014\n\u0010SUBTYPE_SOFTBALL\u0010\"\u0012\u0012\n\u000eSUBTYPE_SKIING\u0010#\u0012\u0012\n\u000eSUBTYPE_SQUASH\u0010$\u0012\u0017\n\u0013SUBTYPE_STAIRMASTER\u0010%\u0012\u0016\n\u0012SUBTYPE_STRETCHING\u0010&\u0012\u0013\n\u000fSUBTYPE_SURFING\u0010'\u0012\u0014\n\u0010SUBTYPE_SWIMMING\u0010(\u0012\u0017\n\u0013SUBTYPE_TABLETENNIS\u0010)\u0012\u0012\n\u000eSUBTYPE_TENNIS\u0010*\u0012\u0019\n\u0015SUBTYPE_TRACKANDFIELD\u0010+\u0012\u0015\n\u0011SUBTYPE_TRIATHLON\u0010,\u0012\u001b\n\u0017SUBTYPE_ULTIMATEFRISBEE\u0010-\u0012\u0016\n\u0012SUBTYPE_VOLLEYBALL\u0010.\u0012\u0013\n\u000fSUBTYPE_WALKING\u0010/\u0012\u0015\n\u0011SUBTYPE_WATERPOLO\u00100\u0012\u0019\n\u0015SUBTYPE_WEIGHTLIFTING\u00101\u0012\u0015\n\u0011SUBTYPE_WRESTLING\u00102\u0012\u0010\n\fSUBTYPE_YOGA\u00103\u0012\u0011\n\rSUBTYPE_OTHER\u00104\u0012\u0018\n\u0014SUBTYPE_PRIMARYSLEEP\u00105\u0012\u0015\n\u0011SUBTYPE_VBMMANUAL\u00106\u0012\u001c\n\u0018SUBTYPE_VBMAUTODUTYCYCLE\u00107\u0012\u0013\n\u000fSUBTYPE_VBMLIVE\u00108\u0012\u0018\n\u0014SUBTYPE_VFEVALUATION\u00109\u0012\u0018\n\u0014SUBTYPE_VFCORRECTIVE\u0010:B.\n!com.amazon.wellness.io.format.absP\u0001\u00a0\u0001\u0001\u00a2\u0002\u0003ABSb\u0006proto3"
        };
        Descriptors.FileDescriptor.InternalDescriptorAssigner
                assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                                Time.getDescriptor(),
                        }, assigner);
        internal_static_ActivitySessionMetadataV1_descriptor =
                getDescriptor().getMessageTypes().get(0);
        internal_static_ActivitySessionMetadataV1_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_ActivitySessionMetadataV1_descriptor,
                new String[]{"SessionStart", "LastKnownEnd", "SessionActiveDurationMilliseconds", "SessionCreationTypeV1", "ActivitySessionSubtypeV1", "ActivitySessionStateV1", "LifeQExerciseProfileTypeV1", "SegmentId", "ActivitySessionOriginV1", "SessionId",});
        internal_static_ActivitySessionPauseV1_descriptor =
                getDescriptor().getMessageTypes().get(1);
        internal_static_ActivitySessionPauseV1_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_ActivitySessionPauseV1_descriptor,
                new String[]{"SessionStart", "SessionCreationTypeV1", "ActivitySessionSubtypeV1", "PauseStart", "PauseEnd", "SegmentId",});
        Time.getDescriptor();
    }

    // @@protoc_insertion_point(outer_class_scope)
}
