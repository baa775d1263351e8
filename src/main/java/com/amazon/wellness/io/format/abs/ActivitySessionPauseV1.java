/*
 * Holds one immutable activity-session pause record and converts it to and from the protobuf
 * binary wire format. The record has a session start, a creation type, a subtype, pause start and
 * end timestamps, and a segment number. Parsing runs through the static PARSER, which calls the
 * stream constructor to read tags until the input ends. writeTo and getSerializedSize serialize
 * it, and both skip fields left at their defaults. The nested Builder is the mutable side: it
 * collects values, possibly through nested Timestamp builders, and buildPartial copies them into a
 * new message, while DEFAULT_INSTANCE seeds every new Builder as the empty message.
 */
package com.amazon.wellness.io.format.abs;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Protobuf type {@code ActivitySessionPauseV1}
 */
public  final class ActivitySessionPauseV1 extends
    GeneratedMessageV3 implements
    ActivitySessionPauseV1OrBuilder {
private static final long serialVersionUID = 0L;
  // Use ActivitySessionPauseV1.newBuilder() to construct.
  private ActivitySessionPauseV1(GeneratedMessageV3.Builder<?> builder) {
    // Field values stay at their Java defaults here; buildPartial writes each field into the new
    // message after this call returns.
    super(builder);
  }
  private ActivitySessionPauseV1() {
    // The two enum fields and the segment number start at zero, and the three Timestamp fields
    // stay null, which the has methods read as absent.
    sessionCreationTypeV1_ = 0;
    activitySessionSubtypeV1_ = 0;
    segmentId_ = 0;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private ActivitySessionPauseV1(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // The no-arg constructor runs first, so any field missing from the input stays at zero or
    // null.
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Fields whose tags match no case below are collected here, so they survive the parse and
    // writeTo writes them back.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Each tag packs the field number and wire type as (number << 3) | type. For example,
        // session_start is 1 << 3 | 2 = 10, session_creation_type_v1 is 2 << 3 | 0 = 16 and
        // segment_id is 6 << 3 | 0 = 48. A tag of 0 means the input has ended.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // If field 1 occurs more than once, the earlier value is turned into a builder and the
          // new one is merged into it. A repeat therefore combines with the first occurrence
          // rather than replacing it.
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
          case 16: {
            // The raw number is stored without checking it against SessionCreationTypeV1. An
            // unknown number is kept, reads back as UNRECOGNIZED from the enum getter, and is
            // still written out unchanged.
            int rawValue = input.readEnum();

            sessionCreationTypeV1_ = rawValue;
            break;
          }
          case 24: {
            int rawValue = input.readEnum();

            // Same handling as field 2: the raw number is kept unvalidated.
            activitySessionSubtypeV1_ = rawValue;
            break;
          }
          // Fields 4 and 5 repeat the merge-on-repeat handling used for field 1.
          case 34: {
            Timestamp.Builder subBuilder = null;
            if (pauseStart_ != null) {
              subBuilder = pauseStart_.toBuilder();
            }
            pauseStart_ = input.readMessage(Timestamp.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(pauseStart_);
              pauseStart_ = subBuilder.buildPartial();
            }

            break;
          }
          case 42: {
            Timestamp.Builder subBuilder = null;
            if (pauseEnd_ != null) {
              subBuilder = pauseEnd_.toBuilder();
            }
            pauseEnd_ = input.readMessage(Timestamp.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(pauseEnd_);
              pauseEnd_ = subBuilder.buildPartial();
            }

            break;
          }
          case 48: {

            // A uint32 lands in a signed Java int, so values above 2147483647 read as negative.
            // For example, 4294967295 is stored as -1 and written back as the same unsigned value.
            segmentId_ = input.readUInt32();
            break;
          }
          default: {
            // Unmatched tags go to the unknown-field set. When this call reports false the loop
            // stops, keeping whatever was read so far.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // On a decoding error, the partly filled message is attached to the exception so a caller
      // such as Builder.mergeFrom can still keep what was parsed.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O failures are wrapped in the same exception type, so the constructor throws only
      // InvalidProtocolBufferException.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so an unfinished message carried by an exception still
      // has its unknown fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  /**
   * The descriptor comes from the ActivitySession holder class and is the same object the Builder
   * returns.
   */
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return ActivitySession.internal_static_ActivitySessionPauseV1_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Reflective access such as setField or getField goes through this table;
    // ensureFieldAccessorsInitialized binds it to this class and its Builder.
    return ActivitySession.internal_static_ActivitySessionPauseV1_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ActivitySessionPauseV1.class, ActivitySessionPauseV1.Builder.class);
  }

  public static final int SESSION_START_FIELD_NUMBER = 1;
  /**
   * Null means field 1 is absent. getSessionStart substitutes the Timestamp default instance, so
   * callers never receive null.
   */
  private Timestamp sessionStart_;
  /**
   * <code>Timestamp session_start = 1;</code>
   */
  @Override
  public boolean hasSessionStart() {
    return sessionStart_ != null;
  }
  /**
   * <code>Timestamp session_start = 1;</code>
   */
  @Override
  public Timestamp getSessionStart() {
    return sessionStart_ == null ? Timestamp.getDefaultInstance() : sessionStart_;
  }
  /**
   * <code>Timestamp session_start = 1;</code>
   */
  @Override
  public TimestampOrBuilder getSessionStartOrBuilder() {
    // Returns the same object as getSessionStart, including the default instance when the field is
    // absent.
    return getSessionStart();
  }

  public static final int SESSION_CREATION_TYPE_V1_FIELD_NUMBER = 2;
  /**
   * Raw wire number of the enum; getSessionCreationTypeV1Value returns it as stored, even when it
   * names no constant.
   */
  private int sessionCreationTypeV1_;
  /**
   * <pre>
   * The method to use to create the session.
   * </pre>
   *
   * <code>.SessionCreationTypeV1 session_creation_type_v1 = 2;</code>
   */
  @Override
  public int getSessionCreationTypeV1Value() {
    return sessionCreationTypeV1_;
  }
  /**
   * <pre>
   * The method to use to create the session.
   * </pre>
   *
   * <code>.SessionCreationTypeV1 session_creation_type_v1 = 2;</code>
   */
  @Override
  public SessionCreationTypeV1 getSessionCreationTypeV1() {
    // valueOf yields null for a number with no matching constant, and that null is turned into
    // UNRECOGNIZED before returning.
    SessionCreationTypeV1 result = SessionCreationTypeV1.valueOf(sessionCreationTypeV1_);
    return result == null ? SessionCreationTypeV1.UNRECOGNIZED : result;
  }

  public static final int ACTIVITY_SESSION_SUBTYPE_V1_FIELD_NUMBER = 3;
  private int activitySessionSubtypeV1_;
  /**
   * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 3;</code>
   */
  @Override
  public int getActivitySessionSubtypeV1Value() {
    return activitySessionSubtypeV1_;
  }
  /**
   * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 3;</code>
   */
  @Override
  public ActivitySessionSubtypeV1 getActivitySessionSubtypeV1() {
    // Same null-to-UNRECOGNIZED mapping as getSessionCreationTypeV1.
    ActivitySessionSubtypeV1 result = ActivitySessionSubtypeV1.valueOf(activitySessionSubtypeV1_);
    return result == null ? ActivitySessionSubtypeV1.UNRECOGNIZED : result;
  }

  public static final int PAUSE_START_FIELD_NUMBER = 4;
  /**
   * Null means field 4 is absent; as with field 1, the getter substitutes the Timestamp default
   * instance.
   */
  private Timestamp pauseStart_;
  /**
   * <code>Timestamp pause_start = 4;</code>
   */
  @Override
  public boolean hasPauseStart() {
    return pauseStart_ != null;
  }
  /**
   * <code>Timestamp pause_start = 4;</code>
   */
  @Override
  public Timestamp getPauseStart() {
    return pauseStart_ == null ? Timestamp.getDefaultInstance() : pauseStart_;
  }
  /**
   * <code>Timestamp pause_start = 4;</code>
   */
  @Override
  public TimestampOrBuilder getPauseStartOrBuilder() {
    return getPauseStart();
  }

  public static final int PAUSE_END_FIELD_NUMBER = 5;
  /**
   * Null means field 5 is absent, with the same default substitution in getPauseEnd.
   */
  private Timestamp pauseEnd_;
  /**
   * <code>Timestamp pause_end = 5;</code>
   */
  @Override
  public boolean hasPauseEnd() {
    return pauseEnd_ != null;
  }
  /**
   * <code>Timestamp pause_end = 5;</code>
   */
  @Override
  public Timestamp getPauseEnd() {
    return pauseEnd_ == null ? Timestamp.getDefaultInstance() : pauseEnd_;
  }
  /**
   * <code>Timestamp pause_end = 5;</code>
   */
  @Override
  public TimestampOrBuilder getPauseEndOrBuilder() {
    return getPauseEnd();
  }

  public static final int SEGMENT_ID_FIELD_NUMBER = 6;
  /**
   * Holds the unsigned 32-bit field value in a signed int; Integer.toUnsignedLong recovers its
   * magnitude, so -1 becomes 4294967295.
   */
  private int segmentId_;
  /**
   * <code>uint32 segment_id = 6;</code>
   */
  @Override
  public int getSegmentId() {
    return segmentId_;
  }

  /**
   * Caches the isInitialized answer: -1 means unknown, 1 true and 0 false. Nothing here ever
   * stores 0, so the first call stores 1 and every call returns true.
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
                      throws IOException {
    // Fields are written in ascending number order and only when present or non-default, so an
    // all-default message serializes to just its unknown fields.
    if (sessionStart_ != null) {
      output.writeMessage(1, getSessionStart());
    }
    // An enum equal to CREATION_UNKNOWN's number is omitted, so after a round trip it cannot be
    // told apart from a field that was never set.
    if (sessionCreationTypeV1_ != SessionCreationTypeV1.CREATION_UNKNOWN.getNumber()) {
      output.writeEnum(2, sessionCreationTypeV1_);
    }
    if (activitySessionSubtypeV1_ != ActivitySessionSubtypeV1.SUBTYPE_UNKNOWN.getNumber()) {
      output.writeEnum(3, activitySessionSubtypeV1_);
    }
    if (pauseStart_ != null) {
      output.writeMessage(4, getPauseStart());
    }
    if (pauseEnd_ != null) {
      output.writeMessage(5, getPauseEnd());
    }
    if (segmentId_ != 0) {
      output.writeUInt32(6, segmentId_);
    }
    // Unknown fields kept from parsing are appended after the known ones, so they survive a
    // parse-and-write round trip.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize holds -1 until the first call; after that the total is cached and returned
    // directly, since no method of the message changes its fields.
    int size = memoizedSize;
    if (size != -1) return size;

    // Each condition below mirrors the one in writeTo. If the two drift apart, the size used for
    // length prefixes no longer matches the bytes actually written.
    size = 0;
    if (sessionStart_ != null) {
      size += CodedOutputStream
        .computeMessageSize(1, getSessionStart());
    }
    if (sessionCreationTypeV1_ != SessionCreationTypeV1.CREATION_UNKNOWN.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(2, sessionCreationTypeV1_);
    }
    if (activitySessionSubtypeV1_ != ActivitySessionSubtypeV1.SUBTYPE_UNKNOWN.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(3, activitySessionSubtypeV1_);
    }
    if (pauseStart_ != null) {
      size += CodedOutputStream
        .computeMessageSize(4, getPauseStart());
    }
    if (pauseEnd_ != null) {
      size += CodedOutputStream
        .computeMessageSize(5, getPauseEnd());
    }
    if (segmentId_ != 0) {
      size += CodedOutputStream
        .computeUInt32Size(6, segmentId_);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of another type are handed to the superclass comparison rather than rejected here.
    if (!(obj instanceof ActivitySessionPauseV1)) {
      return super.equals(obj);
    }
    ActivitySessionPauseV1 other = (ActivitySessionPauseV1) obj;

    // Timestamp fields compare presence first, so an absent field and one set to the default
    // Timestamp are unequal.
    if (hasSessionStart() != other.hasSessionStart()) return false;
    if (hasSessionStart()) {
      if (!getSessionStart()
          .equals(other.getSessionStart())) return false;
    }
    // Enums compare by raw number, so two different unrecognized numbers are unequal even though
    // both getters return UNRECOGNIZED.
    if (sessionCreationTypeV1_ != other.sessionCreationTypeV1_) return false;
    if (activitySessionSubtypeV1_ != other.activitySessionSubtypeV1_) return false;
    if (hasPauseStart() != other.hasPauseStart()) return false;
    if (hasPauseStart()) {
      if (!getPauseStart()
          .equals(other.getPauseStart())) return false;
    }
    if (hasPauseEnd() != other.hasPauseEnd()) return false;
    if (hasPauseEnd()) {
      if (!getPauseEnd()
          .equals(other.getPauseEnd())) return false;
    }
    if (getSegmentId()
        != other.getSegmentId()) return false;
    // Unknown fields take part as well: two messages with equal known fields but different unknown
    // bytes are unequal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A memoizedHashCode of 0 means not computed yet, so a hash that happens to be 0 is recomputed
    // on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor, then each present field as 37 * hash + field number followed by 53
    // * hash + value. Absent Timestamp fields add nothing, which keeps hashCode consistent with
    // the presence checks in equals.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasSessionStart()) {
      hash = (37 * hash) + SESSION_START_FIELD_NUMBER;
      hash = (53 * hash) + getSessionStart().hashCode();
    }
    hash = (37 * hash) + SESSION_CREATION_TYPE_V1_FIELD_NUMBER;
    hash = (53 * hash) + sessionCreationTypeV1_;
    hash = (37 * hash) + ACTIVITY_SESSION_SUBTYPE_V1_FIELD_NUMBER;
    hash = (53 * hash) + activitySessionSubtypeV1_;
    if (hasPauseStart()) {
      hash = (37 * hash) + PAUSE_START_FIELD_NUMBER;
      hash = (53 * hash) + getPauseStart().hashCode();
    }
    if (hasPauseEnd()) {
      hash = (37 * hash) + PAUSE_END_FIELD_NUMBER;
      hash = (53 * hash) + getPauseEnd().hashCode();
    }
    hash = (37 * hash) + SEGMENT_ID_FIELD_NUMBER;
    hash = (53 * hash) + getSegmentId();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER; the buffer, ByteString and byte-array forms
   * throw only InvalidProtocolBufferException.
   */
  public static ActivitySessionPauseV1 parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ActivitySessionPauseV1 parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ActivitySessionPauseV1 parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ActivitySessionPauseV1 parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ActivitySessionPauseV1 parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ActivitySessionPauseV1 parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ActivitySessionPauseV1 parseFrom(java.io.InputStream input)
      throws IOException {
    // Stream forms go through parseWithIOException, so read errors surface as IOException.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ActivitySessionPauseV1 parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static ActivitySessionPauseV1 parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    // Reads a varint length prefix, then exactly that many bytes, so several messages can be read
    // one after another from one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static ActivitySessionPauseV1 parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ActivitySessionPauseV1 parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static ActivitySessionPauseV1 parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // A fresh builder comes from the default instance, so every field starts at zero or absent.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ActivitySessionPauseV1 prototype) {
    // Copies prototype's fields into an empty builder through mergeFrom. Fields at their default
    // in prototype are skipped, but the builder already holds those defaults.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips mergeFrom; any other message is merged
    // into a new Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is given when this builder sits inside an outer builder, so edits made here can
    // notify that outer builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code ActivitySessionPauseV1}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      ActivitySessionPauseV1OrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return ActivitySession.internal_static_ActivitySessionPauseV1_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return ActivitySession.internal_static_ActivitySessionPauseV1_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ActivitySessionPauseV1.class, ActivitySessionPauseV1.Builder.class);
    }

    // Construct using com.amazon.wellness.io.format.abs.ActivitySessionPauseV1.newBuilder()
    private Builder() {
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
      }
    }
    @Override
    public Builder clear() {
      // After the inherited state is reset, each Timestamp field drops both its plain value and
      // any nested builder, returning to absent.
      super.clear();
      if (sessionStartBuilder_ == null) {
        sessionStart_ = null;
      } else {
        sessionStart_ = null;
        sessionStartBuilder_ = null;
      }
      sessionCreationTypeV1_ = 0;

      activitySessionSubtypeV1_ = 0;

      if (pauseStartBuilder_ == null) {
        pauseStart_ = null;
      } else {
        pauseStart_ = null;
        pauseStartBuilder_ = null;
      }
      if (pauseEndBuilder_ == null) {
        pauseEnd_ = null;
      } else {
        pauseEnd_ = null;
        pauseEndBuilder_ = null;
      }
      segmentId_ = 0;

      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return ActivitySession.internal_static_ActivitySessionPauseV1_descriptor;
    }

    @Override
    public ActivitySessionPauseV1 getDefaultInstanceForType() {
      return ActivitySessionPauseV1.getDefaultInstance();
    }

    @Override
    public ActivitySessionPauseV1 build() {
      ActivitySessionPauseV1 result = buildPartial();
      // Both isInitialized methods in this file return true, so this exception is not raised for
      // this type.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ActivitySessionPauseV1 buildPartial() {
      // Fields are copied one by one. A Timestamp being edited through its nested builder is built
      // at this point, and the plain value is used otherwise.
      ActivitySessionPauseV1 result = new ActivitySessionPauseV1(this);
      if (sessionStartBuilder_ == null) {
        result.sessionStart_ = sessionStart_;
      } else {
        result.sessionStart_ = sessionStartBuilder_.build();
      }
      result.sessionCreationTypeV1_ = sessionCreationTypeV1_;
      result.activitySessionSubtypeV1_ = activitySessionSubtypeV1_;
      if (pauseStartBuilder_ == null) {
        result.pauseStart_ = pauseStart_;
      } else {
        result.pauseStart_ = pauseStartBuilder_.build();
      }
      if (pauseEndBuilder_ == null) {
        result.pauseEnd_ = pauseEnd_;
      } else {
        result.pauseEnd_ = pauseEndBuilder_.build();
      }
      result.segmentId_ = segmentId_;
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
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A message of this exact type takes the typed path below; any other Message falls back to
      // the reflective merge in the superclass.
      if (other instanceof ActivitySessionPauseV1) {
        return mergeFrom((ActivitySessionPauseV1)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ActivitySessionPauseV1 other) {
      // Merging the default instance changes nothing, so it returns early.
      if (other == ActivitySessionPauseV1.getDefaultInstance()) return this;
      // Timestamp fields are merged, not replaced, while enum and integer fields are overwritten
      // only when other holds a non-zero value. For example, if this has segmentId 5 and other has
      // 0, 5 stays; if other has 7, the result is 7.
      if (other.hasSessionStart()) {
        mergeSessionStart(other.getSessionStart());
      }
      if (other.sessionCreationTypeV1_ != 0) {
        setSessionCreationTypeV1Value(other.getSessionCreationTypeV1Value());
      }
      if (other.activitySessionSubtypeV1_ != 0) {
        setActivitySessionSubtypeV1Value(other.getActivitySessionSubtypeV1Value());
      }
      if (other.hasPauseStart()) {
        mergePauseStart(other.getPauseStart());
      }
      if (other.hasPauseEnd()) {
        mergePauseEnd(other.getPauseEnd());
      }
      if (other.getSegmentId() != 0) {
        setSegmentId(other.getSegmentId());
      }
      // Unknown fields from other are added to this builder's own set.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      ActivitySessionPauseV1 parsedMessage = null;
      try {
        // parsePartialFrom runs the stream constructor and does not check isInitialized.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure the partly parsed message is taken from the exception and merged in the
        // finally block before the error is rethrown, so this builder keeps every field read
        // before the error. unwrapIOException rethrows the underlying IOException when there is
        // one.
        parsedMessage = (ActivitySessionPauseV1) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * Field 1 lives in one of two places: sessionStart_ while no nested builder exists, or
     * sessionStartBuilder_ once one is created. getSessionStartFieldBuilder moves the value over
     * and nulls sessionStart_, which is why every accessor checks the nested builder first.
     */
    private Timestamp sessionStart_ = null;
    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder> sessionStartBuilder_;
    /**
     * <code>Timestamp session_start = 1;</code>
     */
    @Override
    public boolean hasSessionStart() {
      // True as soon as a nested builder exists, even if nothing was set through it. Calling
      // getSessionStartBuilder alone therefore marks field 1 present, and buildPartial then
      // carries a Timestamp for it.
      return sessionStartBuilder_ != null || sessionStart_ != null;
    }
    /**
     * <code>Timestamp session_start = 1;</code>
     */
    @Override
    public Timestamp getSessionStart() {
      if (sessionStartBuilder_ == null) {
        return sessionStart_ == null ? Timestamp.getDefaultInstance() : sessionStart_;
      } else {
        return sessionStartBuilder_.getMessage();
      }
    }
    /**
     * <code>Timestamp session_start = 1;</code>
     */
    public Builder setSessionStart(Timestamp value) {
      // Without a nested builder a null value is rejected here; with one, the value is handed to
      // setMessage, which replaces the builder's content.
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
    /**
     * <code>Timestamp session_start = 1;</code>
     */
    public Builder setSessionStart(
        Timestamp.Builder builderForValue) {
      if (sessionStartBuilder_ == null) {
        // The passed builder is built immediately, so later changes to it do not reach this field.
        sessionStart_ = builderForValue.build();
        onChanged();
      } else {
        sessionStartBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>Timestamp session_start = 1;</code>
     */
    public Builder mergeSessionStart(Timestamp value) {
      // When a value is already present, the two are combined through a Timestamp builder; when
      // none is present, value is stored as given. The nested-builder path hands the same merge to
      // sessionStartBuilder_.
      if (sessionStartBuilder_ == null) {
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
    /**
     * <code>Timestamp session_start = 1;</code>
     */
    public Builder clearSessionStart() {
      // Both representations are dropped, leaving field 1 absent.
      if (sessionStartBuilder_ == null) {
        sessionStart_ = null;
        onChanged();
      } else {
        sessionStart_ = null;
        sessionStartBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>Timestamp session_start = 1;</code>
     */
    public Timestamp.Builder getSessionStartBuilder() {

      // The builder is marked changed before the nested builder is handed out, since edits made
      // through the returned object pass through no method of this class.
      onChanged();
      return getSessionStartFieldBuilder().getBuilder();
    }
    /**
     * <code>Timestamp session_start = 1;</code>
     */
    @Override
    public TimestampOrBuilder getSessionStartOrBuilder() {
      // Returns the live nested builder's view when one exists, otherwise the stored value or the
      // Timestamp default.
      if (sessionStartBuilder_ != null) {
        return sessionStartBuilder_.getMessageOrBuilder();
      } else {
        return sessionStart_ == null ?
            Timestamp.getDefaultInstance() : sessionStart_;
      }
    }
    /**
     * <code>Timestamp session_start = 1;</code>
     */
    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getSessionStartFieldBuilder() {
      if (sessionStartBuilder_ == null) {
        // The nested builder starts from the current value, or the default Timestamp when there is
        // none. It reports edits to this builder through getParentForChildren and takes isClean as
        // its starting change state.
        sessionStartBuilder_ = new SingleFieldBuilderV3<
            Timestamp, Timestamp.Builder, TimestampOrBuilder>(
                getSessionStart(),
                getParentForChildren(),
                isClean());
        // From here on sessionStartBuilder_ is the only holder of field 1.
        sessionStart_ = null;
      }
      return sessionStartBuilder_;
    }

    /**
     * Starts at 0 like the message field; setSessionCreationTypeV1Value accepts any int without
     * checking it.
     */
    private int sessionCreationTypeV1_ = 0;
    /**
     * <pre>
     * The method to use to create the session.
     * </pre>
     *
     * <code>.SessionCreationTypeV1 session_creation_type_v1 = 2;</code>
     */
    @Override
    public int getSessionCreationTypeV1Value() {
      return sessionCreationTypeV1_;
    }
    /**
     * <pre>
     * The method to use to create the session.
     * </pre>
     *
     * <code>.SessionCreationTypeV1 session_creation_type_v1 = 2;</code>
     */
    public Builder setSessionCreationTypeV1Value(int value) {
      // There is no check against known constants. A number such as 99 is stored and serialized as
      // is, and getSessionCreationTypeV1 reports it as UNRECOGNIZED.
      sessionCreationTypeV1_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The method to use to create the session.
     * </pre>
     *
     * <code>.SessionCreationTypeV1 session_creation_type_v1 = 2;</code>
     */
    @Override
    public SessionCreationTypeV1 getSessionCreationTypeV1() {
      SessionCreationTypeV1 result = SessionCreationTypeV1.valueOf(sessionCreationTypeV1_);
      return result == null ? SessionCreationTypeV1.UNRECOGNIZED : result;
    }
    /**
     * <pre>
     * The method to use to create the session.
     * </pre>
     *
     * <code>.SessionCreationTypeV1 session_creation_type_v1 = 2;</code>
     */
    public Builder setSessionCreationTypeV1(SessionCreationTypeV1 value) {
      // Only a non-null constant is accepted here, and its number is what gets stored.
      if (value == null) {
        throw new NullPointerException();
      }

      sessionCreationTypeV1_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * The method to use to create the session.
     * </pre>
     *
     * <code>.SessionCreationTypeV1 session_creation_type_v1 = 2;</code>
     */
    public Builder clearSessionCreationTypeV1() {

      // Back to 0, the value mergeFrom treats as unset.
      sessionCreationTypeV1_ = 0;
      onChanged();
      return this;
    }

    private int activitySessionSubtypeV1_ = 0;
    /**
     * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 3;</code>
     */
    @Override
    public int getActivitySessionSubtypeV1Value() {
      return activitySessionSubtypeV1_;
    }
    /**
     * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 3;</code>
     */
    public Builder setActivitySessionSubtypeV1Value(int value) {
      // Like setSessionCreationTypeV1Value, any int is stored unchecked.
      activitySessionSubtypeV1_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 3;</code>
     */
    @Override
    public ActivitySessionSubtypeV1 getActivitySessionSubtypeV1() {
      ActivitySessionSubtypeV1 result = ActivitySessionSubtypeV1.valueOf(activitySessionSubtypeV1_);
      return result == null ? ActivitySessionSubtypeV1.UNRECOGNIZED : result;
    }
    /**
     * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 3;</code>
     */
    public Builder setActivitySessionSubtypeV1(ActivitySessionSubtypeV1 value) {
      if (value == null) {
        throw new NullPointerException();
      }

      activitySessionSubtypeV1_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.ActivitySessionSubtypeV1 activity_session_subtype_v1 = 3;</code>
     */
    public Builder clearActivitySessionSubtypeV1() {

      activitySessionSubtypeV1_ = 0;
      onChanged();
      return this;
    }

    /**
     * pause_start uses the same two-place storage as session_start: pauseStart_ until
     * getPauseStartFieldBuilder moves it into pauseStartBuilder_ and nulls pauseStart_.
     */
    private Timestamp pauseStart_ = null;
    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder> pauseStartBuilder_;
    /**
     * <code>Timestamp pause_start = 4;</code>
     */
    @Override
    public boolean hasPauseStart() {
      // As with field 1, a nested builder alone makes this true.
      return pauseStartBuilder_ != null || pauseStart_ != null;
    }
    /**
     * <code>Timestamp pause_start = 4;</code>
     */
    @Override
    public Timestamp getPauseStart() {
      if (pauseStartBuilder_ == null) {
        return pauseStart_ == null ? Timestamp.getDefaultInstance() : pauseStart_;
      } else {
        return pauseStartBuilder_.getMessage();
      }
    }
    /**
     * <code>Timestamp pause_start = 4;</code>
     */
    public Builder setPauseStart(Timestamp value) {
      // With no nested builder a null value throws; otherwise setMessage on pauseStartBuilder_
      // takes the value.
      if (pauseStartBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        pauseStart_ = value;
        onChanged();
      } else {
        pauseStartBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>Timestamp pause_start = 4;</code>
     */
    public Builder setPauseStart(
        Timestamp.Builder builderForValue) {
      if (pauseStartBuilder_ == null) {
        pauseStart_ = builderForValue.build();
        onChanged();
      } else {
        pauseStartBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>Timestamp pause_start = 4;</code>
     */
    public Builder mergePauseStart(Timestamp value) {
      // Combines with an existing value, or stores value directly when none is present, the same
      // way mergeSessionStart does.
      if (pauseStartBuilder_ == null) {
        if (pauseStart_ != null) {
          pauseStart_ =
            Timestamp.newBuilder(pauseStart_).mergeFrom(value).buildPartial();
        } else {
          pauseStart_ = value;
        }
        onChanged();
      } else {
        pauseStartBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>Timestamp pause_start = 4;</code>
     */
    public Builder clearPauseStart() {
      if (pauseStartBuilder_ == null) {
        pauseStart_ = null;
        onChanged();
      } else {
        pauseStart_ = null;
        pauseStartBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>Timestamp pause_start = 4;</code>
     */
    public Timestamp.Builder getPauseStartBuilder() {

      // Marks the builder changed before handing out the nested builder, as getSessionStartBuilder
      // does.
      onChanged();
      return getPauseStartFieldBuilder().getBuilder();
    }
    /**
     * <code>Timestamp pause_start = 4;</code>
     */
    @Override
    public TimestampOrBuilder getPauseStartOrBuilder() {
      if (pauseStartBuilder_ != null) {
        return pauseStartBuilder_.getMessageOrBuilder();
      } else {
        return pauseStart_ == null ?
            Timestamp.getDefaultInstance() : pauseStart_;
      }
    }
    /**
     * <code>Timestamp pause_start = 4;</code>
     */
    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getPauseStartFieldBuilder() {
      if (pauseStartBuilder_ == null) {
        pauseStartBuilder_ = new SingleFieldBuilderV3<
            Timestamp, Timestamp.Builder, TimestampOrBuilder>(
                getPauseStart(),
                getParentForChildren(),
                isClean());
        pauseStart_ = null;
      }
      return pauseStartBuilder_;
    }

    /**
     * pause_end repeats the same scheme with pauseEnd_ and pauseEndBuilder_.
     */
    private Timestamp pauseEnd_ = null;
    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder> pauseEndBuilder_;
    /**
     * <code>Timestamp pause_end = 5;</code>
     */
    @Override
    public boolean hasPauseEnd() {
      // A nested builder alone makes pause_end present here as well.
      return pauseEndBuilder_ != null || pauseEnd_ != null;
    }
    /**
     * <code>Timestamp pause_end = 5;</code>
     */
    @Override
    public Timestamp getPauseEnd() {
      if (pauseEndBuilder_ == null) {
        return pauseEnd_ == null ? Timestamp.getDefaultInstance() : pauseEnd_;
      } else {
        return pauseEndBuilder_.getMessage();
      }
    }
    /**
     * <code>Timestamp pause_end = 5;</code>
     */
    public Builder setPauseEnd(Timestamp value) {
      if (pauseEndBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        pauseEnd_ = value;
        onChanged();
      } else {
        pauseEndBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>Timestamp pause_end = 5;</code>
     */
    public Builder setPauseEnd(
        Timestamp.Builder builderForValue) {
      if (pauseEndBuilder_ == null) {
        pauseEnd_ = builderForValue.build();
        onChanged();
      } else {
        pauseEndBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>Timestamp pause_end = 5;</code>
     */
    public Builder mergePauseEnd(Timestamp value) {
      // Merge behaves as for the other two Timestamp fields: combine if present, store directly if
      // absent.
      if (pauseEndBuilder_ == null) {
        if (pauseEnd_ != null) {
          pauseEnd_ =
            Timestamp.newBuilder(pauseEnd_).mergeFrom(value).buildPartial();
        } else {
          pauseEnd_ = value;
        }
        onChanged();
      } else {
        pauseEndBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>Timestamp pause_end = 5;</code>
     */
    public Builder clearPauseEnd() {
      if (pauseEndBuilder_ == null) {
        pauseEnd_ = null;
        onChanged();
      } else {
        pauseEnd_ = null;
        pauseEndBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>Timestamp pause_end = 5;</code>
     */
    public Timestamp.Builder getPauseEndBuilder() {

      onChanged();
      return getPauseEndFieldBuilder().getBuilder();
    }
    /**
     * <code>Timestamp pause_end = 5;</code>
     */
    @Override
    public TimestampOrBuilder getPauseEndOrBuilder() {
      if (pauseEndBuilder_ != null) {
        return pauseEndBuilder_.getMessageOrBuilder();
      } else {
        return pauseEnd_ == null ?
            Timestamp.getDefaultInstance() : pauseEnd_;
      }
    }
    /**
     * <code>Timestamp pause_end = 5;</code>
     */
    private SingleFieldBuilderV3<
        Timestamp, Timestamp.Builder, TimestampOrBuilder>
        getPauseEndFieldBuilder() {
      if (pauseEndBuilder_ == null) {
        // Seeds the nested builder with the current value or the default Timestamp, then nulls
        // pauseEnd_ so the builder is the only holder.
        pauseEndBuilder_ = new SingleFieldBuilderV3<
            Timestamp, Timestamp.Builder, TimestampOrBuilder>(
                getPauseEnd(),
                getParentForChildren(),
                isClean());
        pauseEnd_ = null;
      }
      return pauseEndBuilder_;
    }

    /**
     * Unsigned 32-bit value held in a signed int; setSegmentId(-1) stands for 4294967295 on the
     * wire.
     */
    private int segmentId_ ;
    /**
     * <code>uint32 segment_id = 6;</code>
     */
    @Override
    public int getSegmentId() {
      return segmentId_;
    }
    /**
     * <code>uint32 segment_id = 6;</code>
     */
    public Builder setSegmentId(int value) {

      segmentId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>uint32 segment_id = 6;</code>
     */
    public Builder clearSegmentId() {

      // writeTo skips 0, so a cleared segment number is not serialized and reads back as 0.
      segmentId_ = 0;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replacing the unknown fields goes through the proto3 form of the superclass setter.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

  }

  private static final ActivitySessionPauseV1 DEFAULT_INSTANCE;
  static {
    // Built with the private no-arg constructor, so every field is zero or absent. newBuilder and
    // toBuilder start from it, and mergeFrom returns early when given it.
    DEFAULT_INSTANCE = new ActivitySessionPauseV1();
  }

  public static ActivitySessionPauseV1 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ActivitySessionPauseV1>
      PARSER = new AbstractParser<ActivitySessionPauseV1>() {
    @Override
    public ActivitySessionPauseV1 parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse creates a new message through the stream constructor. A failure surfaces as
      // InvalidProtocolBufferException carrying the partly read message.
      return new ActivitySessionPauseV1(input, extensionRegistry);
    }
  };

  /**
   * The same PARSER instance backs parser(), getParserForType and every parseFrom overload.
   */
  public static Parser<ActivitySessionPauseV1> parser() {
    return PARSER;
  }

  @Override
  public Parser<ActivitySessionPauseV1> getParserForType() {
    return PARSER;
  }

  @Override
  public ActivitySessionPauseV1 getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
