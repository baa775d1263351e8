/*
 * Holds a series of distance readings as an immutable protobuf message with three repeated fields:
 * millimetre distances (field 1), distance sources stored as raw enum numbers (field 2) and
 * millisecond offsets (field 3). Bytes come in through the static parseFrom methods or PARSER,
 * which run the stream constructor; it reads tags until the input ends and then makes each list
 * read-only. Bytes go out through writeTo, which relies on getSerializedSize having cached each
 * field's packed payload length. Instances change only through the nested Builder, which copies a
 * list on its first write and hands its lists to the message in buildPartial. The three lists are
 * held independently and may differ in length.
 */
package com.amazon.wellness.io.format.abs;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * Series of distance measurements.
 * </pre>
 *
 * Protobuf type {@code DistanceCollection}
 */
public  final class DistanceCollection extends
        GeneratedMessageV3 implements
        DistanceCollectionOrBuilder {
private static final long serialVersionUID = 0L;
  // Use DistanceCollection.newBuilder() to construct.
private DistanceCollection(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
/**
 * Used for DEFAULT_INSTANCE and as the first step of the parsing constructor. Every list starts at
 * the shared immutable empty list, so a field absent from the input costs no allocation.
 */
private DistanceCollection() {
    distancesMillimeters_ = Collections.emptyList();
    distanceSources_ = Collections.emptyList();
    distanceOffsetMs_ = Collections.emptyList();
  }

@Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
/**
 * Reads one message from the stream, tag by tag. Each tag is the field number shifted left three
 * bits plus the wire type. Field 1 therefore arrives as 8 when a single varint is sent unpacked
 * and as 10 when a length-prefixed packed run is sent. Both forms append to the same list, and
 * repeated occurrences keep appending.
 */
private DistanceCollection(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any input is consumed.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bits 1, 2 and 4 record that the list for field 1, 2 or 3 has been replaced with a private
    // ArrayList. Until then the field still points at the immutable empty list set by this(),
    // which cannot be added to.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of the input, which ends the loop normally.
          case 0:
            done = true;
            break;
          case 8: {
            // The list is allocated only on the first value of this field; later values, packed or
            // not, reuse it.
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
              distancesMillimeters_ = new java.util.ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000001;
            }
            distancesMillimeters_.add(input.readUInt32());
            break;
          }
          case 10: {
            // The packed payload length bounds the reads. pushLimit makes getBytesUntilLimit count
            // down to zero at the end of this run, and popLimit restores the outer limit. For
            // example, bytes 0A 03 AC 02 05 give length 3 and append 300 and 5.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            // A zero-length packed run allocates nothing, so the field stays on the empty list.
            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001) && input.getBytesUntilLimit() > 0) {
              distancesMillimeters_ = new java.util.ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000001;
            }
            while (input.getBytesUntilLimit() > 0) {
              distancesMillimeters_.add(input.readUInt32());
            }
            input.popLimit(limit);
            break;
          }
          case 16: {
            // readEnum returns the raw number, which is stored even when PositionSourceV1 has no
            // constant for it. Unknown sources therefore survive a parse and are written back
            // unchanged.
            int rawValue = input.readEnum();
            if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
              distanceSources_ = new java.util.ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000002;
            }
            distanceSources_.add(rawValue);
            break;
          }
          case 18: {
            int length = input.readRawVarint32();
            int oldLimit = input.pushLimit(length);
            // Here allocation is checked per element inside the loop rather than before it, with
            // the same effect: an empty run allocates nothing.
            while(input.getBytesUntilLimit() > 0) {
              int rawValue = input.readEnum();
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                distanceSources_ = new java.util.ArrayList<Integer>();
                mutable_bitField0_ |= 0x00000002;
              }
              distanceSources_.add(rawValue);
            }
            input.popLimit(oldLimit);
            break;
          }
          case 24: {
            if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
              distanceOffsetMs_ = new java.util.ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000004;
            }
            // Values are read as unsigned 32-bit but kept in a Java int, so offsets above
            // 2147483647 read back negative from the getters.
            distanceOffsetMs_.add(input.readUInt32());
            break;
          }
          case 26: {
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            if (!((mutable_bitField0_ & 0x00000004) == 0x00000004) && input.getBytesUntilLimit() > 0) {
              distanceOffsetMs_ = new java.util.ArrayList<Integer>();
              mutable_bitField0_ |= 0x00000004;
            }
            while (input.getBytesUntilLimit() > 0) {
              distanceOffsetMs_.add(input.readUInt32());
            }
            input.popLimit(limit);
            break;
          }
          default: {
            // Any other tag, including fields this schema does not list, is kept in unknownFields.
            // A false return stops reading.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching this half-built object lets a caller such as Builder.mergeFrom recover the
      // fields read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      // Plain I/O errors from the stream are wrapped, so callers see
      // InvalidProtocolBufferException for them too.
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even the unfinished message handed out with an
      // exception holds read-only lists and a built unknown-field set.
      if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
        distancesMillimeters_ = Collections.unmodifiableList(distancesMillimeters_);
      }
      if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
        distanceSources_ = Collections.unmodifiableList(distanceSources_);
      }
      if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
        distanceOffsetMs_ = Collections.unmodifiableList(distanceOffsetMs_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
/**
 * Schema descriptor shared by the message and its Builder; reflection and hashCode both use it.
 */
public static final Descriptors.Descriptor
      getDescriptor() {
    return BiometricCollectionOuterClass.internal_static_DistanceCollection_descriptor;
  }

/**
 * Binds reflective field access to this class and its Builder; ensureFieldAccessorsInitialized
 * prepares the table for use.
 */
@Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return BiometricCollectionOuterClass.internal_static_DistanceCollection_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            DistanceCollection.class, DistanceCollection.Builder.class);
  }

