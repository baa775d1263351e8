package com.amazon.wellness.io.format.abs;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the ActivitySessionPauseV1 message and its builder. Only the three
 * Timestamp fields record presence; check hasPauseStart and hasPauseEnd before trusting a pause
 * interval, since an unset one still returns a default Timestamp instead of null. segment_id is
 * uint32 held in an int, so large values appear negative unless read with Integer.toUnsignedLong.
 * The enum Value getters keep unknown wire numbers that the typed getters report as UNRECOGNIZED.
 */
public interface ActivitySessionPauseV1OrBuilder extends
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
     * <code>.SessionCreationTypeV1 session_creation_type_v1 = 2;</code>
     *
     * @return The enum numeric value on the wire for sessionCreationTypeV1.
     */
    int getSessionCreationTypeV1Value();

    /**
     * <code>.SessionCreationTypeV1 session_creation_type_v1 = 2;</code>
     *
     * @return The sessionCreationTypeV1.
     */
    SessionCreationTypeV1 getSessionCreationTypeV1();

    /**
     * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 3;</code>
     *
     * @return The enum numeric value on the wire for activitySessionSubtypeV1.
     */
    int getActivitySessionSubtypeV1Value();

    /**
     * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 3;</code>
     *
     * @return The activitySessionSubtypeV1.
     */
    ActivitySessionSubtypeV1 getActivitySessionSubtypeV1();

    /**
     * <code>.Timestamp pause_start = 4;</code>
     *
     * @return Whether the pauseStart field is set.
     */
    boolean hasPauseStart();

    /**
     * <code>.Timestamp pause_start = 4;</code>
     *
     * @return The pauseStart.
     */
    Timestamp getPauseStart();

    /**
     * <code>.Timestamp pause_start = 4;</code>
     */
    TimestampOrBuilder getPauseStartOrBuilder();

    /**
     * <code>.Timestamp pause_end = 5;</code>
     *
     * @return Whether the pauseEnd field is set.
     */
    boolean hasPauseEnd();

    /**
     * <code>.Timestamp pause_end = 5;</code>
     *
     * @return The pauseEnd.
     */
    Timestamp getPauseEnd();

    /**
     * <code>.Timestamp pause_end = 5;</code>
     */
    TimestampOrBuilder getPauseEndOrBuilder();

    /**
     * <code>uint32 segment_id = 6;</code>
     *
     * @return The segmentId.
     */
    int getSegmentId();
}
