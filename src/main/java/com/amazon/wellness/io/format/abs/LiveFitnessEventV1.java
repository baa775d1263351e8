/*
 * Holds one live fitness event as an immutable protocol buffer message with three parts: an
 * optional Timestamp, a byte-string session id, and at most one of twelve payload messages (heart
 * rate, step count, calories, distance, velocity or elevation types). The twelve payloads share
 * the single slot payload_, and payloadCase_ records which field number currently fills it, or 0
 * when none does. Bytes enter through the static parseFrom overloads, which hand off to PARSER and
 * so to the private stream constructor; that constructor reads tags until the input ends, and
 * writeTo and getSerializedSize walk the same fields back out in field-number order. The nested
 * Builder keeps its own mutable copies of those fields and can move any of them into a nested
 * field builder on demand; buildPartial then copies its state into a fresh message. Every reader
 * of payload_ checks payloadCase_ first, so the two must always be changed together.
 */
package com.amazon.wellness.io.format.abs;

/**
 * Protobuf type {@code LiveFitnessEventV1}
 */
public final class LiveFitnessEventV1 extends
    com.google.protobuf.GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:LiveFitnessEventV1)
    LiveFitnessEventV1OrBuilder {
  /**
   * Pins the Java serialization version id, so the JVM does not derive one from the class shape.
   */
  private static final long serialVersionUID = 0L;
  // Use LiveFitnessEventV1.newBuilder() to construct.
  private LiveFitnessEventV1(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    // Only the base-class constructor runs here. Builder.buildPartial fills every declared field
    // afterwards by writing straight into the new object's private fields.
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and as the first step of the parsing constructor. sessionId_ starts
   * as the empty ByteString rather than null, so getSessionId, the isEmpty check in writeTo and
   * equals never meet null. timestamp_ and payload_ stay null and payloadCase_ stays 0, which
   * means unset.
   */
  private LiveFitnessEventV1() {
    sessionId_ = com.google.protobuf.ByteString.EMPTY;
  }

  /**
   * Returns fields the parser met whose numbers this message does not declare. writeTo appends
   * them after the known fields, so they survive a parse-and-write round trip.
   */
  @java.lang.Override
  public final com.google.protobuf.UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private LiveFitnessEventV1(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Starts from the same empty state as the default instance, so a field missing from the input
    // keeps its default: an empty session id, no timestamp and payloadCase_ 0.
    this();
    // A null registry is rejected before any byte is consumed.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Collects undeclared fields locally. The finally block builds them into this.unknownFields
    // whether parsing ends normally or by exception.
    com.google.protobuf.UnknownFieldSet.Builder unknownFields =
        com.google.protobuf.UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Each tag packs the field number and wire type as number * 8 + type, so field 1 with the
        // length-delimited type 2 arrives as tag 10. readTag returns 0 at the end of the input,
        // and case 0 ends the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 10: {
            // Field 1, timestamp. If a timestamp already appeared earlier in the same input, the
            // new occurrence is merged into it rather than replacing it: the old value becomes a
            // builder, the newly read message is merged on top, and the partial result is kept.
            Timestamp.Builder subBuilder = null;
            if (timestamp_ != null) {
              subBuilder = timestamp_.toBuilder();
            }
            timestamp_ = input.readMessage(Timestamp.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(timestamp_);
              // buildPartial skips required-field checks, so a partly filled nested timestamp is
              // still kept.
              timestamp_ = subBuilder.buildPartial();
            }

            break;
          }
          case 18: {

            // Tag 18 is field 2 (2 * 8 + 2). Bytes are not merged; a later occurrence simply
            // replaces the earlier session id.
            sessionId_ = input.readBytes();
            break;
          }
          case 26: {
            // Tag 26 is field 3, live_heart_rate. Merging happens only when payloadCase_ is
            // already 3. If a different payload was read before, it is dropped and this one takes
            // the slot, so only the last payload field in the stream survives; for example a field
            // 5 followed by a field 7 leaves case 7.
            HeartRateV1.Builder subBuilder = null;
            if (payloadCase_ == 3) {
              subBuilder = ((HeartRateV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(HeartRateV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((HeartRateV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            // The case is set after payload_ is assigned, so the pair stays consistent. If
            // readMessage throws, both still describe the payload that was stored before.
            payloadCase_ = 3;
            break;
          }
          case 34: {
            // Tag 34 is field 4, session_max_hr. It parses the same HeartRateV1 type as field 3
            // but under case 4, so a field-4 value that follows a field-3 value replaces it
            // instead of merging.
            HeartRateV1.Builder subBuilder = null;
            if (payloadCase_ == 4) {
              subBuilder = ((HeartRateV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(HeartRateV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((HeartRateV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 4;
            break;
          }
          case 42: {
            // Tag 42 = 5 * 8 + 2, steps_delta, a StepCountV1. The cast on the merge path is
            // reached only when payloadCase_ is 5, which guarantees that payload_ holds that type.
            StepCountV1.Builder subBuilder = null;
            if (payloadCase_ == 5) {
              subBuilder = ((StepCountV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(StepCountV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((StepCountV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 5;
            break;
          }
          case 50: {
            // Tag 50 is field 6, aggregated_session_steps, which shares StepCountV1 with field 5.
            // After parsing, the case number, not the Java type, tells the two apart.
            StepCountV1.Builder subBuilder = null;
            if (payloadCase_ == 6) {
              subBuilder = ((StepCountV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(StepCountV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((StepCountV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 6;
            break;
          }
          case 58: {
            // Tag 58 is field 7, cals_delta, read as CaloriesV1 and merged only with an earlier
            // field 7.
            CaloriesV1.Builder subBuilder = null;
            if (payloadCase_ == 7) {
              subBuilder = ((CaloriesV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(CaloriesV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((CaloriesV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 7;
            break;
          }
          case 66: {
            // Tag 66 is field 8, aggregated_session_cals. Repeated occurrences of field 8 merge,
            // but any other payload field between them resets the slot first.
            CaloriesV1.Builder subBuilder = null;
            if (payloadCase_ == 8) {
              subBuilder = ((CaloriesV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(CaloriesV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((CaloriesV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 8;
            break;
          }
          case 74: {
            // Tag 74 is field 9, distance_delta. Fields 9, 10 and 11 all hold DistanceV1, so after
            // parsing only payloadCase_ says which meaning the distance has.
            DistanceV1.Builder subBuilder = null;
            if (payloadCase_ == 9) {
              subBuilder = ((DistanceV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(DistanceV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((DistanceV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 9;
            break;
          }
          case 82: {
            // Tag 82 is field 10 (10 * 8 + 2), aggregated_session_distance.
            DistanceV1.Builder subBuilder = null;
            if (payloadCase_ == 10) {
              subBuilder = ((DistanceV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(DistanceV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((DistanceV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 10;
            break;
          }
          case 90: {
            // Tag 90 is field 11, reconciled_gps_based_distance, the last of the three DistanceV1
            // alternatives.
            DistanceV1.Builder subBuilder = null;
            if (payloadCase_ == 11) {
              subBuilder = ((DistanceV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(DistanceV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((DistanceV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 11;
            break;
          }
          case 98: {
            // Tag 98 is field 12, steps_based_current_velocity, read as VelocityV1.
            VelocityV1.Builder subBuilder = null;
            if (payloadCase_ == 12) {
              subBuilder = ((VelocityV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(VelocityV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((VelocityV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 12;
            break;
          }
          case 106: {
            // Tag 106 is field 13, reconciled_gps_based_velocity. It is also a VelocityV1, but it
            // is stored under case 13.
            VelocityV1.Builder subBuilder = null;
            if (payloadCase_ == 13) {
              subBuilder = ((VelocityV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(VelocityV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((VelocityV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 13;
            break;
          }
          case 114: {
            // Tag 114 is field 14 (14 * 8 + 2), elevation_gain, the highest field number this
            // message declares.
            ElevationV1.Builder subBuilder = null;
            if (payloadCase_ == 14) {
              subBuilder = ((ElevationV1) payload_).toBuilder();
            }
            payload_ =
                input.readMessage(ElevationV1.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((ElevationV1) payload_);
              payload_ = subBuilder.buildPartial();
            }
            payloadCase_ = 14;
            break;
          }
          default: {
            // Any other tag goes to the unknown-field set. That includes a declared field number
            // with an unexpected wire type, such as tag 8 for field 1 sent as a varint. A false
            // return means an end-group tag was read, which also ends this message.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
      // Attaching this partly filled object lets callers such as
      // Builder.mergeFrom(CodedInputStream, ...) recover the fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Plain I/O errors are wrapped, so callers see one exception type that still carries the
      // partial message.
      throw new com.google.protobuf.InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even the unfinished message passed out with an
      // exception has its unknown fields in place.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
/**
 * Returns the schema descriptor held by the outer LiveFitnessEvent class. hashCode mixes this
 * descriptor's hash in first.
 */
public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
  return LiveFitnessEvent.internal_static_LiveFitnessEventV1_descriptor;
}

/**
 * The accessor table drives reflection-style calls such as setField and clearField in the base
 * class. ensureFieldAccessorsInitialized binds it to this class and its Builder on first use.
 */
@java.lang.Override
protected FieldAccessorTable
    internalGetFieldAccessorTable() {
  return LiveFitnessEvent.internal_static_LiveFitnessEventV1_fieldAccessorTable
      .ensureFieldAccessorsInitialized(
          LiveFitnessEventV1.class, LiveFitnessEventV1.Builder.class);
}

/**
 * Discriminator for the payload one-of. 0 means no payload; 3 through 14 mean payload_ holds the
 * message for that field number.
 */
private int payloadCase_ = 0;
/**
 * Typed Object because the twelve alternatives are unrelated message types. It is cast only after
 * payloadCase_ has been checked, and it may hold a stale or null value whenever the case is 0.
 */
private java.lang.Object payload_;
/**
 * Names each value that payloadCase_ can take. Each constant's number equals the field number of
 * the payload it names, and PAYLOAD_NOT_SET carries 0.
 */
public enum PayloadCase
    implements com.google.protobuf.Internal.EnumLite {
  LIVE_HEART_RATE(3),
  SESSION_MAX_HR(4),
  STEPS_DELTA(5),
  AGGREGATED_SESSION_STEPS(6),
  CALS_DELTA(7),
  AGGREGATED_SESSION_CALS(8),
  DISTANCE_DELTA(9),
  AGGREGATED_SESSION_DISTANCE(10),
  RECONCILED_GPS_BASED_DISTANCE(11),
  STEPS_BASED_CURRENT_VELOCITY(12),
  RECONCILED_GPS_BASED_VELOCITY(13),
  ELEVATION_GAIN(14),
  PAYLOAD_NOT_SET(0);
  private final int value;
  private PayloadCase(int value) {
    this.value = value;
  }
  /**
   * @param value The number of the enum to look for.
   * @return The enum associated with the given number.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static PayloadCase valueOf(int value) {
    // Kept as an alias only. It returns exactly what forNumber returns, including null for numbers
    // without a constant.
    return forNumber(value);
  }

  /**
   * Maps a number back to its constant: 9 gives DISTANCE_DELTA and 0 gives PAYLOAD_NOT_SET. Any
   * number outside 0 and 3 through 14, such as 1, 2 or 15, gives null rather than throwing.
   */
  public static PayloadCase forNumber(int value) {
    switch (value) {
      case 3: return LIVE_HEART_RATE;
      case 4: return SESSION_MAX_HR;
      case 5: return STEPS_DELTA;
      case 6: return AGGREGATED_SESSION_STEPS;
      case 7: return CALS_DELTA;
      case 8: return AGGREGATED_SESSION_CALS;
      case 9: return DISTANCE_DELTA;
      case 10: return AGGREGATED_SESSION_DISTANCE;
      case 11: return RECONCILED_GPS_BASED_DISTANCE;
      case 12: return STEPS_BASED_CURRENT_VELOCITY;
      case 13: return RECONCILED_GPS_BASED_VELOCITY;
      case 14: return ELEVATION_GAIN;
      case 0: return PAYLOAD_NOT_SET;
      default: return null;
    }
  }
  /**
   * Returns the field number, so forNumber(c.getNumber()) gives back c for every constant.
   */
  public int getNumber() {
    return this.value;
  }
};

/**
 * Converts the stored int to the enum. This class only ever assigns 0 or 3 through 14 to
 * payloadCase_, so the result is not null here.
 */
public PayloadCase
getPayloadCase() {
  return PayloadCase.forNumber(
      payloadCase_);
}

/**
 * The field numbers also appear in parsing, where tag = number * 8 + 2, and in hashCode, where
 * they mark which field a hashed value came from.
 */
public static final int TIMESTAMP_FIELD_NUMBER = 1;
/**
 * Null means absent. hasTimestamp tests exactly that, while getTimestamp substitutes the shared
 * default instance so callers never receive null.
 */
private Timestamp timestamp_;
/**
 * @return Whether the timestamp field is set.
 */
@java.lang.Override
public boolean hasTimestamp() {
  return timestamp_ != null;
}
/**
 * @return The timestamp.
 */
@java.lang.Override
public Timestamp getTimestamp() {
  // An absent timestamp and one set to the default value read the same here; only hasTimestamp
  // tells them apart.
  return timestamp_ == null ? Timestamp.getDefaultInstance() : timestamp_;
}
@java.lang.Override
public TimestampOrBuilder getTimestampOrBuilder() {
  // The message is immutable, so it serves as its own read-only view.
  return getTimestamp();
}

public static final int SESSION_ID_FIELD_NUMBER = 2;
/**
 * Unlike timestamp_, the session id has no presence flag. An empty byte string is both the default
 * and the not-set state, and writeTo skips it.
 */
private com.google.protobuf.ByteString sessionId_;
/**
 * <code>bytes session_id = 2;</code>
 * @return The sessionId.
 */
@java.lang.Override
public com.google.protobuf.ByteString getSessionId() {
  return sessionId_;
}

/**
 * The payload accessors below all follow one pattern. has compares payloadCase_ with the field
 * number. The getters cast payload_ when the case matches and otherwise return the type's default
 * instance, so reading an alternative that is not set never yields null or a cast error.
 */
public static final int LIVE_HEART_RATE_FIELD_NUMBER = 3;
/**
 * <code>.HeartRateV1 live_heart_rate = 3;</code>
 * @return Whether the liveHeartRate field is set.
 */
@java.lang.Override
public boolean hasLiveHeartRate() {
  return payloadCase_ == 3;
}
/**
 * <code>.HeartRateV1 live_heart_rate = 3;</code>
 * @return The liveHeartRate.
 */
@java.lang.Override
public HeartRateV1 getLiveHeartRate() {
  // Example: after parsing a message whose payload is field 4, this returns HeartRateV1's default
  // instance, even though payload_ holds a HeartRateV1, because the case is 4, not 3.
  if (payloadCase_ == 3) {
     return (HeartRateV1) payload_;
  }
  return HeartRateV1.getDefaultInstance();
}
/**
 * <code>.HeartRateV1 live_heart_rate = 3;</code>
 */
@java.lang.Override
public HeartRateV1OrBuilder getLiveHeartRateOrBuilder() {
  // On an immutable message the OrBuilder view is the message itself, so this returns the same
  // object as getLiveHeartRate.
  if (payloadCase_ == 3) {
     return (HeartRateV1) payload_;
  }
  return HeartRateV1.getDefaultInstance();
}

/**
 * Field 4 stores the same HeartRateV1 type as field 3. Callers must use hasSessionMaxHr, not a
 * check of the Java type, to know which one is present.
 */
public static final int SESSION_MAX_HR_FIELD_NUMBER = 4;
/**
 * <code>.HeartRateV1 session_max_hr = 4;</code>
 * @return Whether the sessionMaxHr field is set.
 */
@java.lang.Override
public boolean hasSessionMaxHr() {
  // True only while case 4 is selected; storing any other alternative in a builder and rebuilding
  // makes it false.
  return payloadCase_ == 4;
}
/**
 * <code>.HeartRateV1 session_max_hr = 4;</code>
 * @return The sessionMaxHr.
 */
@java.lang.Override
public HeartRateV1 getSessionMaxHr() {
  if (payloadCase_ == 4) {
     return (HeartRateV1) payload_;
  }
  return HeartRateV1.getDefaultInstance();
}
/**
 * <code>.HeartRateV1 session_max_hr = 4;</code>
 */
@java.lang.Override
public HeartRateV1OrBuilder getSessionMaxHrOrBuilder() {
  if (payloadCase_ == 4) {
     return (HeartRateV1) payload_;
  }
  return HeartRateV1.getDefaultInstance();
}

/**
 * Fields 5 and 6 both carry StepCountV1; the delta and aggregated meanings differ only by the case
 * number.
 */
public static final int STEPS_DELTA_FIELD_NUMBER = 5;
/**
 * <code>.StepCountV1 steps_delta = 5;</code>
 * @return Whether the stepsDelta field is set.
 */
@java.lang.Override
public boolean hasStepsDelta() {
  return payloadCase_ == 5;
}
/**
 * <code>.StepCountV1 steps_delta = 5;</code>
 * @return The stepsDelta.
 */
@java.lang.Override
public StepCountV1 getStepsDelta() {
  if (payloadCase_ == 5) {
     return (StepCountV1) payload_;
  }
  return StepCountV1.getDefaultInstance();
}
/**
 * <code>.StepCountV1 steps_delta = 5;</code>
 */
@java.lang.Override
public StepCountV1OrBuilder getStepsDeltaOrBuilder() {
  if (payloadCase_ == 5) {
     return (StepCountV1) payload_;
  }
  return StepCountV1.getDefaultInstance();
}

/**
 * Field 6, aggregated session steps. Its getter returns the default StepCountV1 whenever the
 * payload is field 5 instead.
 */
public static final int AGGREGATED_SESSION_STEPS_FIELD_NUMBER = 6;
/**
 * <code>.StepCountV1 aggregated_session_steps = 6;</code>
 * @return Whether the aggregatedSessionSteps field is set.
 */
@java.lang.Override
public boolean hasAggregatedSessionSteps() {
  return payloadCase_ == 6;
}
/**
 * <code>.StepCountV1 aggregated_session_steps = 6;</code>
 * @return The aggregatedSessionSteps.
 */
@java.lang.Override
public StepCountV1 getAggregatedSessionSteps() {
  if (payloadCase_ == 6) {
     return (StepCountV1) payload_;
  }
  return StepCountV1.getDefaultInstance();
}
/**
 * <code>.StepCountV1 aggregated_session_steps = 6;</code>
 */
@java.lang.Override
public StepCountV1OrBuilder getAggregatedSessionStepsOrBuilder() {
  if (payloadCase_ == 6) {
     return (StepCountV1) payload_;
  }
  return StepCountV1.getDefaultInstance();
}

/**
 * Field 7, calorie delta, read and written as CaloriesV1.
 */
public static final int CALS_DELTA_FIELD_NUMBER = 7;
/**
 * <code>.CaloriesV1 cals_delta = 7;</code>
 * @return Whether the calsDelta field is set.
 */
@java.lang.Override
public boolean hasCalsDelta() {
  return payloadCase_ == 7;
}
/**
 * <code>.CaloriesV1 cals_delta = 7;</code>
 * @return The calsDelta.
 */
@java.lang.Override
public CaloriesV1 getCalsDelta() {
  if (payloadCase_ == 7) {
     return (CaloriesV1) payload_;
  }
  return CaloriesV1.getDefaultInstance();
}
/**
 * <code>.CaloriesV1 cals_delta = 7;</code>
 */
@java.lang.Override
public CaloriesV1OrBuilder getCalsDeltaOrBuilder() {
  if (payloadCase_ == 7) {
     return (CaloriesV1) payload_;
  }
  return CaloriesV1.getDefaultInstance();
}

/**
 * Field 8 shares CaloriesV1 with field 7. equals compares the case before the value, so a field-7
 * message and a field-8 message with identical CaloriesV1 contents are not equal.
 */
public static final int AGGREGATED_SESSION_CALS_FIELD_NUMBER = 8;
/**
 * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
 * @return Whether the aggregatedSessionCals field is set.
 */
@java.lang.Override
public boolean hasAggregatedSessionCals() {
  return payloadCase_ == 8;
}
/**
 * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
 * @return The aggregatedSessionCals.
 */
@java.lang.Override
public CaloriesV1 getAggregatedSessionCals() {
  if (payloadCase_ == 8) {
     return (CaloriesV1) payload_;
  }
  return CaloriesV1.getDefaultInstance();
}
/**
 * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
 */
@java.lang.Override
public CaloriesV1OrBuilder getAggregatedSessionCalsOrBuilder() {
  if (payloadCase_ == 8) {
     return (CaloriesV1) payload_;
  }
  return CaloriesV1.getDefaultInstance();
}

/**
 * Field 9 is the first of three DistanceV1 alternatives (9, 10 and 11).
 */
public static final int DISTANCE_DELTA_FIELD_NUMBER = 9;
/**
 * <code>.DistanceV1 distance_delta = 9;</code>
 * @return Whether the distanceDelta field is set.
 */
@java.lang.Override
public boolean hasDistanceDelta() {
  return payloadCase_ == 9;
}
/**
 * <code>.DistanceV1 distance_delta = 9;</code>
 * @return The distanceDelta.
 */
@java.lang.Override
public DistanceV1 getDistanceDelta() {
  if (payloadCase_ == 9) {
     return (DistanceV1) payload_;
  }
  return DistanceV1.getDefaultInstance();
}
/**
 * <code>.DistanceV1 distance_delta = 9;</code>
 */
@java.lang.Override
public DistanceV1OrBuilder getDistanceDeltaOrBuilder() {
  if (payloadCase_ == 9) {
     return (DistanceV1) payload_;
  }
  return DistanceV1.getDefaultInstance();
}

/**
 * Field 10. Its getter falls back to the default DistanceV1 when case 9 or 11 is set.
 */
public static final int AGGREGATED_SESSION_DISTANCE_FIELD_NUMBER = 10;
/**
 * <code>.DistanceV1 aggregated_session_distance = 10;</code>
 * @return Whether the aggregatedSessionDistance field is set.
 */
@java.lang.Override
public boolean hasAggregatedSessionDistance() {
  return payloadCase_ == 10;
}
/**
 * <code>.DistanceV1 aggregated_session_distance = 10;</code>
 * @return The aggregatedSessionDistance.
 */
@java.lang.Override
public DistanceV1 getAggregatedSessionDistance() {
  if (payloadCase_ == 10) {
     return (DistanceV1) payload_;
  }
  return DistanceV1.getDefaultInstance();
}
/**
 * <code>.DistanceV1 aggregated_session_distance = 10;</code>
 */
@java.lang.Override
public DistanceV1OrBuilder getAggregatedSessionDistanceOrBuilder() {
  if (payloadCase_ == 10) {
     return (DistanceV1) payload_;
  }
  return DistanceV1.getDefaultInstance();
}

/**
 * Field 11, the third DistanceV1 alternative.
 */
public static final int RECONCILED_GPS_BASED_DISTANCE_FIELD_NUMBER = 11;
/**
 * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
 * @return Whether the reconciledGpsBasedDistance field is set.
 */
@java.lang.Override
public boolean hasReconciledGpsBasedDistance() {
  return payloadCase_ == 11;
}
/**
 * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
 * @return The reconciledGpsBasedDistance.
 */
@java.lang.Override
public DistanceV1 getReconciledGpsBasedDistance() {
  if (payloadCase_ == 11) {
     return (DistanceV1) payload_;
  }
  return DistanceV1.getDefaultInstance();
}
/**
 * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
 */
@java.lang.Override
public DistanceV1OrBuilder getReconciledGpsBasedDistanceOrBuilder() {
  if (payloadCase_ == 11) {
     return (DistanceV1) payload_;
  }
  return DistanceV1.getDefaultInstance();
}

/**
 * Fields 12 and 13 both hold VelocityV1 and are told apart only by payloadCase_.
 */
public static final int STEPS_BASED_CURRENT_VELOCITY_FIELD_NUMBER = 12;
/**
 * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
 * @return Whether the stepsBasedCurrentVelocity field is set.
 */
@java.lang.Override
public boolean hasStepsBasedCurrentVelocity() {
  return payloadCase_ == 12;
}
/**
 * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
 * @return The stepsBasedCurrentVelocity.
 */
@java.lang.Override
public VelocityV1 getStepsBasedCurrentVelocity() {
  if (payloadCase_ == 12) {
     return (VelocityV1) payload_;
  }
  return VelocityV1.getDefaultInstance();
}
/**
 * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
 */
@java.lang.Override
public VelocityV1OrBuilder getStepsBasedCurrentVelocityOrBuilder() {
  if (payloadCase_ == 12) {
     return (VelocityV1) payload_;
  }
  return VelocityV1.getDefaultInstance();
}

/**
 * Field 13, the second VelocityV1 alternative.
 */
public static final int RECONCILED_GPS_BASED_VELOCITY_FIELD_NUMBER = 13;
/**
 * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
 * @return Whether the reconciledGpsBasedVelocity field is set.
 */
@java.lang.Override
public boolean hasReconciledGpsBasedVelocity() {
  return payloadCase_ == 13;
}
/**
 * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
 * @return The reconciledGpsBasedVelocity.
 */
@java.lang.Override
public VelocityV1 getReconciledGpsBasedVelocity() {
  if (payloadCase_ == 13) {
     return (VelocityV1) payload_;
  }
  return VelocityV1.getDefaultInstance();
}
/**
 * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
 */
@java.lang.Override
public VelocityV1OrBuilder getReconciledGpsBasedVelocityOrBuilder() {
  if (payloadCase_ == 13) {
     return (VelocityV1) payload_;
  }
  return VelocityV1.getDefaultInstance();
}

/**
 * Field 14, the only ElevationV1 alternative.
 */
public static final int ELEVATION_GAIN_FIELD_NUMBER = 14;
/**
 * <code>.ElevationV1 elevation_gain = 14;</code>
 * @return Whether the elevationGain field is set.
 */
@java.lang.Override
public boolean hasElevationGain() {
  return payloadCase_ == 14;
}
/**
 * <code>.ElevationV1 elevation_gain = 14;</code>
 * @return The elevationGain.
 */
@java.lang.Override
public ElevationV1 getElevationGain() {
  if (payloadCase_ == 14) {
     return (ElevationV1) payload_;
  }
  return ElevationV1.getDefaultInstance();
}
/**
 * <code>.ElevationV1 elevation_gain = 14;</code>
 */
@java.lang.Override
public ElevationV1OrBuilder getElevationGainOrBuilder() {
  if (payloadCase_ == 14) {
     return (ElevationV1) payload_;
  }
  return ElevationV1.getDefaultInstance();
}

/**
 * Caches the result of isInitialized: -1 means not yet known, 1 means true and 0 means false.
 */
private byte memoizedIsInitialized = -1;
@java.lang.Override
public final boolean isInitialized() {
  byte isInitialized = memoizedIsInitialized;
  if (isInitialized == 1) return true;
  if (isInitialized == 0) return false;

  // 1 is stored without checking anything, because no field in this message is required. As a
  // result Builder.build never rejects its result as uninitialized.
  memoizedIsInitialized = 1;
  return true;
}

/**
 * Writes the known fields in ascending field-number order, then the unknown fields. The timestamp
 * is written only when non-null and the session id only when non-empty. At most one payload branch
 * fires, because payloadCase_ holds a single value.
 */
@java.lang.Override
public void writeTo(com.google.protobuf.CodedOutputStream output)
                    throws java.io.IOException {
  if (timestamp_ != null) {
    output.writeMessage(1, getTimestamp());
  }
  // Example: a session id of zero bytes writes nothing, so it reads back as the same empty
  // default.
  if (!sessionId_.isEmpty()) {
    output.writeBytes(2, sessionId_);
  }
  // Only one of the twelve checks below can match. With payloadCase_ 0 none match and no payload
  // is written.
  if (payloadCase_ == 3) {
    output.writeMessage(3, (HeartRateV1) payload_);
  }
  if (payloadCase_ == 4) {
    output.writeMessage(4, (HeartRateV1) payload_);
  }
  if (payloadCase_ == 5) {
    output.writeMessage(5, (StepCountV1) payload_);
  }
  if (payloadCase_ == 6) {
    output.writeMessage(6, (StepCountV1) payload_);
  }
  if (payloadCase_ == 7) {
    output.writeMessage(7, (CaloriesV1) payload_);
  }
  if (payloadCase_ == 8) {
    output.writeMessage(8, (CaloriesV1) payload_);
  }
  if (payloadCase_ == 9) {
    output.writeMessage(9, (DistanceV1) payload_);
  }
  if (payloadCase_ == 10) {
    output.writeMessage(10, (DistanceV1) payload_);
  }
  if (payloadCase_ == 11) {
    output.writeMessage(11, (DistanceV1) payload_);
  }
  if (payloadCase_ == 12) {
    output.writeMessage(12, (VelocityV1) payload_);
  }
  if (payloadCase_ == 13) {
    output.writeMessage(13, (VelocityV1) payload_);
  }
  if (payloadCase_ == 14) {
    output.writeMessage(14, (ElevationV1) payload_);
  }
  // Unknown fields go last, so fields this class does not declare are carried into the output.
  unknownFields.writeTo(output);
}

/**
 * Must stay in step with writeTo, adding the same fields under the same conditions. The sum is
 * cached in memoizedSize, which works because the message cannot change after construction.
 */
@java.lang.Override
public int getSerializedSize() {
  int size = memoizedSize;
  // -1 marks the size as not yet computed; any other value is returned directly.
  if (size != -1) return size;

  size = 0;
  if (timestamp_ != null) {
    // computeMessageSize counts the tag, the length prefix and the nested message's own size. For
    // example, a 12-byte timestamp under field 1 adds 1 + 1 + 12 = 14.
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(1, getTimestamp());
  }
  if (!sessionId_.isEmpty()) {
    // computeBytesSize likewise counts the tag, the length varint and the bytes, so a 16-byte
    // session id adds 1 + 1 + 16 = 18.
    size += com.google.protobuf.CodedOutputStream
      .computeBytesSize(2, sessionId_);
  }
  if (payloadCase_ == 3) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(3, (HeartRateV1) payload_);
  }
  if (payloadCase_ == 4) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(4, (HeartRateV1) payload_);
  }
  if (payloadCase_ == 5) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(5, (StepCountV1) payload_);
  }
  if (payloadCase_ == 6) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(6, (StepCountV1) payload_);
  }
  if (payloadCase_ == 7) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(7, (CaloriesV1) payload_);
  }
  if (payloadCase_ == 8) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(8, (CaloriesV1) payload_);
  }
  if (payloadCase_ == 9) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(9, (DistanceV1) payload_);
  }
  if (payloadCase_ == 10) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(10, (DistanceV1) payload_);
  }
  if (payloadCase_ == 11) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(11, (DistanceV1) payload_);
  }
  if (payloadCase_ == 12) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(12, (VelocityV1) payload_);
  }
  if (payloadCase_ == 13) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(13, (VelocityV1) payload_);
  }
  if (payloadCase_ == 14) {
    size += com.google.protobuf.CodedOutputStream
      .computeMessageSize(14, (ElevationV1) payload_);
  }
  // Unknown fields count toward the size because writeTo emits them too.
  size += unknownFields.getSerializedSize();
  memoizedSize = size;
  return size;
}

/**
 * Compares in this order: timestamp presence, the timestamp value only if both have one, the
 * session id bytes, the payload case, the payload for that case, and finally the unknown fields.
 * An object of another type is handed to the base-class comparison.
 */
@java.lang.Override
public boolean equals(final java.lang.Object obj) {
  if (obj == this) {
   return true;
  }
  if (!(obj instanceof LiveFitnessEventV1)) {
    return super.equals(obj);
  }
  LiveFitnessEventV1 other = (LiveFitnessEventV1) obj;

  // Presence must match first. A message with a default-valued timestamp differs from one with no
  // timestamp, even though both getters return equal values.
  if (hasTimestamp() != other.hasTimestamp()) return false;
  if (hasTimestamp()) {
    if (!getTimestamp()
        .equals(other.getTimestamp())) return false;
  }
  if (!getSessionId()
      .equals(other.getSessionId())) return false;
  // Comparing the case before the values means that two payloads of the same type under different
  // field numbers, such as fields 5 and 6, count as different.
  if (!getPayloadCase().equals(other.getPayloadCase())) return false;
  // Both sides share the same case at this point, so the getter on each side returns the stored
  // payload rather than a default.
  switch (payloadCase_) {
    case 3:
      if (!getLiveHeartRate()
          .equals(other.getLiveHeartRate())) return false;
      break;
    case 4:
      if (!getSessionMaxHr()
          .equals(other.getSessionMaxHr())) return false;
      break;
    case 5:
      if (!getStepsDelta()
          .equals(other.getStepsDelta())) return false;
      break;
    case 6:
      if (!getAggregatedSessionSteps()
          .equals(other.getAggregatedSessionSteps())) return false;
      break;
    case 7:
      if (!getCalsDelta()
          .equals(other.getCalsDelta())) return false;
      break;
    case 8:
      if (!getAggregatedSessionCals()
          .equals(other.getAggregatedSessionCals())) return false;
      break;
    case 9:
      if (!getDistanceDelta()
          .equals(other.getDistanceDelta())) return false;
      break;
    case 10:
      if (!getAggregatedSessionDistance()
          .equals(other.getAggregatedSessionDistance())) return false;
      break;
    case 11:
      if (!getReconciledGpsBasedDistance()
          .equals(other.getReconciledGpsBasedDistance())) return false;
      break;
    case 12:
      if (!getStepsBasedCurrentVelocity()
          .equals(other.getStepsBasedCurrentVelocity())) return false;
      break;
    case 13:
      if (!getReconciledGpsBasedVelocity()
          .equals(other.getReconciledGpsBasedVelocity())) return false;
      break;
    case 14:
      if (!getElevationGain()
          .equals(other.getElevationGain())) return false;
      break;
    // With no payload set on either side there is nothing more to compare.
    case 0:
    default:
  }
  // Unknown fields take part, so two messages that differ only in undeclared fields are unequal.
  if (!unknownFields.equals(other.unknownFields)) return false;
  return true;
}

/**
 * Folds the descriptor, each present field's number and value, and the unknown fields into one
 * int, using the multipliers 19, 37, 53 and 29. It follows the same field choices as equals, so
 * equal messages hash equally, and it caches the result in memoizedHashCode.
 */
@java.lang.Override
public int hashCode() {
  // Zero marks the hash as not yet computed, so a hash that happens to come out as 0 is recomputed
  // on every call.
  if (memoizedHashCode != 0) {
    return memoizedHashCode;
  }
  // Seed 41. Each step multiplies the running value and adds the next piece, and int overflow
  // wraps silently.
  int hash = 41;
  hash = (19 * hash) + getDescriptor().hashCode();
  if (hasTimestamp()) {
    // The timestamp contributes only when present, matching the presence check in equals.
    hash = (37 * hash) + TIMESTAMP_FIELD_NUMBER;
    hash = (53 * hash) + getTimestamp().hashCode();
  }
  // The session id always contributes because it has no presence flag. An empty one still adds its
  // field number and the empty byte string's hash.
  hash = (37 * hash) + SESSION_ID_FIELD_NUMBER;
  hash = (53 * hash) + getSessionId().hashCode();
  // Only the selected payload is mixed in, preceded by its field number, so the same value under
  // field 5 or field 6 hashes differently.
  switch (payloadCase_) {
    case 3:
      hash = (37 * hash) + LIVE_HEART_RATE_FIELD_NUMBER;
      hash = (53 * hash) + getLiveHeartRate().hashCode();
      break;
    case 4:
      hash = (37 * hash) + SESSION_MAX_HR_FIELD_NUMBER;
      hash = (53 * hash) + getSessionMaxHr().hashCode();
      break;
    case 5:
      hash = (37 * hash) + STEPS_DELTA_FIELD_NUMBER;
      hash = (53 * hash) + getStepsDelta().hashCode();
      break;
    case 6:
      hash = (37 * hash) + AGGREGATED_SESSION_STEPS_FIELD_NUMBER;
      hash = (53 * hash) + getAggregatedSessionSteps().hashCode();
      break;
    case 7:
      hash = (37 * hash) + CALS_DELTA_FIELD_NUMBER;
      hash = (53 * hash) + getCalsDelta().hashCode();
      break;
    case 8:
      hash = (37 * hash) + AGGREGATED_SESSION_CALS_FIELD_NUMBER;
      hash = (53 * hash) + getAggregatedSessionCals().hashCode();
      break;
    case 9:
      hash = (37 * hash) + DISTANCE_DELTA_FIELD_NUMBER;
      hash = (53 * hash) + getDistanceDelta().hashCode();
      break;
    case 10:
      hash = (37 * hash) + AGGREGATED_SESSION_DISTANCE_FIELD_NUMBER;
      hash = (53 * hash) + getAggregatedSessionDistance().hashCode();
      break;
    case 11:
      hash = (37 * hash) + RECONCILED_GPS_BASED_DISTANCE_FIELD_NUMBER;
      hash = (53 * hash) + getReconciledGpsBasedDistance().hashCode();
      break;
    case 12:
      hash = (37 * hash) + STEPS_BASED_CURRENT_VELOCITY_FIELD_NUMBER;
      hash = (53 * hash) + getStepsBasedCurrentVelocity().hashCode();
      break;
    case 13:
      hash = (37 * hash) + RECONCILED_GPS_BASED_VELOCITY_FIELD_NUMBER;
      hash = (53 * hash) + getReconciledGpsBasedVelocity().hashCode();
      break;
    case 14:
      hash = (37 * hash) + ELEVATION_GAIN_FIELD_NUMBER;
      hash = (53 * hash) + getElevationGain().hashCode();
      break;
    case 0:
    default:
  }
  hash = (29 * hash) + unknownFields.hashCode();
  memoizedHashCode = hash;
  return hash;
}

/**
 * The ByteBuffer, ByteString and byte-array overloads go straight to PARSER, which reports
 * malformed input as InvalidProtocolBufferException.
 */
public static LiveFitnessEventV1 parseFrom(
    java.nio.ByteBuffer data)
    throws com.google.protobuf.InvalidProtocolBufferException {
  return PARSER.parseFrom(data);
}
/**
 * Overloads that take a registry pass it through to the parsing constructor, which throws
 * NullPointerException for null.
 */
public static LiveFitnessEventV1 parseFrom(
    java.nio.ByteBuffer data,
    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
    throws com.google.protobuf.InvalidProtocolBufferException {
  return PARSER.parseFrom(data, extensionRegistry);
}
public static LiveFitnessEventV1 parseFrom(
    com.google.protobuf.ByteString data)
    throws com.google.protobuf.InvalidProtocolBufferException {
  return PARSER.parseFrom(data);
}
public static LiveFitnessEventV1 parseFrom(
    com.google.protobuf.ByteString data,
    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
    throws com.google.protobuf.InvalidProtocolBufferException {
  return PARSER.parseFrom(data, extensionRegistry);
}
public static LiveFitnessEventV1 parseFrom(byte[] data)
    throws com.google.protobuf.InvalidProtocolBufferException {
  return PARSER.parseFrom(data);
}
public static LiveFitnessEventV1 parseFrom(
    byte[] data,
    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
    throws com.google.protobuf.InvalidProtocolBufferException {
  return PARSER.parseFrom(data, extensionRegistry);
}
/**
 * The InputStream overloads go through parseWithIOException, so an I/O failure from the underlying
 * stream reaches the caller as IOException rather than as the protobuf exception.
 */
public static LiveFitnessEventV1 parseFrom(java.io.InputStream input)
    throws java.io.IOException {
  return com.google.protobuf.GeneratedMessageV3
      .parseWithIOException(PARSER, input);
}
public static LiveFitnessEventV1 parseFrom(
    java.io.InputStream input,
    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
    throws java.io.IOException {
  return com.google.protobuf.GeneratedMessageV3
      .parseWithIOException(PARSER, input, extensionRegistry);
}
/**
 * The delimited variants read a varint length prefix first and then parse only that many bytes, so
 * several messages can be read one after another from the same stream.
 */
public static LiveFitnessEventV1 parseDelimitedFrom(java.io.InputStream input)
    throws java.io.IOException {
  return com.google.protobuf.GeneratedMessageV3
      .parseDelimitedWithIOException(PARSER, input);
}
public static LiveFitnessEventV1 parseDelimitedFrom(
    java.io.InputStream input,
    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
    throws java.io.IOException {
  return com.google.protobuf.GeneratedMessageV3
      .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
}
/**
 * Accepts a CodedInputStream the caller has already positioned, for example partway through a
 * larger input.
 */
public static LiveFitnessEventV1 parseFrom(
    com.google.protobuf.CodedInputStream input)
    throws java.io.IOException {
  return com.google.protobuf.GeneratedMessageV3
      .parseWithIOException(PARSER, input);
}
public static LiveFitnessEventV1 parseFrom(
    com.google.protobuf.CodedInputStream input,
    com.google.protobuf.ExtensionRegistryLite extensionRegistry)
    throws java.io.IOException {
  return com.google.protobuf.GeneratedMessageV3
      .parseWithIOException(PARSER, input, extensionRegistry);
}

@java.lang.Override
public Builder newBuilderForType() { return newBuilder(); }
/**
 * Every new builder starts from the default instance, which toBuilder recognises, returning a
 * blank Builder without any merge.
 */
public static Builder newBuilder() {
  return DEFAULT_INSTANCE.toBuilder();
}
/**
 * Returns a builder preloaded with prototype's fields through the typed mergeFrom.
 */
public static Builder newBuilder(LiveFitnessEventV1 prototype) {
  return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
}
/**
 * Merging is skipped for DEFAULT_INSTANCE because all of its fields are already at their defaults;
 * any other message is merged field by field into a fresh builder.
 */
@java.lang.Override
public Builder toBuilder() {
  return this == DEFAULT_INSTANCE
      ? new Builder() : new Builder().mergeFrom(this);
}

/**
 * Builds a builder that reports to a parent, for when this message is edited as a nested field of
 * another builder.
 */
@java.lang.Override
protected Builder newBuilderForType(
    BuilderParent parent) {
  Builder builder = new Builder(parent);
  return builder;
}
/**
 * Protobuf type {@code LiveFitnessEventV1}
 */
public static final class Builder extends
    com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
    // @@protoc_insertion_point(builder_implements:LiveFitnessEventV1)
    LiveFitnessEventV1OrBuilder {
  /**
   * Returns the same descriptor as the message class, so reflection on a builder and on the
   * message it builds agree.
   */
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return LiveFitnessEvent.internal_static_LiveFitnessEventV1_descriptor;
  }

  @java.lang.Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return LiveFitnessEvent.internal_static_LiveFitnessEventV1_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            LiveFitnessEventV1.class, LiveFitnessEventV1.Builder.class);
  }

  // Construct using com.amazon.wellness.io.format.abs.LiveFitnessEventV1.newBuilder()
  private Builder() {
    maybeForceBuilderInitialization();
  }

  private Builder(
      BuilderParent parent) {
    // Registers the parent that this builder's change notifications are sent to.
    super(parent);
    maybeForceBuilderInitialization();
  }
  private void maybeForceBuilderInitialization() {
    if (com.google.protobuf.GeneratedMessageV3
            .alwaysUseFieldBuilders) {
    }
  }
  /**
   * Resets fields to the default instance's values: no timestamp, an empty session id and no
   * payload. A timestamp field builder is dropped rather than cleared, so a Timestamp.Builder
   * handed out earlier no longer feeds this builder.
   */
  @java.lang.Override
  public Builder clear() {
    super.clear();
    if (timestampBuilder_ == null) {
      timestamp_ = null;
    } else {
      timestamp_ = null;
      timestampBuilder_ = null;
    }
    sessionId_ = com.google.protobuf.ByteString.EMPTY;

    // Resetting the case to 0 is enough to hide the payload from every getter, since each one
    // checks the case first. payload_ is also nulled so the old object is not kept.
    payloadCase_ = 0;
    payload_ = null;
    return this;
  }

  @java.lang.Override
  public com.google.protobuf.Descriptors.Descriptor
      getDescriptorForType() {
    return LiveFitnessEvent.internal_static_LiveFitnessEventV1_descriptor;
  }

  @java.lang.Override
  public LiveFitnessEventV1 getDefaultInstanceForType() {
    return LiveFitnessEventV1.getDefaultInstance();
  }

  /**
   * For this message the isInitialized check always passes, so build returns exactly what
   * buildPartial produces.
   */
  @java.lang.Override
  public LiveFitnessEventV1 build() {
    LiveFitnessEventV1 result = buildPartial();
    if (!result.isInitialized()) {
      throw newUninitializedMessageException(result);
    }
    return result;
  }

  /**
   * Copies each field into a new message. Where a field has moved into a field builder, that
   * builder's build() supplies the value; otherwise the plain field value is shared, which works
   * because nested messages are immutable.
   */
  @java.lang.Override
  public LiveFitnessEventV1 buildPartial() {
    LiveFitnessEventV1 result = new LiveFitnessEventV1(this);
    if (timestampBuilder_ == null) {
      result.timestamp_ = timestamp_;
    } else {
      result.timestamp_ = timestampBuilder_.build();
    }
    result.sessionId_ = sessionId_;
    // Only the branch that matches payloadCase_ copies anything, so at most one payload reaches
    // the result, and field builders for other alternatives are ignored.
    if (payloadCase_ == 3) {
      if (liveHeartRateBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = liveHeartRateBuilder_.build();
      }
    }
    if (payloadCase_ == 4) {
      if (sessionMaxHrBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = sessionMaxHrBuilder_.build();
      }
    }
    if (payloadCase_ == 5) {
      if (stepsDeltaBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = stepsDeltaBuilder_.build();
      }
    }
    if (payloadCase_ == 6) {
      if (aggregatedSessionStepsBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = aggregatedSessionStepsBuilder_.build();
      }
    }
    if (payloadCase_ == 7) {
      if (calsDeltaBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = calsDeltaBuilder_.build();
      }
    }
    if (payloadCase_ == 8) {
      if (aggregatedSessionCalsBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = aggregatedSessionCalsBuilder_.build();
      }
    }
    if (payloadCase_ == 9) {
      if (distanceDeltaBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = distanceDeltaBuilder_.build();
      }
    }
    if (payloadCase_ == 10) {
      if (aggregatedSessionDistanceBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = aggregatedSessionDistanceBuilder_.build();
      }
    }
    if (payloadCase_ == 11) {
      if (reconciledGpsBasedDistanceBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = reconciledGpsBasedDistanceBuilder_.build();
      }
    }
    if (payloadCase_ == 12) {
      if (stepsBasedCurrentVelocityBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = stepsBasedCurrentVelocityBuilder_.build();
      }
    }
    if (payloadCase_ == 13) {
      if (reconciledGpsBasedVelocityBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = reconciledGpsBasedVelocityBuilder_.build();
      }
    }
    if (payloadCase_ == 14) {
      if (elevationGainBuilder_ == null) {
        result.payload_ = payload_;
      } else {
        result.payload_ = elevationGainBuilder_.build();
      }
    }
    // The case is copied after payload_, so the result's pair is complete before the message is
    // returned.
    result.payloadCase_ = payloadCase_;
    onBuilt();
    return result;
  }

  @java.lang.Override
  public Builder clone() {
    return super.clone();
  }
  /**
   * These reflection overrides delegate unchanged to the base class, which resolves fields through
   * the accessor table from internalGetFieldAccessorTable. Each returns this Builder type so that
   * calls can be chained.
   */
  @java.lang.Override
  public Builder setField(
      com.google.protobuf.Descriptors.FieldDescriptor field,
      java.lang.Object value) {
    return super.setField(field, value);
  }
  @java.lang.Override
  public Builder clearField(
      com.google.protobuf.Descriptors.FieldDescriptor field) {
    return super.clearField(field);
  }
  @java.lang.Override
  public Builder clearOneof(
      com.google.protobuf.Descriptors.OneofDescriptor oneof) {
    return super.clearOneof(oneof);
  }
  @java.lang.Override
  public Builder setRepeatedField(
      com.google.protobuf.Descriptors.FieldDescriptor field,
      int index, java.lang.Object value) {
    return super.setRepeatedField(field, index, value);
  }
  @java.lang.Override
  public Builder addRepeatedField(
      com.google.protobuf.Descriptors.FieldDescriptor field,
      java.lang.Object value) {
    return super.addRepeatedField(field, value);
  }
  /**
   * Routes messages of this exact type to the typed merge below. Any other Message type goes to
   * the base class's descriptor-driven merge.
   */
  @java.lang.Override
  public Builder mergeFrom(com.google.protobuf.Message other) {
    if (other instanceof LiveFitnessEventV1) {
      return mergeFrom((LiveFitnessEventV1)other);
    } else {
      super.mergeFrom(other);
      return this;
    }
  }

  /**
   * Merges one field at a time. A present timestamp is merged into the current one, and a session
   * id, when copied, replaces the current bytes. A set payload is merged when it has the same case
   * and otherwise replaces the current payload. Unknown fields are appended.
   */
  public Builder mergeFrom(LiveFitnessEventV1 other) {
    // Merging the default instance changes nothing, so the method returns at once without a change
    // notification.
    if (other == LiveFitnessEventV1.getDefaultInstance()) return this;
    if (other.hasTimestamp()) {
      mergeTimestamp(other.getTimestamp());
    }
    // A session id is copied only when the other message's id is not ByteString.EMPTY; copying
    // replaces the bytes rather than concatenating them.
    if (other.getSessionId() != com.google.protobuf.ByteString.EMPTY) {
      setSessionId(other.getSessionId());
    }
    // Example: if this builder holds steps_delta (case 5) and other holds cals_delta (case 7),
    // mergeCalsDelta replaces the steps payload and selects case 7. If both hold case 5, the two
    // StepCountV1 values are merged.
    switch (other.getPayloadCase()) {
      case LIVE_HEART_RATE: {
        mergeLiveHeartRate(other.getLiveHeartRate());
        break;
      }
      case SESSION_MAX_HR: {
        mergeSessionMaxHr(other.getSessionMaxHr());
        break;
      }
      case STEPS_DELTA: {
        mergeStepsDelta(other.getStepsDelta());
        break;
      }
      case AGGREGATED_SESSION_STEPS: {
        mergeAggregatedSessionSteps(other.getAggregatedSessionSteps());
        break;
      }
      case CALS_DELTA: {
        mergeCalsDelta(other.getCalsDelta());
        break;
      }
      case AGGREGATED_SESSION_CALS: {
        mergeAggregatedSessionCals(other.getAggregatedSessionCals());
        break;
      }
      case DISTANCE_DELTA: {
        mergeDistanceDelta(other.getDistanceDelta());
        break;
      }
      case AGGREGATED_SESSION_DISTANCE: {
        mergeAggregatedSessionDistance(other.getAggregatedSessionDistance());
        break;
      }
      case RECONCILED_GPS_BASED_DISTANCE: {
        mergeReconciledGpsBasedDistance(other.getReconciledGpsBasedDistance());
        break;
      }
      case STEPS_BASED_CURRENT_VELOCITY: {
        mergeStepsBasedCurrentVelocity(other.getStepsBasedCurrentVelocity());
        break;
      }
      case RECONCILED_GPS_BASED_VELOCITY: {
        mergeReconciledGpsBasedVelocity(other.getReconciledGpsBasedVelocity());
        break;
      }
      case ELEVATION_GAIN: {
        mergeElevationGain(other.getElevationGain());
        break;
      }
      // A message with no payload leaves this builder's payload untouched.
      case PAYLOAD_NOT_SET: {
        break;
      }
    }
    // Unknown fields from both sides are combined, then a single change notification covers the
    // whole merge.
    this.mergeUnknownFields(other.unknownFields);
    onChanged();
    return this;
  }

  /**
   * Always true, matching the message, since no field here is required.
   */
  @java.lang.Override
  public final boolean isInitialized() {
    return true;
  }

  /**
   * Parses a complete message from the stream and merges it in. If parsing fails partway, the
   * finally block still merges the fields read so far. The exception then propagates, unwrapped to
   * its IOException cause when it has one.
   */
  @java.lang.Override
  public Builder mergeFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    LiveFitnessEventV1 parsedMessage = null;
    try {
      parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
      // getUnfinishedMessage returns the object that the parsing constructor attached with
      // setUnfinishedMessage(this).
      parsedMessage = (LiveFitnessEventV1) e.getUnfinishedMessage();
      throw e.unwrapIOException();
    } finally {
      if (parsedMessage != null) {
        mergeFrom(parsedMessage);
      }
    }
    return this;
  }
  /**
   * The builder's own copy of the one-of discriminator, with the same encoding as the message: 0
   * for none, 3 to 14 for the field number whose value is in payload_ or in that field's builder.
   */
  private int payloadCase_ = 0;
  /**
   * Holds a plain message for the selected alternative, or null once that alternative has moved
   * into its SingleFieldBuilderV3.
   */
  private java.lang.Object payload_;
  public PayloadCase
      getPayloadCase() {
    return PayloadCase.forNumber(
        payloadCase_);
  }

  /**
   * Drops whichever payload is selected in one step. Field builders already created for an
   * alternative are kept, but with the case at 0 every getter ignores them.
   */
  public Builder clearPayload() {
    payloadCase_ = 0;
    payload_ = null;
    onChanged();
    return this;
  }


  /**
   * The timestamp lives in one of two places: timestamp_ while no field builder exists, or
   * timestampBuilder_ once one has been created, after which timestamp_ is null. Every accessor
   * checks timestampBuilder_ first to find the current value.
   */
  private Timestamp timestamp_;
  private com.google.protobuf.SingleFieldBuilderV3<
      Timestamp, Timestamp.Builder, TimestampOrBuilder> timestampBuilder_;
  /**
   * @return Whether the timestamp field is set.
   */
  public boolean hasTimestamp() {
    // A field builder counts as set even if nothing has been written to it, so calling
    // getTimestampBuilder alone makes hasTimestamp true.
    return timestampBuilder_ != null || timestamp_ != null;
  }
  /**
   * @return The timestamp.
   */
  public Timestamp getTimestamp() {
    if (timestampBuilder_ == null) {
      return timestamp_ == null ? Timestamp.getDefaultInstance() : timestamp_;
    } else {
      return timestampBuilder_.getMessage();
    }
  }
  /**
   * Without a field builder, null is rejected and the value is stored directly. With a field
   * builder in place, the value is handed to it instead and timestamp_ stays null.
   */
  public Builder setTimestamp(Timestamp value) {
    if (timestampBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      timestamp_ = value;
      onChanged();
    } else {
      timestampBuilder_.setMessage(value);
    }

    return this;
  }
  /**
   * builderForValue is built right away, so later changes to that builder do not reach this one.
   */
  public Builder setTimestamp(
      Timestamp.Builder builderForValue) {
    if (timestampBuilder_ == null) {
      timestamp_ = builderForValue.build();
      onChanged();
    } else {
      timestampBuilder_.setMessage(builderForValue.build());
    }

    return this;
  }
  /**
   * With no timestamp yet, value is stored as it is. Otherwise the two are merged into a new
   * Timestamp, where fields that value sets to non-default values override the current ones.
   */
  public Builder mergeTimestamp(Timestamp value) {
    if (timestampBuilder_ == null) {
      if (timestamp_ != null) {
        timestamp_ =
          Timestamp.newBuilder(timestamp_).mergeFrom(value).buildPartial();
      } else {
        timestamp_ = value;
      }
      onChanged();
    } else {
      timestampBuilder_.mergeFrom(value);
    }

    return this;
  }
  /**
   * When a field builder exists, it is dropped along with the value, so the next
   * getTimestampBuilder call starts again from the default Timestamp.
   */
  public Builder clearTimestamp() {
    if (timestampBuilder_ == null) {
      timestamp_ = null;
      onChanged();
    } else {
      timestamp_ = null;
      timestampBuilder_ = null;
    }

    return this;
  }
  /**
   * Returns a mutable Timestamp.Builder tied to this builder, and edits made through it show up in
   * buildPartial's result. onChanged runs here because those edits never pass through this class's
   * setters.
   */
  public Timestamp.Builder getTimestampBuilder() {
    
    onChanged();
    return getTimestampFieldBuilder().getBuilder();
  }
  /**
   * When a field builder exists its live view is returned, so callers see edits that have not been
   * built yet.
   */
  public TimestampOrBuilder getTimestampOrBuilder() {
    if (timestampBuilder_ != null) {
      return timestampBuilder_.getMessageOrBuilder();
    } else {
      return timestamp_ == null ?
          Timestamp.getDefaultInstance() : timestamp_;
    }
  }
  private com.google.protobuf.SingleFieldBuilderV3<
      Timestamp, Timestamp.Builder, TimestampOrBuilder> 
      getTimestampFieldBuilder() {
    // The field builder is created lazily from the current value, and timestamp_ is then nulled so
    // that the field builder is the only holder of the timestamp.
    if (timestampBuilder_ == null) {
      timestampBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          Timestamp, Timestamp.Builder, TimestampOrBuilder>(
              getTimestamp(),
              getParentForChildren(),
              isClean());
      timestamp_ = null;
    }
    return timestampBuilder_;
  }

  /**
   * Starts as the empty byte string. setSessionId refuses null and clearSessionId restores the
   * empty value, so this field is never null.
   */
  private com.google.protobuf.ByteString sessionId_ = com.google.protobuf.ByteString.EMPTY;
  /**
   * <code>bytes session_id = 2;</code>
   * @return The sessionId.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getSessionId() {
    return sessionId_;
  }
  /**
   * <code>bytes session_id = 2;</code>
   * @param value The sessionId to set.
   * @return This builder for chaining.
   */
  public Builder setSessionId(com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    
    sessionId_ = value;
    onChanged();
    return this;
  }
  /**
   * <code>bytes session_id = 2;</code>
   * @return This builder for chaining.
   */
  public Builder clearSessionId() {
    
    // Resets to the default instance's value, the empty byte string.
    sessionId_ = getDefaultInstance().getSessionId();
    onChanged();
    return this;
  }

  /**
   * Field builder for payload case 3, created only on demand by getLiveHeartRateBuilder. While it
   * exists, it holds the value for case 3 instead of payload_; the same two-location scheme
   * repeats for each alternative below.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      HeartRateV1, HeartRateV1.Builder, HeartRateV1OrBuilder> liveHeartRateBuilder_;
  /**
   * <code>.HeartRateV1 live_heart_rate = 3;</code>
   * @return Whether the liveHeartRate field is set.
   */
  @java.lang.Override
  public boolean hasLiveHeartRate() {
    return payloadCase_ == 3;
  }
  /**
   * <code>.HeartRateV1 live_heart_rate = 3;</code>
   * @return The liveHeartRate.
   */
  @java.lang.Override
  public HeartRateV1 getLiveHeartRate() {
    // Both branches still check the case, because a field builder can outlive its alternative, for
    // example after another payload was set, and must then be ignored.
    if (liveHeartRateBuilder_ == null) {
      if (payloadCase_ == 3) {
        return (HeartRateV1) payload_;
      }
      return HeartRateV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 3) {
        return liveHeartRateBuilder_.getMessage();
      }
      return HeartRateV1.getDefaultInstance();
    }
  }
  /**
   * <code>.HeartRateV1 live_heart_rate = 3;</code>
   */
  public Builder setLiveHeartRate(HeartRateV1 value) {
    // Setting any payload alternative overwrites the shared slot and discards whatever alternative
    // was there before; the case is assigned last.
    if (liveHeartRateBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      liveHeartRateBuilder_.setMessage(value);
    }
    payloadCase_ = 3;
    return this;
  }
  /**
   * <code>.HeartRateV1 live_heart_rate = 3;</code>
   */
  public Builder setLiveHeartRate(
      HeartRateV1.Builder builderForValue) {
    // The given builder is built now, so the stored value is a snapshot of it.
    if (liveHeartRateBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      liveHeartRateBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 3;
    return this;
  }
  /**
   * <code>.HeartRateV1 live_heart_rate = 3;</code>
   */
  public Builder mergeLiveHeartRate(HeartRateV1 value) {
    // Merges only when case 3 is already selected and its value is not the shared default
    // instance; otherwise value replaces the slot. Example: with case 5 set, merging a heart rate
    // discards the steps payload and selects case 3.
    if (liveHeartRateBuilder_ == null) {
      if (payloadCase_ == 3 &&
          payload_ != HeartRateV1.getDefaultInstance()) {
        payload_ = HeartRateV1.newBuilder((HeartRateV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      // When a field builder exists, it is merged into if case 3 is current. If another case was
      // selected, its contents are stale, so they are overwritten instead.
      if (payloadCase_ == 3) {
        liveHeartRateBuilder_.mergeFrom(value);
      } else {
        liveHeartRateBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 3;
    return this;
  }
  /**
   * <code>.HeartRateV1 live_heart_rate = 3;</code>
   */
  public Builder clearLiveHeartRate() {
    // Clears the payload only when case 3 is the one selected, so calling this while another
    // alternative is set leaves that alternative intact. A field builder, if one exists, is
    // cleared in either case.
    if (liveHeartRateBuilder_ == null) {
      if (payloadCase_ == 3) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 3) {
        payloadCase_ = 0;
        payload_ = null;
      }
      liveHeartRateBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.HeartRateV1 live_heart_rate = 3;</code>
   */
  public HeartRateV1.Builder getLiveHeartRateBuilder() {
    // Returns a mutable builder for the heart-rate payload. Through getLiveHeartRateFieldBuilder
    // this also selects case 3, even if nothing is written afterwards.
    return getLiveHeartRateFieldBuilder().getBuilder();
  }
  /**
   * <code>.HeartRateV1 live_heart_rate = 3;</code>
   */
  @java.lang.Override
  public HeartRateV1OrBuilder getLiveHeartRateOrBuilder() {
    if ((payloadCase_ == 3) && (liveHeartRateBuilder_ != null)) {
      return liveHeartRateBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 3) {
        return (HeartRateV1) payload_;
      }
      return HeartRateV1.getDefaultInstance();
    }
  }
  /**
   * <code>.HeartRateV1 live_heart_rate = 3;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      HeartRateV1, HeartRateV1.Builder, HeartRateV1OrBuilder> 
      getLiveHeartRateFieldBuilder() {
    // If case 3 is not current, the field builder starts from the default HeartRateV1, because
    // casting whatever other message payload_ holds would fail. After creation payload_ is nulled
    // and case 3 is selected, so the field builder alone holds the value.
    if (liveHeartRateBuilder_ == null) {
      if (!(payloadCase_ == 3)) {
        payload_ = HeartRateV1.getDefaultInstance();
      }
      liveHeartRateBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          HeartRateV1, HeartRateV1.Builder, HeartRateV1OrBuilder>(
              (HeartRateV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 3;
    onChanged();;
    return liveHeartRateBuilder_;
  }

  /**
   * Field builder for case 4. Fields 3 and 4 keep separate field builders even though both build
   * HeartRateV1, so edits through one never appear under the other case.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      HeartRateV1, HeartRateV1.Builder, HeartRateV1OrBuilder> sessionMaxHrBuilder_;
  /**
   * <code>.HeartRateV1 session_max_hr = 4;</code>
   * @return Whether the sessionMaxHr field is set.
   */
  @java.lang.Override
  public boolean hasSessionMaxHr() {
    return payloadCase_ == 4;
  }
  /**
   * <code>.HeartRateV1 session_max_hr = 4;</code>
   * @return The sessionMaxHr.
   */
  @java.lang.Override
  public HeartRateV1 getSessionMaxHr() {
    if (sessionMaxHrBuilder_ == null) {
      if (payloadCase_ == 4) {
        return (HeartRateV1) payload_;
      }
      return HeartRateV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 4) {
        return sessionMaxHrBuilder_.getMessage();
      }
      return HeartRateV1.getDefaultInstance();
    }
  }
  /**
   * <code>.HeartRateV1 session_max_hr = 4;</code>
   */
  public Builder setSessionMaxHr(HeartRateV1 value) {
    if (sessionMaxHrBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      sessionMaxHrBuilder_.setMessage(value);
    }
    payloadCase_ = 4;
    return this;
  }
  /**
   * <code>.HeartRateV1 session_max_hr = 4;</code>
   */
  public Builder setSessionMaxHr(
      HeartRateV1.Builder builderForValue) {
    if (sessionMaxHrBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      sessionMaxHrBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 4;
    return this;
  }
  /**
   * <code>.HeartRateV1 session_max_hr = 4;</code>
   */
  public Builder mergeSessionMaxHr(HeartRateV1 value) {
    // An existing case-4 value that is the default instance itself is replaced rather than merged,
    // which gives the same result as merging into an empty message.
    if (sessionMaxHrBuilder_ == null) {
      if (payloadCase_ == 4 &&
          payload_ != HeartRateV1.getDefaultInstance()) {
        payload_ = HeartRateV1.newBuilder((HeartRateV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 4) {
        sessionMaxHrBuilder_.mergeFrom(value);
      } else {
        sessionMaxHrBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 4;
    return this;
  }
  /**
   * <code>.HeartRateV1 session_max_hr = 4;</code>
   */
  public Builder clearSessionMaxHr() {
    // Calling this while a case other than 4 is selected leaves the payload as it is.
    if (sessionMaxHrBuilder_ == null) {
      if (payloadCase_ == 4) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 4) {
        payloadCase_ = 0;
        payload_ = null;
      }
      sessionMaxHrBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.HeartRateV1 session_max_hr = 4;</code>
   */
  public HeartRateV1.Builder getSessionMaxHrBuilder() {
    return getSessionMaxHrFieldBuilder().getBuilder();
  }
  /**
   * <code>.HeartRateV1 session_max_hr = 4;</code>
   */
  @java.lang.Override
  public HeartRateV1OrBuilder getSessionMaxHrOrBuilder() {
    if ((payloadCase_ == 4) && (sessionMaxHrBuilder_ != null)) {
      return sessionMaxHrBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 4) {
        return (HeartRateV1) payload_;
      }
      return HeartRateV1.getDefaultInstance();
    }
  }
  /**
   * <code>.HeartRateV1 session_max_hr = 4;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      HeartRateV1, HeartRateV1.Builder, HeartRateV1OrBuilder> 
      getSessionMaxHrFieldBuilder() {
    // Selecting case 4 here fires onChanged even when the field builder already existed.
    if (sessionMaxHrBuilder_ == null) {
      if (!(payloadCase_ == 4)) {
        payload_ = HeartRateV1.getDefaultInstance();
      }
      sessionMaxHrBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          HeartRateV1, HeartRateV1.Builder, HeartRateV1OrBuilder>(
              (HeartRateV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 4;
    onChanged();;
    return sessionMaxHrBuilder_;
  }

  /**
   * Field builder for case 5, StepCountV1.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      StepCountV1, StepCountV1.Builder, StepCountV1OrBuilder> stepsDeltaBuilder_;
  /**
   * <code>.StepCountV1 steps_delta = 5;</code>
   * @return Whether the stepsDelta field is set.
   */
  @java.lang.Override
  public boolean hasStepsDelta() {
    return payloadCase_ == 5;
  }
  /**
   * <code>.StepCountV1 steps_delta = 5;</code>
   * @return The stepsDelta.
   */
  @java.lang.Override
  public StepCountV1 getStepsDelta() {
    if (stepsDeltaBuilder_ == null) {
      if (payloadCase_ == 5) {
        return (StepCountV1) payload_;
      }
      return StepCountV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 5) {
        return stepsDeltaBuilder_.getMessage();
      }
      return StepCountV1.getDefaultInstance();
    }
  }
  /**
   * <code>.StepCountV1 steps_delta = 5;</code>
   */
  public Builder setStepsDelta(StepCountV1 value) {
    // Example: with case 12 selected, setStepsDelta replaces the velocity value and the case
    // becomes 5, after which getStepsBasedCurrentVelocity returns the default VelocityV1.
    if (stepsDeltaBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      stepsDeltaBuilder_.setMessage(value);
    }
    payloadCase_ = 5;
    return this;
  }
  /**
   * <code>.StepCountV1 steps_delta = 5;</code>
   */
  public Builder setStepsDelta(
      StepCountV1.Builder builderForValue) {
    if (stepsDeltaBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      stepsDeltaBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 5;
    return this;
  }
  /**
   * <code>.StepCountV1 steps_delta = 5;</code>
   */
  public Builder mergeStepsDelta(StepCountV1 value) {
    if (stepsDeltaBuilder_ == null) {
      if (payloadCase_ == 5 &&
          payload_ != StepCountV1.getDefaultInstance()) {
        payload_ = StepCountV1.newBuilder((StepCountV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 5) {
        stepsDeltaBuilder_.mergeFrom(value);
      } else {
        stepsDeltaBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 5;
    return this;
  }
  /**
   * <code>.StepCountV1 steps_delta = 5;</code>
   */
  public Builder clearStepsDelta() {
    if (stepsDeltaBuilder_ == null) {
      if (payloadCase_ == 5) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 5) {
        payloadCase_ = 0;
        payload_ = null;
      }
      stepsDeltaBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.StepCountV1 steps_delta = 5;</code>
   */
  public StepCountV1.Builder getStepsDeltaBuilder() {
    return getStepsDeltaFieldBuilder().getBuilder();
  }
  /**
   * <code>.StepCountV1 steps_delta = 5;</code>
   */
  @java.lang.Override
  public StepCountV1OrBuilder getStepsDeltaOrBuilder() {
    if ((payloadCase_ == 5) && (stepsDeltaBuilder_ != null)) {
      return stepsDeltaBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 5) {
        return (StepCountV1) payload_;
      }
      return StepCountV1.getDefaultInstance();
    }
  }
  /**
   * <code>.StepCountV1 steps_delta = 5;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      StepCountV1, StepCountV1.Builder, StepCountV1OrBuilder> 
      getStepsDeltaFieldBuilder() {
    // A steps-delta field builder created while another alternative was active starts from
    // StepCountV1's default instance.
    if (stepsDeltaBuilder_ == null) {
      if (!(payloadCase_ == 5)) {
        payload_ = StepCountV1.getDefaultInstance();
      }
      stepsDeltaBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          StepCountV1, StepCountV1.Builder, StepCountV1OrBuilder>(
              (StepCountV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 5;
    onChanged();;
    return stepsDeltaBuilder_;
  }

  /**
   * Case 6 has its own field builder, separate from case 5's, although both build StepCountV1.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      StepCountV1, StepCountV1.Builder, StepCountV1OrBuilder> aggregatedSessionStepsBuilder_;
  /**
   * <code>.StepCountV1 aggregated_session_steps = 6;</code>
   * @return Whether the aggregatedSessionSteps field is set.
   */
  @java.lang.Override
  public boolean hasAggregatedSessionSteps() {
    return payloadCase_ == 6;
  }
  /**
   * <code>.StepCountV1 aggregated_session_steps = 6;</code>
   * @return The aggregatedSessionSteps.
   */
  @java.lang.Override
  public StepCountV1 getAggregatedSessionSteps() {
    if (aggregatedSessionStepsBuilder_ == null) {
      if (payloadCase_ == 6) {
        return (StepCountV1) payload_;
      }
      return StepCountV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 6) {
        return aggregatedSessionStepsBuilder_.getMessage();
      }
      return StepCountV1.getDefaultInstance();
    }
  }
  /**
   * <code>.StepCountV1 aggregated_session_steps = 6;</code>
   */
  public Builder setAggregatedSessionSteps(StepCountV1 value) {
    if (aggregatedSessionStepsBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      aggregatedSessionStepsBuilder_.setMessage(value);
    }
    payloadCase_ = 6;
    return this;
  }
  /**
   * <code>.StepCountV1 aggregated_session_steps = 6;</code>
   */
  public Builder setAggregatedSessionSteps(
      StepCountV1.Builder builderForValue) {
    if (aggregatedSessionStepsBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      aggregatedSessionStepsBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 6;
    return this;
  }
  /**
   * <code>.StepCountV1 aggregated_session_steps = 6;</code>
   */
  public Builder mergeAggregatedSessionSteps(StepCountV1 value) {
    // Merging requires case 6 specifically; a StepCountV1 stored under case 5 is replaced, not
    // merged.
    if (aggregatedSessionStepsBuilder_ == null) {
      if (payloadCase_ == 6 &&
          payload_ != StepCountV1.getDefaultInstance()) {
        payload_ = StepCountV1.newBuilder((StepCountV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 6) {
        aggregatedSessionStepsBuilder_.mergeFrom(value);
      } else {
        aggregatedSessionStepsBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 6;
    return this;
  }
  /**
   * <code>.StepCountV1 aggregated_session_steps = 6;</code>
   */
  public Builder clearAggregatedSessionSteps() {
    if (aggregatedSessionStepsBuilder_ == null) {
      if (payloadCase_ == 6) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 6) {
        payloadCase_ = 0;
        payload_ = null;
      }
      aggregatedSessionStepsBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.StepCountV1 aggregated_session_steps = 6;</code>
   */
  public StepCountV1.Builder getAggregatedSessionStepsBuilder() {
    return getAggregatedSessionStepsFieldBuilder().getBuilder();
  }
  /**
   * <code>.StepCountV1 aggregated_session_steps = 6;</code>
   */
  @java.lang.Override
  public StepCountV1OrBuilder getAggregatedSessionStepsOrBuilder() {
    if ((payloadCase_ == 6) && (aggregatedSessionStepsBuilder_ != null)) {
      return aggregatedSessionStepsBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 6) {
        return (StepCountV1) payload_;
      }
      return StepCountV1.getDefaultInstance();
    }
  }
  /**
   * <code>.StepCountV1 aggregated_session_steps = 6;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      StepCountV1, StepCountV1.Builder, StepCountV1OrBuilder> 
      getAggregatedSessionStepsFieldBuilder() {
    if (aggregatedSessionStepsBuilder_ == null) {
      if (!(payloadCase_ == 6)) {
        payload_ = StepCountV1.getDefaultInstance();
      }
      aggregatedSessionStepsBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          StepCountV1, StepCountV1.Builder, StepCountV1OrBuilder>(
              (StepCountV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 6;
    onChanged();;
    return aggregatedSessionStepsBuilder_;
  }

  /**
   * Field builder for case 7, CaloriesV1.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      CaloriesV1, CaloriesV1.Builder, CaloriesV1OrBuilder> calsDeltaBuilder_;
  /**
   * <code>.CaloriesV1 cals_delta = 7;</code>
   * @return Whether the calsDelta field is set.
   */
  @java.lang.Override
  public boolean hasCalsDelta() {
    return payloadCase_ == 7;
  }
  /**
   * <code>.CaloriesV1 cals_delta = 7;</code>
   * @return The calsDelta.
   */
  @java.lang.Override
  public CaloriesV1 getCalsDelta() {
    if (calsDeltaBuilder_ == null) {
      if (payloadCase_ == 7) {
        return (CaloriesV1) payload_;
      }
      return CaloriesV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 7) {
        return calsDeltaBuilder_.getMessage();
      }
      return CaloriesV1.getDefaultInstance();
    }
  }
  /**
   * <code>.CaloriesV1 cals_delta = 7;</code>
   */
  public Builder setCalsDelta(CaloriesV1 value) {
    if (calsDeltaBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      calsDeltaBuilder_.setMessage(value);
    }
    payloadCase_ = 7;
    return this;
  }
  /**
   * <code>.CaloriesV1 cals_delta = 7;</code>
   */
  public Builder setCalsDelta(
      CaloriesV1.Builder builderForValue) {
    if (calsDeltaBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      calsDeltaBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 7;
    return this;
  }
  /**
   * <code>.CaloriesV1 cals_delta = 7;</code>
   */
  public Builder mergeCalsDelta(CaloriesV1 value) {
    // Without a field builder, newBuilder copies the current CaloriesV1, value is merged on top,
    // and buildPartial keeps the result without a required-field check.
    if (calsDeltaBuilder_ == null) {
      if (payloadCase_ == 7 &&
          payload_ != CaloriesV1.getDefaultInstance()) {
        payload_ = CaloriesV1.newBuilder((CaloriesV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 7) {
        calsDeltaBuilder_.mergeFrom(value);
      } else {
        calsDeltaBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 7;
    return this;
  }
  /**
   * <code>.CaloriesV1 cals_delta = 7;</code>
   */
  public Builder clearCalsDelta() {
    if (calsDeltaBuilder_ == null) {
      if (payloadCase_ == 7) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 7) {
        payloadCase_ = 0;
        payload_ = null;
      }
      calsDeltaBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.CaloriesV1 cals_delta = 7;</code>
   */
  public CaloriesV1.Builder getCalsDeltaBuilder() {
    return getCalsDeltaFieldBuilder().getBuilder();
  }
  /**
   * <code>.CaloriesV1 cals_delta = 7;</code>
   */
  @java.lang.Override
  public CaloriesV1OrBuilder getCalsDeltaOrBuilder() {
    if ((payloadCase_ == 7) && (calsDeltaBuilder_ != null)) {
      return calsDeltaBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 7) {
        return (CaloriesV1) payload_;
      }
      return CaloriesV1.getDefaultInstance();
    }
  }
  /**
   * <code>.CaloriesV1 cals_delta = 7;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      CaloriesV1, CaloriesV1.Builder, CaloriesV1OrBuilder> 
      getCalsDeltaFieldBuilder() {
    if (calsDeltaBuilder_ == null) {
      if (!(payloadCase_ == 7)) {
        payload_ = CaloriesV1.getDefaultInstance();
      }
      calsDeltaBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          CaloriesV1, CaloriesV1.Builder, CaloriesV1OrBuilder>(
              (CaloriesV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 7;
    onChanged();;
    return calsDeltaBuilder_;
  }

  /**
   * Field builder for case 8. A CaloriesV1 built through it is returned by the getters only while
   * case 8 is selected.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      CaloriesV1, CaloriesV1.Builder, CaloriesV1OrBuilder> aggregatedSessionCalsBuilder_;
  /**
   * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
   * @return Whether the aggregatedSessionCals field is set.
   */
  @java.lang.Override
  public boolean hasAggregatedSessionCals() {
    return payloadCase_ == 8;
  }
  /**
   * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
   * @return The aggregatedSessionCals.
   */
  @java.lang.Override
  public CaloriesV1 getAggregatedSessionCals() {
    if (aggregatedSessionCalsBuilder_ == null) {
      if (payloadCase_ == 8) {
        return (CaloriesV1) payload_;
      }
      return CaloriesV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 8) {
        return aggregatedSessionCalsBuilder_.getMessage();
      }
      return CaloriesV1.getDefaultInstance();
    }
  }
  /**
   * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
   */
  public Builder setAggregatedSessionCals(CaloriesV1 value) {
    if (aggregatedSessionCalsBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      aggregatedSessionCalsBuilder_.setMessage(value);
    }
    payloadCase_ = 8;
    return this;
  }
  /**
   * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
   */
  public Builder setAggregatedSessionCals(
      CaloriesV1.Builder builderForValue) {
    if (aggregatedSessionCalsBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      aggregatedSessionCalsBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 8;
    return this;
  }
  /**
   * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
   */
  public Builder mergeAggregatedSessionCals(CaloriesV1 value) {
    if (aggregatedSessionCalsBuilder_ == null) {
      if (payloadCase_ == 8 &&
          payload_ != CaloriesV1.getDefaultInstance()) {
        payload_ = CaloriesV1.newBuilder((CaloriesV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 8) {
        aggregatedSessionCalsBuilder_.mergeFrom(value);
      } else {
        aggregatedSessionCalsBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 8;
    return this;
  }
  /**
   * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
   */
  public Builder clearAggregatedSessionCals() {
    // Clearing case 8 while it is not selected still empties this field builder's contents, but
    // leaves the selected payload alone.
    if (aggregatedSessionCalsBuilder_ == null) {
      if (payloadCase_ == 8) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 8) {
        payloadCase_ = 0;
        payload_ = null;
      }
      aggregatedSessionCalsBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
   */
  public CaloriesV1.Builder getAggregatedSessionCalsBuilder() {
    return getAggregatedSessionCalsFieldBuilder().getBuilder();
  }
  /**
   * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
   */
  @java.lang.Override
  public CaloriesV1OrBuilder getAggregatedSessionCalsOrBuilder() {
    if ((payloadCase_ == 8) && (aggregatedSessionCalsBuilder_ != null)) {
      return aggregatedSessionCalsBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 8) {
        return (CaloriesV1) payload_;
      }
      return CaloriesV1.getDefaultInstance();
    }
  }
  /**
   * <code>.CaloriesV1 aggregated_session_cals = 8;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      CaloriesV1, CaloriesV1.Builder, CaloriesV1OrBuilder> 
      getAggregatedSessionCalsFieldBuilder() {
    if (aggregatedSessionCalsBuilder_ == null) {
      if (!(payloadCase_ == 8)) {
        payload_ = CaloriesV1.getDefaultInstance();
      }
      aggregatedSessionCalsBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          CaloriesV1, CaloriesV1.Builder, CaloriesV1OrBuilder>(
              (CaloriesV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 8;
    onChanged();;
    return aggregatedSessionCalsBuilder_;
  }

  /**
   * Field builder for case 9, the first of three separate DistanceV1 field builders, for cases 9,
   * 10 and 11.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      DistanceV1, DistanceV1.Builder, DistanceV1OrBuilder> distanceDeltaBuilder_;
  /**
   * <code>.DistanceV1 distance_delta = 9;</code>
   * @return Whether the distanceDelta field is set.
   */
  @java.lang.Override
  public boolean hasDistanceDelta() {
    return payloadCase_ == 9;
  }
  /**
   * <code>.DistanceV1 distance_delta = 9;</code>
   * @return The distanceDelta.
   */
  @java.lang.Override
  public DistanceV1 getDistanceDelta() {
    if (distanceDeltaBuilder_ == null) {
      if (payloadCase_ == 9) {
        return (DistanceV1) payload_;
      }
      return DistanceV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 9) {
        return distanceDeltaBuilder_.getMessage();
      }
      return DistanceV1.getDefaultInstance();
    }
  }
  /**
   * <code>.DistanceV1 distance_delta = 9;</code>
   */
  public Builder setDistanceDelta(DistanceV1 value) {
    if (distanceDeltaBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      distanceDeltaBuilder_.setMessage(value);
    }
    payloadCase_ = 9;
    return this;
  }
  /**
   * <code>.DistanceV1 distance_delta = 9;</code>
   */
  public Builder setDistanceDelta(
      DistanceV1.Builder builderForValue) {
    if (distanceDeltaBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      distanceDeltaBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 9;
    return this;
  }
  /**
   * <code>.DistanceV1 distance_delta = 9;</code>
   */
  public Builder mergeDistanceDelta(DistanceV1 value) {
    if (distanceDeltaBuilder_ == null) {
      if (payloadCase_ == 9 &&
          payload_ != DistanceV1.getDefaultInstance()) {
        payload_ = DistanceV1.newBuilder((DistanceV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 9) {
        distanceDeltaBuilder_.mergeFrom(value);
      } else {
        distanceDeltaBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 9;
    return this;
  }
  /**
   * <code>.DistanceV1 distance_delta = 9;</code>
   */
  public Builder clearDistanceDelta() {
    if (distanceDeltaBuilder_ == null) {
      if (payloadCase_ == 9) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 9) {
        payloadCase_ = 0;
        payload_ = null;
      }
      distanceDeltaBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.DistanceV1 distance_delta = 9;</code>
   */
  public DistanceV1.Builder getDistanceDeltaBuilder() {
    return getDistanceDeltaFieldBuilder().getBuilder();
  }
  /**
   * <code>.DistanceV1 distance_delta = 9;</code>
   */
  @java.lang.Override
  public DistanceV1OrBuilder getDistanceDeltaOrBuilder() {
    if ((payloadCase_ == 9) && (distanceDeltaBuilder_ != null)) {
      return distanceDeltaBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 9) {
        return (DistanceV1) payload_;
      }
      return DistanceV1.getDefaultInstance();
    }
  }
  /**
   * <code>.DistanceV1 distance_delta = 9;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      DistanceV1, DistanceV1.Builder, DistanceV1OrBuilder> 
      getDistanceDeltaFieldBuilder() {
    if (distanceDeltaBuilder_ == null) {
      if (!(payloadCase_ == 9)) {
        payload_ = DistanceV1.getDefaultInstance();
      }
      distanceDeltaBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          DistanceV1, DistanceV1.Builder, DistanceV1OrBuilder>(
              (DistanceV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 9;
    onChanged();;
    return distanceDeltaBuilder_;
  }

  /**
   * Field builder for case 10.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      DistanceV1, DistanceV1.Builder, DistanceV1OrBuilder> aggregatedSessionDistanceBuilder_;
  /**
   * <code>.DistanceV1 aggregated_session_distance = 10;</code>
   * @return Whether the aggregatedSessionDistance field is set.
   */
  @java.lang.Override
  public boolean hasAggregatedSessionDistance() {
    return payloadCase_ == 10;
  }
  /**
   * <code>.DistanceV1 aggregated_session_distance = 10;</code>
   * @return The aggregatedSessionDistance.
   */
  @java.lang.Override
  public DistanceV1 getAggregatedSessionDistance() {
    if (aggregatedSessionDistanceBuilder_ == null) {
      if (payloadCase_ == 10) {
        return (DistanceV1) payload_;
      }
      return DistanceV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 10) {
        return aggregatedSessionDistanceBuilder_.getMessage();
      }
      return DistanceV1.getDefaultInstance();
    }
  }
  /**
   * <code>.DistanceV1 aggregated_session_distance = 10;</code>
   */
  public Builder setAggregatedSessionDistance(DistanceV1 value) {
    if (aggregatedSessionDistanceBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      aggregatedSessionDistanceBuilder_.setMessage(value);
    }
    payloadCase_ = 10;
    return this;
  }
  /**
   * <code>.DistanceV1 aggregated_session_distance = 10;</code>
   */
  public Builder setAggregatedSessionDistance(
      DistanceV1.Builder builderForValue) {
    if (aggregatedSessionDistanceBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      aggregatedSessionDistanceBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 10;
    return this;
  }
  /**
   * <code>.DistanceV1 aggregated_session_distance = 10;</code>
   */
  public Builder mergeAggregatedSessionDistance(DistanceV1 value) {
    if (aggregatedSessionDistanceBuilder_ == null) {
      if (payloadCase_ == 10 &&
          payload_ != DistanceV1.getDefaultInstance()) {
        payload_ = DistanceV1.newBuilder((DistanceV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 10) {
        aggregatedSessionDistanceBuilder_.mergeFrom(value);
      } else {
        aggregatedSessionDistanceBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 10;
    return this;
  }
  /**
   * <code>.DistanceV1 aggregated_session_distance = 10;</code>
   */
  public Builder clearAggregatedSessionDistance() {
    if (aggregatedSessionDistanceBuilder_ == null) {
      if (payloadCase_ == 10) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 10) {
        payloadCase_ = 0;
        payload_ = null;
      }
      aggregatedSessionDistanceBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.DistanceV1 aggregated_session_distance = 10;</code>
   */
  public DistanceV1.Builder getAggregatedSessionDistanceBuilder() {
    return getAggregatedSessionDistanceFieldBuilder().getBuilder();
  }
  /**
   * <code>.DistanceV1 aggregated_session_distance = 10;</code>
   */
  @java.lang.Override
  public DistanceV1OrBuilder getAggregatedSessionDistanceOrBuilder() {
    if ((payloadCase_ == 10) && (aggregatedSessionDistanceBuilder_ != null)) {
      return aggregatedSessionDistanceBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 10) {
        return (DistanceV1) payload_;
      }
      return DistanceV1.getDefaultInstance();
    }
  }
  /**
   * <code>.DistanceV1 aggregated_session_distance = 10;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      DistanceV1, DistanceV1.Builder, DistanceV1OrBuilder> 
      getAggregatedSessionDistanceFieldBuilder() {
    // If case 9 or 11 was current, the new case-10 field builder starts from the default
    // DistanceV1, not from that other distance.
    if (aggregatedSessionDistanceBuilder_ == null) {
      if (!(payloadCase_ == 10)) {
        payload_ = DistanceV1.getDefaultInstance();
      }
      aggregatedSessionDistanceBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          DistanceV1, DistanceV1.Builder, DistanceV1OrBuilder>(
              (DistanceV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 10;
    onChanged();;
    return aggregatedSessionDistanceBuilder_;
  }

  /**
   * Field builder for case 11, the third DistanceV1 one. clearReconciledGpsBasedDistance empties
   * it even when another case is selected.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      DistanceV1, DistanceV1.Builder, DistanceV1OrBuilder> reconciledGpsBasedDistanceBuilder_;
  /**
   * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
   * @return Whether the reconciledGpsBasedDistance field is set.
   */
  @java.lang.Override
  public boolean hasReconciledGpsBasedDistance() {
    return payloadCase_ == 11;
  }
  /**
   * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
   * @return The reconciledGpsBasedDistance.
   */
  @java.lang.Override
  public DistanceV1 getReconciledGpsBasedDistance() {
    if (reconciledGpsBasedDistanceBuilder_ == null) {
      if (payloadCase_ == 11) {
        return (DistanceV1) payload_;
      }
      return DistanceV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 11) {
        return reconciledGpsBasedDistanceBuilder_.getMessage();
      }
      return DistanceV1.getDefaultInstance();
    }
  }
  /**
   * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
   */
  public Builder setReconciledGpsBasedDistance(DistanceV1 value) {
    if (reconciledGpsBasedDistanceBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      reconciledGpsBasedDistanceBuilder_.setMessage(value);
    }
    payloadCase_ = 11;
    return this;
  }
  /**
   * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
   */
  public Builder setReconciledGpsBasedDistance(
      DistanceV1.Builder builderForValue) {
    if (reconciledGpsBasedDistanceBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      reconciledGpsBasedDistanceBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 11;
    return this;
  }
  /**
   * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
   */
  public Builder mergeReconciledGpsBasedDistance(DistanceV1 value) {
    if (reconciledGpsBasedDistanceBuilder_ == null) {
      if (payloadCase_ == 11 &&
          payload_ != DistanceV1.getDefaultInstance()) {
        payload_ = DistanceV1.newBuilder((DistanceV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 11) {
        reconciledGpsBasedDistanceBuilder_.mergeFrom(value);
      } else {
        reconciledGpsBasedDistanceBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 11;
    return this;
  }
  /**
   * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
   */
  public Builder clearReconciledGpsBasedDistance() {
    if (reconciledGpsBasedDistanceBuilder_ == null) {
      if (payloadCase_ == 11) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 11) {
        payloadCase_ = 0;
        payload_ = null;
      }
      reconciledGpsBasedDistanceBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
   */
  public DistanceV1.Builder getReconciledGpsBasedDistanceBuilder() {
    return getReconciledGpsBasedDistanceFieldBuilder().getBuilder();
  }
  /**
   * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
   */
  @java.lang.Override
  public DistanceV1OrBuilder getReconciledGpsBasedDistanceOrBuilder() {
    if ((payloadCase_ == 11) && (reconciledGpsBasedDistanceBuilder_ != null)) {
      return reconciledGpsBasedDistanceBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 11) {
        return (DistanceV1) payload_;
      }
      return DistanceV1.getDefaultInstance();
    }
  }
  /**
   * <code>.DistanceV1 reconciled_gps_based_distance = 11;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      DistanceV1, DistanceV1.Builder, DistanceV1OrBuilder> 
      getReconciledGpsBasedDistanceFieldBuilder() {
    if (reconciledGpsBasedDistanceBuilder_ == null) {
      if (!(payloadCase_ == 11)) {
        payload_ = DistanceV1.getDefaultInstance();
      }
      reconciledGpsBasedDistanceBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          DistanceV1, DistanceV1.Builder, DistanceV1OrBuilder>(
              (DistanceV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 11;
    onChanged();;
    return reconciledGpsBasedDistanceBuilder_;
  }

  /**
   * Field builder for case 12, VelocityV1. Cases 12 and 13 keep separate ones.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      VelocityV1, VelocityV1.Builder, VelocityV1OrBuilder> stepsBasedCurrentVelocityBuilder_;
  /**
   * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
   * @return Whether the stepsBasedCurrentVelocity field is set.
   */
  @java.lang.Override
  public boolean hasStepsBasedCurrentVelocity() {
    return payloadCase_ == 12;
  }
  /**
   * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
   * @return The stepsBasedCurrentVelocity.
   */
  @java.lang.Override
  public VelocityV1 getStepsBasedCurrentVelocity() {
    if (stepsBasedCurrentVelocityBuilder_ == null) {
      if (payloadCase_ == 12) {
        return (VelocityV1) payload_;
      }
      return VelocityV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 12) {
        return stepsBasedCurrentVelocityBuilder_.getMessage();
      }
      return VelocityV1.getDefaultInstance();
    }
  }
  /**
   * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
   */
  public Builder setStepsBasedCurrentVelocity(VelocityV1 value) {
    if (stepsBasedCurrentVelocityBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      stepsBasedCurrentVelocityBuilder_.setMessage(value);
    }
    payloadCase_ = 12;
    return this;
  }
  /**
   * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
   */
  public Builder setStepsBasedCurrentVelocity(
      VelocityV1.Builder builderForValue) {
    if (stepsBasedCurrentVelocityBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      stepsBasedCurrentVelocityBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 12;
    return this;
  }
  /**
   * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
   */
  public Builder mergeStepsBasedCurrentVelocity(VelocityV1 value) {
    if (stepsBasedCurrentVelocityBuilder_ == null) {
      if (payloadCase_ == 12 &&
          payload_ != VelocityV1.getDefaultInstance()) {
        payload_ = VelocityV1.newBuilder((VelocityV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 12) {
        stepsBasedCurrentVelocityBuilder_.mergeFrom(value);
      } else {
        stepsBasedCurrentVelocityBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 12;
    return this;
  }
  /**
   * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
   */
  public Builder clearStepsBasedCurrentVelocity() {
    if (stepsBasedCurrentVelocityBuilder_ == null) {
      if (payloadCase_ == 12) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 12) {
        payloadCase_ = 0;
        payload_ = null;
      }
      stepsBasedCurrentVelocityBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
   */
  public VelocityV1.Builder getStepsBasedCurrentVelocityBuilder() {
    return getStepsBasedCurrentVelocityFieldBuilder().getBuilder();
  }
  /**
   * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
   */
  @java.lang.Override
  public VelocityV1OrBuilder getStepsBasedCurrentVelocityOrBuilder() {
    if ((payloadCase_ == 12) && (stepsBasedCurrentVelocityBuilder_ != null)) {
      return stepsBasedCurrentVelocityBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 12) {
        return (VelocityV1) payload_;
      }
      return VelocityV1.getDefaultInstance();
    }
  }
  /**
   * <code>.VelocityV1 steps_based_current_velocity = 12;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      VelocityV1, VelocityV1.Builder, VelocityV1OrBuilder> 
      getStepsBasedCurrentVelocityFieldBuilder() {
    if (stepsBasedCurrentVelocityBuilder_ == null) {
      if (!(payloadCase_ == 12)) {
        payload_ = VelocityV1.getDefaultInstance();
      }
      stepsBasedCurrentVelocityBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          VelocityV1, VelocityV1.Builder, VelocityV1OrBuilder>(
              (VelocityV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 12;
    onChanged();;
    return stepsBasedCurrentVelocityBuilder_;
  }

  /**
   * Field builder for case 13. getReconciledGpsBasedVelocityOrBuilder returns its live view only
   * while case 13 is selected.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      VelocityV1, VelocityV1.Builder, VelocityV1OrBuilder> reconciledGpsBasedVelocityBuilder_;
  /**
   * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
   * @return Whether the reconciledGpsBasedVelocity field is set.
   */
  @java.lang.Override
  public boolean hasReconciledGpsBasedVelocity() {
    return payloadCase_ == 13;
  }
  /**
   * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
   * @return The reconciledGpsBasedVelocity.
   */
  @java.lang.Override
  public VelocityV1 getReconciledGpsBasedVelocity() {
    if (reconciledGpsBasedVelocityBuilder_ == null) {
      if (payloadCase_ == 13) {
        return (VelocityV1) payload_;
      }
      return VelocityV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 13) {
        return reconciledGpsBasedVelocityBuilder_.getMessage();
      }
      return VelocityV1.getDefaultInstance();
    }
  }
  /**
   * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
   */
  public Builder setReconciledGpsBasedVelocity(VelocityV1 value) {
    if (reconciledGpsBasedVelocityBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      reconciledGpsBasedVelocityBuilder_.setMessage(value);
    }
    payloadCase_ = 13;
    return this;
  }
  /**
   * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
   */
  public Builder setReconciledGpsBasedVelocity(
      VelocityV1.Builder builderForValue) {
    if (reconciledGpsBasedVelocityBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      reconciledGpsBasedVelocityBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 13;
    return this;
  }
  /**
   * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
   */
  public Builder mergeReconciledGpsBasedVelocity(VelocityV1 value) {
    if (reconciledGpsBasedVelocityBuilder_ == null) {
      if (payloadCase_ == 13 &&
          payload_ != VelocityV1.getDefaultInstance()) {
        payload_ = VelocityV1.newBuilder((VelocityV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 13) {
        reconciledGpsBasedVelocityBuilder_.mergeFrom(value);
      } else {
        reconciledGpsBasedVelocityBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 13;
    return this;
  }
  /**
   * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
   */
  public Builder clearReconciledGpsBasedVelocity() {
    if (reconciledGpsBasedVelocityBuilder_ == null) {
      if (payloadCase_ == 13) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 13) {
        payloadCase_ = 0;
        payload_ = null;
      }
      reconciledGpsBasedVelocityBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
   */
  public VelocityV1.Builder getReconciledGpsBasedVelocityBuilder() {
    return getReconciledGpsBasedVelocityFieldBuilder().getBuilder();
  }
  /**
   * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
   */
  @java.lang.Override
  public VelocityV1OrBuilder getReconciledGpsBasedVelocityOrBuilder() {
    if ((payloadCase_ == 13) && (reconciledGpsBasedVelocityBuilder_ != null)) {
      return reconciledGpsBasedVelocityBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 13) {
        return (VelocityV1) payload_;
      }
      return VelocityV1.getDefaultInstance();
    }
  }
  /**
   * <code>.VelocityV1 reconciled_gps_based_velocity = 13;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      VelocityV1, VelocityV1.Builder, VelocityV1OrBuilder> 
      getReconciledGpsBasedVelocityFieldBuilder() {
    if (reconciledGpsBasedVelocityBuilder_ == null) {
      if (!(payloadCase_ == 13)) {
        payload_ = VelocityV1.getDefaultInstance();
      }
      reconciledGpsBasedVelocityBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          VelocityV1, VelocityV1.Builder, VelocityV1OrBuilder>(
              (VelocityV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 13;
    onChanged();;
    return reconciledGpsBasedVelocityBuilder_;
  }

  /**
   * Field builder for case 14, the only ElevationV1 alternative.
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      ElevationV1, ElevationV1.Builder, ElevationV1OrBuilder> elevationGainBuilder_;
  /**
   * <code>.ElevationV1 elevation_gain = 14;</code>
   * @return Whether the elevationGain field is set.
   */
  @java.lang.Override
  public boolean hasElevationGain() {
    return payloadCase_ == 14;
  }
  /**
   * <code>.ElevationV1 elevation_gain = 14;</code>
   * @return The elevationGain.
   */
  @java.lang.Override
  public ElevationV1 getElevationGain() {
    if (elevationGainBuilder_ == null) {
      if (payloadCase_ == 14) {
        return (ElevationV1) payload_;
      }
      return ElevationV1.getDefaultInstance();
    } else {
      if (payloadCase_ == 14) {
        return elevationGainBuilder_.getMessage();
      }
      return ElevationV1.getDefaultInstance();
    }
  }
  /**
   * <code>.ElevationV1 elevation_gain = 14;</code>
   */
  public Builder setElevationGain(ElevationV1 value) {
    if (elevationGainBuilder_ == null) {
      if (value == null) {
        throw new NullPointerException();
      }
      payload_ = value;
      onChanged();
    } else {
      elevationGainBuilder_.setMessage(value);
    }
    payloadCase_ = 14;
    return this;
  }
  /**
   * <code>.ElevationV1 elevation_gain = 14;</code>
   */
  public Builder setElevationGain(
      ElevationV1.Builder builderForValue) {
    if (elevationGainBuilder_ == null) {
      payload_ = builderForValue.build();
      onChanged();
    } else {
      elevationGainBuilder_.setMessage(builderForValue.build());
    }
    payloadCase_ = 14;
    return this;
  }
  /**
   * <code>.ElevationV1 elevation_gain = 14;</code>
   */
  public Builder mergeElevationGain(ElevationV1 value) {
    if (elevationGainBuilder_ == null) {
      if (payloadCase_ == 14 &&
          payload_ != ElevationV1.getDefaultInstance()) {
        payload_ = ElevationV1.newBuilder((ElevationV1) payload_)
            .mergeFrom(value).buildPartial();
      } else {
        payload_ = value;
      }
      onChanged();
    } else {
      if (payloadCase_ == 14) {
        elevationGainBuilder_.mergeFrom(value);
      } else {
        elevationGainBuilder_.setMessage(value);
      }
    }
    payloadCase_ = 14;
    return this;
  }
  /**
   * <code>.ElevationV1 elevation_gain = 14;</code>
   */
  public Builder clearElevationGain() {
    if (elevationGainBuilder_ == null) {
      if (payloadCase_ == 14) {
        payloadCase_ = 0;
        payload_ = null;
        onChanged();
      }
    } else {
      if (payloadCase_ == 14) {
        payloadCase_ = 0;
        payload_ = null;
      }
      elevationGainBuilder_.clear();
    }
    return this;
  }
  /**
   * <code>.ElevationV1 elevation_gain = 14;</code>
   */
  public ElevationV1.Builder getElevationGainBuilder() {
    // Example: on a fresh builder, getElevationGainBuilder selects case 14, and buildPartial then
    // yields a message whose elevation_gain is present with default contents.
    return getElevationGainFieldBuilder().getBuilder();
  }
  /**
   * <code>.ElevationV1 elevation_gain = 14;</code>
   */
  @java.lang.Override
  public ElevationV1OrBuilder getElevationGainOrBuilder() {
    if ((payloadCase_ == 14) && (elevationGainBuilder_ != null)) {
      return elevationGainBuilder_.getMessageOrBuilder();
    } else {
      if (payloadCase_ == 14) {
        return (ElevationV1) payload_;
      }
      return ElevationV1.getDefaultInstance();
    }
  }
  /**
   * <code>.ElevationV1 elevation_gain = 14;</code>
   */
  private com.google.protobuf.SingleFieldBuilderV3<
      ElevationV1, ElevationV1.Builder, ElevationV1OrBuilder> 
      getElevationGainFieldBuilder() {
    if (elevationGainBuilder_ == null) {
      if (!(payloadCase_ == 14)) {
        payload_ = ElevationV1.getDefaultInstance();
      }
      elevationGainBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
          ElevationV1, ElevationV1.Builder, ElevationV1OrBuilder>(
              (ElevationV1) payload_,
              getParentForChildren(),
              isClean());
      payload_ = null;
    }
    payloadCase_ = 14;
    onChanged();;
    return elevationGainBuilder_;
  }
  /**
   * Replaces this builder's whole unknown-field set through the base class's proto3 setter.
   */
  @java.lang.Override
  public final Builder setUnknownFields(
      final com.google.protobuf.UnknownFieldSet unknownFields) {
    return super.setUnknownFieldsProto3(unknownFields);
  }

  /**
   * Merges another unknown-field set into this builder's set. The typed mergeFrom uses it to carry
   * over the other message's unknown fields.
   */
  @java.lang.Override
  public final Builder mergeUnknownFields(
      final com.google.protobuf.UnknownFieldSet unknownFields) {
    return super.mergeUnknownFields(unknownFields);
  }


  // @@protoc_insertion_point(builder_scope:LiveFitnessEventV1)
}

// @@protoc_insertion_point(class_scope:LiveFitnessEventV1)
private static final LiveFitnessEventV1 DEFAULT_INSTANCE;
static {
  // Created once with the no-arg constructor. It is the starting point for newBuilder, the value
  // returned when there is no message, and the reference that toBuilder and the typed mergeFrom
  // compare against.
  DEFAULT_INSTANCE = new LiveFitnessEventV1();
}

public static LiveFitnessEventV1 getDefaultInstance() {
  return DEFAULT_INSTANCE;
}

/**
 * One parser is shared by every parseFrom overload, by parser() and by getParserForType. Each
 * parsePartialFrom call runs the stream constructor, which passes partial data out through its
 * exception on failure.
 */
private static final com.google.protobuf.Parser<LiveFitnessEventV1>
    PARSER = new com.google.protobuf.AbstractParser<LiveFitnessEventV1>() {
  @java.lang.Override
  public LiveFitnessEventV1 parsePartialFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return new LiveFitnessEventV1(input, extensionRegistry);
  }
};

/**
 * Returns the shared PARSER instance.
 */
public static com.google.protobuf.Parser<LiveFitnessEventV1> parser() {
  return PARSER;
}

@java.lang.Override
public com.google.protobuf.Parser<LiveFitnessEventV1> getParserForType() {
  return PARSER;
}

@java.lang.Override
public LiveFitnessEventV1 getDefaultInstanceForType() {
  return DEFAULT_INSTANCE;
}

}