public static final int DISTANCES_MILLIMETERS_FIELD_NUMBER = 1;
  /**
   * Never modified after construction. It is the shared empty list, an unmodifiable wrapper from
   * parsing, or a read-only list handed over by Builder.buildPartial.
   */
  private List<Integer> distancesMillimeters_;
/**
   * <pre>
   * Distance measurements in millimeters.
   * </pre>
   *
   * <code>repeated uint32 distances_millimeters = 1;</code>
   */
  public List<Integer>
      getDistancesMillimetersList() {
    // Returns the stored list itself rather than a copy; that list cannot be modified.
    return distancesMillimeters_;
  }
/**
   * <pre>
   * Distance measurements in millimeters.
   * </pre>
   *
   * <code>repeated uint32 distances_millimeters = 1;</code>
   */
  public int getDistancesMillimetersCount() {
    return distancesMillimeters_.size();
  }
/**
   * <pre>
   * Distance measurements in millimeters.
   * </pre>
   *
   * <code>repeated uint32 distances_millimeters = 1;</code>
   */
  public int getDistancesMillimeters(int index) {
    // Unboxes the stored Integer. An index outside 0 to count minus 1 throws
    // IndexOutOfBoundsException from the list.
    return distancesMillimeters_.get(index);
  }
/**
 * Cached byte length of the packed field 1 payload. getSerializedSize writes it, and writeTo reads
 * it as the length prefix; it is -1 until the first size computation.
 */
private int distancesMillimetersMemoizedSerializedSize = -1;

public static final int DISTANCE_SOURCES_FIELD_NUMBER = 2;
  private List<Integer> distanceSources_;
  /**
   * Maps stored enum numbers to constants. Numbers with no matching constant come back as
   * UNRECOGNIZED instead of null, so the converted views never hold nulls.
   */
  private static final Internal.ListAdapter.Converter<
      Integer, PositionSourceV1> distanceSources_converter_ =
          new Internal.ListAdapter.Converter<
              Integer, PositionSourceV1>() {
            public PositionSourceV1 convert(Integer from) {
              PositionSourceV1 result = PositionSourceV1.valueOf(from);
              return result == null ? PositionSourceV1.UNRECOGNIZED : result;
            }
          };
/**
   * <pre>
   * Sources of the distance measurements.
   * </pre>
   *
   * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
   */
  public List<PositionSourceV1> getDistanceSourcesList() {
    // Builds a fresh converting view over the raw numbers on every call; each element is converted
    // when read.
    return new Internal.ListAdapter<
        Integer, PositionSourceV1>(distanceSources_, distanceSources_converter_);
  }
