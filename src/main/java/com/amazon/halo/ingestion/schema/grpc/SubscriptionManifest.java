/*
 * Defines a protobuf message that holds an ordered list of subscription entries. Each entry
 * carries a response id string, an optional nested SubscriptionDescriptor and a repeated list of
 * ComputeDomainType enum numbers. Bytes come in through the static parseFrom overloads and go to a
 * shared PARSER, whose parsePartialFrom runs the private stream constructor; that constructor
 * reads tags until end of input and parses each Entry through Entry's own parser. The builders
 * gather values in copy-on-write lists that buildPartial freezes and hands to a new message.
 * Descriptors and field accessor tables are looked up from the Subscription class.
 */
package com.amazon.halo.ingestion.schema.grpc;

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
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Top-level message whose only field is subscriptions_. No method of this class changes that list
 * after construction, so the memoized size and hash stay valid.
 */
public final class SubscriptionManifest extends GeneratedMessageV3 implements SubscriptionManifestOrBuilder {
  private static final long serialVersionUID = 0L;

  /**
   * Used by Builder.buildPartial, which assigns subscriptions_ on the new object right after this
   * call.
   */
  private SubscriptionManifest(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  /**
   * Starts with the shared empty list so getters never see null. DEFAULT_INSTANCE is built this
   * way, and it is also the first step of the parsing constructor.
   */
  private SubscriptionManifest() {
    subscriptions_ = Collections.emptyList();
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }

  /**
   * Reads fields until readTag returns 0 or parseUnknownFieldProto3 returns false. On failure the
   * partly filled message is attached to the thrown exception. The finally block freezes the list
   * and the unknown fields whether parsing succeeded or not.
   */
  private SubscriptionManifest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any byte is read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    } else {
      // Bit 0 records whether subscriptions_ has been swapped from the shared empty list to a
      // private ArrayList, so that list is allocated only when the first entry arrives.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

      try {
        boolean done = false;

        while(!done) {
          // readTag returns 0 at the end of the input; any other tag packs the field number and
          // the wire type as (field << 3) | type.
          int tag = input.readTag();
          switch(tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is (1 << 3) | 2: field 1 with the length-delimited wire type, that is, one
            // embedded Entry. Each occurrence appends, so entries keep their wire order.
            case 10:
              if ((mutable_bitField0_ & 1) != 1) {
                this.subscriptions_ = new ArrayList<>();
                mutable_bitField0_ |= 1;
              }

              this.subscriptions_.add(input.readMessage(SubscriptionManifest.Entry.parser(), extensionRegistry));
              break;
            default:
              // Unrecognised fields are kept in unknownFields and written back out by writeTo; a
              // false return ends the loop.
              if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaching this message lets Builder.mergeFrom recover the fields read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Plain I/O errors are wrapped so that the constructor declares only
        // InvalidProtocolBufferException.
        throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike. If no entry was read, the list is still the empty
        // list set by this(); otherwise the ArrayList is wrapped read-only.
        if ((mutable_bitField0_ & 1) == 1) {
          this.subscriptions_ = Collections.unmodifiableList(this.subscriptions_);
        }

        this.unknownFields = unknownFields.build();
        this.makeExtensionsImmutable();
      }

    }
  }

  public static Descriptors.Descriptor getDescriptor() {
    return Subscription.internal_static_SubscriptionManifest_descriptor;
  }

  /**
   * Binds the reflection accessors to this class and its Builder the first time they are needed.
   */
  protected FieldAccessorTable internalGetFieldAccessorTable() {
    return Subscription.internal_static_SubscriptionManifest_fieldAccessorTable.ensureFieldAccessorsInitialized(SubscriptionManifest.class, SubscriptionManifest.Builder.class);
  }

  /**
   * Must match tag 10 in the parser and the field number passed to writeMessage and
   * computeMessageSize.
   */
  public static final int SUBSCRIPTIONS_FIELD_NUMBER = 1;
  private List<SubscriptionManifest.Entry> subscriptions_;

  /**
   * Returns the stored list itself rather than a copy.
   */
  public List<SubscriptionManifest.Entry> getSubscriptionsList() {
    return this.subscriptions_;
  }

  /**
   * Same list, typed as EntryOrBuilder because every Entry implements that interface.
   */
  public List<? extends SubscriptionManifest.EntryOrBuilder> getSubscriptionsOrBuilderList() {
    return this.subscriptions_;
  }

  public int getSubscriptionsCount() {
    return this.subscriptions_.size();
  }

  /**
   * An index outside 0 to count - 1 throws IndexOutOfBoundsException from List.get.
   */
  public SubscriptionManifest.Entry getSubscriptions(int index) {
    return this.subscriptions_.get(index);
  }

  public SubscriptionManifest.EntryOrBuilder getSubscriptionsOrBuilder(int index) {
    return this.subscriptions_.get(index);
  }

  /**
   * -1 means not yet computed; this class only ever stores 1 here.
   */
  private byte memoizedIsInitialized = -1;

  /**
   * No field is required, so the first call caches 1 and every later call takes the first branch.
   */
  public final boolean isInitialized() {
    byte isInitialized = this.memoizedIsInitialized;
    if (isInitialized == 1) {
      return true;
    } else if (isInitialized == 0) {
      return false;
    } else {
      this.memoizedIsInitialized = 1;
      return true;
    }
  }

  /**
   * Writes each entry as field 1 in list order, then the unknown fields kept from parsing, so a
   * parse-then-write round trip keeps them.
   */
  public void writeTo(CodedOutputStream output) throws IOException {
    for(int i = 0; i < this.subscriptions_.size(); ++i) {
      output.writeMessage(1, this.subscriptions_.get(i));
    }

    this.unknownFields.writeTo(output);
  }

  /**
   * A value other than -1 is a cached size. The first call sums each entry's tagged,
   * length-prefixed size plus the unknown fields and caches the total.
   */
  public int getSerializedSize() {
    int size = this.memoizedSize;
    if (size != -1) {
      return size;
    } else {
      size = 0;

      for(int i = 0; i < this.subscriptions_.size(); ++i) {
        // Counts the one-byte tag, the varint length and the entry's own serialized size. For
        // example, a 4-byte entry costs 1 + 1 + 4 = 6.
        size += CodedOutputStream.computeMessageSize(1, this.subscriptions_.get(i));
      }

      size += this.unknownFields.getSerializedSize();
      this.memoizedSize = size;
      return size;
    }
  }

  /**
   * Compares the entries in order and then the unknown fields; an object of any other type is
   * passed to super.equals.
   */
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof SubscriptionManifest)) {
      return super.equals(obj);
    } else {
      SubscriptionManifest other = (SubscriptionManifest)obj;
      boolean result = true;
      result = result && this.getSubscriptionsList().equals(other.getSubscriptionsList());
      result = result && this.unknownFields.equals(other.unknownFields);
      return result;
    }
  }

  /**
   * A zero memoizedHashCode means not computed yet. The field number 1 and the list hash are mixed
   * in only when the list is non-empty, so an empty manifest hashes from the descriptor and the
   * unknown fields alone.
   */
  public int hashCode() {
    if (this.memoizedHashCode != 0) {
      return this.memoizedHashCode;
    } else {
      int hash = 41;
      hash = 19 * hash + getDescriptor().hashCode();
      if (this.getSubscriptionsCount() > 0) {
        hash = 37 * hash + 1;
        hash = 53 * hash + this.getSubscriptionsList().hashCode();
      }

      hash = 29 * hash + this.unknownFields.hashCode();
      this.memoizedHashCode = hash;
      return hash;
    }
  }

  /**
   * The ByteBuffer, ByteString and byte[] overloads hand the whole input to PARSER and report
   * malformed data as InvalidProtocolBufferException.
   */
  public static SubscriptionManifest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static SubscriptionManifest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static SubscriptionManifest parseFrom(ByteString data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static SubscriptionManifest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static SubscriptionManifest parseFrom(byte[] data) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static SubscriptionManifest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  /**
   * The stream overloads go through parseWithIOException, so a failing stream surfaces as
   * IOException rather than a wrapped protocol error.
   */
  public static SubscriptionManifest parseFrom(InputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static SubscriptionManifest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can be read
   * one after another from one stream.
   */
  public static SubscriptionManifest parseDelimitedFrom(InputStream input) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
  }

  public static SubscriptionManifest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static SubscriptionManifest parseFrom(CodedInputStream input) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input);
  }

  public static SubscriptionManifest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
    return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
  }

  public SubscriptionManifest.Builder newBuilderForType() {
    return newBuilder();
  }

  /**
   * DEFAULT_INSTANCE.toBuilder takes its first branch, so this always yields a fresh, empty
   * Builder.
   */
  public static SubscriptionManifest.Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * Starts empty and merges the prototype, so the new builder begins with the prototype's entries.
   */
  public static SubscriptionManifest.Builder newBuilder(SubscriptionManifest prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  /**
   * The default instance has nothing to copy. Any other message is merged into a new builder,
   * which shares this message's entry list until the first edit forces a copy.
   */
  public SubscriptionManifest.Builder toBuilder() {
    return this == DEFAULT_INSTANCE ? new SubscriptionManifest.Builder() : (new SubscriptionManifest.Builder()).mergeFrom(this);
  }

  /**
   * Used when this message is edited as a nested field, so the new builder reports its changes to
   * the parent.
   */
  protected SubscriptionManifest.Builder newBuilderForType(BuilderParent parent) {
    return new SubscriptionManifest.Builder(parent);
  }

  public static SubscriptionManifest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Parser<SubscriptionManifest> parser() {
    return PARSER;
  }

  public Parser<SubscriptionManifest> getParserForType() {
    return PARSER;
  }

  public SubscriptionManifest getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Shared empty message. mergeFrom and toBuilder test for it by identity (==), not with equals.
   */
  private static final SubscriptionManifest DEFAULT_INSTANCE = new SubscriptionManifest();

  
  /**
   * Every parse entry point ends here. Since no field is required, the partial result from the
   * constructor is already complete.
   */
  private static final Parser<SubscriptionManifest> PARSER = new AbstractParser<SubscriptionManifest>() {
    public SubscriptionManifest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return new SubscriptionManifest(input, extensionRegistry);
    }
  };

  /**
   * One manifest entry, written as field 1 (id), field 2 (descriptor) and field 3 (packed
   * dependencies), in that order.
   */
  public static final class Entry extends GeneratedMessageV3 implements SubscriptionManifest.EntryOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * buildPartial sets this to 0; no method of the message reads it.
     */
    private int bitField0_;

    /**
     * Used by Entry.Builder.buildPartial, which fills the three fields right after construction.
     */
    private Entry(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }

    /**
     * Defaults are an empty id, no descriptor (null, which hasRequestDescriptor reports as absent)
     * and the shared empty dependency list.
     */
    private Entry() {
      this.subscriptionResponseId_ = "";
      this.dependencies_ = Collections.emptyList();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    /**
     * Uses the same tag loop as the outer message, with cases for the three fields. Bit 2 (value
     * 4) of mutable_bitField0_ tracks whether dependencies_ has been replaced by a private
     * ArrayList.
     */
    private Entry(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      } else {
        int mutable_bitField0_ = 0;
        com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

        try {
          boolean done = false;

          while(!done) {
            int tag = input.readTag();
            // Holds the earlier descriptor's builder only while one tag 18 is being handled.
            SubscriptionDescriptor.Builder subBuilder;
            switch(tag) {
              case 0:
                done = true;
                break;
              case 10:
                // Tag 10 is field 1, length-delimited. readStringRequireUtf8 throws
                // InvalidProtocolBufferException on invalid UTF-8, so only valid text gets stored.
                // A second occurrence overwrites the first.
                this.subscriptionResponseId_ = input.readStringRequireUtf8();
                break;
              case 18:
                // Tag 18 is field 2, length-delimited. When field 2 appears more than once, the
                // new descriptor is merged over the earlier one instead of replacing it, so fields
                // set only in the first occurrence survive.
                subBuilder = null;
                if (this.requestDescriptor_ != null) {
                  subBuilder = this.requestDescriptor_.toBuilder();
                }

                this.requestDescriptor_ = (SubscriptionDescriptor)input.readMessage(SubscriptionDescriptor.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(this.requestDescriptor_);
                  this.requestDescriptor_ = subBuilder.buildPartial();
                }
                break;
              // Tag 24 is field 3 with wire type 0 (varint): one unpacked enum value. The raw
              // number is stored even if ComputeDomainType has no constant for it.
              case 24: {
                int rawValue = input.readEnum();
                if ((mutable_bitField0_ & 4) != 4) {
                  this.dependencies_ = new ArrayList<>();
                  mutable_bitField0_ |= 4;
                }

                this.dependencies_.add(rawValue);
                break;
              }
              // Tag 26 is field 3 with wire type 2, that is, a run of varints behind a length
              // prefix. The packed and unpacked forms may both appear in one message and append to
              // the same list.
              case 26:
                // packed encoding of the repeated enum field
                int length = input.readRawVarint32();
                // pushLimit makes the stream report its end at the run's boundary, so the inner
                // loop cannot read into the next field; popLimit restores the outer limit.
                // Example: length 3 holding the varints 1, 2 and 5 appends three values.
                int oldLimit = input.pushLimit(length);

                while(input.getBytesUntilLimit() > 0) {
                  int rawValue = input.readEnum();
                  if ((mutable_bitField0_ & 4) != 4) {
                    this.dependencies_ = new ArrayList<>();
                    mutable_bitField0_ |= 4;
                  }

                  this.dependencies_.add(rawValue);
                }

                input.popLimit(oldLimit);
                break;
              default:
                if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                  done = true;
                }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
        } finally {
          // Freezes the dependency list even after a failed parse; if no dependency was read, the
          // list stays the shared empty list.
          if ((mutable_bitField0_ & 4) == 4) {
            this.dependencies_ = Collections.unmodifiableList(this.dependencies_);
          }

          this.unknownFields = unknownFields.build();
          this.makeExtensionsImmutable();
        }

      }
    }

    public static Descriptors.Descriptor getDescriptor() {
      return Subscription.internal_static_SubscriptionManifest_Entry_descriptor;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
      // Binds the reflection accessors to Entry and Entry.Builder the first time they are needed.
      return Subscription.internal_static_SubscriptionManifest_Entry_fieldAccessorTable.ensureFieldAccessorsInitialized(SubscriptionManifest.Entry.class, SubscriptionManifest.Entry.Builder.class);
    }

    /**
     * Must match tag 10 in the parser and the field number used by writeString and
     * computeStringSize.
     */
    public static final int SUBSCRIPTIONRESPONSEID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString. Each getter converts on demand and stores the
     * converted form back; volatile makes a thread see the whole new reference.
     */
    private volatile Object subscriptionResponseId_;

    /**
     * After parsing, this field already holds a String. It holds a ByteString only when a builder
     * stored one, or after getSubscriptionResponseIdBytes cached the encoded form.
     */
    public String getSubscriptionResponseId() {
      Object ref = this.subscriptionResponseId_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.subscriptionResponseId_ = s;
        return s;
      }
    }

    /**
     * Encodes the String once and replaces the field with the bytes. writeTo and getSerializedSize
     * call this, so after serialization the field holds a ByteString.
     */
    public ByteString getSubscriptionResponseIdBytes() {
      Object ref = this.subscriptionResponseId_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.subscriptionResponseId_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    /**
     * Must match tag 18 in the parser and the field number passed to writeMessage.
     */
    public static final int REQUESTDESCRIPTOR_FIELD_NUMBER = 2;
    
    /**
     * null means absent; the getters put the default instance in its place, so callers never
     * receive null.
     */
    private SubscriptionDescriptor requestDescriptor_;

    public boolean hasRequestDescriptor() {
      return this.requestDescriptor_ != null;
    }

    public SubscriptionDescriptor getRequestDescriptor() {
      // Returns the default instance when the field is absent, so use hasRequestDescriptor to tell
      // "unset" from "set to defaults".
      return this.requestDescriptor_ == null ? SubscriptionDescriptor.getDefaultInstance() : this.requestDescriptor_;
    }

    public SubscriptionDescriptorOrBuilder getRequestDescriptorOrBuilder() {
      return this.getRequestDescriptor();
    }

    /**
     * Must match tags 24 and 26 in the parser; writeTo emits only the packed tag 26.
     */
    public static final int DEPENDENCIES_FIELD_NUMBER = 3;
    /**
     * Turns stored numbers into enum constants as they are read. A number that
     * ComputeDomainType.valueOf does not know comes back as UNRECOGNIZED rather than null.
     */
    private static final Internal.ListAdapter.Converter<Integer, ComputeDomainType> dependencies_converter_ = new Internal.ListAdapter.Converter<Integer, ComputeDomainType>() {
      public ComputeDomainType convert(Integer from) {
        ComputeDomainType result = ComputeDomainType.valueOf(from);
        return result == null ? ComputeDomainType.UNRECOGNIZED : result;
      }
    };
    /**
     * Stores raw enum numbers rather than constants, so numbers with no constant are kept exactly
     * as read.
     */
    private List<Integer> dependencies_;
    /**
     * Byte count of the packed payload. getSerializedSize sets it, and writeTo reads it back as
     * the length prefix.
     */
    private int dependenciesMemoizedSerializedSize;

    /**
     * Each call returns a new read-only view that converts each element as it is read. For
     * example, a stored number with no constant reads as UNRECOGNIZED.
     */
    public List<ComputeDomainType> getDependenciesList() {
      return new Internal.ListAdapter<>(this.dependencies_, dependencies_converter_);
    }

    public int getDependenciesCount() {
      return this.dependencies_.size();
    }

    public ComputeDomainType getDependencies(int index) {
      return (ComputeDomainType)dependencies_converter_.convert(this.dependencies_.get(index));
    }

    /**
     * Raw numbers, including those with no ComputeDomainType constant.
     */
    public List<Integer> getDependenciesValueList() {
      return this.dependencies_;
    }

    public int getDependenciesValue(int index) {
      return this.dependencies_.get(index);
    }

    /**
     * -1 means not yet computed; this class only ever stores 1 here.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      } else if (isInitialized == 0) {
        return false;
      } else {
        this.memoizedIsInitialized = 1;
        return true;
      }
    }

    /**
     * getSerializedSize is called first for its side effect of setting
     * dependenciesMemoizedSerializedSize. Field 1 is skipped when empty and field 2 when absent,
     * following proto3 default omission.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
      this.getSerializedSize();
      if (!this.getSubscriptionResponseIdBytes().isEmpty()) {
        GeneratedMessageV3.writeString(output, 1, this.subscriptionResponseId_);
      }

      if (this.requestDescriptor_ != null) {
        output.writeMessage(2, this.getRequestDescriptor());
      }

      if (this.getDependenciesList().size() > 0) {
        // The packed form writes its tag and length by hand, so 26 goes out as a raw varint,
        // followed by the payload byte count.
        output.writeUInt32NoTag(26);
        output.writeUInt32NoTag(this.dependenciesMemoizedSerializedSize);
      }

      // Each value is written with no tag of its own; on an empty list nothing is written.
      for(int i = 0; i < this.dependencies_.size(); ++i) {
        output.writeEnumNoTag(this.dependencies_.get(i));
      }

      this.unknownFields.writeTo(output);
    }

    /**
     * Worked example: id "ab" costs 1 tag + 1 length + 2 bytes = 4; dependencies [1, 2] cost 2
     * payload bytes + 1 tag + 1 length = 4; with no descriptor and no unknown fields the total is
     * 8.
     */
    public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
        return size;
      } else {
        size = 0;
        if (!this.getSubscriptionResponseIdBytes().isEmpty()) {
          size += GeneratedMessageV3.computeStringSize(1, this.subscriptionResponseId_);
        }

        if (this.requestDescriptor_ != null) {
          size += CodedOutputStream.computeMessageSize(2, this.getRequestDescriptor());
        }

        int dataSize = 0;

        for(int i = 0; i < this.dependencies_.size(); ++i) {
          // Each value is sized as an int32 varint, so 0 to 127 take one byte and a negative raw
          // number takes ten.
          dataSize += CodedOutputStream.computeEnumSizeNoTag(this.dependencies_.get(i));
        }

        size += dataSize;
        if (!this.getDependenciesList().isEmpty()) {
          // The one byte for tag 26, which fits in a single varint byte.
          size += 1;
          size += CodedOutputStream.computeUInt32SizeNoTag(dataSize);
        }

        // Stored even when it is 0, so writeTo never reads a stale length.
        this.dependenciesMemoizedSerializedSize = dataSize;
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }
    }

    /**
     * Compares the id as decoded text, then descriptor presence before content, then dependencies
     * by raw number (two different unknown numbers differ even though both read as UNRECOGNIZED),
     * then unknown fields.
     */
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof SubscriptionManifest.Entry)) {
        return super.equals(obj);
      } else {
        SubscriptionManifest.Entry other = (SubscriptionManifest.Entry)obj;
        boolean result = true;
        result = result && this.getSubscriptionResponseId().equals(other.getSubscriptionResponseId());
        result = result && this.hasRequestDescriptor() == other.hasRequestDescriptor();
        if (this.hasRequestDescriptor()) {
          result = result && this.getRequestDescriptor().equals(other.getRequestDescriptor());
        }

        result = result && this.dependencies_.equals(other.dependencies_);
        result = result && this.unknownFields.equals(other.unknownFields);
        return result;
      }
    }

    /**
     * Field 1 is mixed in even when the id is empty, while fields 2 and 3 count only when present
     * or non-empty. Each contribution multiplies in the field number and then the value's hash.
     */
    public int hashCode() {
      if (this.memoizedHashCode != 0) {
        return this.memoizedHashCode;
      } else {
        int hash = 41;
        hash = 19 * hash + getDescriptor().hashCode();
        hash = 37 * hash + 1;
        hash = 53 * hash + this.getSubscriptionResponseId().hashCode();
        if (this.hasRequestDescriptor()) {
          hash = 37 * hash + 2;
          hash = 53 * hash + this.getRequestDescriptor().hashCode();
        }

        if (this.getDependenciesCount() > 0) {
          hash = 37 * hash + 3;
          hash = 53 * hash + this.dependencies_.hashCode();
        }

        hash = 29 * hash + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }
    }

    /**
     * The buffer, ByteString and byte[] overloads delegate to Entry's PARSER and report malformed
     * input as InvalidProtocolBufferException.
     */
    public static SubscriptionManifest.Entry parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static SubscriptionManifest.Entry parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SubscriptionManifest.Entry parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static SubscriptionManifest.Entry parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static SubscriptionManifest.Entry parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static SubscriptionManifest.Entry parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream overloads rethrow I/O failures as IOException through parseWithIOException.
     */
    public static SubscriptionManifest.Entry parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SubscriptionManifest.Entry parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length and then exactly that many bytes, so entries can be read one after
     * another from one stream.
     */
    public static SubscriptionManifest.Entry parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static SubscriptionManifest.Entry parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static SubscriptionManifest.Entry parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static SubscriptionManifest.Entry parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public SubscriptionManifest.Entry.Builder newBuilderForType() {
      return newBuilder();
    }

    /**
     * DEFAULT_INSTANCE.toBuilder takes its first branch, giving a fresh Builder with default
     * values.
     */
    public static SubscriptionManifest.Entry.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static SubscriptionManifest.Entry.Builder newBuilder(SubscriptionManifest.Entry prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Any Entry other than the default instance is merged into a new builder, which shares this
     * entry's dependency list until the first edit copies it.
     */
    public SubscriptionManifest.Entry.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new SubscriptionManifest.Entry.Builder() : (new SubscriptionManifest.Entry.Builder()).mergeFrom(this);
    }

    /**
     * Creates a builder that reports its changes to the enclosing builder, for example a manifest
     * builder's nested entry.
     */
    protected SubscriptionManifest.Entry.Builder newBuilderForType(BuilderParent parent) {
      return new SubscriptionManifest.Entry.Builder(parent);
    }

    public static SubscriptionManifest.Entry getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<SubscriptionManifest.Entry> parser() {
      return PARSER;
    }

    public Parser<SubscriptionManifest.Entry> getParserForType() {
      return PARSER;
    }

    public SubscriptionManifest.Entry getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Shared empty entry, compared by identity in mergeFrom and toBuilder.
     */
    private static final SubscriptionManifest.Entry DEFAULT_INSTANCE = new SubscriptionManifest.Entry();

    /**
     * Parses through the stream constructor; since nothing is required, the partial result is
     * complete.
     */
    private static final Parser<SubscriptionManifest.Entry> PARSER = new AbstractParser<SubscriptionManifest.Entry>() {
      public Entry parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new SubscriptionManifest.Entry(input, extensionRegistry);
      }
    };

    /**
     * Mutable counterpart of Entry. Once a nested builder has been asked for, the descriptor lives
     * in requestDescriptorBuilder_ and requestDescriptor_ is null; until then it lives in
     * requestDescriptor_, and each accessor checks which one is active. Bit 2 (value 4) of
     * bitField0_ marks dependencies_ as a private ArrayList that may be changed in place.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<SubscriptionManifest.Entry.Builder> implements SubscriptionManifest.EntryOrBuilder {
      private int bitField0_;
      /**
       * Same String-or-ByteString storage as the message's field, so the getters below convert and
       * cache in the same way.
       */
      private Object subscriptionResponseId_ = "";
      private SubscriptionDescriptor requestDescriptor_;
      private SingleFieldBuilderV3<SubscriptionDescriptor, SubscriptionDescriptor.Builder, SubscriptionDescriptorOrBuilder> requestDescriptorBuilder_;
      private List<Integer> dependencies_ = Collections.emptyList();

      public static final Descriptors.Descriptor getDescriptor() {
        return Subscription.internal_static_SubscriptionManifest_Entry_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return Subscription.internal_static_SubscriptionManifest_Entry_fieldAccessorTable.ensureFieldAccessorsInitialized(SubscriptionManifest.Entry.class, SubscriptionManifest.Entry.Builder.class);
      }

      private Builder() {
        this.maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        this.maybeForceBuilderInitialization();
      }

      /**
       * The body is empty, so no nested field builder is created up front.
       */
      private void maybeForceBuilderInitialization() {
      }

      /**
       * Returns every field to its default and drops any nested descriptor builder. -5 is ~4,
       * which clears only the dependency mutability bit, so the next add copies into a new list
       * instead of writing into the shared empty list.
       */
      public SubscriptionManifest.Entry.Builder clear() {
        super.clear();
        this.subscriptionResponseId_ = "";
        if (this.requestDescriptorBuilder_ == null) {
          this.requestDescriptor_ = null;
        } else {
          this.requestDescriptor_ = null;
          this.requestDescriptorBuilder_ = null;
        }

        this.dependencies_ = Collections.emptyList();
        this.bitField0_ &= -5;
        return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
        return Subscription.internal_static_SubscriptionManifest_Entry_descriptor;
      }

      public SubscriptionManifest.Entry getDefaultInstanceForType() {
        return SubscriptionManifest.Entry.getDefaultInstance();
      }

      /**
       * Entry has no required fields, so the check passes and the result is what buildPartial
       * returned.
       */
      public SubscriptionManifest.Entry build() {
        SubscriptionManifest.Entry result = this.buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        } else {
          return result;
        }
      }

      /**
       * Hands the current values to a new Entry. The dependency list is wrapped read-only and its
       * mutability bit cleared, so the message and this builder share one list, and a later
       * builder edit copies it first rather than changing the built message.
       */
      public SubscriptionManifest.Entry buildPartial() {
        SubscriptionManifest.Entry result = new SubscriptionManifest.Entry(this);
        result.subscriptionResponseId_ = this.subscriptionResponseId_;
        if (this.requestDescriptorBuilder_ == null) {
          result.requestDescriptor_ = this.requestDescriptor_;
        } else {
          // In nested-builder mode the descriptor is built from the nested builder; otherwise the
          // stored value, possibly null, is used as it is.
          result.requestDescriptor_ = this.requestDescriptorBuilder_.build();
        }

        if ((this.bitField0_ & 4) == 4) {
          this.dependencies_ = Collections.unmodifiableList(this.dependencies_);
          this.bitField0_ &= -5;
        }

        result.dependencies_ = this.dependencies_;
        result.bitField0_ = 0;
        this.onBuilt();
        return result;
      }

      public SubscriptionManifest.Entry.Builder clone() {
        return (SubscriptionManifest.Entry.Builder)super.clone();
      }

      /**
       * This method and the other reflective overrides below delegate to the superclass, which
       * works through the field accessor table; they only narrow the return type.
       */
      public SubscriptionManifest.Entry.Builder setField(Descriptors.FieldDescriptor field, Object value) {
        return (SubscriptionManifest.Entry.Builder)super.setField(field, value);
      }

      public SubscriptionManifest.Entry.Builder clearField(Descriptors.FieldDescriptor field) {
        return (SubscriptionManifest.Entry.Builder)super.clearField(field);
      }

      public SubscriptionManifest.Entry.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
        return (SubscriptionManifest.Entry.Builder)super.clearOneof(oneof);
      }

      public SubscriptionManifest.Entry.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
        return (SubscriptionManifest.Entry.Builder)super.setRepeatedField(field, index, value);
      }

      public SubscriptionManifest.Entry.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        return (SubscriptionManifest.Entry.Builder)super.addRepeatedField(field, value);
      }

      /**
       * An Entry takes the typed path below; any other Message goes through the superclass's
       * reflective field-by-field merge.
       */
      public SubscriptionManifest.Entry.Builder mergeFrom(Message other) {
        if (other instanceof SubscriptionManifest.Entry) {
          return this.mergeFrom((SubscriptionManifest.Entry)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Follows proto3 merge rules: a non-empty id replaces the current one and an empty id leaves
       * it alone; a present descriptor is merged field by field; dependencies are appended.
       * Example: builder [1] merged with other [2, 3] gives [1, 2, 3].
       */
      public SubscriptionManifest.Entry.Builder mergeFrom(SubscriptionManifest.Entry other) {
        if (other == SubscriptionManifest.Entry.getDefaultInstance()) {
          return this;
        } else {
          if (!other.getSubscriptionResponseId().isEmpty()) {
            this.subscriptionResponseId_ = other.subscriptionResponseId_;
            this.onChanged();
          }

          if (other.hasRequestDescriptor()) {
            this.mergeRequestDescriptor(other.getRequestDescriptor());
          }

          if (!other.dependencies_.isEmpty()) {
            // When this builder has no dependencies, it adopts the other message's read-only list
            // and clears the mutability bit instead of copying; the first later edit makes the
            // copy.
            if (this.dependencies_.isEmpty()) {
              this.dependencies_ = other.dependencies_;
              this.bitField0_ &= -5;
            } else {
              this.ensureDependenciesIsMutable();
              this.dependencies_.addAll(other.dependencies_);
            }

            this.onChanged();
          }

          this.mergeUnknownFields(other.unknownFields);
          this.onChanged();
          return this;
        }
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a whole Entry and merges it in. If parsing fails, the finally block still merges
       * whatever was read, and the exception reaches the caller unwrapped to its IOException cause
       * when it has one.
       */
      public SubscriptionManifest.Entry.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        SubscriptionManifest.Entry parsedMessage = null;

        try {
          parsedMessage = (SubscriptionManifest.Entry)SubscriptionManifest.Entry.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (SubscriptionManifest.Entry)e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            this.mergeFrom(parsedMessage);
          }

        }

        return this;
      }

      /**
       * Decodes a stored ByteString once and caches the String in its place.
       */
      public String getSubscriptionResponseId() {
        Object ref = this.subscriptionResponseId_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.subscriptionResponseId_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      /**
       * Encodes a stored String once and caches the bytes in its place.
       */
      public ByteString getSubscriptionResponseIdBytes() {
        Object ref = this.subscriptionResponseId_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.subscriptionResponseId_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      /**
       * null is rejected; an empty string is accepted and makes the field absent on the wire.
       */
      public SubscriptionManifest.Entry.Builder setSubscriptionResponseId(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.subscriptionResponseId_ = value;
          this.onChanged();
          return this;
        }
      }

      /**
       * Resets to the default instance's id, the empty string.
       */
      public SubscriptionManifest.Entry.Builder clearSubscriptionResponseId() {
        this.subscriptionResponseId_ = SubscriptionManifest.Entry.getDefaultInstance().getSubscriptionResponseId();
        this.onChanged();
        return this;
      }

      /**
       * checkByteStringIsUtf8 rejects bytes that are not valid UTF-8 before they are stored, so
       * getSubscriptionResponseId can always decode them.
       */
      public SubscriptionManifest.Entry.Builder setSubscriptionResponseIdBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          AbstractMessageLite.checkByteStringIsUtf8(value);
          this.subscriptionResponseId_ = value;
          this.onChanged();
          return this;
        }
      }

      /**
       * True when either storage slot is in use, so an active nested builder counts as present
       * even if nothing was set on it.
       */
      public boolean hasRequestDescriptor() {
        return this.requestDescriptorBuilder_ != null || this.requestDescriptor_ != null;
      }

      /**
       * In nested-builder mode the current message comes from the nested builder, so it reflects
       * edits made through getRequestDescriptorBuilder.
       */
      public SubscriptionDescriptor getRequestDescriptor() {
        if (this.requestDescriptorBuilder_ == null) {
          return this.requestDescriptor_ == null ? SubscriptionDescriptor.getDefaultInstance() : this.requestDescriptor_;
        } else {
          return (SubscriptionDescriptor)this.requestDescriptorBuilder_.getMessage();
        }
      }

      /**
       * In list mode null is rejected here. In nested-builder mode the value is handed to the
       * nested builder instead of replacing the field.
       */
      public SubscriptionManifest.Entry.Builder setRequestDescriptor(SubscriptionDescriptor value) {
        if (this.requestDescriptorBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }

          this.requestDescriptor_ = value;
          this.onChanged();
        } else {
          this.requestDescriptorBuilder_.setMessage(value);
        }

        return this;
      }

      /**
       * builderForValue.build() takes a snapshot, so later edits to builderForValue do not reach
       * this builder.
       */
      public SubscriptionManifest.Entry.Builder setRequestDescriptor(SubscriptionDescriptor.Builder builderForValue) {
        if (this.requestDescriptorBuilder_ == null) {
          this.requestDescriptor_ = builderForValue.build();
          this.onChanged();
        } else {
          this.requestDescriptorBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }

      /**
       * If a descriptor is already set, value is merged over it with buildPartial; if not, value
       * is stored as it is.
       */
      public SubscriptionManifest.Entry.Builder mergeRequestDescriptor(SubscriptionDescriptor value) {
        if (this.requestDescriptorBuilder_ == null) {
          if (this.requestDescriptor_ != null) {
            this.requestDescriptor_ = SubscriptionDescriptor.newBuilder(this.requestDescriptor_).mergeFrom(value).buildPartial();
          } else {
            this.requestDescriptor_ = value;
          }

          this.onChanged();
        } else {
          this.requestDescriptorBuilder_.mergeFrom(value);
        }

        return this;
      }

      /**
       * Also drops the nested builder, so the next getRequestDescriptorBuilder starts again from
       * the default instance.
       */
      public SubscriptionManifest.Entry.Builder clearRequestDescriptor() {
        if (this.requestDescriptorBuilder_ == null) {
          this.requestDescriptor_ = null;
          this.onChanged();
        } else {
          this.requestDescriptor_ = null;
          this.requestDescriptorBuilder_ = null;
        }

        return this;
      }

      /**
       * Switches the field into nested-builder mode and returns a builder whose edits appear in
       * this builder's next build.
       */
      public SubscriptionDescriptor.Builder getRequestDescriptorBuilder() {
        this.onChanged();
        return (SubscriptionDescriptor.Builder)this.getRequestDescriptorFieldBuilder().getBuilder();
      }

      /**
       * Lets callers read the descriptor in either mode without building it.
       */
      public SubscriptionDescriptorOrBuilder getRequestDescriptorOrBuilder() {
        if (this.requestDescriptorBuilder_ != null) {
          return (SubscriptionDescriptorOrBuilder)this.requestDescriptorBuilder_.getMessageOrBuilder();
        } else {
          return this.requestDescriptor_ == null ? SubscriptionDescriptor.getDefaultInstance() : this.requestDescriptor_;
        }
      }

      /**
       * On first use, creates the nested builder from the current value (or from the default
       * instance) and nulls requestDescriptor_, so the nested builder becomes the only place the
       * value is kept.
       */
      private SingleFieldBuilderV3<SubscriptionDescriptor, SubscriptionDescriptor.Builder, SubscriptionDescriptorOrBuilder> getRequestDescriptorFieldBuilder() {
        if (this.requestDescriptorBuilder_ == null) {
          this.requestDescriptorBuilder_ = new SingleFieldBuilderV3<>(this.getRequestDescriptor(), this.getParentForChildren(), this.isClean());
          this.requestDescriptor_ = null;
        }

        return this.requestDescriptorBuilder_;
      }

      /**
       * Copy-on-write. After construction, clear, a shared merge or buildPartial, the first edit
       * copies the list into a private ArrayList and sets bit 4; later edits reuse that list.
       */
      private void ensureDependenciesIsMutable() {
        if ((this.bitField0_ & 4) != 4) {
          this.dependencies_ = new ArrayList<>(this.dependencies_);
          this.bitField0_ |= 4;
        }

      }

      /**
       * Read-only converting view over the builder's current list, using the converter shared with
       * Entry.
       */
      public List<ComputeDomainType> getDependenciesList() {
        return new Internal.ListAdapter<>(this.dependencies_, SubscriptionManifest.Entry.dependencies_converter_);
      }

      public int getDependenciesCount() {
        return this.dependencies_.size();
      }

      public ComputeDomainType getDependencies(int index) {
        return (ComputeDomainType)SubscriptionManifest.Entry.dependencies_converter_.convert(this.dependencies_.get(index));
      }

      /**
       * Stores the constant's number. null is rejected, and an index outside the current list
       * makes List.set throw.
       */
      public SubscriptionManifest.Entry.Builder setDependencies(int index, ComputeDomainType value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.ensureDependenciesIsMutable();
          this.dependencies_.set(index, value.getNumber());
          this.onChanged();
          return this;
        }
      }

      /**
       * null is rejected; the constant's number is appended after the existing values.
       */
      public SubscriptionManifest.Entry.Builder addDependencies(ComputeDomainType value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.ensureDependenciesIsMutable();
          this.dependencies_.add(value.getNumber());
          this.onChanged();
          return this;
        }
      }

      /**
       * Each constant is turned into its number as it is appended; onChanged runs once after the
       * whole batch.
       */
      public SubscriptionManifest.Entry.Builder addAllDependencies(Iterable<? extends com.amazon.halo.ingestion.schema.grpc.ComputeDomainType> values) {
        this.ensureDependenciesIsMutable();
        Iterator<? extends ComputeDomainType> it = values.iterator();
        while(it.hasNext()) {
          ComputeDomainType value = it.next();
          this.dependencies_.add(value.getNumber());
        }

        this.onChanged();
        return this;
      }

      /**
       * Goes back to the shared empty list and clears bit 4, so the next add allocates a new list.
       */
      public SubscriptionManifest.Entry.Builder clearDependencies() {
        this.dependencies_ = Collections.emptyList();
        this.bitField0_ &= -5;
        this.onChanged();
        return this;
      }

      /**
       * Read-only view, so callers cannot get round ensureDependenciesIsMutable.
       */
      public List<Integer> getDependenciesValueList() {
        return Collections.unmodifiableList(this.dependencies_);
      }

      public int getDependenciesValue(int index) {
        return this.dependencies_.get(index);
      }

      /**
       * The raw-number setters accept any int, including numbers with no ComputeDomainType
       * constant.
       */
      public SubscriptionManifest.Entry.Builder setDependenciesValue(int index, int value) {
        this.ensureDependenciesIsMutable();
        this.dependencies_.set(index, value);
        this.onChanged();
        return this;
      }

      public SubscriptionManifest.Entry.Builder addDependenciesValue(int value) {
        this.ensureDependenciesIsMutable();
        this.dependencies_.add(value);
        this.onChanged();
        return this;
      }

      /**
       * Each value is unboxed as it is appended; onChanged runs once after the loop.
       */
      public SubscriptionManifest.Entry.Builder addAllDependenciesValue(Iterable<Integer> values) {
        this.ensureDependenciesIsMutable();
        Iterator<Integer> it = values.iterator();
        while(it.hasNext()) {
          int value = it.next();
          this.dependencies_.add(value);
        }

        this.onChanged();
        return this;
      }

      /**
       * Uses the proto3 form of the superclass setter.
       */
      public final SubscriptionManifest.Entry.Builder setUnknownFields(UnknownFieldSet unknownFields) {
        return (SubscriptionManifest.Entry.Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      public final SubscriptionManifest.Entry.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return (SubscriptionManifest.Entry.Builder)super.mergeUnknownFields(unknownFields);
      }
    }
  }

  /**
   * Mutable counterpart of SubscriptionManifest. Once any nested entry builder has been asked for,
   * entries live in subscriptionsBuilder_ and subscriptions_ is null; until then they live in the
   * plain subscriptions_ list, and each accessor branches on which one is active. Bit 0 of
   * bitField0_ marks subscriptions_ as a private ArrayList.
   */
  public static final class Builder extends GeneratedMessageV3.Builder<SubscriptionManifest.Builder> implements SubscriptionManifestOrBuilder {

    public static final Descriptors.Descriptor getDescriptor() {
      return Subscription.internal_static_SubscriptionManifest_descriptor;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return Subscription.internal_static_SubscriptionManifest_fieldAccessorTable.ensureFieldAccessorsInitialized(SubscriptionManifest.class, SubscriptionManifest.Builder.class);
    }

    /**
     * Starts on the shared empty list with bit 0 clear, so the first add allocates.
     */
    private Builder() {
      this.subscriptions_ = Collections.emptyList();
      this.maybeForceBuilderInitialization();
    }

    private Builder(BuilderParent parent) {
      super(parent);
      this.subscriptions_ = Collections.emptyList();
      this.maybeForceBuilderInitialization();
    }

    /**
     * Creates the repeated field builder eagerly only when the inherited alwaysUseFieldBuilders
     * flag is set; otherwise it is created lazily.
     */
    private void maybeForceBuilderInitialization() {
      if (SubscriptionManifest.alwaysUseFieldBuilders) {
        this.getSubscriptionsFieldBuilder();
      }

    }

    /**
     * -2 is ~1 and clears only the list mutability bit. In nested-builder mode the nested builder
     * empties itself instead.
     */
    public SubscriptionManifest.Builder clear() {
      super.clear();
      if (this.subscriptionsBuilder_ == null) {
        this.subscriptions_ = Collections.emptyList();
        this.bitField0_ &= -2;
      } else {
        this.subscriptionsBuilder_.clear();
      }

      return this;
    }

    public Descriptors.Descriptor getDescriptorForType() {
      return Subscription.internal_static_SubscriptionManifest_descriptor;
    }

    public SubscriptionManifest getDefaultInstanceForType() {
      return SubscriptionManifest.getDefaultInstance();
    }

    /**
     * No field is required, so this returns the same message as buildPartial.
     */
    public SubscriptionManifest build() {
      SubscriptionManifest result = this.buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      } else {
        return result;
      }
    }

    /**
     * As in Entry.Builder, the list is frozen and shared with the result rather than copied. In
     * nested-builder mode RepeatedFieldBuilderV3 builds the list.
     */
    public SubscriptionManifest buildPartial() {
      SubscriptionManifest result = new SubscriptionManifest(this);
      if (this.subscriptionsBuilder_ == null) {
        if ((this.bitField0_ & 1) == 1) {
          this.subscriptions_ = Collections.unmodifiableList(this.subscriptions_);
          this.bitField0_ &= -2;
        }

        result.subscriptions_ = this.subscriptions_;
      } else {
        result.subscriptions_ = this.subscriptionsBuilder_.build();
      }

      this.onBuilt();
      return result;
    }

    public SubscriptionManifest.Builder clone() {
      return (SubscriptionManifest.Builder)super.clone();
    }

    public SubscriptionManifest.Builder setField(Descriptors.FieldDescriptor field, Object value) {
      return (SubscriptionManifest.Builder)super.setField(field, value);
    }

    public SubscriptionManifest.Builder clearField(Descriptors.FieldDescriptor field) {
      return (SubscriptionManifest.Builder)super.clearField(field);
    }

    public SubscriptionManifest.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
      return (SubscriptionManifest.Builder)super.clearOneof(oneof);
    }

    public SubscriptionManifest.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
      return (SubscriptionManifest.Builder)super.setRepeatedField(field, index, value);
    }

    public SubscriptionManifest.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
      return (SubscriptionManifest.Builder)super.addRepeatedField(field, value);
    }

    /**
     * A SubscriptionManifest takes the typed merge; any other Message takes the superclass's
     * reflective merge.
     */
    public SubscriptionManifest.Builder mergeFrom(Message other) {
      if (other instanceof SubscriptionManifest) {
        return this.mergeFrom((SubscriptionManifest)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Appends other's entries after the existing ones. In list mode an empty builder adopts
     * other's list without copying. In nested-builder mode an empty builder is discarded and
     * replaced by other's list, with a new nested builder created only when alwaysUseFieldBuilders
     * is set; a non-empty one appends every message.
     */
    public SubscriptionManifest.Builder mergeFrom(SubscriptionManifest other) {
      if (other == SubscriptionManifest.getDefaultInstance()) {
        return this;
      } else {
        if (this.subscriptionsBuilder_ == null) {
          if (!other.subscriptions_.isEmpty()) {
            if (this.subscriptions_.isEmpty()) {
              this.subscriptions_ = other.subscriptions_;
              this.bitField0_ &= -2;
            } else {
              this.ensureSubscriptionsIsMutable();
              this.subscriptions_.addAll(other.subscriptions_);
            }

            this.onChanged();
          }
        } else if (!other.subscriptions_.isEmpty()) {
          if (this.subscriptionsBuilder_.isEmpty()) {
            this.subscriptionsBuilder_.dispose();
            this.subscriptionsBuilder_ = null;
            this.subscriptions_ = other.subscriptions_;
            this.bitField0_ &= -2;
            this.subscriptionsBuilder_ = SubscriptionManifest.alwaysUseFieldBuilders ? this.getSubscriptionsFieldBuilder() : null;
          } else {
            this.subscriptionsBuilder_.addAllMessages(other.subscriptions_);
          }
        }

        this.mergeUnknownFields(other.unknownFields);
        this.onChanged();
        return this;
      }
    }

    public final boolean isInitialized() {
      return true;
    }

    /**
     * Parses a whole manifest and merges it. On failure the entries read before the error are
     * still merged before the exception, unwrapped to its IOException cause when it has one,
     * reaches the caller.
     */
    public SubscriptionManifest.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      SubscriptionManifest parsedMessage = null;

      try {
        parsedMessage = (SubscriptionManifest)SubscriptionManifest.PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (SubscriptionManifest)e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          this.mergeFrom(parsedMessage);
        }

      }

      return this;
    }

    /**
     * Only bit 0 is used: it says whether subscriptions_ is privately owned and mutable.
     */
    private int bitField0_;
    private List<SubscriptionManifest.Entry> subscriptions_;
    private RepeatedFieldBuilderV3<SubscriptionManifest.Entry, SubscriptionManifest.Entry.Builder, SubscriptionManifest.EntryOrBuilder> subscriptionsBuilder_;

    /**
     * Copy-on-write: copies a shared or empty list into a private ArrayList once and sets bit 0.
     */
    private void ensureSubscriptionsIsMutable() {
      if ((this.bitField0_ & 1) != 1) {
        this.subscriptions_ = new ArrayList<>(this.subscriptions_);
        this.bitField0_ |= 1;
      }

    }

    /**
     * In list mode the list comes back wrapped read-only, so callers cannot get round
     * ensureSubscriptionsIsMutable.
     */
    public List<SubscriptionManifest.Entry> getSubscriptionsList() {
      if (this.subscriptionsBuilder_ == null) {
        return Collections.unmodifiableList(this.subscriptions_);
      } else {
        return this.subscriptionsBuilder_.getMessageList();
      }
    }

    public int getSubscriptionsCount() {
      if (this.subscriptionsBuilder_ == null) {
        return this.subscriptions_.size();
      } else {
        return this.subscriptionsBuilder_.getCount();
      }
    }

    public SubscriptionManifest.Entry getSubscriptions(int index) {
      if (this.subscriptionsBuilder_ == null) {
        return this.subscriptions_.get(index);
      } else {
        return (SubscriptionManifest.Entry)this.subscriptionsBuilder_.getMessage(index);
      }
    }

    /**
     * In list mode null is rejected and an index outside the list makes List.set throw.
     */
    public SubscriptionManifest.Builder setSubscriptions(int index, SubscriptionManifest.Entry value) {
      if (this.subscriptionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }

        this.ensureSubscriptionsIsMutable();
        this.subscriptions_.set(index, value);
        this.onChanged();
      } else {
        this.subscriptionsBuilder_.setMessage(index, value);
      }

      return this;
    }

    /**
     * builderForValue.build() takes a snapshot, so later edits to that builder are not seen here.
     */
    public SubscriptionManifest.Builder setSubscriptions(int index, SubscriptionManifest.Entry.Builder builderForValue) {
      if (this.subscriptionsBuilder_ == null) {
        this.ensureSubscriptionsIsMutable();
        this.subscriptions_.set(index, builderForValue.build());
        this.onChanged();
      } else {
        this.subscriptionsBuilder_.setMessage(index, builderForValue.build());
      }

      return this;
    }

    public SubscriptionManifest.Builder addSubscriptions(SubscriptionManifest.Entry value) {
      if (this.subscriptionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }

        this.ensureSubscriptionsIsMutable();
        this.subscriptions_.add(value);
        this.onChanged();
      } else {
        this.subscriptionsBuilder_.addMessage(value);
      }

      return this;
    }

    /**
     * index may equal the current count, which appends; a larger index makes List.add throw.
     */
    public SubscriptionManifest.Builder addSubscriptions(int index, SubscriptionManifest.Entry value) {
      if (this.subscriptionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }

        this.ensureSubscriptionsIsMutable();
        this.subscriptions_.add(index, value);
        this.onChanged();
      } else {
        this.subscriptionsBuilder_.addMessage(index, value);
      }

      return this;
    }

    public SubscriptionManifest.Builder addSubscriptions(SubscriptionManifest.Entry.Builder builderForValue) {
      if (this.subscriptionsBuilder_ == null) {
        this.ensureSubscriptionsIsMutable();
        this.subscriptions_.add(builderForValue.build());
        this.onChanged();
      } else {
        this.subscriptionsBuilder_.addMessage(builderForValue.build());
      }

      return this;
    }

    public SubscriptionManifest.Builder addSubscriptions(int index, SubscriptionManifest.Entry.Builder builderForValue) {
      if (this.subscriptionsBuilder_ == null) {
        this.ensureSubscriptionsIsMutable();
        this.subscriptions_.add(index, builderForValue.build());
        this.onChanged();
      } else {
        this.subscriptionsBuilder_.addMessage(index, builderForValue.build());
      }

      return this;
    }

    /**
     * The values are added into the private list through AbstractMessageLite.Builder.addAll;
     * onChanged runs once for the batch.
     */
    public SubscriptionManifest.Builder addAllSubscriptions(Iterable<? extends SubscriptionManifest.Entry> values) {
      if (this.subscriptionsBuilder_ == null) {
        this.ensureSubscriptionsIsMutable();
        AbstractMessageLite.Builder.addAll(values, this.subscriptions_);
        this.onChanged();
      } else {
        this.subscriptionsBuilder_.addAllMessages(values);
      }

      return this;
    }

    public SubscriptionManifest.Builder clearSubscriptions() {
      if (this.subscriptionsBuilder_ == null) {
        this.subscriptions_ = Collections.emptyList();
        this.bitField0_ &= -2;
        this.onChanged();
      } else {
        this.subscriptionsBuilder_.clear();
      }

      return this;
    }

    /**
     * The entries after index shift down by one.
     */
    public SubscriptionManifest.Builder removeSubscriptions(int index) {
      if (this.subscriptionsBuilder_ == null) {
        this.ensureSubscriptionsIsMutable();
        this.subscriptions_.remove(index);
        this.onChanged();
      } else {
        this.subscriptionsBuilder_.remove(index);
      }

      return this;
    }

    /**
     * Forces nested-builder mode; edits made to the returned builder show up in the next build.
     */
    public SubscriptionManifest.Entry.Builder getSubscriptionsBuilder(int index) {
      return (SubscriptionManifest.Entry.Builder)this.getSubscriptionsFieldBuilder().getBuilder(index);
    }

    public SubscriptionManifest.EntryOrBuilder getSubscriptionsOrBuilder(int index) {
      if (this.subscriptionsBuilder_ == null) {
        return this.subscriptions_.get(index);
      } else {
        return (SubscriptionManifest.EntryOrBuilder)this.subscriptionsBuilder_.getMessageOrBuilder(index);
      }
    }

    public List<? extends SubscriptionManifest.EntryOrBuilder> getSubscriptionsOrBuilderList() {
      if (this.subscriptionsBuilder_ != null) {
        return this.subscriptionsBuilder_.getMessageOrBuilderList();
      } else {
        return Collections.unmodifiableList(this.subscriptions_);
      }
    }

    /**
     * Appends a default Entry and returns its builder; this also forces nested-builder mode.
     */
    public SubscriptionManifest.Entry.Builder addSubscriptionsBuilder() {
      return (SubscriptionManifest.Entry.Builder)this.getSubscriptionsFieldBuilder().addBuilder(com.amazon.halo.ingestion.schema.grpc.SubscriptionManifest.Entry.getDefaultInstance());
    }

    public SubscriptionManifest.Entry.Builder addSubscriptionsBuilder(int index) {
      return (SubscriptionManifest.Entry.Builder)this.getSubscriptionsFieldBuilder().addBuilder(index, com.amazon.halo.ingestion.schema.grpc.SubscriptionManifest.Entry.getDefaultInstance());
    }

    /**
     * Forces nested-builder mode and returns the per-entry builders.
     */
    public List<SubscriptionManifest.Entry.Builder> getSubscriptionsBuilderList() {
      return this.getSubscriptionsFieldBuilder().getBuilderList();
    }

    /**
     * On first use, hands the current list to a RepeatedFieldBuilderV3, with bit 0 telling it
     * whether that list is privately owned, and then nulls subscriptions_ so the nested builder is
     * the only place the entries are kept.
     */
    private RepeatedFieldBuilderV3<SubscriptionManifest.Entry, SubscriptionManifest.Entry.Builder, SubscriptionManifest.EntryOrBuilder> getSubscriptionsFieldBuilder() {
      if (this.subscriptionsBuilder_ == null) {
        this.subscriptionsBuilder_ = new RepeatedFieldBuilderV3<>(this.subscriptions_, (this.bitField0_ & 1) == 1, this.getParentForChildren(), this.isClean());
        this.subscriptions_ = null;
      }

      return this.subscriptionsBuilder_;
    }

    /**
     * Uses the proto3 form of the superclass setter.
     */
    public final SubscriptionManifest.Builder setUnknownFields(UnknownFieldSet unknownFields) {
      return (SubscriptionManifest.Builder)super.setUnknownFieldsProto3(unknownFields);
    }

    public final SubscriptionManifest.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
      return (SubscriptionManifest.Builder)super.mergeUnknownFields(unknownFields);
    }
  }

  /**
   * Read accessors shared by Entry and Entry.Builder, so code can read either one without
   * building. The Value methods expose raw enum numbers; the others convert them to
   * ComputeDomainType.
   */
  public interface EntryOrBuilder extends MessageOrBuilder {
    String getSubscriptionResponseId();

    ByteString getSubscriptionResponseIdBytes();

    boolean hasRequestDescriptor();

    SubscriptionDescriptor getRequestDescriptor();

    SubscriptionDescriptorOrBuilder getRequestDescriptorOrBuilder();

    List<ComputeDomainType> getDependenciesList();

    int getDependenciesCount();

    ComputeDomainType getDependencies(int index);

    List<Integer> getDependenciesValueList();

    int getDependenciesValue(int index);
  }
}
