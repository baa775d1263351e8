/*
 * Holds one activity session's metadata as a protocol buffer message: two Timestamp sub-messages,
 * an active duration, a segment id, a byte-string session id and five enum-typed fields that are
 * stored as raw ints. Bytes become an instance through the static PARSER, whose parsePartialFrom
 * runs the stream constructor; that constructor reads tags until the input ends. writeTo and
 * getSerializedSize walk the same fields in field-number order and skip values equal to their
 * defaults. Messages expose getters only; the nested Builder gathers values, sometimes through
 * lazily created Timestamp field builders, and buildPartial copies them into a new message.
 * DEFAULT_INSTANCE backs getDefaultInstance, newBuilder and the fallbacks returned for absent
 * timestamps.
 */
package com.amazon.wellness.io.format.abs;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.nio.ByteBuffer;

/**
 * Encapsulates the session metadata.
 *
 * Protobuf type {@code ActivitySessionMetadataV1}
 */
public  final class ActivitySessionMetadataV1 extends
        GeneratedMessageV3 implements
        ActivitySessionMetadataV1OrBuilder {
private static final long serialVersionUID = 0L;
    // Use ActivitySessionMetadataV1.newBuilder() to construct.
    private ActivitySessionMetadataV1(GeneratedMessageV3.Builder<?> builder) {
        // Only Builder.buildPartial calls this constructor. It assigns every field of the new
        // message right after this call returns, so no defaults are set here.
        super(builder);
    }
    /**
     * Sets the proto3 defaults: zero for the numeric and enum fields and an empty ByteString for
     * the session id. Both timestamps stay null, which means absent. DEFAULT_INSTANCE is built
     * this way, and the stream constructor starts from these values before it reads any tag.
     */
    private ActivitySessionMetadataV1() {
        sessionActiveDurationMilliseconds_ = 0;
        sessionCreationTypeV1_ = 0;
        activitySessionSubtypeV1_ = 0;
        activitySessionStateV1_ = 0;
        lifeQExerciseProfileTypeV1_ = 0;
        segmentId_ = 0;
        activitySessionOriginV1_ = 0;
        sessionId_ = ByteString.EMPTY;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        // Holds every tag that matched no case while parsing. writeTo writes these back out after
        // the known fields, so data from a newer schema survives a parse and re-serialize round
        // trip.
        return this.unknownFields;
    }
    /**
     * Parses one message from the stream by dispatching on each wire tag. A field that appears
     * more than once keeps its last scalar value, while repeated sub-messages are merged together.
     */
    private ActivitySessionMetadataV1(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        this();
        // A null registry is rejected before anything is read, so a parse never starts without
        // one.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Unknown fields are collected in a local builder. The finally block then assigns them
        // even when parsing fails, which keeps the partial message consistent with what was
        // actually read.
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of the input, and the loop below stops on that
                // value.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Java chooses a case by its label, not by where it sits, so this default
                    // branch only receives tags that none of the cases below list.
                    // parseUnknownFieldProto3 returns false for an end-group tag, which also ends
                    // the loop.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // A tag is the field number shifted left by three, OR-ed with the wire type.
                    // Here (1 << 3) | 2 = 10 is field 1, sessionStart, length-delimited. If the
                    // field occurs twice, the earlier value is turned into a builder and the new
                    // one is merged in, so fields set only in the first occurrence are kept.
                    case 10: {
                        Timestamp.Builder subBuilder = null;
                        if (sessionStart_ != null) {
                            subBuilder = sessionStart_.toBuilder();
                        }
                        sessionStart_ = input.readMessage(Timestamp.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(sessionStart_);
                            sessionStart_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // (2 << 3) | 2 = 18 is field 2, lastKnownEnd. It uses the same merge-on-repeat
                    // handling as sessionStart.
                    case 18: {
                        Timestamp.Builder subBuilder = null;
                        if (lastKnownEnd_ != null) {
                            subBuilder = lastKnownEnd_.toBuilder();
                        }
                        lastKnownEnd_ = input.readMessage(Timestamp.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(lastKnownEnd_);
                            lastKnownEnd_ = subBuilder.buildPartial();
                        }

                        break;
                    }
                    // (3 << 3) | 0 = 24 is field 3 as a varint. readUInt32 returns a Java int, so
                    // a wire value above 2147483647 comes back negative.
                    case 24: {

                        sessionActiveDurationMilliseconds_ = input.readUInt32();
                        break;
                    }
                    // (4 << 3) | 0 = 32. The raw number is stored without checking it against the
                    // enum, so a number that has no constant is kept and written back unchanged.
                    case 32: {
                        int rawValue = input.readEnum();

                        sessionCreationTypeV1_ = rawValue;
                        break;
                    }
                    // 40 is field 5 and is stored raw, like field 4.
                    case 40: {
                        int rawValue = input.readEnum();

                        activitySessionSubtypeV1_ = rawValue;
                        break;
                    }
                    // 48 is field 6 and is stored raw.
                    case 48: {
                        int rawValue = input.readEnum();

                        activitySessionStateV1_ = rawValue;
                        break;
                    }
                    // 56 is field 7 and is stored raw.
                    case 56: {
                        int rawValue = input.readEnum();

                        lifeQExerciseProfileTypeV1_ = rawValue;
                        break;
                    }
                    // 64 is field 8, an unsigned varint held in a signed int.
                    case 64: {

                        segmentId_ = input.readUInt32();
                        break;
                    }
                    // 72 is field 9 and is stored raw.
                    case 72: {
                        int rawValue = input.readEnum();

                        activitySessionOriginV1_ = rawValue;
                        break;
                    }
                    // (10 << 3) | 2 = 82 is field 10, a length-delimited byte string.
                    case 82: {

                        sessionId_ = input.readBytes();
                        break;
                    }
                }
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaching this half-filled message lets Builder.mergeFrom(CodedInputStream, ...)
            // recover and merge the fields that were read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Any other I/O failure is wrapped in the protobuf exception type, so callers of the
            // parser only have to handle that one checked type here.
            throw new com.google.protobuf.InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            this.unknownFields = unknownFields.build();
            // Called in finally, so a message is finished the same way whether parsing completes
            // or throws.
            makeExtensionsImmutable();
        }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        // The descriptor lives on the ActivitySession class. Reflection-based code, including
        // super.equals and the reflective mergeFrom, reads it to learn this message's fields.
        return ActivitySession.internal_static_ActivitySessionMetadataV1_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the accessor table to this class and its Builder
        // the first time it is used, so that reflective get and set calls reach the methods below.
        return ActivitySession.internal_static_ActivitySessionMetadataV1_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ActivitySessionMetadataV1.class, ActivitySessionMetadataV1.Builder.class);
    }

    public static final int SESSION_START_FIELD_NUMBER = 1;
    private Timestamp sessionStart_;
    /**
     * Presence of a sub-message is tracked by null. An explicitly set empty Timestamp counts as
     * present, while a field that was never set does not.
     */
    public boolean hasSessionStart() {
        return sessionStart_ != null;
    }
    public Timestamp getSessionStart() {
        // Never returns null. When the field is absent, the shared Timestamp default instance
        // comes back, so callers must use hasSessionStart to tell absent from empty.
        return sessionStart_ == null ? Timestamp.getDefaultInstance() : sessionStart_;
    }
    public TimestampOrBuilder getSessionStartOrBuilder() {
        // A built message holds no sub-builders, so the plain message serves as the OrBuilder
        // view.
        return getSessionStart();
    }

    public static final int LAST_KNOWN_END_FIELD_NUMBER = 2;
    private Timestamp lastKnownEnd_;
    public boolean hasLastKnownEnd() {
        return lastKnownEnd_ != null;
    }
    public Timestamp getLastKnownEnd() {
        return lastKnownEnd_ == null ? Timestamp.getDefaultInstance() : lastKnownEnd_;
    }
    public TimestampOrBuilder getLastKnownEndOrBuilder() {
        return getLastKnownEnd();
    }

    public static final int SESSION_ACTIVE_DURATION_MILLISECONDS_FIELD_NUMBER = 3;
    /**
     * The wire format treats this value as unsigned 32-bit. For example, a stored -1 is written as
     * 4294967295.
     */
    private int sessionActiveDurationMilliseconds_;
    public int getSessionActiveDurationMilliseconds() {
        return sessionActiveDurationMilliseconds_;
    }

    public static final int SESSION_CREATION_TYPE_V1_FIELD_NUMBER = 4;
    private int sessionCreationTypeV1_;
    /**
     * Returns the number exactly as parsed or set, including numbers that have no
     * SessionCreationTypeV1 constant.
     */
    public int getSessionCreationTypeV1Value() {
        return sessionCreationTypeV1_;
    }
    public SessionCreationTypeV1 getSessionCreationTypeV1() {
        // valueOf gives null for a number with no constant, and that is mapped to UNRECOGNIZED.
        // For example, a raw 999 gives UNRECOGNIZED here, while getSessionCreationTypeV1Value
        // still returns 999.
        SessionCreationTypeV1 result = SessionCreationTypeV1.valueOf(sessionCreationTypeV1_);
        return result == null ? SessionCreationTypeV1.UNRECOGNIZED : result;
    }

    public static final int ACTIVITY_SESSION_SUBTYPE_V1_FIELD_NUMBER = 5;
    private int activitySessionSubtypeV1_;
    public int getActivitySessionSubtypeV1Value() {
        return activitySessionSubtypeV1_;
    }
    public ActivitySessionSubtypeV1 getActivitySessionSubtypeV1() {
        ActivitySessionSubtypeV1 result = ActivitySessionSubtypeV1.valueOf(activitySessionSubtypeV1_);
        return result == null ? ActivitySessionSubtypeV1.UNRECOGNIZED : result;
    }

    public static final int ACTIVITY_SESSION_STATE_V1_FIELD_NUMBER = 6;
    private int activitySessionStateV1_;
    public int getActivitySessionStateV1Value() {
        return activitySessionStateV1_;
    }
    public ActivitySessionStateV1 getActivitySessionStateV1() {
        ActivitySessionStateV1 result = ActivitySessionStateV1.valueOf(activitySessionStateV1_);
        return result == null ? ActivitySessionStateV1.UNRECOGNIZED : result;
    }

    public static final int LIFE_Q_EXERCISE_PROFILE_TYPE_V1_FIELD_NUMBER = 7;
    /**
     * Unlike the other enum fields, writeTo and getSerializedSize leave this field out when it
     * equals EXT_USER_IDLE's number.
     */
    private int lifeQExerciseProfileTypeV1_;
    public int getLifeQExerciseProfileTypeV1Value() {
        return lifeQExerciseProfileTypeV1_;
    }
    public LQExerciseProfileTypeV1 getLifeQExerciseProfileTypeV1() {
        LQExerciseProfileTypeV1 result = LQExerciseProfileTypeV1.valueOf(lifeQExerciseProfileTypeV1_);
        return result == null ? LQExerciseProfileTypeV1.UNRECOGNIZED : result;
    }

    public static final int SEGMENT_ID_FIELD_NUMBER = 8;
    /**
     * Stored and written as an unsigned varint, with the same sign behaviour as the duration
     * field.
     */
    private int segmentId_;
    public int getSegmentId() {
        return segmentId_;
    }

    public static final int ACTIVITY_SESSION_ORIGIN_V1_FIELD_NUMBER = 9;
    private int activitySessionOriginV1_;
    public int getActivitySessionOriginV1Value() {
        return activitySessionOriginV1_;
    }
    public ActivitySessionOriginV1 getActivitySessionOriginV1() {
        ActivitySessionOriginV1 result = ActivitySessionOriginV1.valueOf(activitySessionOriginV1_);
        return result == null ? ActivitySessionOriginV1.UNRECOGNIZED : result;
    }

    public static final int SESSION_ID_FIELD_NUMBER = 10;
    private ByteString sessionId_;
    /**
     * Never null: the constructors set EMPTY or the parsed bytes, and the Builder's setter rejects
     * null.
     */
    public ByteString getSessionId() {
        return sessionId_;
    }

    /**
     * Caches the answer of isInitialized: -1 means not yet computed, 1 means true and 0 means
     * false. This message has no required fields, so the check always ends by storing 1.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // Fields are written in ascending field-number order, each only when it differs from its
        // default. Timestamps are written only when present. Any change here must be mirrored in
        // getSerializedSize, or length-prefixed output will be wrong.
        if (sessionStart_ != null) {
            output.writeMessage(1, getSessionStart());
        }
        if (lastKnownEnd_ != null) {
            output.writeMessage(2, getLastKnownEnd());
        }
        if (sessionActiveDurationMilliseconds_ != 0) {
            output.writeUInt32(3, sessionActiveDurationMilliseconds_);
        }
        // Enum fields are left out when they equal the listed constant's number, so a message that
        // holds only defaults serializes to zero bytes plus any unknown fields.
        if (sessionCreationTypeV1_ != SessionCreationTypeV1.CREATION_UNKNOWN.getNumber()) {
            output.writeEnum(4, sessionCreationTypeV1_);
        }
        if (activitySessionSubtypeV1_ != ActivitySessionSubtypeV1.SUBTYPE_UNKNOWN.getNumber()) {
            output.writeEnum(5, activitySessionSubtypeV1_);
        }
        if (activitySessionStateV1_ != ActivitySessionStateV1.SESSION_STATE_UNKNOWN.getNumber()) {
            output.writeEnum(6, activitySessionStateV1_);
        }
        if (lifeQExerciseProfileTypeV1_ != LQExerciseProfileTypeV1.EXT_USER_IDLE.getNumber()) {
            output.writeEnum(7, lifeQExerciseProfileTypeV1_);
        }
        if (segmentId_ != 0) {
            output.writeUInt32(8, segmentId_);
        }
        if (activitySessionOriginV1_ != ActivitySessionOriginV1.ACTIVITY_SESSION_ORIGIN_UNKNOWN.getNumber()) {
            output.writeEnum(9, activitySessionOriginV1_);
        }
        // An empty session id is not written, so an empty id and an unset id cannot be told apart
        // on the wire.
        if (!sessionId_.isEmpty()) {
            output.writeBytes(10, sessionId_);
        }
        // Unknown fields go last, after every known field.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // Any value other than -1 counts as already computed. This is only valid because a built
        // message cannot change.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // Adds up the same fields under the same conditions as writeTo. Each computeXSize includes
        // the tag bytes along with the value bytes.
        if (sessionStart_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(1, getSessionStart());
        }
        if (lastKnownEnd_ != null) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(2, getLastKnownEnd());
        }
        if (sessionActiveDurationMilliseconds_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeUInt32Size(3, sessionActiveDurationMilliseconds_);
        }
        if (sessionCreationTypeV1_ != SessionCreationTypeV1.CREATION_UNKNOWN.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(4, sessionCreationTypeV1_);
        }
        if (activitySessionSubtypeV1_ != ActivitySessionSubtypeV1.SUBTYPE_UNKNOWN.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(5, activitySessionSubtypeV1_);
        }
        if (activitySessionStateV1_ != ActivitySessionStateV1.SESSION_STATE_UNKNOWN.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(6, activitySessionStateV1_);
        }
        if (lifeQExerciseProfileTypeV1_ != LQExerciseProfileTypeV1.EXT_USER_IDLE.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(7, lifeQExerciseProfileTypeV1_);
        }
        if (segmentId_ != 0) {
            size += com.google.protobuf.CodedOutputStream
                    .computeUInt32Size(8, segmentId_);
        }
        if (activitySessionOriginV1_ != ActivitySessionOriginV1.ACTIVITY_SESSION_ORIGIN_UNKNOWN.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(9, activitySessionOriginV1_);
        }
        if (!sessionId_.isEmpty()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBytesSize(10, sessionId_);
        }
        size += unknownFields.getSerializedSize();
        // The result is memoized, so later calls, including those made while writing a length
        // prefix, cost nothing.
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity check is a shortcut. An object of another type is handed to the superclass
        // comparison instead of being rejected at once.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ActivitySessionMetadataV1)) {
            return super.equals(obj);
        }
        ActivitySessionMetadataV1 other = (ActivitySessionMetadataV1) obj;

        // Presence is compared before content, so an absent timestamp never equals an explicitly
        // set empty one.
        if (hasSessionStart() != other.hasSessionStart()) return false;
        if (hasSessionStart()) {
            if (!getSessionStart()
                    .equals(other.getSessionStart())) return false;
        }
        if (hasLastKnownEnd() != other.hasLastKnownEnd()) return false;
        if (hasLastKnownEnd()) {
            if (!getLastKnownEnd()
                    .equals(other.getLastKnownEnd())) return false;
        }
        if (getSessionActiveDurationMilliseconds()
                != other.getSessionActiveDurationMilliseconds()) return false;
        // Enums are compared by raw number, so two different unrecognized numbers count as unequal
        // even though both getters return UNRECOGNIZED.
        if (sessionCreationTypeV1_ != other.sessionCreationTypeV1_) return false;
        if (activitySessionSubtypeV1_ != other.activitySessionSubtypeV1_) return false;
        if (activitySessionStateV1_ != other.activitySessionStateV1_) return false;
        if (lifeQExerciseProfileTypeV1_ != other.lifeQExerciseProfileTypeV1_) return false;
        if (getSegmentId()
                != other.getSegmentId()) return false;
        if (activitySessionOriginV1_ != other.activitySessionOriginV1_) return false;
        if (!getSessionId()
                .equals(other.getSessionId())) return false;
        // Unknown fields take part in equality, so two messages with the same known fields but
        // different extra tags are unequal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a message whose hash happens to be exactly 0 recomputes
        // it on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // The hash is seeded with 41 and mixes in the descriptor times 19. Each field then adds 37
        // times the hash plus its field number and 53 times the hash plus its value. Timestamps
        // are included only when present, which matches equals. Scalars are always included, even
        // at default values.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasSessionStart()) {
            hash = (37 * hash) + SESSION_START_FIELD_NUMBER;
            hash = (53 * hash) + getSessionStart().hashCode();
        }
        if (hasLastKnownEnd()) {
            hash = (37 * hash) + LAST_KNOWN_END_FIELD_NUMBER;
            hash = (53 * hash) + getLastKnownEnd().hashCode();
        }
        hash = (37 * hash) + SESSION_ACTIVE_DURATION_MILLISECONDS_FIELD_NUMBER;
        hash = (53 * hash) + getSessionActiveDurationMilliseconds();
        hash = (37 * hash) + SESSION_CREATION_TYPE_V1_FIELD_NUMBER;
        hash = (53 * hash) + sessionCreationTypeV1_;
        hash = (37 * hash) + ACTIVITY_SESSION_SUBTYPE_V1_FIELD_NUMBER;
        hash = (53 * hash) + activitySessionSubtypeV1_;
        hash = (37 * hash) + ACTIVITY_SESSION_STATE_V1_FIELD_NUMBER;
        hash = (53 * hash) + activitySessionStateV1_;
        hash = (37 * hash) + LIFE_Q_EXERCISE_PROFILE_TYPE_V1_FIELD_NUMBER;
        hash = (53 * hash) + lifeQExerciseProfileTypeV1_;
        hash = (37 * hash) + SEGMENT_ID_FIELD_NUMBER;
        hash = (53 * hash) + getSegmentId();
        hash = (37 * hash) + ACTIVITY_SESSION_ORIGIN_V1_FIELD_NUMBER;
        hash = (53 * hash) + activitySessionOriginV1_;
        hash = (37 * hash) + SESSION_ID_FIELD_NUMBER;
        hash = (53 * hash) + getSessionId().hashCode();
        // Unknown fields are mixed in last with factor 29, which keeps the hash consistent with
        // equals comparing them.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static ActivitySessionMetadataV1 parseFrom(
            ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        // Every parseFrom overload hands off to PARSER. AbstractParser checks isInitialized after
        // parsing, and that check always passes for this message.
        return PARSER.parseFrom(data);
    }
    public static ActivitySessionMetadataV1 parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ActivitySessionMetadataV1 parseFrom(
            ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ActivitySessionMetadataV1 parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ActivitySessionMetadataV1 parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ActivitySessionMetadataV1 parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ActivitySessionMetadataV1 parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        // The InputStream and CodedInputStream variants go through parseWithIOException, so plain
        // I/O errors reach the caller as IOException and not wrapped in the protobuf type.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static ActivitySessionMetadataV1 parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static ActivitySessionMetadataV1 parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        // Reads a varint length prefix and then exactly that many bytes. This lets several
        // messages share one stream when they were written with writeDelimitedTo.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static ActivitySessionMetadataV1 parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static ActivitySessionMetadataV1 parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static ActivitySessionMetadataV1 parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // DEFAULT_INSTANCE.toBuilder takes the identity branch of toBuilder, so this gives a fresh
        // Builder without merging anything.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ActivitySessionMetadataV1 prototype) {
        // Only fields of the prototype that differ from their defaults are copied, following the
        // rules of Builder.mergeFrom.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Skips the merge for the default instance, since every field there is already at its
        // default.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Used when this message is nested in another builder. The parent is told of changes
        // through the onChanged calls in the setters.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Builder for {@code ActivitySessionMetadataV1}.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ActivitySessionMetadataV1OrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return ActivitySession.internal_static_ActivitySessionMetadataV1_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return ActivitySession.internal_static_ActivitySessionMetadataV1_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ActivitySessionMetadataV1.class, ActivitySessionMetadataV1.Builder.class);
        }

        // Construct using com.amazon.wellness.io.format.abs.ActivitySessionMetadataV1.newBuilder()
        private Builder() {
            // Field builders for the two timestamps are not created here; they appear only when a
            // get...FieldBuilder method first runs.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                // Field builders are created lazily on first use.
            }
        }
        @Override
        public Builder clear() {
            // Resets every field to the same defaults as the message's no-arg constructor. Any
            // Timestamp field builder is dropped as well, so a later get...Builder call starts
            // from a fresh one.
            super.clear();
            if (sessionStartBuilder_ == null) {
                sessionStart_ = null;
            } else {
                sessionStart_ = null;
                sessionStartBuilder_ = null;
            }
            if (lastKnownEndBuilder_ == null) {
                lastKnownEnd_ = null;
            } else {
                lastKnownEnd_ = null;
                lastKnownEndBuilder_ = null;
            }
            sessionActiveDurationMilliseconds_ = 0;

            sessionCreationTypeV1_ = 0;

            activitySessionSubtypeV1_ = 0;

            activitySessionStateV1_ = 0;

            lifeQExerciseProfileTypeV1_ = 0;

            segmentId_ = 0;

            activitySessionOriginV1_ = 0;

            sessionId_ = ByteString.EMPTY;

            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return ActivitySession.internal_static_ActivitySessionMetadataV1_descriptor;
        }

        @Override
        public ActivitySessionMetadataV1 getDefaultInstanceForType() {
            return ActivitySessionMetadataV1.getDefaultInstance();
        }

        @Override
        public ActivitySessionMetadataV1 build() {
            // isInitialized always returns true for this message, so build behaves like
            // buildPartial and never throws the uninitialized-message exception.
            ActivitySessionMetadataV1 result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public ActivitySessionMetadataV1 buildPartial() {
            // Each timestamp is read from whichever store currently holds it: the field builder if
            // one was created, otherwise the plain field. Scalars and the session id ByteString
            // are assigned directly.
            ActivitySessionMetadataV1 result = new ActivitySessionMetadataV1(this);
            if (sessionStartBuilder_ == null) {
                result.sessionStart_ = sessionStart_;
            } else {
                result.sessionStart_ = sessionStartBuilder_.build();
            }
            if (lastKnownEndBuilder_ == null) {
                result.lastKnownEnd_ = lastKnownEnd_;
            } else {
                result.lastKnownEnd_ = lastKnownEndBuilder_.build();
            }
            result.sessionActiveDurationMilliseconds_ = sessionActiveDurationMilliseconds_;
            result.sessionCreationTypeV1_ = sessionCreationTypeV1_;
            result.activitySessionSubtypeV1_ = activitySessionSubtypeV1_;
            result.activitySessionStateV1_ = activitySessionStateV1_;
            result.lifeQExerciseProfileTypeV1_ = lifeQExerciseProfileTypeV1_;
            result.segmentId_ = segmentId_;
            result.activitySessionOriginV1_ = activitySessionOriginV1_;
            result.sessionId_ = sessionId_;
            // Tells the superclass that a message has been built, so later changes to this builder
            // notify the parent again.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }
        @Override
        public Builder setField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }
        @Override
        public Builder clearField(
                com.google.protobuf.Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
                com.google.protobuf.Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
            // A message of the same type takes the typed, field-by-field path. Any other Message
            // is merged reflectively by the superclass.
            if (other instanceof ActivitySessionMetadataV1) {
                return mergeFrom((ActivitySessionMetadataV1)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(ActivitySessionMetadataV1 other) {
            // Merging the default instance cannot change anything, so it returns at once.
            if (other == ActivitySessionMetadataV1.getDefaultInstance()) return this;
            // Present timestamps are merged into the existing ones, not swapped in, so fields the
            // incoming Timestamp leaves unset keep their current values.
            if (other.hasSessionStart()) {
                mergeSessionStart(other.getSessionStart());
            }
            if (other.hasLastKnownEnd()) {
                mergeLastKnownEnd(other.getLastKnownEnd());
            }
            // Scalars are copied only when nonzero, so a merge never resets a field to 0. For
            // example, with segmentId 5 here, merging an other whose value is 0 keeps 5, while an
            // other with 7 gives 7.
            if (other.getSessionActiveDurationMilliseconds() != 0) {
                setSessionActiveDurationMilliseconds(other.getSessionActiveDurationMilliseconds());
            }
            if (other.sessionCreationTypeV1_ != 0) {
                setSessionCreationTypeV1Value(other.getSessionCreationTypeV1Value());
            }
            if (other.activitySessionSubtypeV1_ != 0) {
                setActivitySessionSubtypeV1Value(other.getActivitySessionSubtypeV1Value());
            }
            if (other.activitySessionStateV1_ != 0) {
                setActivitySessionStateV1Value(other.getActivitySessionStateV1Value());
            }
            if (other.lifeQExerciseProfileTypeV1_ != 0) {
                setLifeQExerciseProfileTypeV1Value(other.getLifeQExerciseProfileTypeV1Value());
            }
            if (other.getSegmentId() != 0) {
                setSegmentId(other.getSegmentId());
            }
            if (other.activitySessionOriginV1_ != 0) {
                setActivitySessionOriginV1Value(other.getActivitySessionOriginV1Value());
            }
            if (other.getSessionId() != ByteString.EMPTY) {
                setSessionId(other.getSessionId());
            }
            // Unknown fields from the other message are added to this builder's own set.
            this.mergeUnknownFields(other.unknownFields);
            // Notifies a parent builder once for the whole merge.
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // Parses the stream and merges the result into this builder. The merge sits in
            // finally, so fields read before a parse error are still merged.
            ActivitySessionMetadataV1 parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // Gets the partial message attached by the stream constructor. unwrapIOException
                // then rethrows the underlying IOException when one caused the failure.
                parsedMessage = (ActivitySessionMetadataV1) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * The timestamp value lives either here or inside sessionStartBuilder_, never in both.
         * Once the field builder exists, this field is set to null and every read goes through the
         * builder.
         */
        private Timestamp sessionStart_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder> sessionStartBuilder_;
        public boolean hasSessionStart() {
            // The field counts as present as soon as a field builder exists, even if nothing was
            // ever set through it.
            return sessionStartBuilder_ != null || sessionStart_ != null;
        }
        public Timestamp getSessionStart() {
            if (sessionStartBuilder_ == null) {
                return sessionStart_ == null ? Timestamp.getDefaultInstance() : sessionStart_;
            } else {
                return sessionStartBuilder_.getMessage();
            }
        }
        public Builder setSessionStart(Timestamp value) {
            // The null check runs only without a field builder; with one, the value is handed to
            // the builder's setMessage.
            if (sessionStartBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                sessionStart_ = value;
                onChanged();
            } else {
                sessionStartBuilder_.setMessage(value);
            }

            return this;
        }
        public Builder setSessionStart(
                Timestamp.Builder builderForValue) {
            if (sessionStartBuilder_ == null) {
                // The given builder is built right away, so later edits to builderForValue do not
                // reach this field.
                sessionStart_ = builderForValue.build();
                onChanged();
            } else {
                sessionStartBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        public Builder mergeSessionStart(Timestamp value) {
            if (sessionStartBuilder_ == null) {
                // When a value is already present, the two are merged and the incoming fields win.
                // When nothing is present, the value is taken as is.
                if (sessionStart_ != null) {
                    sessionStart_ =
                            Timestamp.newBuilder(sessionStart_).mergeFrom(value).buildPartial();
                } else {
                    sessionStart_ = value;
                }
                onChanged();
            } else {
                sessionStartBuilder_.mergeFrom(value);
            }

            return this;
        }
        public Builder clearSessionStart() {
            if (sessionStartBuilder_ == null) {
                // Both stores are cleared in either branch, so hasSessionStart is false
                // afterwards.
                sessionStart_ = null;
                onChanged();
            } else {
                sessionStart_ = null;
                sessionStartBuilder_ = null;
            }

            return this;
        }
        public Timestamp.Builder getSessionStartBuilder() {

            // Note that calling this marks the field present: buildPartial will then include a
            // sessionStart, and writeTo will emit field 1 even if the returned builder is never
            // touched.
            onChanged();
            return getSessionStartFieldBuilder().getBuilder();
        }
        public TimestampOrBuilder getSessionStartOrBuilder() {
            // With a field builder, the live builder view is returned, so reads reflect edits that
            // have not been built yet.
            if (sessionStartBuilder_ != null) {
                return sessionStartBuilder_.getMessageOrBuilder();
            } else {
                return sessionStart_ == null ?
                        Timestamp.getDefaultInstance() : sessionStart_;
            }
        }
        private com.google.protobuf.SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getSessionStartFieldBuilder() {
            // The field builder is seeded with the current value, or with the default instance
            // when the field is absent. It receives this builder's parent, so edits through it
            // propagate onChanged calls upward.
            if (sessionStartBuilder_ == null) {
                sessionStartBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        Timestamp, Timestamp.Builder, TimestampOrBuilder>(
                        getSessionStart(),
                        getParentForChildren(),
                        isClean());
                // Clearing the plain field keeps the one-store rule: from now on only the field
                // builder holds the value.
                sessionStart_ = null;
            }
            return sessionStartBuilder_;
        }

        /**
         * lastKnownEnd uses exactly the same two-store scheme as sessionStart: a plain value until
         * getLastKnownEndBuilder creates a field builder, then the field builder alone.
         */
        private Timestamp lastKnownEnd_ = null;
        private com.google.protobuf.SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder> lastKnownEndBuilder_;
        public boolean hasLastKnownEnd() {
            // Present when either store holds a value, including a field builder that was created
            // but never edited.
            return lastKnownEndBuilder_ != null || lastKnownEnd_ != null;
        }
        public Timestamp getLastKnownEnd() {
            if (lastKnownEndBuilder_ == null) {
                return lastKnownEnd_ == null ? Timestamp.getDefaultInstance() : lastKnownEnd_;
            } else {
                return lastKnownEndBuilder_.getMessage();
            }
        }
        public Builder setLastKnownEnd(Timestamp value) {
            if (lastKnownEndBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                lastKnownEnd_ = value;
                onChanged();
            } else {
                lastKnownEndBuilder_.setMessage(value);
            }

            return this;
        }
        public Builder setLastKnownEnd(
                Timestamp.Builder builderForValue) {
            if (lastKnownEndBuilder_ == null) {
                lastKnownEnd_ = builderForValue.build();
                onChanged();
            } else {
                lastKnownEndBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        public Builder mergeLastKnownEnd(Timestamp value) {
            if (lastKnownEndBuilder_ == null) {
                // Merges into an existing value with the incoming fields winning, or takes the
                // value directly when the field is absent.
                if (lastKnownEnd_ != null) {
                    lastKnownEnd_ =
                            Timestamp.newBuilder(lastKnownEnd_).mergeFrom(value).buildPartial();
                } else {
                    lastKnownEnd_ = value;
                }
                onChanged();
            } else {
                lastKnownEndBuilder_.mergeFrom(value);
            }

            return this;
        }
        public Builder clearLastKnownEnd() {
            if (lastKnownEndBuilder_ == null) {
                lastKnownEnd_ = null;
                onChanged();
            } else {
                lastKnownEnd_ = null;
                lastKnownEndBuilder_ = null;
            }

            return this;
        }
        /**
         * Creating the field builder through this call makes hasLastKnownEnd true from then on.
         */
        public Timestamp.Builder getLastKnownEndBuilder() {

            onChanged();
            return getLastKnownEndFieldBuilder().getBuilder();
        }
        public TimestampOrBuilder getLastKnownEndOrBuilder() {
            if (lastKnownEndBuilder_ != null) {
                return lastKnownEndBuilder_.getMessageOrBuilder();
            } else {
                return lastKnownEnd_ == null ?
                        Timestamp.getDefaultInstance() : lastKnownEnd_;
            }
        }
        private com.google.protobuf.SingleFieldBuilderV3<
                Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getLastKnownEndFieldBuilder() {
            if (lastKnownEndBuilder_ == null) {
                // Seeded with getLastKnownEnd(), so an absent field starts as an empty Timestamp
                // builder and not as null.
                lastKnownEndBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
                        Timestamp, Timestamp.Builder, TimestampOrBuilder>(
                        getLastKnownEnd(),
                        getParentForChildren(),
                        isClean());
                lastKnownEnd_ = null;
            }
            return lastKnownEndBuilder_;
        }

        private int sessionActiveDurationMilliseconds_ ;
        public int getSessionActiveDurationMilliseconds() {
            return sessionActiveDurationMilliseconds_;
        }
        /**
         * No range check: any int is accepted. Negative values are written as large unsigned
         * numbers on the wire.
         */
        public Builder setSessionActiveDurationMilliseconds(int value) {

            sessionActiveDurationMilliseconds_ = value;
            onChanged();
            return this;
        }
        public Builder clearSessionActiveDurationMilliseconds() {

            sessionActiveDurationMilliseconds_ = 0;
            onChanged();
            return this;
        }

        private int sessionCreationTypeV1_ = 0;
        public int getSessionCreationTypeV1Value() {
            return sessionCreationTypeV1_;
        }
        /**
         * Accepts any number, including ones that have no constant. getSessionCreationTypeV1 then
         * returns UNRECOGNIZED while the raw value is still serialized.
         */
        public Builder setSessionCreationTypeV1Value(int value) {
            sessionCreationTypeV1_ = value;
            onChanged();
            return this;
        }
        public SessionCreationTypeV1 getSessionCreationTypeV1() {
            SessionCreationTypeV1 result = SessionCreationTypeV1.valueOf(sessionCreationTypeV1_);
            return result == null ? SessionCreationTypeV1.UNRECOGNIZED : result;
        }
        /**
         * Stores the constant's wire number, so the Value getter and the enum getter agree after
         * this call.
         */
        public Builder setSessionCreationTypeV1(SessionCreationTypeV1 value) {
            if (value == null) {
                throw new NullPointerException();
            }

            sessionCreationTypeV1_ = value.getNumber();
            onChanged();
            return this;
        }
        public Builder clearSessionCreationTypeV1() {

            // Zero is also the number writeTo compares against through CREATION_UNKNOWN when it
            // decides whether to omit the field.
            sessionCreationTypeV1_ = 0;
            onChanged();
            return this;
        }

        private int activitySessionSubtypeV1_ = 0;
        public int getActivitySessionSubtypeV1Value() {
            return activitySessionSubtypeV1_;
        }
        /**
         * Raw setter: numbers that have no ActivitySessionSubtypeV1 constant are kept and
         * round-trip unchanged.
         */
        public Builder setActivitySessionSubtypeV1Value(int value) {
            activitySessionSubtypeV1_ = value;
            onChanged();
            return this;
        }
        public ActivitySessionSubtypeV1 getActivitySessionSubtypeV1() {
            ActivitySessionSubtypeV1 result = ActivitySessionSubtypeV1.valueOf(activitySessionSubtypeV1_);
            return result == null ? ActivitySessionSubtypeV1.UNRECOGNIZED : result;
        }
        public Builder setActivitySessionSubtypeV1(ActivitySessionSubtypeV1 value) {
            if (value == null) {
                throw new NullPointerException();
            }

            activitySessionSubtypeV1_ = value.getNumber();
            onChanged();
            return this;
        }
        public Builder clearActivitySessionSubtypeV1() {

            activitySessionSubtypeV1_ = 0;
            onChanged();
            return this;
        }

        private int activitySessionStateV1_ = 0;
        public int getActivitySessionStateV1Value() {
            return activitySessionStateV1_;
        }
        /**
         * Raw setter for field 6; unknown numbers are stored as given.
         */
        public Builder setActivitySessionStateV1Value(int value) {
            activitySessionStateV1_ = value;
            onChanged();
            return this;
        }
        public ActivitySessionStateV1 getActivitySessionStateV1() {
            ActivitySessionStateV1 result = ActivitySessionStateV1.valueOf(activitySessionStateV1_);
            return result == null ? ActivitySessionStateV1.UNRECOGNIZED : result;
        }
        public Builder setActivitySessionStateV1(ActivitySessionStateV1 value) {
            if (value == null) {
                throw new NullPointerException();
            }

            activitySessionStateV1_ = value.getNumber();
            onChanged();
            return this;
        }
        public Builder clearActivitySessionStateV1() {

            activitySessionStateV1_ = 0;
            onChanged();
            return this;
        }

        private int lifeQExerciseProfileTypeV1_ = 0;
        public int getLifeQExerciseProfileTypeV1Value() {
            return lifeQExerciseProfileTypeV1_;
        }
        /**
         * Raw setter for field 7. Setting EXT_USER_IDLE's number makes writeTo leave the field
         * out.
         */
        public Builder setLifeQExerciseProfileTypeV1Value(int value) {
            lifeQExerciseProfileTypeV1_ = value;
            onChanged();
            return this;
        }
        public LQExerciseProfileTypeV1 getLifeQExerciseProfileTypeV1() {
            LQExerciseProfileTypeV1 result = LQExerciseProfileTypeV1.valueOf(lifeQExerciseProfileTypeV1_);
            return result == null ? LQExerciseProfileTypeV1.UNRECOGNIZED : result;
        }
        public Builder setLifeQExerciseProfileTypeV1(LQExerciseProfileTypeV1 value) {
            if (value == null) {
                throw new NullPointerException();
            }

            lifeQExerciseProfileTypeV1_ = value.getNumber();
            onChanged();
            return this;
        }
        public Builder clearLifeQExerciseProfileTypeV1() {

            lifeQExerciseProfileTypeV1_ = 0;
            onChanged();
            return this;
        }

        private int segmentId_ ;
        public int getSegmentId() {
            return segmentId_;
        }
        /**
         * No range check; values are serialized as unsigned 32-bit.
         */
        public Builder setSegmentId(int value) {

            segmentId_ = value;
            onChanged();
            return this;
        }
        public Builder clearSegmentId() {

            segmentId_ = 0;
            onChanged();
            return this;
        }

        private int activitySessionOriginV1_ = 0;
        public int getActivitySessionOriginV1Value() {
            return activitySessionOriginV1_;
        }
        /**
         * Raw setter for field 9; unknown numbers are stored as given.
         */
        public Builder setActivitySessionOriginV1Value(int value) {
            activitySessionOriginV1_ = value;
            onChanged();
            return this;
        }
        public ActivitySessionOriginV1 getActivitySessionOriginV1() {
            ActivitySessionOriginV1 result = ActivitySessionOriginV1.valueOf(activitySessionOriginV1_);
            return result == null ? ActivitySessionOriginV1.UNRECOGNIZED : result;
        }
        public Builder setActivitySessionOriginV1(ActivitySessionOriginV1 value) {
            if (value == null) {
                throw new NullPointerException();
            }

            activitySessionOriginV1_ = value.getNumber();
            onChanged();
            return this;
        }
        public Builder clearActivitySessionOriginV1() {

            activitySessionOriginV1_ = 0;
            onChanged();
            return this;
        }

        /**
         * Starts empty, matching the message default, so an unset id is never written.
         */
        private ByteString sessionId_ = ByteString.EMPTY;
        public ByteString getSessionId() {
            return sessionId_;
        }
        public Builder setSessionId(ByteString value) {
            // Rejecting null keeps the rule that sessionId_ is never null, which writeTo and
            // getSerializedSize rely on when they call isEmpty.
            if (value == null) {
                throw new NullPointerException();
            }

            sessionId_ = value;
            onChanged();
            return this;
        }
        public Builder clearSessionId() {

            // Resets to the default instance's value, which the no-arg constructor sets to
            // ByteString.EMPTY.
            sessionId_ = getDefaultInstance().getSessionId();
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Uses the proto3 variant of the superclass method, so unknown fields are stored and
            // later written back.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }

    /**
     * Created once, when the class is initialized, with every field at its default. It is shared
     * by getDefaultInstance, newBuilder and the empty-value fallbacks.
     */
    private static final ActivitySessionMetadataV1 DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ActivitySessionMetadataV1();
    }

    public static ActivitySessionMetadataV1 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The single parser instance used by every parseFrom overload and by
     * Builder.mergeFrom(CodedInputStream, ...). AbstractParser builds the byte, buffer and stream
     * variants on top of parsePartialFrom.
     */
    private static final Parser<ActivitySessionMetadataV1>
            PARSER = new AbstractParser<ActivitySessionMetadataV1>() {
        @Override
        public ActivitySessionMetadataV1 parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            // Each call creates a new message through the stream constructor. On failure, that
            // message travels along inside the exception as the unfinished message.
            return new ActivitySessionMetadataV1(input, extensionRegistry);
        }
    };

    public static Parser<ActivitySessionMetadataV1> parser() {
        // Hands out the same shared PARSER that the static parseFrom methods use.
        return PARSER;
    }

    @Override
    public Parser<ActivitySessionMetadataV1> getParserForType() {
        return PARSER;
    }

    @Override
    public ActivitySessionMetadataV1 getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