/**
   * <pre>
   * Sources of the distance measurements.
   * </pre>
   *
   * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
   */
  public int getDistanceSourcesCount() {
    return distanceSources_.size();
  }
/**
   * <pre>
   * Sources of the distance measurements.
   * </pre>
   *
   * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
   */
  public PositionSourceV1 getDistanceSources(int index) {
    // An unrecognized source loses its original number here; getDistanceSourcesValue returns it.
    return distanceSources_converter_.convert(distanceSources_.get(index));
  }
/**
   * <pre>
   * Sources of the distance measurements.
   * </pre>
   *
   * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
   */
  public List<Integer>
  getDistanceSourcesValueList() {
    // Raw enum numbers, including ones with no PositionSourceV1 constant. equals and hashCode
    // compare this list.
    return distanceSources_;
  }
/**
   * <pre>
   * Sources of the distance measurements.
   * </pre>
   *
   * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
   */
  public int getDistanceSourcesValue(int index) {
    return distanceSources_.get(index);
  }
/**
 * Starts at 0 and holds the packed field 2 payload length only after getSerializedSize has run,
 * which writeTo ensures before reading it.
 */
private int distanceSourcesMemoizedSerializedSize;

public static final int DISTANCE_OFFSET_MS_FIELD_NUMBER = 3;
  private List<Integer> distanceOffsetMs_;
/**
   * <pre>
   * Time offsets in milliseconds.
   * </pre>
   *
   * <code>repeated uint32 distance_offset_ms = 3;</code>
   */
  public List<Integer>
      getDistanceOffsetMsList() {
    return distanceOffsetMs_;
  }
/**
   * <pre>
   * Time offsets in milliseconds.
   * </pre>
   *
   * <code>repeated uint32 distance_offset_ms = 3;</code>
   */
  public int getDistanceOffsetMsCount() {
    return distanceOffsetMs_.size();
  }
/**
   * <pre>
   * Time offsets in milliseconds.
   * </pre>
   *
   * <code>repeated uint32 distance_offset_ms = 3;</code>
   */
  public int getDistanceOffsetMs(int index) {
    return distanceOffsetMs_.get(index);
  }
private int distanceOffsetMsMemoizedSerializedSize = -1;

/**
 * -1 means not yet checked, 0 means false and 1 means true. With nothing to validate, the first
 * check caches 1.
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

/**
 * Always writes the packed form. Each non-empty list gets one tag byte (10, 18 or 26 for fields 1,
 * 2 and 3 with wire type 2), then the cached payload length, then the bare values. Empty lists
 * write nothing, because their loops run zero times.
 */
@Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Called for its side effect: it fills the three cached payload lengths used as prefixes
    // below. Without it, those prefixes could be stale or unset.
    getSerializedSize();
    if (getDistancesMillimetersList().size() > 0) {
      output.writeUInt32NoTag(10);
      output.writeUInt32NoTag(distancesMillimetersMemoizedSerializedSize);
    }
    for (int i = 0; i < distancesMillimeters_.size(); i++) {
      output.writeUInt32NoTag(distancesMillimeters_.get(i));
    }
    // The adapter list is built only to test emptiness. The values written are the raw numbers, so
    // unrecognized sources go out unchanged.
    if (getDistanceSourcesList().size() > 0) {
      output.writeUInt32NoTag(18);
      output.writeUInt32NoTag(distanceSourcesMemoizedSerializedSize);
    }
    for (int i = 0; i < distanceSources_.size(); i++) {
      output.writeEnumNoTag(distanceSources_.get(i));
    }
    if (getDistanceOffsetMsList().size() > 0) {
      output.writeUInt32NoTag(26);
      output.writeUInt32NoTag(distanceOffsetMsMemoizedSerializedSize);
    }
    for (int i = 0; i < distanceOffsetMs_.size(); i++) {
      output.writeUInt32NoTag(distanceOffsetMs_.get(i));
    }
    // Unknown fields kept from parsing are appended after the known ones.
    unknownFields.writeTo(output);
  }

