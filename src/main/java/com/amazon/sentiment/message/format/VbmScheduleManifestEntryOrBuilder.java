package com.amazon.sentiment.message.format;

import com.google.protobuf.MessageOrBuilder;

/**
 * This interface is shared by the message and its builder, so read-only code can accept either
 * one.
 */
public interface VbmScheduleManifestEntryOrBuilder extends
                MessageOrBuilder
{

    /**
     * <pre>
     * The start time low 32 bits
     * </pre>
     *
     * <code>uint32 start_time_lo = 2;</code>
     */
    int getStartTimeLo();

    /**
     * <pre>
     * The start time high 32 bits
     * </pre>
     *
     * <code>uint32 start_time_hi = 3;</code>
     */
    int getStartTimeHi();

    /**
     * <pre>
     * The endtime low 32 bites
     * </pre>
     *
     * <code>uint32 end_time_lo = 4;</code>
     */
    int getEndTimeLo();

    /**
     * <pre>
     * The endtime high 32 bites
     * </pre>
     *
     * <code>uint32 end_time_hi = 5;</code>
     */
    int getEndTimeHi();

    /**
     * <code>uint32 type = 6;</code>
     */
    int getType();

    /**
     * <code>bool flexible = 7;</code>
     */
    boolean getFlexible();

    /**
     * <code>bool deleted = 8;</code>
     */
    boolean getDeleted();
}
