package com.amazon.wellness.io.format.abs;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the ActivitySessionMetadataV1 message and its builder, so callers can
 * read fields without knowing which one they hold. The uint32 fields
 * session_active_duration_milliseconds and segment_id come back as a Java int, so values above
 * Integer.MAX_VALUE read as negative; use Integer.toUnsignedLong to get the true value. Each enum
 * field has two getters: the Value form returns the raw wire number even when this code has no
 * constant for it, while the typed form maps such a number to UNRECOGNIZED. Timestamp fields have
 * a has method because message fields track presence; the scalar and enum fields do not, so an
 * unset one is indistinguishable from zero or the first enum constant. An unset session_id returns
 * an empty ByteString, not null.
 */
public interface ActivitySessionMetadataV1OrBuilder extends
        MessageOrBuilder {

    /**
     * <code>.Timestamp session_start = 1;</code>
     *
     * @return Whether the sessionStart field is set.
     */
    boolean hasSessionStart();

    /**
     * <code>.Timestamp session_start = 1;</code>
     *
     * @return The sessionStart.
     */
    Timestamp getSessionStart();

    /**
     * <code>.Timestamp session_start = 1;</code>
     */
    TimestampOrBuilder getSessionStartOrBuilder();

    /**
     * <code>.Timestamp last_known_end = 2;</code>
     *
     * @return Whether the lastKnownEnd field is set.
     */
    boolean hasLastKnownEnd();

    /**
     * <code>.Timestamp last_known_end = 2;</code>
     *
     * @return The lastKnownEnd.
     */
    Timestamp getLastKnownEnd();

    /**
     * <code>.Timestamp last_known_end = 2;</code>
     */
    TimestampOrBuilder getLastKnownEndOrBuilder();

    /**
     * <code>uint32 session_active_duration_milliseconds = 3;</code>
     *
     * @return The sessionActiveDurationMilliseconds.
     */
    int getSessionActiveDurationMilliseconds();

    /**
     * <code>.SessionCreationTypeV1 session_creation_type_v1 = 4;</code>
     *
     * @return The enum numeric value on the wire for sessionCreationTypeV1.
     */
    int getSessionCreationTypeV1Value();

    /**
     * <code>.SessionCreationTypeV1 session_creation_type_v1 = 4;</code>
     *
     * @return The sessionCreationTypeV1.
     */
    SessionCreationTypeV1 getSessionCreationTypeV1();

    /**
     * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 5;</code>
     *
     * @return The enum numeric value on the wire for activitySessionSubtypeV1.
     */
    int getActivitySessionSubtypeV1Value();

    /**
     * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 5;</code>
     *
     * @return The activitySessionSubtypeV1.
     */
    ActivitySessionSubtypeV1 getActivitySessionSubtypeV1();

    /**
     * <code>.ActivitySessionStateV1 activity_session_state_v1 = 6;</code>
     *
     * @return The enum numeric value on the wire for activitySessionStateV1.
     */
    int getActivitySessionStateV1Value();

    /**
     * <code>.ActivitySessionStateV1 activity_session_state_v1 = 6;</code>
     *
     * @return The activitySessionStateV1.
     */
    ActivitySessionStateV1 getActivitySessionStateV1();

    /**
     * <code>.LQExerciseProfileTypeV1 life_q_exercise_profile_type_v1 = 7;</code>
     *
     * @return The enum numeric value on the wire for lifeQExerciseProfileTypeV1.
     */
    int getLifeQExerciseProfileTypeV1Value();

    /**
     * <code>.LQExerciseProfileTypeV1 life_q_exercise_profile_type_v1 = 7;</code>
     *
     * @return The lifeQExerciseProfileTypeV1.
     */
    LQExerciseProfileTypeV1 getLifeQExerciseProfileTypeV1();

    /**
     * <code>uint32 segment_id = 8;</code>
     *
     * @return The segmentId.
     */
    int getSegmentId();

    /**
     * <code>.ActivitySessionOriginV1 activity_session_origin_v1 = 9;</code>
     *
     * @return The enum numeric value on the wire for activitySessionOriginV1.
     */
    int getActivitySessionOriginV1Value();

    /**
     * <code>.ActivitySessionOriginV1 activity_session_origin_v1 = 9;</code>
     *
     * @return The activitySessionOriginV1.
     */
    ActivitySessionOriginV1 getActivitySessionOriginV1();

    /**
     * <code>bytes session_id = 10;</code>
     *
     * @return The sessionId.
     */
    ByteString getSessionId();
}