/**
 * Sums each field's packed size and caches the total in memoizedSize; the message does not change
 * after construction, so the cache stays valid. For distances [300, 5], the payload is 2 + 1 = 3
 * bytes, plus 1 tag byte and 1 length byte, giving 5 bytes for field 1.
 */
@Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    {
      int dataSize = 0;
      for (int i = 0; i < distancesMillimeters_.size(); i++) {
        dataSize += CodedOutputStream
          .computeUInt32SizeNoTag(distancesMillimeters_.get(i));
      }
      size += dataSize;
      if (!getDistancesMillimetersList().isEmpty()) {
        // One byte covers the tag, because every field number here is below 16.
        size += 1;
        size += com.google.protobuf.CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      // Saved even when zero; writeTo reads it only when the list is non-empty.
      distancesMillimetersMemoizedSerializedSize = dataSize;
    }
    {
      int dataSize = 0;
      for (int i = 0; i < distanceSources_.size(); i++) {
        // Enum numbers are sized as signed varints, so a negative number takes 10 bytes.
        dataSize += CodedOutputStream
          .computeEnumSizeNoTag(distanceSources_.get(i));
      }
      size += dataSize;
      if (!getDistanceSourcesList().isEmpty()) {
        size += 1;
        size += com.google.protobuf.CodedOutputStream
            .computeUInt32SizeNoTag(dataSize);
      }
      distanceSourcesMemoizedSerializedSize = dataSize;
    }
    {
      int dataSize = 0;
      for (int i = 0; i < distanceOffsetMs_.size(); i++) {
        // Offsets are sized as unsigned, so an int that reads negative still takes at most 5
        // bytes.
        dataSize += CodedOutputStream
          .computeUInt32SizeNoTag(distanceOffsetMs_.get(i));
      }
      size += dataSize;
      if (!getDistanceOffsetMsList().isEmpty()) {
        size += 1;
        size += com.google.protobuf.CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      distanceOffsetMsMemoizedSerializedSize = dataSize;
    }
    // Includes unknown fields so the total matches what writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

/**
 * Compares field by field; an argument of any other type falls back to the superclass equality.
 */
@Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof DistanceCollection)) {
      return super.equals(obj);
    }
    DistanceCollection other = (DistanceCollection) obj;

    if (!getDistancesMillimetersList()
        .equals(other.getDistancesMillimetersList())) return false;
    // Compares raw numbers, so two different unrecognized sources count as unequal even though
    // both read back as UNRECOGNIZED.
    if (!distanceSources_.equals(other.distanceSources_)) return false;
    if (!getDistanceOffsetMsList()
        .equals(other.getDistanceOffsetMsList())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

/**
 * Cached in memoizedHashCode, where 0 means not yet computed. The hash starts at 41 and mixes in
 * the descriptor, then each non-empty field's number and list hash. An empty field contributes
 * nothing, so equal messages hash alike.
 */
@Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (getDistancesMillimetersCount() > 0) {
      hash = (37 * hash) + DISTANCES_MILLIMETERS_FIELD_NUMBER;
      hash = (53 * hash) + getDistancesMillimetersList().hashCode();
    }
    if (getDistanceSourcesCount() > 0) {
      hash = (37 * hash) + DISTANCE_SOURCES_FIELD_NUMBER;
      hash = (53 * hash) + distanceSources_.hashCode();
    }
    if (getDistanceOffsetMsCount() > 0) {
      hash = (37 * hash) + DISTANCE_OFFSET_MS_FIELD_NUMBER;
      hash = (53 * hash) + getDistanceOffsetMsList().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

/**
 * Each parseFrom overload hands its input to PARSER, which runs the stream constructor. The result
 * is either the full message or an InvalidProtocolBufferException carrying the partial one.
 */
public static DistanceCollection parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
public static DistanceCollection parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
public static DistanceCollection parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
public static DistanceCollection parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
public static DistanceCollection parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
public static DistanceCollection parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
/**
 * The stream overloads go through parseWithIOException, so plain I/O failures surface as
 * IOException.
 */
public static DistanceCollection parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
public static DistanceCollection parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
/**
 * Reads a varint length prefix first and parses only that many bytes, so several messages can
 * follow one another on one stream.
 */
public static DistanceCollection parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
public static DistanceCollection parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
public static DistanceCollection parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
public static DistanceCollection parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

@Override
  public Builder newBuilderForType() { return newBuilder(); }
/**
 * Starts from the empty default instance, whose toBuilder returns a fresh empty Builder.
 */
public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
/**
 * Copies the prototype's fields into a new builder through mergeFrom.
 */
public static Builder newBuilder(DistanceCollection prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
/**
 * Skips the merge for the default instance, which has only empty lists; any other message has its
 * fields copied into the new builder.
 */
@Override
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

/**
 * Creates a builder attached to a parent, used when this message is edited as part of an enclosing
 * builder.
 */
@Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
/**
   * <pre>
   * Series of distance measurements.
   * </pre>
   *
   * Protobuf type {@code DistanceCollection}
   */
public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      DistanceCollectionOrBuilder {
public static final Descriptors.Descriptor
        getDescriptor() {
      return BiometricCollectionOuterClass.internal_static_DistanceCollection_descriptor;
    }

@Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return BiometricCollectionOuterClass.internal_static_DistanceCollection_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              DistanceCollection.class, DistanceCollection.Builder.class);
    }

// Construct using DistanceCollection.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3.alwaysUseFieldBuilders) {
      }
    }
