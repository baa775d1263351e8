/*
 * Holds one biometric sample collection chosen from eight alternative message types, and converts
 * it to and from the Protocol Buffers binary format. The immutable message keeps one slot,
 * collection_, plus the number collectionCase_, which says which of the eight types the slot
 * holds; 0 means none. Bytes come in through the static parseFrom methods, which go through PARSER
 * to the private streaming constructor. Bytes go out through writeTo, and getSerializedSize sizes
 * them. The nested Builder keeps the same slot-and-number pair and can hand the value to a
 * per-type field builder for in-place editing; buildPartial copies the chosen value into a new
 * message.
 */
package com.amazon.wellness.io.format.abs;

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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An immutable message whose state is fixed once a constructor returns. Only one of the eight
 * alternatives can be present at a time, and readers go through the typed getters, which cast
 * collection_ according to collectionCase_.
 */
public final class BiometricCollection extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:BiometricCollection)
        BiometricCollectionOrBuilder {
private static final long serialVersionUID = 0L;
  // Use BiometricCollection.newBuilder() to construct.
  private BiometricCollection(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Starts with no alternative chosen. DEFAULT_INSTANCE and the parsing constructor both begin
   * from this state, so empty input parses to a message whose case is COLLECTION_NOT_SET.
   */
  private BiometricCollection() {
    collectionCase_ = 0;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    // Holds the fields the parser did not recognise. writeTo emits them again after the known
    // field, so they survive a parse-and-write round trip.
    return this.unknownFields;
  }
  /**
   * Streams the input one tag at a time until end of input or an end-group tag. Each recognised
   * tag overwrites the single slot, so only the last alternative seen survives, while repeats of
   * the same alternative are merged. PARSER is the only caller shown.
   */
  private BiometricCollection(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // The registry is checked before any byte is read, so a null registry fails without consuming
    // input.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Collects unrecognised fields locally. The finally block installs them on the message whether
    // parsing succeeds or fails.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag packs the field number and the wire type as number*8+type. readTag returns 0 at
        // end of input, which the case below uses to stop the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // parseUnknownFieldProto3 stores the field in unknownFields and returns false on an
            // end-group tag, which ends this message.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // Tag 10 is 1*8+2, field 1 with the length-delimited wire type. If heart rate was
          // already read earlier in the same input, the existing value becomes a builder and the
          // new copy is merged into it, so two occurrences combine instead of the second one
          // replacing the first.
          case 10: {
            HeartRateCollection.Builder subBuilder = null;
            if (collectionCase_ == 1) {
              subBuilder = ((HeartRateCollection) collection_).toBuilder();
            }
            // readMessage reads a varint length, then parses exactly that many bytes with the
            // sub-message parser before control returns here.
            collection_ =
                input.readMessage(HeartRateCollection.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((HeartRateCollection) collection_);
              // buildPartial is used so that the merged sub-message is not checked for
              // completeness at this point.
              collection_ = subBuilder.buildPartial();
            }
            // The case is set after the read. If an earlier tag had chosen another alternative,
            // say field 2, this read replaces it and the message ends with case 1.
            collectionCase_ = 1;
            break;
          }
          // Tag 18 is 2*8+2, field 2 length-delimited. It follows the same merge rule as field 1:
          // a repeat of field 2 merges into the value already held.
          case 18: {
            RRIntervalCollection.Builder subBuilder = null;
            if (collectionCase_ == 2) {
              subBuilder = ((RRIntervalCollection) collection_).toBuilder();
            }
            collection_ =
                input.readMessage(RRIntervalCollection.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((RRIntervalCollection) collection_);
              collection_ = subBuilder.buildPartial();
            }
            collectionCase_ = 2;
            break;
          }
          // Tag 26 is 3*8+2, field 3. A repeat merges only when case 3 is already the chosen
          // alternative.
          case 26: {
            BaldwinFactorCollection.Builder subBuilder = null;
            if (collectionCase_ == 3) {
              subBuilder = ((BaldwinFactorCollection) collection_).toBuilder();
            }
            collection_ =
                input.readMessage(BaldwinFactorCollection.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((BaldwinFactorCollection) collection_);
              collection_ = subBuilder.buildPartial();
            }
            collectionCase_ = 3;
            break;
          }
          // Tag 34 is 4*8+2, field 4. The existing temperature value is merged only when the case
          // is already 4; otherwise the new value replaces whatever was held.
          case 34: {
            TemperatureCollection.Builder subBuilder = null;
            if (collectionCase_ == 4) {
              subBuilder = ((TemperatureCollection) collection_).toBuilder();
            }
            collection_ =
                input.readMessage(TemperatureCollection.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((TemperatureCollection) collection_);
              collection_ = subBuilder.buildPartial();
            }
            collectionCase_ = 4;
            break;
          }
          // Tag 42 is 5*8+2, field 5, decoded with the same read-then-merge sequence.
          case 42: {
            DeviceStateCollection.Builder subBuilder = null;
            if (collectionCase_ == 5) {
              subBuilder = ((DeviceStateCollection) collection_).toBuilder();
            }
            collection_ =
                input.readMessage(DeviceStateCollection.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((DeviceStateCollection) collection_);
              collection_ = subBuilder.buildPartial();
            }
            collectionCase_ = 5;
            break;
          }
          // Tag 50 is 6*8+2, field 6, decoded with the same read-then-merge sequence.
          case 50: {
            SpO2Collection.Builder subBuilder = null;
            if (collectionCase_ == 6) {
              subBuilder = ((SpO2Collection) collection_).toBuilder();
            }
            collection_ =
                input.readMessage(SpO2Collection.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((SpO2Collection) collection_);
              collection_ = subBuilder.buildPartial();
            }
            collectionCase_ = 6;
            break;
          }
          // Tag 58 is 7*8+2, field 7, decoded with the same read-then-merge sequence.
          case 58: {
            RespiratoryRateCollection.Builder subBuilder = null;
            if (collectionCase_ == 7) {
              subBuilder = ((RespiratoryRateCollection) collection_).toBuilder();
            }
            collection_ =
                input.readMessage(RespiratoryRateCollection.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((RespiratoryRateCollection) collection_);
              collection_ = subBuilder.buildPartial();
            }
            collectionCase_ = 7;
            break;
          }
          // Tag 66 is 8*8+2, field 8, the last alternative. Any other tag reaches the default
          // branch and is kept as an unknown field.
          case 66: {
            DistanceCollection.Builder subBuilder = null;
            if (collectionCase_ == 8) {
              subBuilder = ((DistanceCollection) collection_).toBuilder();
            }
            collection_ =
                input.readMessage(DistanceCollection.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((DistanceCollection) collection_);
              collection_ = subBuilder.buildPartial();
            }
            collectionCase_ = 8;
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches this partly filled object to the exception, so Builder.mergeFrom can recover the
      // fields decoded before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Any other I/O failure is wrapped, so the constructor's only checked exception is
      // InvalidProtocolBufferException, which is what PARSER.parsePartialFrom declares.
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure, so the unfinished message carried by an exception also
      // holds the unknown fields gathered so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  /**
   * The descriptor lives in BiometricCollectionOuterClass. hashCode mixes it in, and the
   * reflection accessors use it.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return BiometricCollectionOuterClass.internal_static_BiometricCollection_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is prepared on first use with this class and Builder. The base class uses
    // it for the descriptor-based field operations, such as Builder.setField.
    return BiometricCollectionOuterClass.internal_static_BiometricCollection_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            BiometricCollection.class, Builder.class);
  }

  /**
   * 0 means no alternative; 1 through 8 name the chosen field by its field number. Every
   * assignment in this class stores a value in that range.
   */
  private int collectionCase_ = 0;
  /**
   * Holds the sub-message of whichever type collectionCase_ names. Each reader casts it to that
   * type, so the pair must always be changed together.
   */
  private Object collection_;
  /**
   * Each constant's number equals the field number it stands for, so forNumber can turn the stored
   * int straight into a constant.
   */
  public enum CollectionCase
      implements Internal.EnumLite {
    HEART_RATE_COLLECTION(1),
    RR_INTERVAL_COLLECTION(2),
    BALDWIN_FACTOR_COLLECTION(3),
    TEMPERATURE_COLLECTION(4),
    DEVICE_STATE_COLLECTION(5),
    SPO2_COLLECTION(6),
    RESPIRATORY_RATE_COLLECTION(7),
    DISTANCE_COLLECTION(8),
    COLLECTION_NOT_SET(0);
    private final int value;
    private CollectionCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static CollectionCase valueOf(int value) {
      // Kept as an alias and simply defers to forNumber.
      return forNumber(value);
    }

    /**
     * Maps 0 through 8 to their constants and returns null for anything else, e.g. 9 or -1.
     */
    public static CollectionCase forNumber(int value) {
      switch (value) {
        case 1: return HEART_RATE_COLLECTION;
        case 2: return RR_INTERVAL_COLLECTION;
        case 3: return BALDWIN_FACTOR_COLLECTION;
        case 4: return TEMPERATURE_COLLECTION;
        case 5: return DEVICE_STATE_COLLECTION;
        case 6: return SPO2_COLLECTION;
        case 7: return RESPIRATORY_RATE_COLLECTION;
        case 8: return DISTANCE_COLLECTION;
        case 0: return COLLECTION_NOT_SET;
        default: return null;
      }
    }
    /**
     * Returns the field number, which is the same value the message stores in collectionCase_.
     */
    public int getNumber() {
      return this.value;
    }
  };

  /**
   * Because every stored case lies in 0 through 8, the conversion here always yields one of the
   * nine constants.
   */
  public CollectionCase
  getCollectionCase() {
    return CollectionCase.forNumber(
        collectionCase_);
  }

  /**
   * Field number 1. Its wire tag is 1*8+2 = 10, which the parsing constructor matches, and
   * hashCode mixes it in.
   */
  public static final int HEART_RATE_COLLECTION_FIELD_NUMBER = 1;
  /**
   * <code>.HeartRateCollection heart_rate_collection = 1;</code>
   * @return Whether the heartRateCollection field is set.
   */
  @Override
  public boolean hasHeartRateCollection() {
    // The test reads the case alone, so it is true even when the held heart rate message is itself
    // empty.
    return collectionCase_ == 1;
  }
  /**
   * <code>.HeartRateCollection heart_rate_collection = 1;</code>
   * @return The heartRateCollection.
   */
  @Override
  public HeartRateCollection getHeartRateCollection() {
    // Returns the shared default instance rather than null when another alternative (or none) is
    // chosen, so callers can read without calling hasHeartRateCollection first.
    if (collectionCase_ == 1) {
       return (HeartRateCollection) collection_;
    }
    return HeartRateCollection.getDefaultInstance();
  }
  /**
   * <code>.HeartRateCollection heart_rate_collection = 1;</code>
   */
  @Override
  public HeartRateCollectionOrBuilder getHeartRateCollectionOrBuilder() {
    // Returns the same object as getHeartRateCollection, typed as the read-only interface that
    // both messages and builders share.
    if (collectionCase_ == 1) {
       return (HeartRateCollection) collection_;
    }
    return HeartRateCollection.getDefaultInstance();
  }

  /**
   * Field number 2, wire tag 18.
   */
  public static final int RR_INTERVAL_COLLECTION_FIELD_NUMBER = 2;
  /**
   * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
   * @return Whether the rrIntervalCollection field is set.
   */
  @Override
  public boolean hasRrIntervalCollection() {
    // True only while field 2 is the chosen alternative.
    return collectionCase_ == 2;
  }
  /**
   * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
   * @return The rrIntervalCollection.
   */
  @Override
  public RRIntervalCollection getRrIntervalCollection() {
    // Falls back to the RRIntervalCollection default instance when the case is anything other than
    // 2.
    if (collectionCase_ == 2) {
       return (RRIntervalCollection) collection_;
    }
    return RRIntervalCollection.getDefaultInstance();
  }
  /**
   * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
   */
  @Override
  public RRIntervalCollectionOrBuilder getRrIntervalCollectionOrBuilder() {
    // Message-side form of the accessor; on the Builder the same call may return a live builder
    // view instead.
    if (collectionCase_ == 2) {
       return (RRIntervalCollection) collection_;
    }
    return RRIntervalCollection.getDefaultInstance();
  }

  /**
   * Field number 3, wire tag 26.
   */
  public static final int BALDWIN_FACTOR_COLLECTION_FIELD_NUMBER = 3;
  /**
   * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
   * @return Whether the baldwinFactorCollection field is set.
   */
  @Override
  public boolean hasBaldwinFactorCollection() {
    // True only while field 3 is the chosen alternative.
    return collectionCase_ == 3;
  }
  /**
   * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
   * @return The baldwinFactorCollection.
   */
  @Override
  public BaldwinFactorCollection getBaldwinFactorCollection() {
    // Casts the slot only when the case is 3; otherwise the default instance is returned.
    if (collectionCase_ == 3) {
       return (BaldwinFactorCollection) collection_;
    }
    return BaldwinFactorCollection.getDefaultInstance();
  }
  /**
   * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
   */
  @Override
  public BaldwinFactorCollectionOrBuilder getBaldwinFactorCollectionOrBuilder() {
    if (collectionCase_ == 3) {
       return (BaldwinFactorCollection) collection_;
    }
    return BaldwinFactorCollection.getDefaultInstance();
  }

  /**
   * Field number 4, wire tag 34.
   */
  public static final int TEMPERATURE_COLLECTION_FIELD_NUMBER = 4;
  /**
   * <code>.TemperatureCollection temperature_collection = 4;</code>
   * @return Whether the temperatureCollection field is set.
   */
  @Override
  public boolean hasTemperatureCollection() {
    // True only while field 4 is the chosen alternative.
    return collectionCase_ == 4;
  }
  /**
   * <code>.TemperatureCollection temperature_collection = 4;</code>
   * @return The temperatureCollection.
   */
  @Override
  public TemperatureCollection getTemperatureCollection() {
    // Casts the slot only when the case is 4; otherwise the default instance is returned.
    if (collectionCase_ == 4) {
       return (TemperatureCollection) collection_;
    }
    return TemperatureCollection.getDefaultInstance();
  }
  /**
   * <code>.TemperatureCollection temperature_collection = 4;</code>
   */
  @Override
  public TemperatureCollectionOrBuilder getTemperatureCollectionOrBuilder() {
    if (collectionCase_ == 4) {
       return (TemperatureCollection) collection_;
    }
    return TemperatureCollection.getDefaultInstance();
  }

  /**
   * Field number 5, wire tag 42.
   */
  public static final int DEVICE_STATE_COLLECTION_FIELD_NUMBER = 5;
  /**
   * <code>.DeviceStateCollection device_state_collection = 5;</code>
   * @return Whether the deviceStateCollection field is set.
   */
  @Override
  public boolean hasDeviceStateCollection() {
    // True only while field 5 is the chosen alternative.
    return collectionCase_ == 5;
  }
  /**
   * <code>.DeviceStateCollection device_state_collection = 5;</code>
   * @return The deviceStateCollection.
   */
  @Override
  public DeviceStateCollection getDeviceStateCollection() {
    // Casts the slot only when the case is 5; otherwise the default instance is returned.
    if (collectionCase_ == 5) {
       return (DeviceStateCollection) collection_;
    }
    return DeviceStateCollection.getDefaultInstance();
  }
  /**
   * <code>.DeviceStateCollection device_state_collection = 5;</code>
   */
  @Override
  public DeviceStateCollectionOrBuilder getDeviceStateCollectionOrBuilder() {
    if (collectionCase_ == 5) {
       return (DeviceStateCollection) collection_;
    }
    return DeviceStateCollection.getDefaultInstance();
  }

  /**
   * Field number 6, wire tag 50.
   */
  public static final int SPO2_COLLECTION_FIELD_NUMBER = 6;
  /**
   * <code>.SpO2Collection spo2_collection = 6;</code>
   * @return Whether the spo2Collection field is set.
   */
  @Override
  public boolean hasSpo2Collection() {
    // True only while field 6 is the chosen alternative.
    return collectionCase_ == 6;
  }
  /**
   * <code>.SpO2Collection spo2_collection = 6;</code>
   * @return The spo2Collection.
   */
  @Override
  public SpO2Collection getSpo2Collection() {
    // Casts the slot only when the case is 6; otherwise the default instance is returned.
    if (collectionCase_ == 6) {
       return (SpO2Collection) collection_;
    }
    return SpO2Collection.getDefaultInstance();
  }
  /**
   * <code>.SpO2Collection spo2_collection = 6;</code>
   */
  @Override
  public SpO2CollectionOrBuilder getSpo2CollectionOrBuilder() {
    if (collectionCase_ == 6) {
       return (SpO2Collection) collection_;
    }
    return SpO2Collection.getDefaultInstance();
  }

  /**
   * Field number 7, wire tag 58.
   */
  public static final int RESPIRATORY_RATE_COLLECTION_FIELD_NUMBER = 7;
  /**
   * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
   * @return Whether the respiratoryRateCollection field is set.
   */
  @Override
  public boolean hasRespiratoryRateCollection() {
    // True only while field 7 is the chosen alternative.
    return collectionCase_ == 7;
  }
  /**
   * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
   * @return The respiratoryRateCollection.
   */
  @Override
  public RespiratoryRateCollection getRespiratoryRateCollection() {
    // Casts the slot only when the case is 7; otherwise the default instance is returned.
    if (collectionCase_ == 7) {
       return (RespiratoryRateCollection) collection_;
    }
    return RespiratoryRateCollection.getDefaultInstance();
  }
  /**
   * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
   */
  @Override
  public RespiratoryRateCollectionOrBuilder getRespiratoryRateCollectionOrBuilder() {
    if (collectionCase_ == 7) {
       return (RespiratoryRateCollection) collection_;
    }
    return RespiratoryRateCollection.getDefaultInstance();
  }

  /**
   * Field number 8, wire tag 66, the highest of the eight.
   */
  public static final int DISTANCE_COLLECTION_FIELD_NUMBER = 8;
  /**
   * <code>.DistanceCollection distance_collection = 8;</code>
   * @return Whether the distanceCollection field is set.
   */
  @Override
  public boolean hasDistanceCollection() {
    // True only while field 8 is the chosen alternative.
    return collectionCase_ == 8;
  }
  /**
   * <code>.DistanceCollection distance_collection = 8;</code>
   * @return The distanceCollection.
   */
  @Override
  public DistanceCollection getDistanceCollection() {
    // Casts the slot only when the case is 8; otherwise the default instance is returned.
    if (collectionCase_ == 8) {
       return (DistanceCollection) collection_;
    }
    return DistanceCollection.getDefaultInstance();
  }
  /**
   * <code>.DistanceCollection distance_collection = 8;</code>
   */
  @Override
  public DistanceCollectionOrBuilder getDistanceCollectionOrBuilder() {
    if (collectionCase_ == 8) {
       return (DistanceCollection) collection_;
    }
    return DistanceCollection.getDefaultInstance();
  }

  /**
   * Caches the completeness check: -1 means not yet checked, 1 means complete and 0 means
   * incomplete.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    // The local copy means both tests read the cached byte once.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // This type has no required fields of its own, so the first call records 1 and every later
    // call returns true at the first test.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Each branch tests the one stored int, so at most one writes. writeMessage emits the tag, the
    // sub-message's length and then its bytes; with case 0 only unknown fields are written.
    if (collectionCase_ == 1) {
      output.writeMessage(1, (HeartRateCollection) collection_);
    }
    if (collectionCase_ == 2) {
      output.writeMessage(2, (RRIntervalCollection) collection_);
    }
    if (collectionCase_ == 3) {
      output.writeMessage(3, (BaldwinFactorCollection) collection_);
    }
    if (collectionCase_ == 4) {
      output.writeMessage(4, (TemperatureCollection) collection_);
    }
    if (collectionCase_ == 5) {
      output.writeMessage(5, (DeviceStateCollection) collection_);
    }
    if (collectionCase_ == 6) {
      output.writeMessage(6, (SpO2Collection) collection_);
    }
    if (collectionCase_ == 7) {
      output.writeMessage(7, (RespiratoryRateCollection) collection_);
    }
    if (collectionCase_ == 8) {
      output.writeMessage(8, (DistanceCollection) collection_);
    }
    // Unknown fields go last, after the known alternative, in the order they were collected.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // The base class keeps -1 here until the size is computed. The message never changes after
    // construction, so a stored size stays valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (collectionCase_ == 1) {
      // computeMessageSize counts the tag, the length prefix and the body. For example, a 5-byte
      // heart rate message on field 1 gives 1 tag byte + 1 length byte + 5 = 7.
      size += CodedOutputStream.computeMessageSize(1, (HeartRateCollection) collection_);
    }
    if (collectionCase_ == 2) {
      size += CodedOutputStream.computeMessageSize(2, (RRIntervalCollection) collection_);
    }
    if (collectionCase_ == 3) {
      size += CodedOutputStream.computeMessageSize(3, (BaldwinFactorCollection) collection_);
    }
    if (collectionCase_ == 4) {
      size += CodedOutputStream.computeMessageSize(4, (TemperatureCollection) collection_);
    }
    if (collectionCase_ == 5) {
      size += CodedOutputStream.computeMessageSize(5, (DeviceStateCollection) collection_);
    }
    if (collectionCase_ == 6) {
      size += CodedOutputStream.computeMessageSize(6, (SpO2Collection) collection_);
    }
    if (collectionCase_ == 7) {
      size += CodedOutputStream.computeMessageSize(7, (RespiratoryRateCollection) collection_);
    }
    if (collectionCase_ == 8) {
      size += CodedOutputStream.computeMessageSize(8, (DistanceCollection) collection_);
    }
    // Unknown fields add their own encoded length, so the total matches exactly what writeTo
    // produces.
    size += unknownFields.getSerializedSize();
    // Stored so that later calls, including those from an enclosing message that needs this length
    // as its prefix, skip the recount.
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // The same object is always equal to itself, so this skips all field comparisons.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof BiometricCollection)) {
      // Objects of any other type go to the base class comparison instead of a plain false.
      return super.equals(obj);
    }
    BiometricCollection other = (BiometricCollection) obj;

    // The chosen alternative is compared first, so a message holding case 3 never equals one
    // holding case 4, even when both held sub-messages are empty.
    if (!getCollectionCase().equals(other.getCollectionCase())) return false;
    // Only the chosen alternative is compared, because the typed getters of all the others return
    // default instances on both sides.
    switch (collectionCase_) {
      case 1:
        if (!getHeartRateCollection()
            .equals(other.getHeartRateCollection())) return false;
        break;
      case 2:
        if (!getRrIntervalCollection()
            .equals(other.getRrIntervalCollection())) return false;
        break;
      case 3:
        if (!getBaldwinFactorCollection()
            .equals(other.getBaldwinFactorCollection())) return false;
        break;
      case 4:
        if (!getTemperatureCollection()
            .equals(other.getTemperatureCollection())) return false;
        break;
      case 5:
        if (!getDeviceStateCollection()
            .equals(other.getDeviceStateCollection())) return false;
        break;
      case 6:
        if (!getSpo2Collection()
            .equals(other.getSpo2Collection())) return false;
        break;
      case 7:
        if (!getRespiratoryRateCollection()
            .equals(other.getRespiratoryRateCollection())) return false;
        break;
      case 8:
        if (!getDistanceCollection()
            .equals(other.getDistanceCollection())) return false;
        break;
      case 0:
      default:
    }
    // Two messages with the same known field but different unrecognised fields count as different.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks a hash not yet computed. A hash that happens to come out as 0 is therefore
    // recomputed on every call, but with the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Seeds with 41 and mixes in the descriptor, so messages of different types with similar
    // content tend to hash apart.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // The field number is mixed in before the value, e.g. for case 4 hash = 37*hash + 4 and then
    // 53*hash + the temperature hash. Equal sub-message hashes on different alternatives therefore
    // give different results.
    switch (collectionCase_) {
      case 1:
        hash = (37 * hash) + HEART_RATE_COLLECTION_FIELD_NUMBER;
        hash = (53 * hash) + getHeartRateCollection().hashCode();
        break;
      case 2:
        hash = (37 * hash) + RR_INTERVAL_COLLECTION_FIELD_NUMBER;
        hash = (53 * hash) + getRrIntervalCollection().hashCode();
        break;
      case 3:
        hash = (37 * hash) + BALDWIN_FACTOR_COLLECTION_FIELD_NUMBER;
        hash = (53 * hash) + getBaldwinFactorCollection().hashCode();
        break;
      case 4:
        hash = (37 * hash) + TEMPERATURE_COLLECTION_FIELD_NUMBER;
        hash = (53 * hash) + getTemperatureCollection().hashCode();
        break;
      case 5:
        hash = (37 * hash) + DEVICE_STATE_COLLECTION_FIELD_NUMBER;
        hash = (53 * hash) + getDeviceStateCollection().hashCode();
        break;
      case 6:
        hash = (37 * hash) + SPO2_COLLECTION_FIELD_NUMBER;
        hash = (53 * hash) + getSpo2Collection().hashCode();
        break;
      case 7:
        hash = (37 * hash) + RESPIRATORY_RATE_COLLECTION_FIELD_NUMBER;
        hash = (53 * hash) + getRespiratoryRateCollection().hashCode();
        break;
      case 8:
        hash = (37 * hash) + DISTANCE_COLLECTION_FIELD_NUMBER;
        hash = (53 * hash) + getDistanceCollection().hashCode();
        break;
      case 0:
      default:
    }
    // Unknown fields take part, matching equals, which also compares them.
    hash = (29 * hash) + unknownFields.hashCode();
    // Caching holds because nothing in the message changes after construction.
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER, which runs the streaming constructor and then
   * checks isInitialized. For this type that check always passes, so only malformed input raises
   * an error.
   */
  public static BiometricCollection parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static BiometricCollection parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static BiometricCollection parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static BiometricCollection parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * A byte array is parsed in full, and the extension registry is the library's empty one.
   */
  public static BiometricCollection parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static BiometricCollection parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * parseWithIOException lets genuine stream failures surface as IOException instead of wrapping
   * them as parse errors.
   */
  public static BiometricCollection parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static BiometricCollection parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first and parses only that many bytes, so several messages can
   * follow each other on one stream.
   */
  public static BiometricCollection parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static BiometricCollection parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads from an already positioned CodedInputStream, which is what enclosing parsers use.
   */
  public static BiometricCollection parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static BiometricCollection parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance's toBuilder takes its shortcut, so this returns an empty Builder
    // without merging anything.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(BiometricCollection prototype) {
    // Starts empty, then copies the prototype's chosen alternative and unknown fields through
    // Builder.mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance holds nothing, so a plain new Builder is enough. Any other message is
    // copied in through mergeFrom.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Builds a child builder attached to a parent; changes made here are reported up through
    // onChanged, so an enclosing builder knows it has been modified.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code BiometricCollection}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:BiometricCollection)
      BiometricCollectionOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      // The Builder reports the same descriptor as the message it builds.
      return BiometricCollectionOuterClass.internal_static_BiometricCollection_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Reflection-based edits on the builder go through the same accessor table as the message,
      // prepared on first use.
      return BiometricCollectionOuterClass.internal_static_BiometricCollection_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              BiometricCollection.class, Builder.class);
    }

    // Construct using com.amazon.wellness.io.format.abs.BiometricCollection.newBuilder()
    private Builder() {
      // Reached only through newBuilder, toBuilder and newBuilderForType, so callers never
      // construct a Builder directly.
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      // The parent receives change notifications while this builder is nested inside another.
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public Builder clear() {
      // The base class clears the unknown fields; the case drops to 0 and the slot to null, so
      // every getter then reports a default instance.
      super.clear();
      collectionCase_ = 0;
      collection_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      // Same descriptor that the message class returns.
      return BiometricCollectionOuterClass.internal_static_BiometricCollection_descriptor;
    }

    @Override
    public BiometricCollection getDefaultInstanceForType() {
      // The shared empty message of this type, the same object that newBuilder starts from.
      return BiometricCollection.getDefaultInstance();
    }

    @Override
    public BiometricCollection build() {
      // Builds first and then checks completeness. Since BiometricCollection.isInitialized always
      // returns true, the exception branch is not reached for this type.
      BiometricCollection result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public BiometricCollection buildPartial() {
      // The new message takes this builder's unknown fields in its constructor. The chosen
      // alternative is copied below, then the case.
      BiometricCollection result = new BiometricCollection(this);
      if (collectionCase_ == 1) {
        // Without a field builder, the value sits directly in collection_ and is shared with the
        // result. With one, the value lives inside the field builder and build() produces it.
        if (heartRateCollectionBuilder_ == null) {
          result.collection_ = collection_;
        } else {
          result.collection_ = heartRateCollectionBuilder_.build();
        }
      }
      // Same source choice for field 2.
      if (collectionCase_ == 2) {
        if (rrIntervalCollectionBuilder_ == null) {
          result.collection_ = collection_;
        } else {
          result.collection_ = rrIntervalCollectionBuilder_.build();
        }
      }
      // Same source choice for field 3.
      if (collectionCase_ == 3) {
        if (baldwinFactorCollectionBuilder_ == null) {
          result.collection_ = collection_;
        } else {
          result.collection_ = baldwinFactorCollectionBuilder_.build();
        }
      }
      // Same source choice for field 4.
      if (collectionCase_ == 4) {
        if (temperatureCollectionBuilder_ == null) {
          result.collection_ = collection_;
        } else {
          result.collection_ = temperatureCollectionBuilder_.build();
        }
      }
      // Same source choice for field 5.
      if (collectionCase_ == 5) {
        if (deviceStateCollectionBuilder_ == null) {
          result.collection_ = collection_;
        } else {
          result.collection_ = deviceStateCollectionBuilder_.build();
        }
      }
      // Same source choice for field 6.
      if (collectionCase_ == 6) {
        if (spo2CollectionBuilder_ == null) {
          result.collection_ = collection_;
        } else {
          result.collection_ = spo2CollectionBuilder_.build();
        }
      }
      // Same source choice for field 7.
      if (collectionCase_ == 7) {
        if (respiratoryRateCollectionBuilder_ == null) {
          result.collection_ = collection_;
        } else {
          result.collection_ = respiratoryRateCollectionBuilder_.build();
        }
      }
      // Same source choice for field 8. With case 0, no branch runs and the result's slot stays
      // null.
      if (collectionCase_ == 8) {
        if (distanceCollectionBuilder_ == null) {
          result.collection_ = collection_;
        } else {
          result.collection_ = distanceCollectionBuilder_.build();
        }
      }
      // The case is copied last, so the result pairs the copied slot with the matching number.
      result.collectionCase_ = collectionCase_;
      // Lets the base class note that a message has been produced from this builder.
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      // Returns a builder copy made by the base class from the current field state.
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      // The base class resolves the descriptor through the field accessor table and reaches the
      // typed setter below by reflection.
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      // Resolved by the base class through the accessor table, like setField.
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      // The only oneof here is collection, so this has the same effect as clearCollection when
      // given its descriptor.
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      // This type declares no repeated fields, so the base class handles any call made with a
      // foreign descriptor.
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      // No field in this type is repeated; the call is handled entirely by the base class.
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // A BiometricCollection takes the typed path below; any other message is merged field by
      // field by the base class through descriptors.
      if (other instanceof BiometricCollection) {
        return mergeFrom((BiometricCollection)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(BiometricCollection other) {
      // Compared by identity: the shared empty message has nothing to merge, so the builder is
      // left untouched.
      if (other == BiometricCollection.getDefaultInstance()) return this;
      // Only the other message's chosen alternative is merged. The typed merge method combines it
      // with the current value when both hold the same alternative, and replaces the current value
      // otherwise.
      switch (other.getCollectionCase()) {
        case HEART_RATE_COLLECTION: {
          mergeHeartRateCollection(other.getHeartRateCollection());
          break;
        }
        case RR_INTERVAL_COLLECTION: {
          mergeRrIntervalCollection(other.getRrIntervalCollection());
          break;
        }
        case BALDWIN_FACTOR_COLLECTION: {
          mergeBaldwinFactorCollection(other.getBaldwinFactorCollection());
          break;
        }
        case TEMPERATURE_COLLECTION: {
          mergeTemperatureCollection(other.getTemperatureCollection());
          break;
        }
        case DEVICE_STATE_COLLECTION: {
          mergeDeviceStateCollection(other.getDeviceStateCollection());
          break;
        }
        case SPO2_COLLECTION: {
          mergeSpo2Collection(other.getSpo2Collection());
          break;
        }
        case RESPIRATORY_RATE_COLLECTION: {
          mergeRespiratoryRateCollection(other.getRespiratoryRateCollection());
          break;
        }
        case DISTANCE_COLLECTION: {
          mergeDistanceCollection(other.getDistanceCollection());
          break;
        }
        // Nothing is chosen on the other side, so only its unknown fields are carried over.
        case COLLECTION_NOT_SET: {
          break;
        }
      }
      // Unknown fields from the other message are added to this builder's own.
      this.mergeUnknownFields(other.unknownFields);
      // Signals a change even when only unknown fields were merged.
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field here is required, so a builder is always complete enough to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      BiometricCollection parsedMessage = null;
      try {
        // parsePartialFrom skips the completeness check and runs the streaming constructor over
        // the input.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error, the object attached by the constructor is recovered so its fields are
        // not lost.
        parsedMessage = (BiometricCollection) e.getUnfinishedMessage();
        // If the error wraps an underlying I/O failure, that IOException is rethrown instead of
        // the parse error.
        throw e.unwrapIOException();
      } finally {
        // Runs on success and failure alike, so after an error the builder already holds whatever
        // was decoded before it.
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Same meaning as in the message. While a field builder exists for the current case,
     * collection_ is null and the value lives in that field builder, so readers must check both
     * places.
     */
    private int collectionCase_ = 0;
    private Object collection_;
    public CollectionCase
        getCollectionCase() {
      return CollectionCase.forNumber(
          collectionCase_);
    }

    /**
     * Resets the case and slot and reports a change. The per-type field builders are left as they
     * are, and each getter tests the case before reading them.
     */
    public Builder clearCollection() {
      collectionCase_ = 0;
      collection_ = null;
      onChanged();
      return this;
    }


    /**
     * Created on first use by getHeartRateCollectionFieldBuilder and kept for the rest of this
     * builder's life. Once it exists, the heart rate value is held there rather than in
     * collection_.
     */
    private SingleFieldBuilderV3<
        HeartRateCollection, HeartRateCollection.Builder, HeartRateCollectionOrBuilder> heartRateCollectionBuilder_;
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     * @return Whether the heartRateCollection field is set.
     */
    @Override
    public boolean hasHeartRateCollection() {
      // Reads the case alone, like the message-side check.
      return collectionCase_ == 1;
    }
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     * @return The heartRateCollection.
     */
    @Override
    public HeartRateCollection getHeartRateCollection() {
      // Two storage places: with no field builder the slot is cast, otherwise the field builder
      // produces the message; both fall back to the default instance unless the case is 1.
      if (heartRateCollectionBuilder_ == null) {
        if (collectionCase_ == 1) {
          return (HeartRateCollection) collection_;
        }
        return HeartRateCollection.getDefaultInstance();
      } else {
        if (collectionCase_ == 1) {
          return heartRateCollectionBuilder_.getMessage();
        }
        return HeartRateCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     */
    public Builder setHeartRateCollection(HeartRateCollection value) {
      // With no field builder, null is rejected and the value is stored directly. Otherwise the
      // value is handed to the field builder, which reports its own changes.
      if (heartRateCollectionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        collection_ = value;
        onChanged();
      } else {
        heartRateCollectionBuilder_.setMessage(value);
      }
      // The case is set last, so this also deselects whatever alternative was chosen before.
      collectionCase_ = 1;
      return this;
    }
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     */
    public Builder setHeartRateCollection(
        HeartRateCollection.Builder builderForValue) {
      if (heartRateCollectionBuilder_ == null) {
        // build takes a snapshot of the given builder, so changes made to builderForValue
        // afterwards do not reach this one.
        collection_ = builderForValue.build();
        onChanged();
      } else {
        heartRateCollectionBuilder_.setMessage(builderForValue.build());
      }
      collectionCase_ = 1;
      return this;
    }
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     */
    public Builder mergeHeartRateCollection(HeartRateCollection value) {
      if (heartRateCollectionBuilder_ == null) {
        // A real merge is needed only when heart rate is already chosen and holds something other
        // than the shared empty instance; that instance is recognised by identity.
        if (collectionCase_ == 1 &&
            collection_ != HeartRateCollection.getDefaultInstance()) {
          // Copies the current value into a new builder, merges value over it and stores the
          // partial result; fields set in value override, the rest are kept.
          collection_ = HeartRateCollection.newBuilder((HeartRateCollection) collection_)
              .mergeFrom(value).buildPartial();
        } else {
          // When another alternative or none was chosen, value replaces the slot outright; e.g. a
          // builder holding case 2 switches to case 1.
          collection_ = value;
        }
        onChanged();
      } else {
        if (collectionCase_ == 1) {
          // The field builder merges in place when heart rate is already the chosen alternative.
          heartRateCollectionBuilder_.mergeFrom(value);
        } else {
          // When another alternative was chosen, the field builder's content is replaced so no
          // stale heart rate data survives the switch.
          heartRateCollectionBuilder_.setMessage(value);
        }
      }
      collectionCase_ = 1;
      return this;
    }
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     */
    public Builder clearHeartRateCollection() {
      // Clears only when heart rate is the chosen alternative. Any other alternative is left
      // untouched, and no change is reported.
      if (heartRateCollectionBuilder_ == null) {
        if (collectionCase_ == 1) {
          collectionCase_ = 0;
          collection_ = null;
          onChanged();
        }
      } else {
        if (collectionCase_ == 1) {
          collectionCase_ = 0;
          collection_ = null;
        }
        // When a field builder exists, it is emptied whatever the case is, so a later
        // getHeartRateCollectionBuilder starts from an empty message.
        heartRateCollectionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     */
    public HeartRateCollection.Builder getHeartRateCollectionBuilder() {
      // Creating the field builder selects heart rate as the alternative. Edits made through the
      // returned builder show up in this builder's later build calls.
      return getHeartRateCollectionFieldBuilder().getBuilder();
    }
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     */
    @Override
    public HeartRateCollectionOrBuilder getHeartRateCollectionOrBuilder() {
      // Returns a live view from the field builder when one exists for the current case. Otherwise
      // it returns the stored message, or the default instance.
      if ((collectionCase_ == 1) && (heartRateCollectionBuilder_ != null)) {
        return heartRateCollectionBuilder_.getMessageOrBuilder();
      } else {
        if (collectionCase_ == 1) {
          return (HeartRateCollection) collection_;
        }
        return HeartRateCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.HeartRateCollection heart_rate_collection = 1;</code>
     */
    private SingleFieldBuilderV3<
        HeartRateCollection, HeartRateCollection.Builder, HeartRateCollectionOrBuilder>
        getHeartRateCollectionFieldBuilder() {
      // Created lazily. If heart rate was not the chosen alternative, the field builder is seeded
      // with the empty default message instead of casting another type's value.
      if (heartRateCollectionBuilder_ == null) {
        if (!(collectionCase_ == 1)) {
          collection_ = HeartRateCollection.getDefaultInstance();
        }
        // getParentForChildren ties the field builder's change notices to this builder, and
        // isClean tells it whether this builder has unreported changes.
        heartRateCollectionBuilder_ = new SingleFieldBuilderV3<
            HeartRateCollection, HeartRateCollection.Builder, HeartRateCollectionOrBuilder>(
                (HeartRateCollection) collection_,
                getParentForChildren(),
                isClean());
        // The value now lives in the field builder, so the slot is cleared to avoid two copies
        // drifting apart.
        collection_ = null;
      }
      // Runs even when the field builder already existed, so asking for it always selects heart
      // rate and reports a change.
      collectionCase_ = 1;
      onChanged();
      return heartRateCollectionBuilder_;
    }

    /**
     * Lazily created holder for the field 2 value, following the same storage rules as the heart
     * rate one.
     */
    private SingleFieldBuilderV3<
        RRIntervalCollection, RRIntervalCollection.Builder, RRIntervalCollectionOrBuilder> rrIntervalCollectionBuilder_;
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     * @return Whether the rrIntervalCollection field is set.
     */
    @Override
    public boolean hasRrIntervalCollection() {
      return collectionCase_ == 2;
    }
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     * @return The rrIntervalCollection.
     */
    @Override
    public RRIntervalCollection getRrIntervalCollection() {
      // Reads from the field builder once it exists, else from the slot, with the default instance
      // unless the case is 2.
      if (rrIntervalCollectionBuilder_ == null) {
        if (collectionCase_ == 2) {
          return (RRIntervalCollection) collection_;
        }
        return RRIntervalCollection.getDefaultInstance();
      } else {
        if (collectionCase_ == 2) {
          return rrIntervalCollectionBuilder_.getMessage();
        }
        return RRIntervalCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     */
    public Builder setRrIntervalCollection(RRIntervalCollection value) {
      // Direct storage rejects null; with a field builder present, the value is handed over
      // instead.
      if (rrIntervalCollectionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        collection_ = value;
        onChanged();
      } else {
        rrIntervalCollectionBuilder_.setMessage(value);
      }
      // Setting case 2 drops any previously chosen alternative.
      collectionCase_ = 2;
      return this;
    }
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     */
    public Builder setRrIntervalCollection(
        RRIntervalCollection.Builder builderForValue) {
      if (rrIntervalCollectionBuilder_ == null) {
        // Stores a built snapshot of the given builder.
        collection_ = builderForValue.build();
        onChanged();
      } else {
        rrIntervalCollectionBuilder_.setMessage(builderForValue.build());
      }
      collectionCase_ = 2;
      return this;
    }
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     */
    public Builder mergeRrIntervalCollection(RRIntervalCollection value) {
      if (rrIntervalCollectionBuilder_ == null) {
        // A merge happens only when case 2 is chosen and the slot holds a non-default message;
        // otherwise value replaces the slot.
        if (collectionCase_ == 2 &&
            collection_ != RRIntervalCollection.getDefaultInstance()) {
          collection_ = RRIntervalCollection.newBuilder((RRIntervalCollection) collection_)
              .mergeFrom(value).buildPartial();
        } else {
          collection_ = value;
        }
        onChanged();
      } else {
        if (collectionCase_ == 2) {
          // In-place merge when field 2 is current, full replacement when it is not.
          rrIntervalCollectionBuilder_.mergeFrom(value);
        } else {
          rrIntervalCollectionBuilder_.setMessage(value);
        }
      }
      collectionCase_ = 2;
      return this;
    }
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     */
    public Builder clearRrIntervalCollection() {
      if (rrIntervalCollectionBuilder_ == null) {
        // No-op unless field 2 is chosen; the field builder, if present, is emptied either way.
        if (collectionCase_ == 2) {
          collectionCase_ = 0;
          collection_ = null;
          onChanged();
        }
      } else {
        if (collectionCase_ == 2) {
          collectionCase_ = 0;
          collection_ = null;
        }
        rrIntervalCollectionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     */
    public RRIntervalCollection.Builder getRrIntervalCollectionBuilder() {
      // Selects field 2 and returns a builder whose edits feed back into this one.
      return getRrIntervalCollectionFieldBuilder().getBuilder();
    }
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     */
    @Override
    public RRIntervalCollectionOrBuilder getRrIntervalCollectionOrBuilder() {
      // Live view while a field builder holds the field 2 value, stored message otherwise.
      if ((collectionCase_ == 2) && (rrIntervalCollectionBuilder_ != null)) {
        return rrIntervalCollectionBuilder_.getMessageOrBuilder();
      } else {
        if (collectionCase_ == 2) {
          return (RRIntervalCollection) collection_;
        }
        return RRIntervalCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.RRIntervalCollection rr_interval_collection = 2;</code>
     */
    private SingleFieldBuilderV3<
        RRIntervalCollection, RRIntervalCollection.Builder, RRIntervalCollectionOrBuilder>
        getRrIntervalCollectionFieldBuilder() {
      // Seeds with the default instance when another alternative was chosen, moves the value into
      // the field builder, then clears the slot.
      if (rrIntervalCollectionBuilder_ == null) {
        if (!(collectionCase_ == 2)) {
          collection_ = RRIntervalCollection.getDefaultInstance();
        }
        rrIntervalCollectionBuilder_ = new SingleFieldBuilderV3<
            RRIntervalCollection, RRIntervalCollection.Builder, RRIntervalCollectionOrBuilder>(
                (RRIntervalCollection) collection_,
                getParentForChildren(),
                isClean());
        collection_ = null;
      }
      // Always selects field 2 and reports a change, even when the field builder already existed.
      collectionCase_ = 2;
      onChanged();
      return rrIntervalCollectionBuilder_;
    }

    /**
     * Lazily created holder for the field 3 value; while it exists, collection_ stays null for
     * this case.
     */
    private SingleFieldBuilderV3<
        BaldwinFactorCollection, BaldwinFactorCollection.Builder, BaldwinFactorCollectionOrBuilder> baldwinFactorCollectionBuilder_;
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     * @return Whether the baldwinFactorCollection field is set.
     */
    @Override
    public boolean hasBaldwinFactorCollection() {
      return collectionCase_ == 3;
    }
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     * @return The baldwinFactorCollection.
     */
    @Override
    public BaldwinFactorCollection getBaldwinFactorCollection() {
      // Same two-place read as the other getters, keyed on case 3.
      if (baldwinFactorCollectionBuilder_ == null) {
        if (collectionCase_ == 3) {
          return (BaldwinFactorCollection) collection_;
        }
        return BaldwinFactorCollection.getDefaultInstance();
      } else {
        if (collectionCase_ == 3) {
          return baldwinFactorCollectionBuilder_.getMessage();
        }
        return BaldwinFactorCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     */
    public Builder setBaldwinFactorCollection(BaldwinFactorCollection value) {
      // Rejects null only on the direct-storage path.
      if (baldwinFactorCollectionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        collection_ = value;
        onChanged();
      } else {
        baldwinFactorCollectionBuilder_.setMessage(value);
      }
      // Selecting case 3 here is what makes the value visible to hasBaldwinFactorCollection and
      // buildPartial.
      collectionCase_ = 3;
      return this;
    }
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     */
    public Builder setBaldwinFactorCollection(
        BaldwinFactorCollection.Builder builderForValue) {
      if (baldwinFactorCollectionBuilder_ == null) {
        collection_ = builderForValue.build();
        onChanged();
      } else {
        baldwinFactorCollectionBuilder_.setMessage(builderForValue.build());
      }
      collectionCase_ = 3;
      return this;
    }
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     */
    public Builder mergeBaldwinFactorCollection(BaldwinFactorCollection value) {
      if (baldwinFactorCollectionBuilder_ == null) {
        // Combines with the existing field 3 value only when one is present and is not the shared
        // empty instance.
        if (collectionCase_ == 3 &&
            collection_ != BaldwinFactorCollection.getDefaultInstance()) {
          // Fields set in value override those already held; the rest are kept.
          collection_ = BaldwinFactorCollection.newBuilder((BaldwinFactorCollection) collection_)
              .mergeFrom(value).buildPartial();
        } else {
          collection_ = value;
        }
        onChanged();
      } else {
        if (collectionCase_ == 3) {
          baldwinFactorCollectionBuilder_.mergeFrom(value);
        } else {
          baldwinFactorCollectionBuilder_.setMessage(value);
        }
      }
      collectionCase_ = 3;
      return this;
    }
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     */
    public Builder clearBaldwinFactorCollection() {
      if (baldwinFactorCollectionBuilder_ == null) {
        // Leaves the builder unchanged unless field 3 is the chosen alternative.
        if (collectionCase_ == 3) {
          collectionCase_ = 0;
          collection_ = null;
          onChanged();
        }
      } else {
        if (collectionCase_ == 3) {
          collectionCase_ = 0;
          collection_ = null;
        }
        // The field builder is emptied even if field 3 was not chosen.
        baldwinFactorCollectionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     */
    public BaldwinFactorCollection.Builder getBaldwinFactorCollectionBuilder() {
      // Creates the field builder on demand and switches the case to 3.
      return getBaldwinFactorCollectionFieldBuilder().getBuilder();
    }
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     */
    @Override
    public BaldwinFactorCollectionOrBuilder getBaldwinFactorCollectionOrBuilder() {
      // Prefers the field builder's live view while field 3 is chosen.
      if ((collectionCase_ == 3) && (baldwinFactorCollectionBuilder_ != null)) {
        return baldwinFactorCollectionBuilder_.getMessageOrBuilder();
      } else {
        if (collectionCase_ == 3) {
          return (BaldwinFactorCollection) collection_;
        }
        return BaldwinFactorCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.BaldwinFactorCollection baldwin_factor_collection = 3;</code>
     */
    private SingleFieldBuilderV3<
        BaldwinFactorCollection, BaldwinFactorCollection.Builder, BaldwinFactorCollectionOrBuilder>
        getBaldwinFactorCollectionFieldBuilder() {
      // Moves the field 3 value, or a default if field 3 was not chosen, into a new field builder.
      if (baldwinFactorCollectionBuilder_ == null) {
        if (!(collectionCase_ == 3)) {
          collection_ = BaldwinFactorCollection.getDefaultInstance();
        }
        baldwinFactorCollectionBuilder_ = new SingleFieldBuilderV3<
            BaldwinFactorCollection, BaldwinFactorCollection.Builder, BaldwinFactorCollectionOrBuilder>(
                (BaldwinFactorCollection) collection_,
                getParentForChildren(),
                isClean());
        collection_ = null;
      }
      // Asking for the field 3 builder always makes field 3 the chosen alternative.
      collectionCase_ = 3;
      onChanged();
      return baldwinFactorCollectionBuilder_;
    }

    /**
     * Lazily created holder for the field 4 value.
     */
    private SingleFieldBuilderV3<
        TemperatureCollection, TemperatureCollection.Builder, TemperatureCollectionOrBuilder> temperatureCollectionBuilder_;
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     * @return Whether the temperatureCollection field is set.
     */
    @Override
    public boolean hasTemperatureCollection() {
      return collectionCase_ == 4;
    }
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     * @return The temperatureCollection.
     */
    @Override
    public TemperatureCollection getTemperatureCollection() {
      // Two-place read keyed on case 4, with the default instance as the fallback.
      if (temperatureCollectionBuilder_ == null) {
        if (collectionCase_ == 4) {
          return (TemperatureCollection) collection_;
        }
        return TemperatureCollection.getDefaultInstance();
      } else {
        if (collectionCase_ == 4) {
          return temperatureCollectionBuilder_.getMessage();
        }
        return TemperatureCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     */
    public Builder setTemperatureCollection(TemperatureCollection value) {
      // Stores directly when no field builder exists, rejecting null; otherwise defers to the
      // field builder.
      if (temperatureCollectionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        collection_ = value;
        onChanged();
      } else {
        temperatureCollectionBuilder_.setMessage(value);
      }
      // Setting case 4 replaces any other alternative in the message that buildPartial produces.
      collectionCase_ = 4;
      return this;
    }
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     */
    public Builder setTemperatureCollection(
        TemperatureCollection.Builder builderForValue) {
      if (temperatureCollectionBuilder_ == null) {
        // Stores a snapshot built from the given builder.
        collection_ = builderForValue.build();
        onChanged();
      } else {
        temperatureCollectionBuilder_.setMessage(builderForValue.build());
      }
      collectionCase_ = 4;
      return this;
    }
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     */
    public Builder mergeTemperatureCollection(TemperatureCollection value) {
      if (temperatureCollectionBuilder_ == null) {
        // Merges into an existing field 4 value only when it is not the shared empty instance;
        // otherwise value is stored as is.
        if (collectionCase_ == 4 &&
            collection_ != TemperatureCollection.getDefaultInstance()) {
          collection_ = TemperatureCollection.newBuilder((TemperatureCollection) collection_)
              .mergeFrom(value).buildPartial();
        } else {
          collection_ = value;
        }
        onChanged();
      } else {
        if (collectionCase_ == 4) {
          // An in-place merge keeps fields of the current temperature value that value does not
          // set.
          temperatureCollectionBuilder_.mergeFrom(value);
        } else {
          temperatureCollectionBuilder_.setMessage(value);
        }
      }
      collectionCase_ = 4;
      return this;
    }
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     */
    public Builder clearTemperatureCollection() {
      if (temperatureCollectionBuilder_ == null) {
        // Only acts when field 4 is chosen; a clear on another alternative changes nothing.
        if (collectionCase_ == 4) {
          collectionCase_ = 0;
          collection_ = null;
          onChanged();
        }
      } else {
        if (collectionCase_ == 4) {
          collectionCase_ = 0;
          collection_ = null;
        }
        // The field builder is emptied whatever the case is.
        temperatureCollectionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     */
    public TemperatureCollection.Builder getTemperatureCollectionBuilder() {
      // Returns an editable builder and selects field 4 as a side effect.
      return getTemperatureCollectionFieldBuilder().getBuilder();
    }
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     */
    @Override
    public TemperatureCollectionOrBuilder getTemperatureCollectionOrBuilder() {
      // Live view from the field builder when one holds the field 4 value.
      if ((collectionCase_ == 4) && (temperatureCollectionBuilder_ != null)) {
        return temperatureCollectionBuilder_.getMessageOrBuilder();
      } else {
        if (collectionCase_ == 4) {
          return (TemperatureCollection) collection_;
        }
        return TemperatureCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.TemperatureCollection temperature_collection = 4;</code>
     */
    private SingleFieldBuilderV3<
        TemperatureCollection, TemperatureCollection.Builder, TemperatureCollectionOrBuilder>
        getTemperatureCollectionFieldBuilder() {
      // Seeds the new field builder from the slot when field 4 is chosen, otherwise from the
      // default instance.
      if (temperatureCollectionBuilder_ == null) {
        if (!(collectionCase_ == 4)) {
          collection_ = TemperatureCollection.getDefaultInstance();
        }
        temperatureCollectionBuilder_ = new SingleFieldBuilderV3<
            TemperatureCollection, TemperatureCollection.Builder, TemperatureCollectionOrBuilder>(
                (TemperatureCollection) collection_,
                getParentForChildren(),
                isClean());
        // Clearing the slot keeps a single owner for the field 4 value.
        collection_ = null;
      }
      // Always selects field 4 and reports a change.
      collectionCase_ = 4;
      onChanged();
      return temperatureCollectionBuilder_;
    }

    /**
     * Lazily created holder for the field 5 value.
     */
    private SingleFieldBuilderV3<
        DeviceStateCollection, DeviceStateCollection.Builder, DeviceStateCollectionOrBuilder> deviceStateCollectionBuilder_;
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     * @return Whether the deviceStateCollection field is set.
     */
    @Override
    public boolean hasDeviceStateCollection() {
      return collectionCase_ == 5;
    }
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     * @return The deviceStateCollection.
     */
    @Override
    public DeviceStateCollection getDeviceStateCollection() {
      // Two-place read keyed on case 5.
      if (deviceStateCollectionBuilder_ == null) {
        if (collectionCase_ == 5) {
          return (DeviceStateCollection) collection_;
        }
        return DeviceStateCollection.getDefaultInstance();
      } else {
        if (collectionCase_ == 5) {
          return deviceStateCollectionBuilder_.getMessage();
        }
        return DeviceStateCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     */
    public Builder setDeviceStateCollection(DeviceStateCollection value) {
      // Null is rejected only when no field builder exists.
      if (deviceStateCollectionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        collection_ = value;
        onChanged();
      } else {
        deviceStateCollectionBuilder_.setMessage(value);
      }
      // Case 5 becomes the chosen alternative, replacing any other.
      collectionCase_ = 5;
      return this;
    }
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     */
    public Builder setDeviceStateCollection(
        DeviceStateCollection.Builder builderForValue) {
      if (deviceStateCollectionBuilder_ == null) {
        // Stores a snapshot built from the given builder.
        collection_ = builderForValue.build();
        onChanged();
      } else {
        deviceStateCollectionBuilder_.setMessage(builderForValue.build());
      }
      collectionCase_ = 5;
      return this;
    }
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     */
    public Builder mergeDeviceStateCollection(DeviceStateCollection value) {
      if (deviceStateCollectionBuilder_ == null) {
        // Merges with the current field 5 value only when it is present and not the empty default.
        if (collectionCase_ == 5 &&
            collection_ != DeviceStateCollection.getDefaultInstance()) {
          collection_ = DeviceStateCollection.newBuilder((DeviceStateCollection) collection_)
              .mergeFrom(value).buildPartial();
        } else {
          collection_ = value;
        }
        onChanged();
      } else {
        if (collectionCase_ == 5) {
          // An in-place merge when field 5 is current; otherwise full replacement, so another
          // alternative's state is not carried over.
          deviceStateCollectionBuilder_.mergeFrom(value);
        } else {
          deviceStateCollectionBuilder_.setMessage(value);
        }
      }
      collectionCase_ = 5;
      return this;
    }
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     */
    public Builder clearDeviceStateCollection() {
      if (deviceStateCollectionBuilder_ == null) {
        // No change unless field 5 is chosen.
        if (collectionCase_ == 5) {
          collectionCase_ = 0;
          collection_ = null;
          onChanged();
        }
      } else {
        if (collectionCase_ == 5) {
          collectionCase_ = 0;
          collection_ = null;
        }
        // The field builder is emptied regardless of the case.
        deviceStateCollectionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     */
    public DeviceStateCollection.Builder getDeviceStateCollectionBuilder() {
      // Creates the field builder if needed and selects field 5.
      return getDeviceStateCollectionFieldBuilder().getBuilder();
    }
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     */
    @Override
    public DeviceStateCollectionOrBuilder getDeviceStateCollectionOrBuilder() {
      // Live view while a field builder holds the field 5 value.
      if ((collectionCase_ == 5) && (deviceStateCollectionBuilder_ != null)) {
        return deviceStateCollectionBuilder_.getMessageOrBuilder();
      } else {
        if (collectionCase_ == 5) {
          return (DeviceStateCollection) collection_;
        }
        return DeviceStateCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.DeviceStateCollection device_state_collection = 5;</code>
     */
    private SingleFieldBuilderV3<
        DeviceStateCollection, DeviceStateCollection.Builder, DeviceStateCollectionOrBuilder>
        getDeviceStateCollectionFieldBuilder() {
      // Moves the field 5 value, or a default, into a new field builder and clears the slot.
      if (deviceStateCollectionBuilder_ == null) {
        if (!(collectionCase_ == 5)) {
          collection_ = DeviceStateCollection.getDefaultInstance();
        }
        deviceStateCollectionBuilder_ = new SingleFieldBuilderV3<
            DeviceStateCollection, DeviceStateCollection.Builder, DeviceStateCollectionOrBuilder>(
                (DeviceStateCollection) collection_,
                getParentForChildren(),
                isClean());
        collection_ = null;
      }
      // Always selects field 5 and reports a change.
      collectionCase_ = 5;
      onChanged();
      return deviceStateCollectionBuilder_;
    }

    /**
     * Lazily created holder for the field 6 value.
     */
    private SingleFieldBuilderV3<
        SpO2Collection, SpO2Collection.Builder, SpO2CollectionOrBuilder> spo2CollectionBuilder_;
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     * @return Whether the spo2Collection field is set.
     */
    @Override
    public boolean hasSpo2Collection() {
      return collectionCase_ == 6;
    }
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     * @return The spo2Collection.
     */
    @Override
    public SpO2Collection getSpo2Collection() {
      // Two-place read keyed on case 6.
      if (spo2CollectionBuilder_ == null) {
        if (collectionCase_ == 6) {
          return (SpO2Collection) collection_;
        }
        return SpO2Collection.getDefaultInstance();
      } else {
        if (collectionCase_ == 6) {
          return spo2CollectionBuilder_.getMessage();
        }
        return SpO2Collection.getDefaultInstance();
      }
    }
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     */
    public Builder setSpo2Collection(SpO2Collection value) {
      // Null is rejected only on the direct-storage path.
      if (spo2CollectionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        collection_ = value;
        onChanged();
      } else {
        spo2CollectionBuilder_.setMessage(value);
      }
      // Case 6 becomes the chosen alternative, replacing any other.
      collectionCase_ = 6;
      return this;
    }
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     */
    public Builder setSpo2Collection(
        SpO2Collection.Builder builderForValue) {
      if (spo2CollectionBuilder_ == null) {
        // Stores a snapshot built from the given builder.
        collection_ = builderForValue.build();
        onChanged();
      } else {
        spo2CollectionBuilder_.setMessage(builderForValue.build());
      }
      collectionCase_ = 6;
      return this;
    }
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     */
    public Builder mergeSpo2Collection(SpO2Collection value) {
      if (spo2CollectionBuilder_ == null) {
        // Merges only into a present, non-default field 6 value; otherwise value replaces the
        // slot.
        if (collectionCase_ == 6 &&
            collection_ != SpO2Collection.getDefaultInstance()) {
          collection_ = SpO2Collection.newBuilder((SpO2Collection) collection_)
              .mergeFrom(value).buildPartial();
        } else {
          collection_ = value;
        }
        onChanged();
      } else {
        if (collectionCase_ == 6) {
          // An in-place merge when field 6 is current; otherwise replacement.
          spo2CollectionBuilder_.mergeFrom(value);
        } else {
          spo2CollectionBuilder_.setMessage(value);
        }
      }
      collectionCase_ = 6;
      return this;
    }
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     */
    public Builder clearSpo2Collection() {
      if (spo2CollectionBuilder_ == null) {
        // No change unless field 6 is chosen.
        if (collectionCase_ == 6) {
          collectionCase_ = 0;
          collection_ = null;
          onChanged();
        }
      } else {
        if (collectionCase_ == 6) {
          collectionCase_ = 0;
          collection_ = null;
        }
        // The field builder is emptied regardless of the case.
        spo2CollectionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     */
    public SpO2Collection.Builder getSpo2CollectionBuilder() {
      // Creates the field builder if needed and selects field 6.
      return getSpo2CollectionFieldBuilder().getBuilder();
    }
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     */
    @Override
    public SpO2CollectionOrBuilder getSpo2CollectionOrBuilder() {
      // Live view while a field builder holds the field 6 value.
      if ((collectionCase_ == 6) && (spo2CollectionBuilder_ != null)) {
        return spo2CollectionBuilder_.getMessageOrBuilder();
      } else {
        if (collectionCase_ == 6) {
          return (SpO2Collection) collection_;
        }
        return SpO2Collection.getDefaultInstance();
      }
    }
    /**
     * <code>.SpO2Collection spo2_collection = 6;</code>
     */
    private SingleFieldBuilderV3<
        SpO2Collection, SpO2Collection.Builder, SpO2CollectionOrBuilder>
        getSpo2CollectionFieldBuilder() {
      // Moves the field 6 value, or a default, into a new field builder and clears the slot.
      if (spo2CollectionBuilder_ == null) {
        if (!(collectionCase_ == 6)) {
          collection_ = SpO2Collection.getDefaultInstance();
        }
        spo2CollectionBuilder_ = new SingleFieldBuilderV3<
            SpO2Collection, SpO2Collection.Builder, SpO2CollectionOrBuilder>(
                (SpO2Collection) collection_,
                getParentForChildren(),
                isClean());
        collection_ = null;
      }
      // Always selects field 6 and reports a change.
      collectionCase_ = 6;
      onChanged();
      return spo2CollectionBuilder_;
    }

    /**
     * Lazily created holder for the field 7 value.
     */
    private SingleFieldBuilderV3<
        RespiratoryRateCollection, RespiratoryRateCollection.Builder, RespiratoryRateCollectionOrBuilder> respiratoryRateCollectionBuilder_;
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     * @return Whether the respiratoryRateCollection field is set.
     */
    @Override
    public boolean hasRespiratoryRateCollection() {
      return collectionCase_ == 7;
    }
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     * @return The respiratoryRateCollection.
     */
    @Override
    public RespiratoryRateCollection getRespiratoryRateCollection() {
      // Two-place read keyed on case 7.
      if (respiratoryRateCollectionBuilder_ == null) {
        if (collectionCase_ == 7) {
          return (RespiratoryRateCollection) collection_;
        }
        return RespiratoryRateCollection.getDefaultInstance();
      } else {
        if (collectionCase_ == 7) {
          return respiratoryRateCollectionBuilder_.getMessage();
        }
        return RespiratoryRateCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     */
    public Builder setRespiratoryRateCollection(RespiratoryRateCollection value) {
      // Null is rejected only on the direct-storage path.
      if (respiratoryRateCollectionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        collection_ = value;
        onChanged();
      } else {
        respiratoryRateCollectionBuilder_.setMessage(value);
      }
      // Case 7 becomes the chosen alternative, replacing any other.
      collectionCase_ = 7;
      return this;
    }
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     */
    public Builder setRespiratoryRateCollection(
        RespiratoryRateCollection.Builder builderForValue) {
      if (respiratoryRateCollectionBuilder_ == null) {
        // Stores a snapshot built from the given builder.
        collection_ = builderForValue.build();
        onChanged();
      } else {
        respiratoryRateCollectionBuilder_.setMessage(builderForValue.build());
      }
      collectionCase_ = 7;
      return this;
    }
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     */
    public Builder mergeRespiratoryRateCollection(RespiratoryRateCollection value) {
      if (respiratoryRateCollectionBuilder_ == null) {
        // Merges only into a present, non-default field 7 value; otherwise value replaces the
        // slot.
        if (collectionCase_ == 7 &&
            collection_ != RespiratoryRateCollection.getDefaultInstance()) {
          collection_ = RespiratoryRateCollection.newBuilder((RespiratoryRateCollection) collection_)
              .mergeFrom(value).buildPartial();
        } else {
          collection_ = value;
        }
        onChanged();
      } else {
        if (collectionCase_ == 7) {
          // An in-place merge when field 7 is current; otherwise replacement.
          respiratoryRateCollectionBuilder_.mergeFrom(value);
        } else {
          respiratoryRateCollectionBuilder_.setMessage(value);
        }
      }
      collectionCase_ = 7;
      return this;
    }
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     */
    public Builder clearRespiratoryRateCollection() {
      if (respiratoryRateCollectionBuilder_ == null) {
        // No change unless field 7 is chosen.
        if (collectionCase_ == 7) {
          collectionCase_ = 0;
          collection_ = null;
          onChanged();
        }
      } else {
        if (collectionCase_ == 7) {
          collectionCase_ = 0;
          collection_ = null;
        }
        // The field builder is emptied regardless of the case.
        respiratoryRateCollectionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     */
    public RespiratoryRateCollection.Builder getRespiratoryRateCollectionBuilder() {
      // Creates the field builder if needed and selects field 7.
      return getRespiratoryRateCollectionFieldBuilder().getBuilder();
    }
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     */
    @Override
    public RespiratoryRateCollectionOrBuilder getRespiratoryRateCollectionOrBuilder() {
      // Live view while a field builder holds the field 7 value.
      if ((collectionCase_ == 7) && (respiratoryRateCollectionBuilder_ != null)) {
        return respiratoryRateCollectionBuilder_.getMessageOrBuilder();
      } else {
        if (collectionCase_ == 7) {
          return (RespiratoryRateCollection) collection_;
        }
        return RespiratoryRateCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.RespiratoryRateCollection respiratory_rate_collection = 7;</code>
     */
    private SingleFieldBuilderV3<
        RespiratoryRateCollection, RespiratoryRateCollection.Builder, RespiratoryRateCollectionOrBuilder>
        getRespiratoryRateCollectionFieldBuilder() {
      // Moves the field 7 value, or a default, into a new field builder and clears the slot.
      if (respiratoryRateCollectionBuilder_ == null) {
        if (!(collectionCase_ == 7)) {
          collection_ = RespiratoryRateCollection.getDefaultInstance();
        }
        respiratoryRateCollectionBuilder_ = new SingleFieldBuilderV3<
            RespiratoryRateCollection, RespiratoryRateCollection.Builder, RespiratoryRateCollectionOrBuilder>(
                (RespiratoryRateCollection) collection_,
                getParentForChildren(),
                isClean());
        collection_ = null;
      }
      // Always selects field 7 and reports a change.
      collectionCase_ = 7;
      onChanged();
      return respiratoryRateCollectionBuilder_;
    }

    /**
     * Lazily created holder for the field 8 value, the last of the eight.
     */
    private SingleFieldBuilderV3<
        DistanceCollection, DistanceCollection.Builder, DistanceCollectionOrBuilder> distanceCollectionBuilder_;
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     * @return Whether the distanceCollection field is set.
     */
    @Override
    public boolean hasDistanceCollection() {
      return collectionCase_ == 8;
    }
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     * @return The distanceCollection.
     */
    @Override
    public DistanceCollection getDistanceCollection() {
      // Two-place read keyed on case 8.
      if (distanceCollectionBuilder_ == null) {
        if (collectionCase_ == 8) {
          return (DistanceCollection) collection_;
        }
        return DistanceCollection.getDefaultInstance();
      } else {
        if (collectionCase_ == 8) {
          return distanceCollectionBuilder_.getMessage();
        }
        return DistanceCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     */
    public Builder setDistanceCollection(DistanceCollection value) {
      // Null is rejected only on the direct-storage path.
      if (distanceCollectionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        collection_ = value;
        onChanged();
      } else {
        distanceCollectionBuilder_.setMessage(value);
      }
      // Case 8 becomes the chosen alternative, replacing any other.
      collectionCase_ = 8;
      return this;
    }
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     */
    public Builder setDistanceCollection(
        DistanceCollection.Builder builderForValue) {
      if (distanceCollectionBuilder_ == null) {
        // Stores a snapshot built from the given builder.
        collection_ = builderForValue.build();
        onChanged();
      } else {
        distanceCollectionBuilder_.setMessage(builderForValue.build());
      }
      collectionCase_ = 8;
      return this;
    }
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     */
    public Builder mergeDistanceCollection(DistanceCollection value) {
      if (distanceCollectionBuilder_ == null) {
        // Merges only into a present, non-default field 8 value; otherwise value replaces the
        // slot.
        if (collectionCase_ == 8 &&
            collection_ != DistanceCollection.getDefaultInstance()) {
          collection_ = DistanceCollection.newBuilder((DistanceCollection) collection_)
              .mergeFrom(value).buildPartial();
        } else {
          collection_ = value;
        }
        onChanged();
      } else {
        if (collectionCase_ == 8) {
          // An in-place merge when field 8 is current; otherwise replacement.
          distanceCollectionBuilder_.mergeFrom(value);
        } else {
          distanceCollectionBuilder_.setMessage(value);
        }
      }
      collectionCase_ = 8;
      return this;
    }
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     */
    public Builder clearDistanceCollection() {
      if (distanceCollectionBuilder_ == null) {
        // No change unless field 8 is chosen.
        if (collectionCase_ == 8) {
          collectionCase_ = 0;
          collection_ = null;
          onChanged();
        }
      } else {
        if (collectionCase_ == 8) {
          collectionCase_ = 0;
          collection_ = null;
        }
        // The field builder is emptied regardless of the case.
        distanceCollectionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     */
    public DistanceCollection.Builder getDistanceCollectionBuilder() {
      // Creates the field builder if needed and selects field 8.
      return getDistanceCollectionFieldBuilder().getBuilder();
    }
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     */
    @Override
    public DistanceCollectionOrBuilder getDistanceCollectionOrBuilder() {
      // Live view while a field builder holds the field 8 value.
      if ((collectionCase_ == 8) && (distanceCollectionBuilder_ != null)) {
        return distanceCollectionBuilder_.getMessageOrBuilder();
      } else {
        if (collectionCase_ == 8) {
          return (DistanceCollection) collection_;
        }
        return DistanceCollection.getDefaultInstance();
      }
    }
    /**
     * <code>.DistanceCollection distance_collection = 8;</code>
     */
    private SingleFieldBuilderV3<
        DistanceCollection, DistanceCollection.Builder, DistanceCollectionOrBuilder>
        getDistanceCollectionFieldBuilder() {
      // Moves the field 8 value, or a default, into a new field builder and clears the slot.
      if (distanceCollectionBuilder_ == null) {
        if (!(collectionCase_ == 8)) {
          collection_ = DistanceCollection.getDefaultInstance();
        }
        distanceCollectionBuilder_ = new SingleFieldBuilderV3<
            DistanceCollection, DistanceCollection.Builder, DistanceCollectionOrBuilder>(
                (DistanceCollection) collection_,
                getParentForChildren(),
                isClean());
        collection_ = null;
      }
      // Always selects field 8 and reports a change.
      collectionCase_ = 8;
      onChanged();
      return distanceCollectionBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replaces the unknown fields through the base class's proto3 variant of the setter.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Adds to the unknown fields already held; mergeFrom(BiometricCollection) relies on this to
      // carry them over.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:BiometricCollection)
  }

  // @@protoc_insertion_point(class_scope:BiometricCollection)
  private static final BiometricCollection DEFAULT_INSTANCE;
  static {
    // Built with the no-argument constructor, so it holds no alternative. Identity checks against
    // it are what let toBuilder and mergeFrom skip work.
    DEFAULT_INSTANCE = new BiometricCollection();
  }

  /**
   * Every call returns the same shared empty message.
   */
  public static BiometricCollection getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * The single parser behind every parseFrom overload. AbstractParser supplies the byte-array,
   * buffer and stream entry points and funnels them into parsePartialFrom.
   */
  private static final Parser<BiometricCollection>
      PARSER = new AbstractParser<BiometricCollection>() {
    @Override
    public BiometricCollection parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse creates a new message through the streaming constructor, which also records
      // unknown fields.
      return new BiometricCollection(input, extensionRegistry);
    }
  };

  /**
   * Exposes the shared parser, e.g. for an enclosing message reading this one as a sub-field.
   */
  public static Parser<BiometricCollection> parser() {
    return PARSER;
  }

  @Override
  public Parser<BiometricCollection> getParserForType() {
    // Instance-side access to the same shared parser, for generic library code.
    return PARSER;
  }

  @Override
  public BiometricCollection getDefaultInstanceForType() {
    // Instance-side access to the shared empty message.
    return DEFAULT_INSTANCE;
  }

}
