/*
 * Holds an immutable protocol buffer message with four fields (a time-zone string, an unsigned
 * 64-bit timestamp, a repeated enum list of conditions and an optional nested
 * BiometricSyncMetadata message), together with a nested Builder that assembles it. Bytes come in
 * through PARSER, whose parsePartialFrom runs the stream constructor; that constructor reads
 * tagged fields in a loop until the input ends. Bytes go out through writeTo, which needs
 * getSerializedSize to have cached the packed length of the conditions list first. The Builder
 * keeps its own copy of each field and hands it to a new message in buildPartial. Its mergeFrom
 * methods copy only the non-default fields of another message, and descriptors and accessor tables
 * come from Types.
 */
package com.amazon.halo.ingestion.schema.grpc;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.util.Collections;

/**
 * <pre>
 * Context of a mobile app sync action.
 * </pre>
 *
 * Protobuf type {@code HaloMobileAppSyncContext}
 */
public  final class HaloMobileAppSyncContext extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:HaloMobileAppSyncContext)
    HaloMobileAppSyncContextOrBuilder {
  private static final long serialVersionUID = 0L;
  private int bitField0_;
  // Use HaloMobileAppSyncContext.newBuilder() to construct.
  private HaloMobileAppSyncContext(GeneratedMessageV3.Builder<?> builder) {
    // Only the base state comes from the builder here; Builder.buildPartial assigns every field on
    // the new object right after this constructor returns.
    super(builder);
  }
  /**
   * Sets the proto3 defaults that DEFAULT_INSTANCE and the parsing constructor start from;
   * biometricSyncMetadata_ stays null, which the accessors treat as absent.
   */
  private HaloMobileAppSyncContext() {
    timeZone_ = "";
    lastInteractionTimestamp_ = 0L;
    conditions_ = Collections.emptyList();
  }

  /**
   * Fields read with tags this type does not know are kept here, and writeTo writes them back so
   * they survive a parse and reserialize round trip.
   */
  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Fields may arrive in any order and may repeat; a later timeZone or timestamp replaces an
   * earlier one, conditions values accumulate, and repeated field-4 messages merge.
   */
  private HaloMobileAppSyncContext(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // The registry is checked before any byte is read, so a null registry fails without consuming
    // input.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x4 of this local records that conditions_ has been replaced by a fresh ArrayList during
    // this parse, so the shared empty list set by this() is not mutated and the finally block
    // knows to freeze the list.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at the end of the input, which ends the loop through case 0.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // The call returns false for a tag that ends the message, which stops the loop; any
            // other unknown field is stored in unknownFields.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Under the wire format a tag is field number shifted left by 3 plus wire type, so 10 is
          // field 1 with type 2 (length-delimited); readStringRequireUtf8 throws on bytes that are
          // not valid UTF-8.
          case 10: {
            java.lang.String s = input.readStringRequireUtf8();

            timeZone_ = s;
            break;
          }
          // Tag 16 is field 2 as a varint; the unsigned 64-bit value is kept in a signed long, so
          // values above Long.MAX_VALUE read back negative.
          case 16: {

            lastInteractionTimestamp_ = input.readUInt64();
            break;
          }
          // Tag 24 is field 3 sent as a single unpacked varint, one enum value per tag.
          case 24: {
            // The raw number is stored even if InvocationCondition has no constant for it, so
            // unknown values are kept and only map to UNRECOGNIZED when read through the
            // converter.
            int rawValue = input.readEnum();
            if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
              conditions_ = new java.util.ArrayList<java.lang.Integer>();
              mutable_bitField0_ |= 0x00000004;
            }
            conditions_.add(rawValue);
            break;
          }
          // Tag 26 is field 3 in packed form: a byte length followed by varints with no tags. For
          // example, the bytes 26, 3, 1, 2, 5 add the three values 1, 2 and 5.
          case 26: {
            int length = input.readRawVarint32();
            // pushLimit stops reads at the end of the packed run, and popLimit restores the outer
            // limit so the fields after the run are read normally.
            int oldLimit = input.pushLimit(length);
            while(input.getBytesUntilLimit() > 0) {
              int rawValue = input.readEnum();
              if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                conditions_ = new java.util.ArrayList<java.lang.Integer>();
                mutable_bitField0_ |= 0x00000004;
              }
              conditions_.add(rawValue);
            }
            input.popLimit(oldLimit);
            break;
          }
          // Tag 34 is field 4, a length-delimited nested message.
          case 34: {
            BiometricSyncMetadata.Builder subBuilder = null;
            // If field 4 occurs more than once, the later copy is merged into the earlier one
            // instead of replacing it, which is the wire-format rule for embedded messages.
            if (biometricSyncMetadata_ != null) {
              subBuilder = biometricSyncMetadata_.toBuilder();
            }
            biometricSyncMetadata_ = input.readMessage(BiometricSyncMetadata.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(biometricSyncMetadata_);
              biometricSyncMetadata_ = subBuilder.buildPartial();
            }

            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching the partly built message lets Builder.mergeFrom keep whatever fields were read
      // before the error.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Any other I/O failure is wrapped so callers of PARSER see a single exception type.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Because this runs on every exit, including a failed parse, the unfinished message still
      // gets a frozen conditions list and its unknown fields.
      if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
        conditions_ = Collections.unmodifiableList(conditions_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return Types.internal_static_HaloMobileAppSyncContext_descriptor;
  }

  /**
   * The base class uses this table for reflection-based field access, such as setField and
   * getField by descriptor.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return Types.internal_static_HaloMobileAppSyncContext_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            HaloMobileAppSyncContext.class, Builder.class);
  }

  public static final int TIMEZONE_FIELD_NUMBER = 1;
  /**
   * Holds either a String or its UTF-8 ByteString; each getter swaps in the form it computed, and
   * volatile makes the replaced reference visible to other threads reading the same message.
   */
  private volatile java.lang.Object timeZone_;
  /**
   * <pre>
   * Timezone ID
   * </pre>
   *
   * <code>string timeZone = 1;</code>
   */
  public String getTimeZone() {
    // The parser stores a String, so the ByteString branch applies when the value came from
    // Builder.setTimeZoneBytes; the decoded String is cached so later calls skip decoding.
    java.lang.Object ref = timeZone_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
          (ByteString) ref;
      String s = bs.toStringUtf8();
      timeZone_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * Timezone ID
   * </pre>
   *
   * <code>string timeZone = 1;</code>
   */
  public ByteString
      getTimeZoneBytes() {
    // The encoded bytes are cached because writeTo and getSerializedSize both call this before
    // writing, which avoids encoding the string twice.
    java.lang.Object ref = timeZone_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      timeZone_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int LASTINTERACTIONTIMESTAMP_FIELD_NUMBER = 2;
  /**
   * A value of 0 counts as unset and is neither written nor merged.
   */
  private long lastInteractionTimestamp_;
  /**
   * <pre>
   * Timestamp of the last Halo app time
   * </pre>
   *
   * <code>uint64 lastInteractionTimestamp = 2;</code>
   */
  public long getLastInteractionTimestamp() {
    return lastInteractionTimestamp_;
  }

  public static final int CONDITIONS_FIELD_NUMBER = 3;
  /**
   * Holds raw enum numbers; in a parsed or built message this is either the shared empty list or
   * an unmodifiable list, so it can be returned and shared without copying.
   */
  private java.util.List<java.lang.Integer> conditions_;
  /**
   * Maps a stored number to its enum constant. Numbers without a constant give UNRECOGNIZED
   * instead of null, while getConditionsValue still returns the raw number.
   */
  private static final com.google.protobuf.Internal.ListAdapter.Converter<
      java.lang.Integer, InvocationCondition> conditions_converter_ =
          new com.google.protobuf.Internal.ListAdapter.Converter<
              java.lang.Integer, InvocationCondition>() {
            public InvocationCondition convert(java.lang.Integer from) {
              @SuppressWarnings("deprecation")
              InvocationCondition result = InvocationCondition.valueOf(from);
              return result == null ? InvocationCondition.UNRECOGNIZED : result;
            }
          };
  /**
   * <pre>
   * Condition in which the invocation occurred.
   * </pre>
   *
   * <code>repeated .InvocationCondition conditions = 3;</code>
   */
  public java.util.List<InvocationCondition> getConditionsList() {
    // The adapter is a view over conditions_ that converts each element when it is read, not a
    // converted copy.
    return new com.google.protobuf.Internal.ListAdapter<
        java.lang.Integer, InvocationCondition>(conditions_, conditions_converter_);
  }
  /**
   * <pre>
   * Condition in which the invocation occurred.
   * </pre>
   *
   * <code>repeated .InvocationCondition conditions = 3;</code>
   */
  public int getConditionsCount() {
    return conditions_.size();
  }
  /**
   * <pre>
   * Condition in which the invocation occurred.
   * </pre>
   *
   * <code>repeated .InvocationCondition conditions = 3;</code>
   */
  public InvocationCondition getConditions(int index) {
    return conditions_converter_.convert(conditions_.get(index));
  }
  /**
   * <pre>
   * Condition in which the invocation occurred.
   * </pre>
   *
   * <code>repeated .InvocationCondition conditions = 3;</code>
   */
  public java.util.List<java.lang.Integer>
  getConditionsValueList() {
    // The internal list is returned directly; this relies on it being unmodifiable in a built
    // message.
    return conditions_;
  }
  /**
   * <pre>
   * Condition in which the invocation occurred.
   * </pre>
   *
   * <code>repeated .InvocationCondition conditions = 3;</code>
   */
  public int getConditionsValue(int index) {
    return conditions_.get(index);
  }
  /**
   * Byte length of the packed conditions payload, excluding the tag and length prefix;
   * getSerializedSize sets it and writeTo writes it as the length prefix.
   */
  private int conditionsMemoizedSerializedSize;

  public static final int BIOMETRICSYNCMETADATA_FIELD_NUMBER = 4;
  /**
   * Null means the field is absent; the getters then return BiometricSyncMetadata's default
   * instance instead of null.
   */
  private BiometricSyncMetadata biometricSyncMetadata_;
  /**
   * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
   */
  public boolean hasBiometricSyncMetadata() {
    return biometricSyncMetadata_ != null;
  }
  /**
   * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
   */
  public BiometricSyncMetadata getBiometricSyncMetadata() {
    return biometricSyncMetadata_ == null ? BiometricSyncMetadata.getDefaultInstance() : biometricSyncMetadata_;
  }
  /**
   * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
   */
  public BiometricSyncMetadataOrBuilder getBiometricSyncMetadataOrBuilder() {
    return getBiometricSyncMetadata();
  }

  /**
   * Holds -1 until the first check, then 1 or 0.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The type declares no required fields, so the first check stores 1 and every later call
    // returns true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // This call fills conditionsMemoizedSerializedSize before it is written as the length prefix
    // below; skipping it on a fresh message would write a zero length before the packed values.
    getSerializedSize();
    // Under proto3 rules default values are skipped on the wire: an empty string, a zero timestamp
    // and an empty list produce no bytes.
    if (!getTimeZoneBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, timeZone_);
    }
    if (lastInteractionTimestamp_ != 0L) {
      output.writeUInt64(2, lastInteractionTimestamp_);
    }
    // Packed form writes tag 26 once, then the payload length, then each value without a tag. For
    // example, conditions [1, 2] come out as the bytes 26, 2, 1, 2.
    if (getConditionsList().size() > 0) {
      output.writeUInt32NoTag(26);
      output.writeUInt32NoTag(conditionsMemoizedSerializedSize);
    }
    for (int i = 0; i < conditions_.size(); i++) {
      output.writeEnumNoTag(conditions_.get(i));
    }
    if (biometricSyncMetadata_ != null) {
      output.writeMessage(4, getBiometricSyncMetadata());
    }
    // Unknown fields go last, after all known fields.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until computed; the message is immutable, so the cached total stays
    // valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getTimeZoneBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, timeZone_);
    }
    if (lastInteractionTimestamp_ != 0L) {
      size += CodedOutputStream
        .computeUInt64Size(2, lastInteractionTimestamp_);
    }
    {
      // Sums the varint size of each value. For [1, 300] that is 1 + 2 = 3 bytes, and the tag and
      // one length byte bring the field to 5 bytes; a negative number takes 10 bytes because it is
      // sign-extended to 64 bits.
      int dataSize = 0;
      for (int i = 0; i < conditions_.size(); i++) {
        dataSize += CodedOutputStream
          .computeEnumSizeNoTag(conditions_.get(i));
      }
      size += dataSize;
      if (!getConditionsList().isEmpty()) {
        // Tag 26 fits in a single varint byte.
        size += 1;
        size += CodedOutputStream
            .computeUInt32SizeNoTag(dataSize);
      }
      // Stored even when the list is empty, so writeTo never reads a length left over from an
      // earlier state.
      conditionsMemoizedSerializedSize = dataSize;
    }
    if (biometricSyncMetadata_ != null) {
      size += CodedOutputStream
        .computeMessageSize(4, getBiometricSyncMetadata());
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Compares decoded field values, so a String timeZone equals the same text held as a
    // ByteString. Conditions compare as raw numbers, and the nested message is compared only when
    // both sides have it.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof HaloMobileAppSyncContext)) {
      return super.equals(obj);
    }
    HaloMobileAppSyncContext other = (HaloMobileAppSyncContext) obj;

    boolean result = true;
    result = result && getTimeZone()
        .equals(other.getTimeZone());
    result = result && (getLastInteractionTimestamp()
        == other.getLastInteractionTimestamp());
    result = result && conditions_.equals(other.conditions_);
    result = result && (hasBiometricSyncMetadata() == other.hasBiometricSyncMetadata());
    if (hasBiometricSyncMetadata()) {
      result = result && getBiometricSyncMetadata()
          .equals(other.getBiometricSyncMetadata());
    }
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed, so a hash that happens to be 0 is recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Each field mixes in its field number and value; conditions and the nested message are added
    // only when present, so equal messages produce equal hashes.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + TIMEZONE_FIELD_NUMBER;
    hash = (53 * hash) + getTimeZone().hashCode();
    hash = (37 * hash) + LASTINTERACTIONTIMESTAMP_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getLastInteractionTimestamp());
    if (getConditionsCount() > 0) {
      hash = (37 * hash) + CONDITIONS_FIELD_NUMBER;
      hash = (53 * hash) + conditions_.hashCode();
    }
    if (hasBiometricSyncMetadata()) {
      hash = (37 * hash) + BIOMETRICSYNCMETADATA_FIELD_NUMBER;
      hash = (53 * hash) + getBiometricSyncMetadata().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER, which builds the message through the stream
   * constructor.
   */
  public static HaloMobileAppSyncContext parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static HaloMobileAppSyncContext parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static HaloMobileAppSyncContext parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static HaloMobileAppSyncContext parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static HaloMobileAppSyncContext parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static HaloMobileAppSyncContext parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The InputStream and CodedInputStream variants let the underlying IOException through instead
   * of wrapping it.
   */
  public static HaloMobileAppSyncContext parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static HaloMobileAppSyncContext parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then parses exactly that many bytes, so several
   * messages can be read in turn from one stream.
   */
  public static HaloMobileAppSyncContext parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static HaloMobileAppSyncContext parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static HaloMobileAppSyncContext parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static HaloMobileAppSyncContext parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * DEFAULT_INSTANCE.toBuilder gives an empty Builder without merging anything.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(HaloMobileAppSyncContext prototype) {
    // Copies only the fields of prototype that hold non-default values, by way of mergeFrom.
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
    // The parent is told about changes made in this builder, so a nested builder can mark its
    // enclosing builder dirty.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   * Context of a mobile app sync action.
   * </pre>
   *
   * Protobuf type {@code HaloMobileAppSyncContext}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:HaloMobileAppSyncContext)
      HaloMobileAppSyncContextOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return Types.internal_static_HaloMobileAppSyncContext_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Types.internal_static_HaloMobileAppSyncContext_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              HaloMobileAppSyncContext.class, Builder.class);
    }

    // Construct using HaloMobileAppSyncContext.newBuilder()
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
      // Resets every field to its default and drops any nested field builder, so a
      // BiometricSyncMetadata.Builder handed out earlier no longer affects this one.
      super.clear();
      timeZone_ = "";

      lastInteractionTimestamp_ = 0L;

      conditions_ = Collections.emptyList();
      // Clearing the bit makes the next ensureConditionsIsMutable copy into a new ArrayList
      // instead of writing into the shared empty list.
      bitField0_ = (bitField0_ & ~0x00000004);
      if (biometricSyncMetadataBuilder_ == null) {
        biometricSyncMetadata_ = null;
      } else {
        biometricSyncMetadata_ = null;
        biometricSyncMetadataBuilder_ = null;
      }
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return Types.internal_static_HaloMobileAppSyncContext_descriptor;
    }

    @Override
    public HaloMobileAppSyncContext getDefaultInstanceForType() {
      return HaloMobileAppSyncContext.getDefaultInstance();
    }

    @Override
    public HaloMobileAppSyncContext build() {
      // The message always reports itself as initialized, so in practice build returns the same
      // result as buildPartial.
      HaloMobileAppSyncContext result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public HaloMobileAppSyncContext buildPartial() {
      HaloMobileAppSyncContext result = new HaloMobileAppSyncContext(this);
      // The String or ByteString form is passed on as it is, with no conversion.
      result.timeZone_ = timeZone_;
      result.lastInteractionTimestamp_ = lastInteractionTimestamp_;
      // A list this builder was free to mutate is frozen and the ownership bit cleared, so the
      // message and the builder now share one unmodifiable list; the next edit in the builder
      // copies it first.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        conditions_ = Collections.unmodifiableList(conditions_);
        bitField0_ = (bitField0_ & ~0x00000004);
      }
      result.conditions_ = conditions_;
      // When a nested field builder exists, its build() supplies the value; otherwise the plain
      // reference is shared with the message.
      if (biometricSyncMetadataBuilder_ == null) {
        result.biometricSyncMetadata_ = biometricSyncMetadata_;
      } else {
        result.biometricSyncMetadata_ = biometricSyncMetadataBuilder_.build();
      }
      // The message keeps no presence bits of its own.
      result.bitField0_ = 0;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    /**
     * These reflection-based overrides only delegate to the base class, which routes through the
     * accessor table.
     */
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
      // A message of the same type takes the typed field-by-field path; any other message goes
      // through the base class's descriptor-based merge.
      if (other instanceof HaloMobileAppSyncContext) {
        return mergeFrom((HaloMobileAppSyncContext)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Proto3 merge rules: only non-default fields of other are copied. For example, a builder
     * holding timeZone "UTC" merged with an empty timeZone keeps "UTC", and conditions [1] merged
     * with [2, 3] become [1, 2, 3].
     */
    public Builder mergeFrom(HaloMobileAppSyncContext other) {
      // Identity check against the default instance, which has nothing to merge.
      if (other == HaloMobileAppSyncContext.getDefaultInstance()) return this;
      if (!other.getTimeZone().isEmpty()) {
        // The raw String or ByteString reference is copied directly, avoiding a conversion.
        timeZone_ = other.timeZone_;
        onChanged();
      }
      if (other.getLastInteractionTimestamp() != 0L) {
        setLastInteractionTimestamp(other.getLastInteractionTimestamp());
      }
      if (!other.conditions_.isEmpty()) {
        // When this side is empty, the other message's unmodifiable list is shared and the
        // ownership bit cleared, so a later add copies it instead of mutating it.
        if (conditions_.isEmpty()) {
          conditions_ = other.conditions_;
          bitField0_ = (bitField0_ & ~0x00000004);
        } else {
          ensureConditionsIsMutable();
          conditions_.addAll(other.conditions_);
        }
        onChanged();
      }
      // An existing nested value is merged field by field, not replaced.
      if (other.hasBiometricSyncMetadata()) {
        mergeBiometricSyncMetadata(other.getBiometricSyncMetadata());
      }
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
        throws java.io.IOException {
      HaloMobileAppSyncContext parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (HaloMobileAppSyncContext) e.getUnfinishedMessage();
        // If an IOException caused the failure, that exception is rethrown in place of the
        // wrapper.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 0x4 means conditions_ is a private ArrayList this builder may mutate; when the bit is
     * clear, the list may be shared with a message or be the empty list.
     */
    private int bitField0_;

    private java.lang.Object timeZone_ = "";
    /**
     * <pre>
     * Timezone ID
     * </pre>
     *
     * <code>string timeZone = 1;</code>
     */
    public String getTimeZone() {
      // Same caching as the message getter: a ByteString set through setTimeZoneBytes is decoded
      // once and replaced by the String.
      java.lang.Object ref = timeZone_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        timeZone_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Timezone ID
     * </pre>
     *
     * <code>string timeZone = 1;</code>
     */
    public ByteString
        getTimeZoneBytes() {
      java.lang.Object ref = timeZone_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        timeZone_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Timezone ID
     * </pre>
     *
     * <code>string timeZone = 1;</code>
     */
    public Builder setTimeZone(
        String value) {
      // Null is rejected; an empty string is accepted and is the same as unset, since it is
      // skipped on write and on merge.
      if (value == null) {
    throw new NullPointerException();
  }
  
      timeZone_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Timezone ID
     * </pre>
     *
     * <code>string timeZone = 1;</code>
     */
    public Builder clearTimeZone() {
      
      // Restores the default instance's value, which is the empty string.
      timeZone_ = getDefaultInstance().getTimeZone();
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Timezone ID
     * </pre>
     *
     * <code>string timeZone = 1;</code>
     */
    public Builder setTimeZoneBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Rejects bytes that are not valid UTF-8, the same rule the parser enforces with
  // readStringRequireUtf8.
  checkByteStringIsUtf8(value);
      
      timeZone_ = value;
      onChanged();
      return this;
    }

    private long lastInteractionTimestamp_ ;
    /**
     * <pre>
     * Timestamp of the last Halo app time
     * </pre>
     *
     * <code>uint64 lastInteractionTimestamp = 2;</code>
     */
    public long getLastInteractionTimestamp() {
      return lastInteractionTimestamp_;
    }
    /**
     * <pre>
     * Timestamp of the last Halo app time
     * </pre>
     *
     * <code>uint64 lastInteractionTimestamp = 2;</code>
     */
    public Builder setLastInteractionTimestamp(long value) {
      
      // Any long is accepted; a negative value is written as a large unsigned 64-bit number.
      lastInteractionTimestamp_ = value;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Timestamp of the last Halo app time
     * </pre>
     *
     * <code>uint64 lastInteractionTimestamp = 2;</code>
     */
    public Builder clearLastInteractionTimestamp() {
      
      lastInteractionTimestamp_ = 0L;
      onChanged();
      return this;
    }

    private java.util.List<java.lang.Integer> conditions_ = Collections.emptyList();
    /**
     * Copy-on-write: the first mutation after a share or a clear copies the current contents into
     * a new ArrayList and sets the ownership bit.
     */
    private void ensureConditionsIsMutable() {
      if (!((bitField0_ & 0x00000004) == 0x00000004)) {
        conditions_ = new java.util.ArrayList<java.lang.Integer>(conditions_);
        bitField0_ |= 0x00000004;
      }
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public java.util.List<InvocationCondition> getConditionsList() {
      return new com.google.protobuf.Internal.ListAdapter<
          java.lang.Integer, InvocationCondition>(conditions_, conditions_converter_);
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public int getConditionsCount() {
      return conditions_.size();
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public InvocationCondition getConditions(int index) {
      return conditions_converter_.convert(conditions_.get(index));
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public Builder setConditions(
        int index, InvocationCondition value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureConditionsIsMutable();
      // Stores the enum's number rather than the constant; the index must already exist, or
      // List.set throws.
      conditions_.set(index, value.getNumber());
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public Builder addConditions(InvocationCondition value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureConditionsIsMutable();
      conditions_.add(value.getNumber());
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public Builder addAllConditions(
        Iterable<? extends InvocationCondition> values) {
      // Values are added one at a time, so if iteration fails midway the earlier elements stay in
      // the list.
      ensureConditionsIsMutable();
      for (InvocationCondition value : values) {
        conditions_.add(value.getNumber());
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public Builder clearConditions() {
      // Replaces the list instead of clearing it in place, because the current list may be shared
      // with a built message.
      conditions_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public java.util.List<java.lang.Integer>
    getConditionsValueList() {
      // Wrapped because the builder's own list may be mutable and must not be changed through the
      // returned view.
      return java.util.Collections.unmodifiableList(conditions_);
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public int getConditionsValue(int index) {
      return conditions_.get(index);
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public Builder setConditionsValue(
        int index, int value) {
      // Accepts any number, including ones InvocationCondition does not define; those read back as
      // UNRECOGNIZED through getConditions.
      ensureConditionsIsMutable();
      conditions_.set(index, value);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public Builder addConditionsValue(int value) {
      ensureConditionsIsMutable();
      conditions_.add(value);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Condition in which the invocation occurred.
     * </pre>
     *
     * <code>repeated .InvocationCondition conditions = 3;</code>
     */
    public Builder addAllConditionsValue(
        Iterable<java.lang.Integer> values) {
      ensureConditionsIsMutable();
      for (int value : values) {
        conditions_.add(value);
      }
      onChanged();
      return this;
    }

    /**
     * The value lives either here or in biometricSyncMetadataBuilder_, never both. Once the field
     * builder exists, this reference is null and all access goes through it.
     */
    private BiometricSyncMetadata biometricSyncMetadata_ = null;
    private SingleFieldBuilderV3<
        BiometricSyncMetadata, BiometricSyncMetadata.Builder, BiometricSyncMetadataOrBuilder> biometricSyncMetadataBuilder_;
    /**
     * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
     */
    public boolean hasBiometricSyncMetadata() {
      // A field builder counts as presence even if nothing was set on it.
      return biometricSyncMetadataBuilder_ != null || biometricSyncMetadata_ != null;
    }
    /**
     * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
     */
    public BiometricSyncMetadata getBiometricSyncMetadata() {
      if (biometricSyncMetadataBuilder_ == null) {
        return biometricSyncMetadata_ == null ? BiometricSyncMetadata.getDefaultInstance() : biometricSyncMetadata_;
      } else {
        return biometricSyncMetadataBuilder_.getMessage();
      }
    }
    /**
     * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
     */
    public Builder setBiometricSyncMetadata(BiometricSyncMetadata value) {
      if (biometricSyncMetadataBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        biometricSyncMetadata_ = value;
        onChanged();
      } else {
        biometricSyncMetadataBuilder_.setMessage(value);
      }

      return this;
    }
    /**
     * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
     */
    public Builder setBiometricSyncMetadata(
        BiometricSyncMetadata.Builder builderForValue) {
      if (biometricSyncMetadataBuilder_ == null) {
        biometricSyncMetadata_ = builderForValue.build();
        onChanged();
      } else {
        biometricSyncMetadataBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    /**
     * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
     */
    public Builder mergeBiometricSyncMetadata(BiometricSyncMetadata value) {
      if (biometricSyncMetadataBuilder_ == null) {
        if (biometricSyncMetadata_ != null) {
          // An existing value is merged with the new one through a temporary builder; buildPartial
          // skips the initialization check.
          biometricSyncMetadata_ =
            BiometricSyncMetadata.newBuilder(biometricSyncMetadata_).mergeFrom(value).buildPartial();
        } else {
          biometricSyncMetadata_ = value;
        }
        onChanged();
      } else {
        biometricSyncMetadataBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
     */
    public Builder clearBiometricSyncMetadata() {
      if (biometricSyncMetadataBuilder_ == null) {
        biometricSyncMetadata_ = null;
        onChanged();
      } else {
        // Dropping the field builder detaches any BiometricSyncMetadata.Builder handed out
        // earlier; its later changes no longer reach this builder.
        biometricSyncMetadata_ = null;
        biometricSyncMetadataBuilder_ = null;
      }

      return this;
    }
    /**
     * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
     */
    public BiometricSyncMetadata.Builder getBiometricSyncMetadataBuilder() {
      
      // Switches to field-builder mode and returns a live builder whose edits appear in the next
      // build; after this call hasBiometricSyncMetadata returns true even if nothing is set.
      onChanged();
      return getBiometricSyncMetadataFieldBuilder().getBuilder();
    }
    /**
     * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
     */
    public BiometricSyncMetadataOrBuilder getBiometricSyncMetadataOrBuilder() {
      if (biometricSyncMetadataBuilder_ != null) {
        return biometricSyncMetadataBuilder_.getMessageOrBuilder();
      } else {
        return biometricSyncMetadata_ == null ?
            BiometricSyncMetadata.getDefaultInstance() : biometricSyncMetadata_;
      }
    }
    /**
     * <code>.BiometricSyncMetadata biometricSyncMetadata = 4;</code>
     */
    private SingleFieldBuilderV3<
        BiometricSyncMetadata, BiometricSyncMetadata.Builder, BiometricSyncMetadataOrBuilder> 
        getBiometricSyncMetadataFieldBuilder() {
      // Created on first use and seeded with the current value or the default instance; the plain
      // reference is then nulled so only one holder remains.
      if (biometricSyncMetadataBuilder_ == null) {
        biometricSyncMetadataBuilder_ = new SingleFieldBuilderV3<
            BiometricSyncMetadata, BiometricSyncMetadata.Builder, BiometricSyncMetadataOrBuilder>(
                getBiometricSyncMetadata(),
                getParentForChildren(),
                isClean());
        biometricSyncMetadata_ = null;
      }
      return biometricSyncMetadataBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Routes through the proto3 variant of the base setter.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:HaloMobileAppSyncContext)
  }

  // @@protoc_insertion_point(class_scope:HaloMobileAppSyncContext)
  private static final HaloMobileAppSyncContext DEFAULT_INSTANCE;
  static {
    // Built once with all defaults; newBuilder, toBuilder and mergeFrom compare against this
    // instance by identity.
    DEFAULT_INSTANCE = new HaloMobileAppSyncContext();
  }

  public static HaloMobileAppSyncContext getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<HaloMobileAppSyncContext>
      PARSER = new AbstractParser<HaloMobileAppSyncContext>() {
    @Override
    public HaloMobileAppSyncContext parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new HaloMobileAppSyncContext(input, extensionRegistry);
    }
  };

  public static Parser<HaloMobileAppSyncContext> parser() {
    return PARSER;
  }

  @Override
  public Parser<HaloMobileAppSyncContext> getParserForType() {
    return PARSER;
  }

  @Override
  public HaloMobileAppSyncContext getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