/**
 * Resets every list to the shared empty list and clears its ownership bit. The next add then
 * allocates a new list instead of writing into one that a built message may hold.
 */
@Override
    public Builder clear() {
      super.clear();
      distancesMillimeters_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000001);
      distanceSources_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      distanceOffsetMs_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000004);
      return this;
    }

@Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return BiometricCollectionOuterClass.internal_static_DistanceCollection_descriptor;
    }

@Override
    public DistanceCollection getDefaultInstanceForType() {
      return DistanceCollection.getDefaultInstance();
    }

/**
 * The message's isInitialized always returns true, so build gives the same result as buildPartial.
 */
@Override
    public DistanceCollection build() {
      DistanceCollection result = buildPartial();
      if (!result.isInitialized()) {
        throw AbstractMessage.Builder.newUninitializedMessageException(result);
      }
      return result;
    }

/**
 * Hands each list to the new message without copying. An owned list is wrapped read-only and its
 * bit cleared, so builder and message now share it. The builder's next edit copies the list first
 * through its ensure method, which leaves the built message unchanged.
 */
@Override
    public DistanceCollection buildPartial() {
      DistanceCollection result = new DistanceCollection(this);
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        distancesMillimeters_ = Collections.unmodifiableList(distancesMillimeters_);
        bitField0_ = (bitField0_ & ~0x00000001);
      }
      result.distancesMillimeters_ = distancesMillimeters_;
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        distanceSources_ = Collections.unmodifiableList(distanceSources_);
        bitField0_ = (bitField0_ & ~0x00000002);
      }
      result.distanceSources_ = distanceSources_;
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        distanceOffsetMs_ = Collections.unmodifiableList(distanceOffsetMs_);
        bitField0_ = (bitField0_ & ~0x00000004);
      }
      result.distanceOffsetMs_ = distanceOffsetMs_;
      onBuilt();
      return result;
    }

@Override
    public Builder clone() {
      return super.clone();
    }
@Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
@Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
@Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
@Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
@Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
/**
 * Uses the typed merge for another DistanceCollection; other message types go through the
 * superclass's reflective merge.
 */
