/*
 * Holds a user profile as seven optional fields and converts it to and from the protocol buffer
 * wire format. Device location and gender are kept as raw enum numbers, and birth year, height,
 * weight, stride length and resting heart rate are kept as wrapper sub-messages. Incoming bytes
 * pass through the static parseFrom overloads to PARSER, whose parsePartialFrom runs the stream
 * constructor; that constructor reads tags until the input ends. writeTo and getSerializedSize
 * walk the same fields in field-number order, and equals and hashCode compare and mix those fields
 * plus any preserved unknown fields, with size and hash cached after the first call. The message's
 * fields are assigned only in its constructors and in Builder.buildPartial. Callers change values
 * through the nested Builder, which keeps, for each message field, either a plain value or a
 * lazily created SingleFieldBuilderV3.
 */
package com.amazon.wellness.io.format.settings;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

public final class UserProfileV1 extends
    GeneratedMessageV3 implements
    UserProfileV1OrBuilder {
private static final long serialVersionUID = 0L;
  // Use UserProfileV1.newBuilder() to construct.
  private UserProfileV1(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets both enum fields to 0 and leaves every message field null, which the has-methods read as
   * absent. DEFAULT_INSTANCE is built this way, and the parsing constructor also starts from this
   * state.
   */
  private UserProfileV1() {
    deviceLocation_ = 0;
    gender_ = 0;
  }

  /**
   * Holds any fields read by the parsing constructor whose numbers are not 1 to 7. writeTo and
   * getSerializedSize append them, so a parse-then-write round trip keeps data this class does not
   * model.
   */
  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Fields are accepted in any order, and a field number may appear more than once: a later enum
   * value overwrites an earlier one, and a later sub-message merges into the earlier one.
   */
  private UserProfileV1(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // Rejects a null registry before any byte is consumed, instead of failing partway through the
    // first sub-message read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      // Each tag is (fieldNumber << 3) | wireType; readTag returns 0 at the end of the input, and
      // case 0 uses that value to stop the loop.
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Any tag not matched below is kept in unknownFields. parseUnknownFieldProto3 returns
          // false on an end-group tag, which also ends parsing. Placing default before the cases
          // does not change how the Java switch matches.
          default: {
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // 8 = 1 << 3 | 0, so field 1 as a varint. The raw number is stored without checking it
          // against DeviceLocationV1, so a value with no constant survives and later reads as
          // UNRECOGNIZED through getDeviceLocation.
          case 8: {
            int rawValue = input.readEnum();

            deviceLocation_ = rawValue;
            break;
          }
          // 18 = 2 << 3 | 2, so field 2 length-delimited. If birth_year already came earlier in
          // the same input, its builder merges the new copy over the old one, so fields set only
          // in the first copy remain.
          case 18: {
            OptionalUInt32.Builder subBuilder = null;
            if (birthYear_ != null) {
              subBuilder = birthYear_.toBuilder();
            }
            birthYear_ = input.readMessage(OptionalUInt32.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(birthYear_);
              birthYear_ = subBuilder.buildPartial();
            }

            break;
          }
          // 24 = 3 << 3 | 0, so field 3 as a varint, stored raw like device location.
          case 24: {
            int rawValue = input.readEnum();

            gender_ = rawValue;
            break;
          }
          // 34 = 4 << 3 | 2, so field 4 length-delimited; it uses the same merge-on-repeat steps
          // as birth_year.
          case 34: {
            OptionalFloat32.Builder subBuilder = null;
            if (heightMeters_ != null) {
              subBuilder = heightMeters_.toBuilder();
            }
            heightMeters_ = input.readMessage(OptionalFloat32.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(heightMeters_);
              heightMeters_ = subBuilder.buildPartial();
            }

            break;
          }
          // 42 = 5 << 3 | 2, so field 5 length-delimited, merged on repeat.
          case 42: {
            OptionalFloat32.Builder subBuilder = null;
            if (weightKilograms_ != null) {
              subBuilder = weightKilograms_.toBuilder();
            }
            weightKilograms_ = input.readMessage(OptionalFloat32.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(weightKilograms_);
              weightKilograms_ = subBuilder.buildPartial();
            }

            break;
          }
          // 50 = 6 << 3 | 2, so field 6 length-delimited, merged on repeat.
          case 50: {
            OptionalFloat32.Builder subBuilder = null;
            if (strideLengthMeters_ != null) {
              subBuilder = strideLengthMeters_.toBuilder();
            }
            strideLengthMeters_ = input.readMessage(OptionalFloat32.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(strideLengthMeters_);
              strideLengthMeters_ = subBuilder.buildPartial();
            }

            break;
          }
          // 58 = 7 << 3 | 2, so field 7 length-delimited, merged on repeat.
          case 58: {
            OptionalUInt32.Builder subBuilder = null;
            if (restingHeartRateBeatsPerMinute_ != null) {
              subBuilder = restingHeartRateBeatsPerMinute_.toBuilder();
            }
            restingHeartRateBeatsPerMinute_ = input.readMessage(OptionalUInt32.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(restingHeartRateBeatsPerMinute_);
              restingHeartRateBeatsPerMinute_ = subBuilder.buildPartial();
            }

            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message to the exception, so a caller can recover the fields
      // read before the error. Builder.mergeFrom(CodedInputStream) uses this to merge those fields
      // before rethrowing.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Other I/O failures are wrapped so that every parse error reaches the caller as
      // InvalidProtocolBufferException carrying the unfinished message.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even an unfinished message attached to an
      // exception carries the unknown fields read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    // This descriptor seeds hashCode, and reflective access through the field accessor table
    // relies on it.
    return UserProfile.internal_static_UserProfileV1_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Reflective getField and setField calls resolve through this table, which is bound to this
    // class and Builder the first time it is needed.
    return UserProfile.internal_static_UserProfileV1_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UserProfileV1.class, Builder.class);
  }

  /**
   * The field-number constants are mixed into hashCode so that equal values stored under different
   * fields hash differently.
   */
  public static final int DEVICE_LOCATION_FIELD_NUMBER = 1;
  /**
   * Kept as an int rather than the enum, so a number with no DeviceLocationV1 constant is still
   * written back out unchanged.
   */
  private int deviceLocation_;
  /**
   * <code>.DeviceLocationV1 device_location = 1;</code>
   */
  public int getDeviceLocationValue() {
    // Returns the stored number even when it has no matching constant; getDeviceLocation maps such
    // numbers to UNRECOGNIZED.
    return deviceLocation_;
  }
  /**
   * <code>.DeviceLocationV1 device_location = 1;</code>
   */
  public DeviceLocationV1 getDeviceLocation() {
    // valueOf returns null for a number that has no constant, and null is turned into
    // UNRECOGNIZED, so this getter never returns null.
    DeviceLocationV1 result = DeviceLocationV1.valueOf(deviceLocation_);
    return result == null ? DeviceLocationV1.UNRECOGNIZED : result;
  }

  public static final int BIRTH_YEAR_FIELD_NUMBER = 2;
  /**
   * Null means field 2 was never set or parsed. Presence is tracked this way for every message
   * field, while the enum fields have no presence and count as absent when their number is 0.
   */
  private OptionalUInt32 birthYear_;
  /**
   * <code>.OptionalUInt32 birth_year = 2;</code>
   */
  public boolean hasBirthYear() {
    // This is the only way to tell an absent birth year from one that was set to an empty
    // OptionalUInt32, because getBirthYear returns a default instance in both cases.
    return birthYear_ != null;
  }
  /**
   * <code>.OptionalUInt32 birth_year = 2;</code>
   */
  public OptionalUInt32 getBirthYear() {
    // Never returns null: an absent field yields OptionalUInt32's default instance.
    return birthYear_ == null ? OptionalUInt32.getDefaultInstance() : birthYear_;
  }
  /**
   * <code>.OptionalUInt32 birth_year = 2;</code>
   */
  public OptionalUInt32OrBuilder getBirthYearOrBuilder() {
    // A built message has no live builder, so the OrBuilder view is just the message itself.
    return getBirthYear();
  }

  public static final int GENDER_FIELD_NUMBER = 3;
  /**
   * Stored as a raw number for the same reason as deviceLocation_, so unrecognized gender values
   * survive a round trip.
   */
  private int gender_;
  /**
   * <code>.GenderV1 gender = 3;</code>
   */
  public int getGenderValue() {
    return gender_;
  }
  /**
   * <code>.GenderV1 gender = 3;</code>
   */
  public GenderV1 getGender() {
    GenderV1 result = GenderV1.valueOf(gender_);
    // Numbers with no GenderV1 constant come back as UNRECOGNIZED; getGenderValue still returns
    // the raw number.
    return result == null ? GenderV1.UNRECOGNIZED : result;
  }

  public static final int HEIGHT_METERS_FIELD_NUMBER = 4;
  /**
   * Null means field 4 is absent; the same null-as-absent rule holds for weight, stride length and
   * heart rate below.
   */
  private OptionalFloat32 heightMeters_;
  /**
   * <code>.OptionalFloat32 height_meters = 4;</code>
   */
  public boolean hasHeightMeters() {
    return heightMeters_ != null;
  }
  /**
   * <code>.OptionalFloat32 height_meters = 4;</code>
   */
  public OptionalFloat32 getHeightMeters() {
    // Returns OptionalFloat32's default instance when field 4 is absent, so chained reads never
    // hit a null.
    return heightMeters_ == null ? OptionalFloat32.getDefaultInstance() : heightMeters_;
  }
  /**
   * <code>.OptionalFloat32 height_meters = 4;</code>
   */
  public OptionalFloat32OrBuilder getHeightMetersOrBuilder() {
    return getHeightMeters();
  }

  public static final int WEIGHT_KILOGRAMS_FIELD_NUMBER = 5;
  private OptionalFloat32 weightKilograms_;
  /**
   * <code>.OptionalFloat32 weight_kilograms = 5;</code>
   */
  public boolean hasWeightKilograms() {
    // Tells an absent weight apart from a present but empty OptionalFloat32, which
    // getWeightKilograms cannot do.
    return weightKilograms_ != null;
  }
  /**
   * <code>.OptionalFloat32 weight_kilograms = 5;</code>
   */
  public OptionalFloat32 getWeightKilograms() {
    return weightKilograms_ == null ? OptionalFloat32.getDefaultInstance() : weightKilograms_;
  }
  /**
   * <code>.OptionalFloat32 weight_kilograms = 5;</code>
   */
  public OptionalFloat32OrBuilder getWeightKilogramsOrBuilder() {
    return getWeightKilograms();
  }

  public static final int STRIDE_LENGTH_METERS_FIELD_NUMBER = 6;
  private OptionalFloat32 strideLengthMeters_;
  /**
   * <code>.OptionalFloat32 stride_length_meters = 6;</code>
   */
  public boolean hasStrideLengthMeters() {
    return strideLengthMeters_ != null;
  }
  /**
   * <code>.OptionalFloat32 stride_length_meters = 6;</code>
   */
  public OptionalFloat32 getStrideLengthMeters() {
    // Returns the default instance when absent; check hasStrideLengthMeters first if absence
    // matters.
    return strideLengthMeters_ == null ? OptionalFloat32.getDefaultInstance() : strideLengthMeters_;
  }
  /**
   * <code>.OptionalFloat32 stride_length_meters = 6;</code>
   */
  public OptionalFloat32OrBuilder getStrideLengthMetersOrBuilder() {
    return getStrideLengthMeters();
  }

  public static final int RESTING_HEART_RATE_BEATS_PER_MINUTE_FIELD_NUMBER = 7;
  private OptionalUInt32 restingHeartRateBeatsPerMinute_;
  /**
   * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
   */
  public boolean hasRestingHeartRateBeatsPerMinute() {
    return restingHeartRateBeatsPerMinute_ != null;
  }
  /**
   * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
   */
  public OptionalUInt32 getRestingHeartRateBeatsPerMinute() {
    // Returns OptionalUInt32's default instance when field 7 is absent.
    return restingHeartRateBeatsPerMinute_ == null ? OptionalUInt32.getDefaultInstance() : restingHeartRateBeatsPerMinute_;
  }
  /**
   * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
   */
  public OptionalUInt32OrBuilder getRestingHeartRateBeatsPerMinuteOrBuilder() {
    return getRestingHeartRateBeatsPerMinute();
  }

  /**
   * -1 means not yet checked, 1 means initialized and 0 means not. No path here ever stores 0, so
   * isInitialized always ends up true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field here is required, so the check has nothing to test and caches a positive result at
    // once.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Writes fields in ascending number order. An enum is skipped when it equals the number of its
    // UNKNOWN constant, and a message field is skipped when it is null, so a default message
    // writes only its unknown fields.
    if (deviceLocation_ != DeviceLocationV1.DEVICE_LOCATION_UNKNOWN.getNumber()) {
      output.writeEnum(1, deviceLocation_);
    }
    if (birthYear_ != null) {
      // getBirthYear returns the stored object here, because the null check above has already
      // passed.
      output.writeMessage(2, getBirthYear());
    }
    if (gender_ != GenderV1.GENDER_UNKNOWN.getNumber()) {
      output.writeEnum(3, gender_);
    }
    if (heightMeters_ != null) {
      output.writeMessage(4, getHeightMeters());
    }
    if (weightKilograms_ != null) {
      output.writeMessage(5, getWeightKilograms());
    }
    if (strideLengthMeters_ != null) {
      output.writeMessage(6, getStrideLengthMeters());
    }
    if (restingHeartRateBeatsPerMinute_ != null) {
      output.writeMessage(7, getRestingHeartRateBeatsPerMinute());
    }
    // Unknown fields go last, after all the fields this class knows.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed. The fields never change after construction or buildPartial, so a
    // cached size stays valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Every condition here must match writeTo exactly; otherwise a length prefix written by an
    // enclosing message would disagree with the bytes actually written. For example, field 1 with
    // value 2 costs one tag byte plus one varint byte, adding 2.
    if (deviceLocation_ != DeviceLocationV1.DEVICE_LOCATION_UNKNOWN.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(1, deviceLocation_);
    }
    if (birthYear_ != null) {
      // computeMessageSize counts the tag byte, the varint length prefix and the sub-message's own
      // size.
      size += CodedOutputStream
        .computeMessageSize(2, getBirthYear());
    }
    if (gender_ != GenderV1.GENDER_UNKNOWN.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(3, gender_);
    }
    if (heightMeters_ != null) {
      size += CodedOutputStream
        .computeMessageSize(4, getHeightMeters());
    }
    if (weightKilograms_ != null) {
      size += CodedOutputStream
        .computeMessageSize(5, getWeightKilograms());
    }
    if (strideLengthMeters_ != null) {
      size += CodedOutputStream
        .computeMessageSize(6, getStrideLengthMeters());
    }
    if (restingHeartRateBeatsPerMinute_ != null) {
      size += CodedOutputStream
        .computeMessageSize(7, getRestingHeartRateBeatsPerMinute());
    }
    // Includes the preserved unknown fields, which writeTo also emits.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof UserProfileV1)) {
      // Other message types are passed to the superclass comparison rather than simply returning
      // false.
      return super.equals(obj);
    }
    UserProfileV1 other = (UserProfileV1) obj;

    boolean result = true;
    // Enums are compared by raw number, so two messages holding the same unrecognized number are
    // equal.
    result = result && deviceLocation_ == other.deviceLocation_;
    // Presence is compared before content, so an absent birth year never equals one set to an
    // empty OptionalUInt32, even though both getters return equal default instances.
    result = result && (hasBirthYear() == other.hasBirthYear());
    if (hasBirthYear()) {
      result = result && getBirthYear()
          .equals(other.getBirthYear());
    }
    result = result && gender_ == other.gender_;
    result = result && (hasHeightMeters() == other.hasHeightMeters());
    if (hasHeightMeters()) {
      result = result && getHeightMeters()
          .equals(other.getHeightMeters());
    }
    result = result && (hasWeightKilograms() == other.hasWeightKilograms());
    if (hasWeightKilograms()) {
      result = result && getWeightKilograms()
          .equals(other.getWeightKilograms());
    }
    result = result && (hasStrideLengthMeters() == other.hasStrideLengthMeters());
    if (hasStrideLengthMeters()) {
      result = result && getStrideLengthMeters()
          .equals(other.getStrideLengthMeters());
    }
    result = result && (hasRestingHeartRateBeatsPerMinute() == other.hasRestingHeartRateBeatsPerMinute());
    if (hasRestingHeartRateBeatsPerMinute()) {
      result = result && getRestingHeartRateBeatsPerMinute()
          .equals(other.getRestingHeartRateBeatsPerMinute());
    }
    // Unknown fields count too, so two messages that differ only in unknown fields are not equal.
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed. If the mix itself comes out as 0, the hash is recomputed on every
    // call but stays the same.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Starts at 41 and folds in the descriptor with 19, each field with 37 times its number then
    // 53 times its value, and unknown fields with 29. For example, after the seed, hash = 19 * 41
    // + descriptorHash.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // Enum fields are mixed in even when they are 0, while absent message fields are skipped
    // entirely; this matches equals, which treats presence as part of the value.
    hash = (37 * hash) + DEVICE_LOCATION_FIELD_NUMBER;
    hash = (53 * hash) + deviceLocation_;
    if (hasBirthYear()) {
      hash = (37 * hash) + BIRTH_YEAR_FIELD_NUMBER;
      hash = (53 * hash) + getBirthYear().hashCode();
    }
    hash = (37 * hash) + GENDER_FIELD_NUMBER;
    hash = (53 * hash) + gender_;
    if (hasHeightMeters()) {
      hash = (37 * hash) + HEIGHT_METERS_FIELD_NUMBER;
      hash = (53 * hash) + getHeightMeters().hashCode();
    }
    if (hasWeightKilograms()) {
      hash = (37 * hash) + WEIGHT_KILOGRAMS_FIELD_NUMBER;
      hash = (53 * hash) + getWeightKilograms().hashCode();
    }
    if (hasStrideLengthMeters()) {
      hash = (37 * hash) + STRIDE_LENGTH_METERS_FIELD_NUMBER;
      hash = (53 * hash) + getStrideLengthMeters().hashCode();
    }
    if (hasRestingHeartRateBeatsPerMinute()) {
      hash = (37 * hash) + RESTING_HEART_RATE_BEATS_PER_MINUTE_FIELD_NUMBER;
      hash = (53 * hash) + getRestingHeartRateBeatsPerMinute().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static UserProfileV1 parseFrom(java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each byte-array, ByteString and ByteBuffer overload delegates to PARSER, which reports
    // malformed input as InvalidProtocolBufferException. The InputStream and CodedInputStream
    // overloads below can also throw a plain IOException.
    return PARSER.parseFrom(data);
  }
  public static UserProfileV1 parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UserProfileV1 parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UserProfileV1 parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UserProfileV1 parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UserProfileV1 parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UserProfileV1 parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads the stream to its end as one message; use parseDelimitedFrom when several messages
    // share one stream.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UserProfileV1 parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static UserProfileV1 parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix first, then exactly that many bytes, so consecutive calls read
    // consecutive messages from one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static UserProfileV1 parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UserProfileV1 parseFrom(CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UserProfileV1 parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starts from the default instance, which toBuilder turns into an empty Builder without
    // copying anything.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UserProfileV1 prototype) {
    // Copies only the prototype's set fields, following mergeFrom's rules: nonzero enums and
    // present message fields.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped for it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Used when this message sits inside another builder; the parent is notified of changes so
    // that its own cached state is invalidated.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code UserProfileV1}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      UserProfileV1OrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Same descriptor as the message class, so reflective code treats a Builder and a built
      // message alike.
      return UserProfile.internal_static_UserProfileV1_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return UserProfile.internal_static_UserProfileV1_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UserProfileV1.class, Builder.class);
    }

    // Construct using com.amazon.wellness.io.format.settings.UserProfileV1.newBuilder()
    private Builder() {
      // The builder starts with enums at 0 and no message values, which equals the default
      // instance.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      // The parent passed here receives change notifications through onChanged.
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // The branch body is empty, so field builders are never created eagerly; they appear only
      // when a get...Builder method asks for one.
      if (com.google.protobuf.GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // super.clear resets unknown fields. Each message field's plain value and field builder are
      // both dropped, so a child builder handed out earlier no longer affects this one.
      super.clear();
      deviceLocation_ = 0;

      if (birthYearBuilder_ == null) {
        birthYear_ = null;
      } else {
        birthYear_ = null;
        birthYearBuilder_ = null;
      }
      gender_ = 0;

      if (heightMetersBuilder_ == null) {
        heightMeters_ = null;
      } else {
        heightMeters_ = null;
        heightMetersBuilder_ = null;
      }
      if (weightKilogramsBuilder_ == null) {
        weightKilograms_ = null;
      } else {
        weightKilograms_ = null;
        weightKilogramsBuilder_ = null;
      }
      if (strideLengthMetersBuilder_ == null) {
        strideLengthMeters_ = null;
      } else {
        strideLengthMeters_ = null;
        strideLengthMetersBuilder_ = null;
      }
      if (restingHeartRateBeatsPerMinuteBuilder_ == null) {
        restingHeartRateBeatsPerMinute_ = null;
      } else {
        restingHeartRateBeatsPerMinute_ = null;
        restingHeartRateBeatsPerMinuteBuilder_ = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return UserProfile.internal_static_UserProfileV1_descriptor;
    }

    @Override
    public UserProfileV1 getDefaultInstanceForType() {
      // Returns the shared default instance, not an empty copy.
      return UserProfileV1.getDefaultInstance();
    }

    @Override
    public UserProfileV1 build() {
      UserProfileV1 result = buildPartial();
      // isInitialized is always true for this type, so build never throws here and behaves like
      // buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public UserProfileV1 buildPartial() {
      // Copies each field into a new message. A message field with a live field builder is taken
      // from that builder's build(); otherwise the plain value, possibly null, is copied. For
      // example, after setBirthYear(x) followed by getBirthYearBuilder(), birthYear_ is null and
      // the builder branch supplies x.
      UserProfileV1 result = new UserProfileV1(this);
      result.deviceLocation_ = deviceLocation_;
      if (birthYearBuilder_ == null) {
        result.birthYear_ = birthYear_;
      } else {
        result.birthYear_ = birthYearBuilder_.build();
      }
      result.gender_ = gender_;
      if (heightMetersBuilder_ == null) {
        result.heightMeters_ = heightMeters_;
      } else {
        result.heightMeters_ = heightMetersBuilder_.build();
      }
      if (weightKilogramsBuilder_ == null) {
        result.weightKilograms_ = weightKilograms_;
      } else {
        result.weightKilograms_ = weightKilogramsBuilder_.build();
      }
      if (strideLengthMetersBuilder_ == null) {
        result.strideLengthMeters_ = strideLengthMeters_;
      } else {
        result.strideLengthMeters_ = strideLengthMetersBuilder_.build();
      }
      if (restingHeartRateBeatsPerMinuteBuilder_ == null) {
        result.restingHeartRateBeatsPerMinute_ = restingHeartRateBeatsPerMinute_;
      } else {
        result.restingHeartRateBeatsPerMinute_ = restingHeartRateBeatsPerMinuteBuilder_.build();
      }
      // Lets the superclass record that the current state has been built, so the next change
      // notifies the parent again.
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }
    /**
     * These reflective overrides only narrow the return type to Builder so that calls can be
     * chained; the work happens in the superclass.
     */
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return (Builder) super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return (Builder) super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return (Builder) super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // A UserProfileV1 takes the direct field-by-field merge; any other message goes through the
      // superclass's reflective merge.
      if (other instanceof UserProfileV1) {
        return mergeFrom((UserProfileV1)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UserProfileV1 other) {
      // The default instance has no set fields, so merging it would change nothing; the identity
      // check skips that work.
      if (other == UserProfileV1.getDefaultInstance()) return this;
      // A zero enum in other is treated as unset and skipped, so merging can never reset a nonzero
      // value here back to 0. For example, if this has gender g and other has 0, g stays.
      if (other.deviceLocation_ != 0) {
        setDeviceLocationValue(other.getDeviceLocationValue());
      }
      if (other.hasBirthYear()) {
        // Message fields merge into the current value instead of replacing it, keeping subfields
        // that other leaves unset.
        mergeBirthYear(other.getBirthYear());
      }
      if (other.gender_ != 0) {
        setGenderValue(other.getGenderValue());
      }
      if (other.hasHeightMeters()) {
        mergeHeightMeters(other.getHeightMeters());
      }
      if (other.hasWeightKilograms()) {
        mergeWeightKilograms(other.getWeightKilograms());
      }
      if (other.hasStrideLengthMeters()) {
        mergeStrideLengthMeters(other.getStrideLengthMeters());
      }
      if (other.hasRestingHeartRateBeatsPerMinute()) {
        mergeRestingHeartRateBeatsPerMinute(other.getRestingHeartRateBeatsPerMinute());
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // This type has no required fields, so every builder state can be built.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      UserProfileV1 parsedMessage = null;
      try {
        // parsePartialFrom runs the stream constructor without the initialization check.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error, the fields read before the failure are recovered from the exception.
        // The finally block merges them in, and only then is the underlying I/O error rethrown.
        parsedMessage = (UserProfileV1) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * The builder keeps its own copy of each field, independent of any message built from it.
     */
    private int deviceLocation_ = 0;
    /**
     * <code>.DeviceLocationV1 device_location = 1;</code>
     */
    public int getDeviceLocationValue() {
      return deviceLocation_;
    }
    /**
     * <code>.DeviceLocationV1 device_location = 1;</code>
     */
    public Builder setDeviceLocationValue(int value) {
      // Any int is accepted with no range check, which allows storing numbers that have no
      // DeviceLocationV1 constant.
      deviceLocation_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>.DeviceLocationV1 device_location = 1;</code>
     */
    public DeviceLocationV1 getDeviceLocation() {
      DeviceLocationV1 result = DeviceLocationV1.valueOf(deviceLocation_);
      return result == null ? DeviceLocationV1.UNRECOGNIZED : result;
    }
    /**
     * <code>.DeviceLocationV1 device_location = 1;</code>
     */
    public Builder setDeviceLocation(DeviceLocationV1 value) {
      // Null is rejected here; there is no null enum value to store.
      if (value == null) {
        throw new NullPointerException();
      }

      deviceLocation_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.DeviceLocationV1 device_location = 1;</code>
     */
    public Builder clearDeviceLocation() {

      // 0 is the value that writeTo skips and mergeFrom treats as unset.
      deviceLocation_ = 0;
      onChanged();
      return this;
    }

    /**
     * At most one of birthYear_ and birthYearBuilder_ is non-null: getBirthYearFieldBuilder moves
     * the value into the field builder and nulls this field, and the clear methods null both.
     */
    private OptionalUInt32 birthYear_;
    private SingleFieldBuilderV3<
        OptionalUInt32, OptionalUInt32.Builder, OptionalUInt32OrBuilder> birthYearBuilder_;
    /**
     * <code>.OptionalUInt32 birth_year = 2;</code>
     */
    public boolean hasBirthYear() {
      // Once a field builder exists the field counts as present, even if nothing was set through
      // it; calling getBirthYearBuilder on an empty builder makes this return true.
      return birthYearBuilder_ != null || birthYear_ != null;
    }
    /**
     * <code>.OptionalUInt32 birth_year = 2;</code>
     */
    public OptionalUInt32 getBirthYear() {
      if (birthYearBuilder_ == null) {
        return birthYear_ == null ? OptionalUInt32.getDefaultInstance() : birthYear_;
      } else {
        // With a field builder in use, the current value is read from it, so edits made through
        // the child builder are visible here.
        return birthYearBuilder_.getMessage();
      }
    }
    /**
     * <code>.OptionalUInt32 birth_year = 2;</code>
     */
    public Builder setBirthYear(OptionalUInt32 value) {
      if (birthYearBuilder_ == null) {
        // Null is rejected only on the plain-value path; otherwise the value goes to the field
        // builder's setMessage.
        if (value == null) {
          throw new NullPointerException();
        }
        birthYear_ = value;
        onChanged();
      } else {
        birthYearBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>.OptionalUInt32 birth_year = 2;</code>
     */
    public Builder setBirthYear(
        OptionalUInt32.Builder builderForValue) {
      if (birthYearBuilder_ == null) {
        // builderForValue is built at call time, so later changes to that builder do not reach
        // this one.
        birthYear_ = builderForValue.build();
        onChanged();
      } else {
        birthYearBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>.OptionalUInt32 birth_year = 2;</code>
     */
    public Builder mergeBirthYear(OptionalUInt32 value) {
      if (birthYearBuilder_ == null) {
        if (birthYear_ != null) {
          // An existing value is copied into a fresh OptionalUInt32 builder and merged with value,
          // so subfields set only in the old value remain.
          birthYear_ =
            OptionalUInt32.newBuilder(birthYear_).mergeFrom(value).buildPartial();
        } else {
          // With nothing set yet, value is taken as is rather than merged into a default.
          birthYear_ = value;
        }
        onChanged();
      } else {
        birthYearBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>.OptionalUInt32 birth_year = 2;</code>
     */
    public Builder clearBirthYear() {
      if (birthYearBuilder_ == null) {
        birthYear_ = null;
        onChanged();
      } else {
        birthYear_ = null;
        // Dropping the field builder detaches any OptionalUInt32.Builder handed out earlier; later
        // edits through it no longer reach this builder.
        birthYearBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>.OptionalUInt32 birth_year = 2;</code>
     */
    public OptionalUInt32.Builder getBirthYearBuilder() {

      // Marks this builder changed before handing out the child builder, because the caller is
      // expected to edit through it.
      onChanged();
      return getBirthYearFieldBuilder().getBuilder();
    }
    /**
     * <code>.OptionalUInt32 birth_year = 2;</code>
     */
    public OptionalUInt32OrBuilder getBirthYearOrBuilder() {
      if (birthYearBuilder_ != null) {
        // Returns the live child view so callers can read in-progress edits without building a
        // message.
        return birthYearBuilder_.getMessageOrBuilder();
      } else {
        return birthYear_ == null ?
            OptionalUInt32.getDefaultInstance() : birthYear_;
      }
    }
    /**
     * <code>.OptionalUInt32 birth_year = 2;</code>
     */
    private SingleFieldBuilderV3<
        OptionalUInt32, OptionalUInt32.Builder, OptionalUInt32OrBuilder>
        getBirthYearFieldBuilder() {
      if (birthYearBuilder_ == null) {
        // The field builder is seeded with the current value, or the default instance when unset,
        // and gets this builder as parent so child edits call back into it. isClean tells it
        // whether this builder's state has already been built.
        birthYearBuilder_ = new SingleFieldBuilderV3<
            OptionalUInt32, OptionalUInt32.Builder, OptionalUInt32OrBuilder>(
                getBirthYear(),
                getParentForChildren(),
                isClean());
        // The value now lives in the field builder; clearing the plain field keeps a single source
        // for it.
        birthYear_ = null;
      }
      return birthYearBuilder_;
    }

    /**
     * Gender uses the same raw-number storage and zero-is-unset rule as device location.
     */
    private int gender_ = 0;
    /**
     * <code>.GenderV1 gender = 3;</code>
     */
    public int getGenderValue() {
      return gender_;
    }
    /**
     * <code>.GenderV1 gender = 3;</code>
     */
    public Builder setGenderValue(int value) {
      // Stores any int unchecked; getGender maps numbers with no constant to UNRECOGNIZED.
      gender_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>.GenderV1 gender = 3;</code>
     */
    public GenderV1 getGender() {
      GenderV1 result = GenderV1.valueOf(gender_);
      return result == null ? GenderV1.UNRECOGNIZED : result;
    }
    /**
     * <code>.GenderV1 gender = 3;</code>
     */
    public Builder setGender(GenderV1 value) {
      // Null is rejected, as it is in setDeviceLocation.
      if (value == null) {
        throw new NullPointerException();
      }

      gender_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>.GenderV1 gender = 3;</code>
     */
    public Builder clearGender() {

      // Resetting to 0 makes writeTo skip gender and mergeFrom treat it as unset.
      gender_ = 0;
      onChanged();
      return this;
    }

    /**
     * Follows the same rule as birth year: at most one of heightMeters_ and heightMetersBuilder_
     * holds the value.
     */
    private OptionalFloat32 heightMeters_;
    private SingleFieldBuilderV3<
        OptionalFloat32, OptionalFloat32.Builder, OptionalFloat32OrBuilder> heightMetersBuilder_;
    /**
     * <code>.OptionalFloat32 height_meters = 4;</code>
     */
    public boolean hasHeightMeters() {
      // Also true after getHeightMetersBuilder has been called, even if nothing was set through
      // the child builder.
      return heightMetersBuilder_ != null || heightMeters_ != null;
    }
    /**
     * <code>.OptionalFloat32 height_meters = 4;</code>
     */
    public OptionalFloat32 getHeightMeters() {
      if (heightMetersBuilder_ == null) {
        return heightMeters_ == null ? OptionalFloat32.getDefaultInstance() : heightMeters_;
      } else {
        return heightMetersBuilder_.getMessage();
      }
    }
    /**
     * <code>.OptionalFloat32 height_meters = 4;</code>
     */
    public Builder setHeightMeters(OptionalFloat32 value) {
      if (heightMetersBuilder_ == null) {
        // On the plain-value path, null fails at once instead of looking like a cleared field.
        if (value == null) {
          throw new NullPointerException();
        }
        heightMeters_ = value;
        onChanged();
      } else {
        heightMetersBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 height_meters = 4;</code>
     */
    public Builder setHeightMeters(
        OptionalFloat32.Builder builderForValue) {
      if (heightMetersBuilder_ == null) {
        // Builds builderForValue now; the stored value is a snapshot of it.
        heightMeters_ = builderForValue.build();
        onChanged();
      } else {
        heightMetersBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 height_meters = 4;</code>
     */
    public Builder mergeHeightMeters(OptionalFloat32 value) {
      if (heightMetersBuilder_ == null) {
        // Merging keeps an existing height's subfields and lays value's set subfields over them.
        if (heightMeters_ != null) {
          heightMeters_ =
            OptionalFloat32.newBuilder(heightMeters_).mergeFrom(value).buildPartial();
        } else {
          heightMeters_ = value;
        }
        onChanged();
      } else {
        heightMetersBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 height_meters = 4;</code>
     */
    public Builder clearHeightMeters() {
      if (heightMetersBuilder_ == null) {
        heightMeters_ = null;
        onChanged();
      } else {
        // Both the value and the field builder are dropped, so hasHeightMeters returns false
        // afterwards.
        heightMeters_ = null;
        heightMetersBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 height_meters = 4;</code>
     */
    public OptionalFloat32.Builder getHeightMetersBuilder() {

      // onChanged runs before the field builder is created; from then on the height is read from
      // the child builder.
      onChanged();
      return getHeightMetersFieldBuilder().getBuilder();
    }
    /**
     * <code>.OptionalFloat32 height_meters = 4;</code>
     */
    public OptionalFloat32OrBuilder getHeightMetersOrBuilder() {
      if (heightMetersBuilder_ != null) {
        return heightMetersBuilder_.getMessageOrBuilder();
      } else {
        return heightMeters_ == null ?
            OptionalFloat32.getDefaultInstance() : heightMeters_;
      }
    }
    /**
     * <code>.OptionalFloat32 height_meters = 4;</code>
     */
    private SingleFieldBuilderV3<
        OptionalFloat32, OptionalFloat32.Builder, OptionalFloat32OrBuilder>
        getHeightMetersFieldBuilder() {
      if (heightMetersBuilder_ == null) {
        // Seeds the field builder with the current height or the default instance, then clears the
        // plain field so only the field builder holds the value.
        heightMetersBuilder_ = new SingleFieldBuilderV3<
            OptionalFloat32, OptionalFloat32.Builder, OptionalFloat32OrBuilder>(
                getHeightMeters(),
                getParentForChildren(),
                isClean());
        heightMeters_ = null;
      }
      return heightMetersBuilder_;
    }

    private OptionalFloat32 weightKilograms_;
    private SingleFieldBuilderV3<
        OptionalFloat32, OptionalFloat32.Builder, OptionalFloat32OrBuilder> weightKilogramsBuilder_;
    /**
     * <code>.OptionalFloat32 weight_kilograms = 5;</code>
     */
    public boolean hasWeightKilograms() {
      // Absent only when neither the plain value nor a field builder exists.
      return weightKilogramsBuilder_ != null || weightKilograms_ != null;
    }
    /**
     * <code>.OptionalFloat32 weight_kilograms = 5;</code>
     */
    public OptionalFloat32 getWeightKilograms() {
      if (weightKilogramsBuilder_ == null) {
        return weightKilograms_ == null ? OptionalFloat32.getDefaultInstance() : weightKilograms_;
      } else {
        return weightKilogramsBuilder_.getMessage();
      }
    }
    /**
     * <code>.OptionalFloat32 weight_kilograms = 5;</code>
     */
    public Builder setWeightKilograms(OptionalFloat32 value) {
      if (weightKilogramsBuilder_ == null) {
        // The null check applies only while no field builder exists.
        if (value == null) {
          throw new NullPointerException();
        }
        weightKilograms_ = value;
        onChanged();
      } else {
        weightKilogramsBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 weight_kilograms = 5;</code>
     */
    public Builder setWeightKilograms(
        OptionalFloat32.Builder builderForValue) {
      if (weightKilogramsBuilder_ == null) {
        // Stores a snapshot built from builderForValue at call time.
        weightKilograms_ = builderForValue.build();
        onChanged();
      } else {
        weightKilogramsBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 weight_kilograms = 5;</code>
     */
    public Builder mergeWeightKilograms(OptionalFloat32 value) {
      if (weightKilogramsBuilder_ == null) {
        if (weightKilograms_ != null) {
          // Merges into a copy, so OptionalFloat32 messages already handed out by
          // getWeightKilograms keep their old contents.
          weightKilograms_ =
            OptionalFloat32.newBuilder(weightKilograms_).mergeFrom(value).buildPartial();
        } else {
          weightKilograms_ = value;
        }
        onChanged();
      } else {
        weightKilogramsBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 weight_kilograms = 5;</code>
     */
    public Builder clearWeightKilograms() {
      if (weightKilogramsBuilder_ == null) {
        weightKilograms_ = null;
        onChanged();
      } else {
        // The plain value and field builder are dropped together.
        weightKilograms_ = null;
        weightKilogramsBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 weight_kilograms = 5;</code>
     */
    public OptionalFloat32.Builder getWeightKilogramsBuilder() {

      // After this call, getWeightKilograms reads from the child builder instead of
      // weightKilograms_.
      onChanged();
      return getWeightKilogramsFieldBuilder().getBuilder();
    }
    /**
     * <code>.OptionalFloat32 weight_kilograms = 5;</code>
     */
    public OptionalFloat32OrBuilder getWeightKilogramsOrBuilder() {
      if (weightKilogramsBuilder_ != null) {
        return weightKilogramsBuilder_.getMessageOrBuilder();
      } else {
        return weightKilograms_ == null ?
            OptionalFloat32.getDefaultInstance() : weightKilograms_;
      }
    }
    /**
     * <code>.OptionalFloat32 weight_kilograms = 5;</code>
     */
    private SingleFieldBuilderV3<
        OptionalFloat32, OptionalFloat32.Builder, OptionalFloat32OrBuilder>
        getWeightKilogramsFieldBuilder() {
      if (weightKilogramsBuilder_ == null) {
        // Moves the current weight into a new field builder linked to this builder as its parent,
        // then clears weightKilograms_.
        weightKilogramsBuilder_ = new SingleFieldBuilderV3<
            OptionalFloat32, OptionalFloat32.Builder, OptionalFloat32OrBuilder>(
                getWeightKilograms(),
                getParentForChildren(),
                isClean());
        weightKilograms_ = null;
      }
      return weightKilogramsBuilder_;
    }

    private OptionalFloat32 strideLengthMeters_;
    private SingleFieldBuilderV3<
        OptionalFloat32, OptionalFloat32.Builder, OptionalFloat32OrBuilder> strideLengthMetersBuilder_;
    /**
     * <code>.OptionalFloat32 stride_length_meters = 6;</code>
     */
    public boolean hasStrideLengthMeters() {
      // Stride length counts as present if either a plain value or a field builder exists.
      return strideLengthMetersBuilder_ != null || strideLengthMeters_ != null;
    }
    /**
     * <code>.OptionalFloat32 stride_length_meters = 6;</code>
     */
    public OptionalFloat32 getStrideLengthMeters() {
      if (strideLengthMetersBuilder_ == null) {
        return strideLengthMeters_ == null ? OptionalFloat32.getDefaultInstance() : strideLengthMeters_;
      } else {
        return strideLengthMetersBuilder_.getMessage();
      }
    }
    /**
     * <code>.OptionalFloat32 stride_length_meters = 6;</code>
     */
    public Builder setStrideLengthMeters(OptionalFloat32 value) {
      if (strideLengthMetersBuilder_ == null) {
        // Null is rejected when storing a plain value.
        if (value == null) {
          throw new NullPointerException();
        }
        strideLengthMeters_ = value;
        onChanged();
      } else {
        strideLengthMetersBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 stride_length_meters = 6;</code>
     */
    public Builder setStrideLengthMeters(
        OptionalFloat32.Builder builderForValue) {
      if (strideLengthMetersBuilder_ == null) {
        // builderForValue is built immediately; later edits to it are not seen here.
        strideLengthMeters_ = builderForValue.build();
        onChanged();
      } else {
        strideLengthMetersBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 stride_length_meters = 6;</code>
     */
    public Builder mergeStrideLengthMeters(OptionalFloat32 value) {
      if (strideLengthMetersBuilder_ == null) {
        if (strideLengthMeters_ != null) {
          // The existing stride length is kept and merged with value, not replaced by it.
          strideLengthMeters_ =
            OptionalFloat32.newBuilder(strideLengthMeters_).mergeFrom(value).buildPartial();
        } else {
          strideLengthMeters_ = value;
        }
        onChanged();
      } else {
        strideLengthMetersBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 stride_length_meters = 6;</code>
     */
    public Builder clearStrideLengthMeters() {
      if (strideLengthMetersBuilder_ == null) {
        strideLengthMeters_ = null;
        onChanged();
      } else {
        // Both the plain value and the field builder are dropped.
        strideLengthMeters_ = null;
        strideLengthMetersBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>.OptionalFloat32 stride_length_meters = 6;</code>
     */
    public OptionalFloat32.Builder getStrideLengthMetersBuilder() {

      onChanged();
      return getStrideLengthMetersFieldBuilder().getBuilder();
    }
    /**
     * <code>.OptionalFloat32 stride_length_meters = 6;</code>
     */
    public OptionalFloat32OrBuilder getStrideLengthMetersOrBuilder() {
      if (strideLengthMetersBuilder_ != null) {
        // With a field builder, the returned view reflects ongoing edits; without one, it is the
        // stored message or the default instance.
        return strideLengthMetersBuilder_.getMessageOrBuilder();
      } else {
        return strideLengthMeters_ == null ?
            OptionalFloat32.getDefaultInstance() : strideLengthMeters_;
      }
    }
    /**
     * <code>.OptionalFloat32 stride_length_meters = 6;</code>
     */
    private SingleFieldBuilderV3<
        OptionalFloat32, OptionalFloat32.Builder, OptionalFloat32OrBuilder>
        getStrideLengthMetersFieldBuilder() {
      if (strideLengthMetersBuilder_ == null) {
        // Created on first demand, seeded from the current stride length; the plain field is then
        // cleared.
        strideLengthMetersBuilder_ = new SingleFieldBuilderV3<
            OptionalFloat32, OptionalFloat32.Builder, OptionalFloat32OrBuilder>(
                getStrideLengthMeters(),
                getParentForChildren(),
                isClean());
        strideLengthMeters_ = null;
      }
      return strideLengthMetersBuilder_;
    }

    private OptionalUInt32 restingHeartRateBeatsPerMinute_;
    private SingleFieldBuilderV3<
        OptionalUInt32, OptionalUInt32.Builder, OptionalUInt32OrBuilder> restingHeartRateBeatsPerMinuteBuilder_;
    /**
     * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
     */
    public boolean hasRestingHeartRateBeatsPerMinute() {
      // Resting heart rate counts as present when either a plain value or a field builder is held.
      return restingHeartRateBeatsPerMinuteBuilder_ != null || restingHeartRateBeatsPerMinute_ != null;
    }
    /**
     * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
     */
    public OptionalUInt32 getRestingHeartRateBeatsPerMinute() {
      if (restingHeartRateBeatsPerMinuteBuilder_ == null) {
        return restingHeartRateBeatsPerMinute_ == null ? OptionalUInt32.getDefaultInstance() : restingHeartRateBeatsPerMinute_;
      } else {
        return restingHeartRateBeatsPerMinuteBuilder_.getMessage();
      }
    }
    /**
     * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
     */
    public Builder setRestingHeartRateBeatsPerMinute(OptionalUInt32 value) {
      if (restingHeartRateBeatsPerMinuteBuilder_ == null) {
        // Null is rejected on the plain-value path.
        if (value == null) {
          throw new NullPointerException();
        }
        restingHeartRateBeatsPerMinute_ = value;
        onChanged();
      } else {
        restingHeartRateBeatsPerMinuteBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
     */
    public Builder setRestingHeartRateBeatsPerMinute(
        OptionalUInt32.Builder builderForValue) {
      if (restingHeartRateBeatsPerMinuteBuilder_ == null) {
        // Stores a snapshot of builderForValue taken at call time.
        restingHeartRateBeatsPerMinute_ = builderForValue.build();
        onChanged();
      } else {
        restingHeartRateBeatsPerMinuteBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
     */
    public Builder mergeRestingHeartRateBeatsPerMinute(OptionalUInt32 value) {
      if (restingHeartRateBeatsPerMinuteBuilder_ == null) {
        if (restingHeartRateBeatsPerMinute_ != null) {
          // Merges value over a copy of the current heart rate, keeping subfields that value
          // leaves unset.
          restingHeartRateBeatsPerMinute_ =
            OptionalUInt32.newBuilder(restingHeartRateBeatsPerMinute_).mergeFrom(value).buildPartial();
        } else {
          restingHeartRateBeatsPerMinute_ = value;
        }
        onChanged();
      } else {
        restingHeartRateBeatsPerMinuteBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
     */
    public Builder clearRestingHeartRateBeatsPerMinute() {
      if (restingHeartRateBeatsPerMinuteBuilder_ == null) {
        restingHeartRateBeatsPerMinute_ = null;
        onChanged();
      } else {
        // Dropping the field builder detaches any child builder handed out before.
        restingHeartRateBeatsPerMinute_ = null;
        restingHeartRateBeatsPerMinuteBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
     */
    public OptionalUInt32.Builder getRestingHeartRateBeatsPerMinuteBuilder() {

      // Marks a change and returns the child builder, creating it if needed.
      onChanged();
      return getRestingHeartRateBeatsPerMinuteFieldBuilder().getBuilder();
    }
    /**
     * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
     */
    public OptionalUInt32OrBuilder getRestingHeartRateBeatsPerMinuteOrBuilder() {
      if (restingHeartRateBeatsPerMinuteBuilder_ != null) {
        return restingHeartRateBeatsPerMinuteBuilder_.getMessageOrBuilder();
      } else {
        return restingHeartRateBeatsPerMinute_ == null ?
            OptionalUInt32.getDefaultInstance() : restingHeartRateBeatsPerMinute_;
      }
    }
    /**
     * <code>.OptionalUInt32 resting_heart_rate_beats_per_minute = 7;</code>
     */
    private SingleFieldBuilderV3<
        OptionalUInt32, OptionalUInt32.Builder, OptionalUInt32OrBuilder>
        getRestingHeartRateBeatsPerMinuteFieldBuilder() {
      if (restingHeartRateBeatsPerMinuteBuilder_ == null) {
        // Seeds the field builder with the current heart rate or the default instance, then clears
        // the plain field so only the field builder holds it.
        restingHeartRateBeatsPerMinuteBuilder_ = new SingleFieldBuilderV3<
            OptionalUInt32, OptionalUInt32.Builder, OptionalUInt32OrBuilder>(
                getRestingHeartRateBeatsPerMinute(),
                getParentForChildren(),
                isClean());
        restingHeartRateBeatsPerMinute_ = null;
      }
      return restingHeartRateBeatsPerMinuteBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Uses the proto3 variant from the superclass for replacing unknown fields.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Adds to the unknown fields already held rather than replacing them;
      // mergeFrom(UserProfileV1) calls this with the other message's unknown fields.
      return super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * One shared empty instance, created once when the class loads. newBuilder, toBuilder and
   * mergeFrom compare against it by identity.
   */
  private static final UserProfileV1 DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new UserProfileV1();
  }

  public static UserProfileV1 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<UserProfileV1>
      PARSER = new AbstractParser<UserProfileV1>() {
    @Override
    public UserProfileV1 parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new UserProfileV1(input, extensionRegistry);
    }
  };

  public static Parser<UserProfileV1> parser() {
    // Exposes the same shared parser that the static parseFrom methods use.
    return PARSER;
  }

  @Override
  public Parser<UserProfileV1> getParserForType() {
    // Lets code holding only a Message reference parse more instances of this type.
    return PARSER;
  }

  @Override
  public UserProfileV1 getDefaultInstanceForType() {
    // Returns the shared DEFAULT_INSTANCE, the same object getDefaultInstance returns.
    return DEFAULT_INSTANCE;
  }

}