@Override
    public Builder mergeFrom(Message other) {
      if (other instanceof DistanceCollection) {
        return mergeFrom((DistanceCollection)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

/**
 * Appends rather than replaces. For each non-empty list in other, an empty local list just takes
 * other's reference, with its bit cleared because it is not owned. Otherwise the local list is
 * made owned and other's values are appended, so merging [1, 2] into [3] gives [3, 1, 2].
 */
public Builder mergeFrom(DistanceCollection other) {
      // The default instance has only empty lists, so merging it is skipped.
      if (other == DistanceCollection.getDefaultInstance()) return this;
      if (!other.distancesMillimeters_.isEmpty()) {
        if (distancesMillimeters_.isEmpty()) {
          // No copy is made: other's list cannot be modified, and the cleared bit forces a copy
          // before any later edit here.
          distancesMillimeters_ = other.distancesMillimeters_;
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          ensureDistancesMillimetersIsMutable();
          distancesMillimeters_.addAll(other.distancesMillimeters_);
        }
        onChanged();
      }
      if (!other.distanceSources_.isEmpty()) {
        if (distanceSources_.isEmpty()) {
          distanceSources_ = other.distanceSources_;
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          ensureDistanceSourcesIsMutable();
          distanceSources_.addAll(other.distanceSources_);
        }
        onChanged();
      }
      if (!other.distanceOffsetMs_.isEmpty()) {
        if (distanceOffsetMs_.isEmpty()) {
          distanceOffsetMs_ = other.distanceOffsetMs_;
          bitField0_ = (bitField0_ & ~0x00000004);
        } else {
          ensureDistanceOffsetMsIsMutable();
          distanceOffsetMs_.addAll(other.distanceOffsetMs_);
        }
        onChanged();
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

/**
 * Always true, so build never throws for missing fields.
 */
@Override
    public final boolean isInitialized() {
      return true;
    }

/**
 * Parses a whole message with PARSER and merges it in. On a parse error, the fields read before
 * the failure are still merged from the unfinished message. The error is then rethrown as its
 * underlying IOException where there is one.
 */
@Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      DistanceCollection parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The unfinished message is the partial object the stream constructor attached before
        // throwing.
        parsedMessage = (DistanceCollection) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
/**
 * Ownership bits: bit 1, 2 or 4 set means the list for field 1, 2 or 3 is a private ArrayList this
 * builder may write to. A clear bit means the list may be the shared empty list or one also held
 * by a message, so it must be copied before writing.
 */
private int bitField0_;

private List<Integer> distancesMillimeters_ = Collections.emptyList();
    /**
     * Copy-on-write step called by every mutator of field 1. It copies the current contents once
     * and sets the bit, so later edits reuse the same copy.
     */
    private void ensureDistancesMillimetersIsMutable() {
      if (!((bitField0_ & 0x00000001) == 0x00000001)) {
        distancesMillimeters_ = new ArrayList<Integer>(distancesMillimeters_);
        bitField0_ |= 0x00000001;
       }
    }
/**
     * <pre>
     * Distance measurements in millimeters.
     * </pre>
     *
     * <code>repeated uint32 distances_millimeters = 1;</code>
     */
    public List<Integer>
        getDistancesMillimetersList() {
      // Read-only wrapper over the current list. A wrapper taken while the bit is clear keeps
      // showing the old contents after the next edit copies the list.
      return Collections.unmodifiableList(distancesMillimeters_);
    }
/**
     * <pre>
     * Distance measurements in millimeters.
     * </pre>
     *
     * <code>repeated uint32 distances_millimeters = 1;</code>
     */
    public int getDistancesMillimetersCount() {
      return distancesMillimeters_.size();
    }
/**
     * <pre>
     * Distance measurements in millimeters.
     * </pre>
     *
     * <code>repeated uint32 distances_millimeters = 1;</code>
     */
    public int getDistancesMillimeters(int index) {
      return distancesMillimeters_.get(index);
    }
/**
     * <pre>
     * Distance measurements in millimeters.
     * </pre>
     *
     * <code>repeated uint32 distances_millimeters = 1;</code>
     */
    public Builder setDistancesMillimeters(
        int index, int value) {
      ensureDistancesMillimetersIsMutable();
      // set keeps the size; an index outside 0 to count minus 1 throws IndexOutOfBoundsException.
      distancesMillimeters_.set(index, value);
      onChanged();
      return this;
    }
/**
     * <pre>
     * Distance measurements in millimeters.
     * </pre>
     *
     * <code>repeated uint32 distances_millimeters = 1;</code>
     */
    public Builder addDistancesMillimeters(int value) {
      // Any int is accepted. Values are written as unsigned 32-bit, so -1 goes out as 4294967295.
      ensureDistancesMillimetersIsMutable();
      distancesMillimeters_.add(value);
      onChanged();
      return this;
    }
/**
     * <pre>
     * Distance measurements in millimeters.
     * </pre>
     *
     * <code>repeated uint32 distances_millimeters = 1;</code>
     */
    public Builder addAllDistancesMillimeters(
        Iterable<? extends Integer> values) {
      ensureDistancesMillimetersIsMutable();
      // Appends the values in iteration order after making the list owned.
      AbstractMessageLite.Builder.addAll(
          values, distancesMillimeters_);
      onChanged();
      return this;
    }
/**
     * <pre>
     * Distance measurements in millimeters.
     * </pre>
     *
     * <code>repeated uint32 distances_millimeters = 1;</code>
     */
    public Builder clearDistancesMillimeters() {
      // Drops the reference instead of clearing in place, because the list may be shared with a
      // built message.
      distancesMillimeters_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }

private List<Integer> distanceSources_ = Collections.emptyList();
    /**
     * Copy-on-write step for field 2, working like the one for field 1 but with bit 2.
     */
    private void ensureDistanceSourcesIsMutable() {
      if (!((bitField0_ & 0x00000002) == 0x00000002)) {
        distanceSources_ = new ArrayList<Integer>(distanceSources_);
        bitField0_ |= 0x00000002;
       }
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public List<PositionSourceV1> getDistanceSourcesList() {
      // Each call builds a view that converts raw numbers to PositionSourceV1 as elements are
      // read.
      return new Internal.ListAdapter<
          Integer, PositionSourceV1>(distanceSources_, distanceSources_converter_);
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public int getDistanceSourcesCount() {
      return distanceSources_.size();
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public PositionSourceV1 getDistanceSources(int index) {
      // Numbers with no constant come back as UNRECOGNIZED; getDistanceSourcesValue returns the
      // stored number.
      return distanceSources_converter_.convert(distanceSources_.get(index));
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public Builder setDistanceSources(
        int index, PositionSourceV1 value) {
      // Null is rejected before the list is copied, so a failed call leaves the builder unchanged.
      if (value == null) {
        throw new NullPointerException();
      }
      ensureDistanceSourcesIsMutable();
      // Stores the constant's number, the same raw form that parsing produces.
      distanceSources_.set(index, value.getNumber());
      onChanged();
      return this;
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public Builder addDistanceSources(PositionSourceV1 value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureDistanceSourcesIsMutable();
      distanceSources_.add(value.getNumber());
      onChanged();
      return this;
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public Builder addAllDistanceSources(
        Iterable<? extends PositionSourceV1> values) {
      ensureDistanceSourcesIsMutable();
      // Each constant is converted with getNumber as it is added, so the list holds numbers only.
      for (PositionSourceV1 value : values) {
        distanceSources_.add(value.getNumber());
      }
      onChanged();
      return this;
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public Builder clearDistanceSources() {
      distanceSources_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public List<Integer>
    getDistanceSourcesValueList() {
      // Read-only view of the raw numbers, unrecognized ones included.
      return Collections.unmodifiableList(distanceSources_);
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public int getDistanceSourcesValue(int index) {
      return distanceSources_.get(index);
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public Builder setDistanceSourcesValue(
        int index, int value) {
      // Accepts numbers with no PositionSourceV1 constant. They read back as UNRECOGNIZED through
      // getDistanceSources but keep their number here and on the wire.
      ensureDistanceSourcesIsMutable();
      distanceSources_.set(index, value);
      onChanged();
      return this;
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public Builder addDistanceSourcesValue(int value) {
      ensureDistanceSourcesIsMutable();
      distanceSources_.add(value);
      onChanged();
      return this;
    }
/**
     * <pre>
     * Sources of the distance measurements.
     * </pre>
     *
     * <code>repeated .PositionSourceV1 distance_sources = 2;</code>
     */
    public Builder addAllDistanceSourcesValue(
        Iterable<Integer> values) {
      ensureDistanceSourcesIsMutable();
      // Unboxes each element, so a null element throws NullPointerException.
      for (int value : values) {
        distanceSources_.add(value);
      }
      onChanged();
      return this;
    }

private List<Integer> distanceOffsetMs_ = Collections.emptyList();
    /**
     * Copy-on-write step for field 3, working like the one for field 1 but with bit 4.
     */
    private void ensureDistanceOffsetMsIsMutable() {
      if (!((bitField0_ & 0x00000004) == 0x00000004)) {
        distanceOffsetMs_ = new ArrayList<Integer>(distanceOffsetMs_);
        bitField0_ |= 0x00000004;
       }
    }
/**
     * <pre>
     * Time offsets in milliseconds.
     * </pre>
     *
     * <code>repeated uint32 distance_offset_ms = 3;</code>
     */
    public List<Integer>
        getDistanceOffsetMsList() {
      return Collections.unmodifiableList(distanceOffsetMs_);
    }
/**
     * <pre>
     * Time offsets in milliseconds.
     * </pre>
     *
     * <code>repeated uint32 distance_offset_ms = 3;</code>
     */
    public int getDistanceOffsetMsCount() {
      return distanceOffsetMs_.size();
    }
/**
     * <pre>
     * Time offsets in milliseconds.
     * </pre>
     *
     * <code>repeated uint32 distance_offset_ms = 3;</code>
     */
    public int getDistanceOffsetMs(int index) {
      return distanceOffsetMs_.get(index);
    }
/**
     * <pre>
     * Time offsets in milliseconds.
     * </pre>
     *
     * <code>repeated uint32 distance_offset_ms = 3;</code>
     */
    public Builder setDistanceOffsetMs(
        int index, int value) {
      ensureDistanceOffsetMsIsMutable();
      distanceOffsetMs_.set(index, value);
      onChanged();
      return this;
    }
/**
     * <pre>
     * Time offsets in milliseconds.
     * </pre>
     *
     * <code>repeated uint32 distance_offset_ms = 3;</code>
     */
    public Builder addDistanceOffsetMs(int value) {
      ensureDistanceOffsetMsIsMutable();
      // Like field 1, any int is accepted and written as unsigned 32-bit.
      distanceOffsetMs_.add(value);
      onChanged();
      return this;
    }
/**
     * <pre>
     * Time offsets in milliseconds.
     * </pre>
     *
     * <code>repeated uint32 distance_offset_ms = 3;</code>
     */
    public Builder addAllDistanceOffsetMs(
        Iterable<? extends Integer> values) {
      ensureDistanceOffsetMsIsMutable();
      AbstractMessageLite.Builder.addAll(
          values, distanceOffsetMs_);
      onChanged();
      return this;
    }
/**
     * <pre>
     * Time offsets in milliseconds.
     * </pre>
     *
     * <code>repeated uint32 distance_offset_ms = 3;</code>
     */
    public Builder clearDistanceOffsetMs() {
      // Replaces the reference instead of clearing in place, because a built message may share the
      // list.
      distanceOffsetMs_ = Collections.emptyList();
      bitField0_ = (bitField0_ & ~0x00000004);
      onChanged();
      return this;
    }
/**
 * Replaces the whole unknown-field set through the superclass's proto3 path.
 */
@Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFieldsProto3(unknownFields);
    }

@Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }

  /**
   * Shared empty message returned by getDefaultInstance; newBuilder starts from it, and mergeFrom
   * checks for it by identity.
   */
  private static final DistanceCollection DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new DistanceCollection();
  }

public static DistanceCollection getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

/**
 * The single parser for this type. Every parseFrom overload and Builder.mergeFrom for a stream go
 * through it.
 */
private static final Parser<DistanceCollection>
      PARSER = new AbstractParser<DistanceCollection>() {
    @Override
    public DistanceCollection parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        // On bad input the constructor throws InvalidProtocolBufferException carrying the partial
        // message.
        return new DistanceCollection(input, extensionRegistry);
    }
  };

public static Parser<DistanceCollection> parser() {
    return PARSER;
  }

@Override
  public Parser<DistanceCollection> getParserForType() {
    return PARSER;
  }

@Override
  public DistanceCollection getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
