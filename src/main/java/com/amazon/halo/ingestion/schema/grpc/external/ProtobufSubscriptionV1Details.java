/*
 * Holds a subscription's query id, query version text, data format and data format version as a
 * protocol buffer message, with a nested Builder to assemble one. Bytes come in through the static
 * parseFrom overloads, which all reach PARSER and then the private stream constructor. Bytes go
 * out through writeTo, and getSerializedSize mirrors its field choices. The three enum fields are
 * stored as raw ints, so numbers without a matching constant survive a round trip. The version
 * text is held as either a String or a UTF-8 ByteString, and each getter converts it on demand and
 * caches the result.
 */
package com.amazon.halo.ingestion.schema.grpc.external;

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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ProtobufSubscriptionV1Details extends GeneratedMessageV3 implements ProtobufSubscriptionV1DetailsOrBuilder {
   private static final long serialVersionUID = 0L;
   public static final int QUERYID_FIELD_NUMBER = 1;
   /**
    * Raw enum number rather than a constant, so a number unknown to ProtobufSubscriptionQueryId is
    * kept and later written back out unchanged.
    */
   private int queryId_;
   public static final int QUERYVERSION_FIELD_NUMBER = 2;
   /**
    * Holds either a String or a ByteString; each getter stores the form it returns so repeated
    * calls of the same kind skip conversion, and volatile makes the swapped reference visible to
    * other threads.
    */
   private volatile Object queryVersion_;
   public static final int DATAFORMAT_FIELD_NUMBER = 3;
   private int dataFormat_;
   public static final int DATAFORMATVERSION_FIELD_NUMBER = 4;
   private int dataFormatVersion_;
   /**
    * Cache for isInitialized: -1 means not yet checked, 1 means checked and initialized.
    */
   private byte memoizedIsInitialized;
   private static final ProtobufSubscriptionV1Details DEFAULT_INSTANCE;
   private static final Parser<ProtobufSubscriptionV1Details> PARSER;

   /**
    * Used by Builder.buildPartial; the base constructor takes over the builder's unknown fields,
    * and the four field values are assigned by the caller afterwards.
    */
   private ProtobufSubscriptionV1Details(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
   }

   /**
    * Defaults shared by DEFAULT_INSTANCE and by the stream constructor before it reads anything:
    * numbers 0 and an empty version string.
    */
   private ProtobufSubscriptionV1Details() {
      this.memoizedIsInitialized = -1;
      this.queryId_ = 0;
      this.queryVersion_ = "";
      this.dataFormat_ = 0;
      this.dataFormatVersion_ = 0;
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Reads tag and value pairs until the input ends; a field that appears twice is simply
    * overwritten, so the last occurrence wins.
    */
   private ProtobufSubscriptionV1Details(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any bytes are read.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
         boolean done = false;

         try {
            while(!done) {
               // readTag returns 0 once the input is exhausted, which ends the loop.
               int tag = input.readTag();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               // A tag is the field number shifted left three bits plus the wire type: 8 is field
               // 1 as a varint, 18 is field 2 length-delimited, 24 and 32 are fields 3 and 4 as
               // varints.
               case 8:
                  this.queryId_ = input.readEnum();
                  break;
               case 18:
                  // Bytes that are not valid UTF-8 raise InvalidProtocolBufferException instead of
                  // being stored.
                  this.queryVersion_ = input.readStringRequireUtf8();
                  break;
               case 24:
                  this.dataFormat_ = input.readEnum();
                  break;
               case 32:
                  this.dataFormatVersion_ = input.readEnum();
                  break;
               default:
                  // Any other tag, including a known field number with an unexpected wire type, is
                  // kept in unknownFields; a false return ends parsing early.
                  if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // Attaching the partly filled message lets Builder.mergeFrom(CodedInputStream) keep
            // the fields read before the failure.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // Runs on success and failure alike, so even an unfinished message carries the unknown
            // fields collected so far.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return ProtobufSubscriptionV1.internal_static_ProtobufSubscriptionV1Details_descriptor;
   }

   protected FieldAccessorTable internalGetFieldAccessorTable() {
      return ProtobufSubscriptionV1.internal_static_ProtobufSubscriptionV1Details_fieldAccessorTable.ensureFieldAccessorsInitialized(ProtobufSubscriptionV1Details.class, Builder.class);
   }

   public int getQueryIdValue() {
      return this.queryId_;
   }

   public ProtobufSubscriptionQueryId getQueryId() {
      // valueOf gives null for a number with no constant, which is reported as UNRECOGNIZED, so
      // this getter never returns null while getQueryIdValue still returns the raw number.
      ProtobufSubscriptionQueryId result = ProtobufSubscriptionQueryId.valueOf(this.queryId_);
      return result == null ? ProtobufSubscriptionQueryId.UNRECOGNIZED : result;
   }

   public String getQueryVersion() {
      Object ref = this.queryVersion_;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         // Reached after parsing or after getQueryVersionBytes; the bytes are decoded once and the
         // String is stored for later calls.
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.queryVersion_ = s;
         return s;
      }
   }

   public ByteString getQueryVersionBytes() {
      Object ref = this.queryVersion_;
      if (ref instanceof String) {
         // Encodes once and stores the bytes; writeTo and getSerializedSize both call this, so
         // they share one encoding.
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.queryVersion_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   public int getDataFormatValue() {
      return this.dataFormat_;
   }

   public SubscriptionDataFormat getDataFormat() {
      SubscriptionDataFormat result = SubscriptionDataFormat.valueOf(this.dataFormat_);
      return result == null ? SubscriptionDataFormat.UNRECOGNIZED : result;
   }

   public int getDataFormatVersionValue() {
      return this.dataFormatVersion_;
   }

   public ProtobufPayloadVersion getDataFormatVersion() {
      ProtobufPayloadVersion result = ProtobufPayloadVersion.valueOf(this.dataFormatVersion_);
      return result == null ? ProtobufPayloadVersion.UNRECOGNIZED : result;
   }

   /**
    * The message has no required fields, so the first call records 1 and every later call returns
    * true from the cache.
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

   public void writeTo(CodedOutputStream output) throws IOException {
      // A field equal to its default value is left out entirely, and a reader gets that value back
      // from the no-argument constructor's defaults.
      if (this.queryId_ != ProtobufSubscriptionQueryId.ProtobufSubscriptionQueryAll.getNumber()) {
         output.writeEnum(1, this.queryId_);
      }

      // An empty version writes nothing; writeString accepts either stored form of queryVersion_.
      if (!this.getQueryVersionBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 2, this.queryVersion_);
      }

      if (this.dataFormat_ != SubscriptionDataFormat.SubscriptionDataFormatUnknown.getNumber()) {
         output.writeEnum(3, this.dataFormat_);
      }

      if (this.dataFormatVersion_ != ProtobufPayloadVersion.ProtobufPayloadVersionAuto.getNumber()) {
         output.writeEnum(4, this.dataFormatVersion_);
      }

      // Unknown fields are written after the known ones, so data from a newer sender passes
      // through unchanged.
      this.unknownFields.writeTo(output);
   }

   /**
    * Must make the same skip decisions as writeTo; if the two differ, the cached size is wrong and
    * length-prefixed output is corrupted.
    */
   public int getSerializedSize() {
      // memoizedSize stays -1 until the first computation; after that the cached size is returned.
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (this.queryId_ != ProtobufSubscriptionQueryId.ProtobufSubscriptionQueryAll.getNumber()) {
            size += CodedOutputStream.computeEnumSize(1, this.queryId_);
         }

         // Example: a version of "v2" adds one tag byte, one length byte and two data bytes, four
         // in total.
         if (!this.getQueryVersionBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, this.queryVersion_);
         }

         if (this.dataFormat_ != SubscriptionDataFormat.SubscriptionDataFormatUnknown.getNumber()) {
            size += CodedOutputStream.computeEnumSize(3, this.dataFormat_);
         }

         if (this.dataFormatVersion_ != ProtobufPayloadVersion.ProtobufPayloadVersionAuto.getNumber()) {
            size += CodedOutputStream.computeEnumSize(4, this.dataFormatVersion_);
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Enums are compared by raw number, so two messages holding the same unrecognized number
    * compare equal; unknown fields must match as well.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof ProtobufSubscriptionV1Details)) {
         // Objects of any other type are handed to the base class comparison.
         return super.equals(obj);
      } else {
         ProtobufSubscriptionV1Details other = (ProtobufSubscriptionV1Details)obj;
         if (this.queryId_ == other.queryId_ && this.getQueryVersion().equals(other.getQueryVersion()) && this.dataFormat_ == other.dataFormat_ && this.dataFormatVersion_ == other.dataFormatVersion_) {
            return this.unknownFields.equals(other.unknownFields);
         } else {
            return false;
         }
      }
   }

   /**
    * A memoizedHashCode of 0 means not yet computed. The descriptor and each field number and
    * value are folded in a fixed order, so equal messages give equal hashes.
    */
   public int hashCode() {
      int hash = this.memoizedHashCode;
      if (hash != 0) {
         return hash;
      } else {
         hash = 41;
         hash = (19 * hash + getDescriptor().hashCode());
         hash = 37 * hash + 1;
         hash = 53 * hash + this.queryId_;
         hash = 37 * hash + 2;
         hash = 53 * hash + this.getQueryVersion().hashCode();
         hash = 37 * hash + 3;
         hash = 53 * hash + this.dataFormat_;
         hash = 37 * hash + 4;
         hash = 53 * hash + this.dataFormatVersion_;
         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * Every parseFrom overload delegates to PARSER; the in-memory forms throw
    * InvalidProtocolBufferException, while the stream forms may also throw IOException from the
    * stream.
    */
   public static ProtobufSubscriptionV1Details parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (ProtobufSubscriptionV1Details)PARSER.parseFrom(data);
   }

   public static ProtobufSubscriptionV1Details parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ProtobufSubscriptionV1Details)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ProtobufSubscriptionV1Details parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (ProtobufSubscriptionV1Details)PARSER.parseFrom(data);
   }

   public static ProtobufSubscriptionV1Details parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ProtobufSubscriptionV1Details)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ProtobufSubscriptionV1Details parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (ProtobufSubscriptionV1Details)PARSER.parseFrom(data);
   }

   public static ProtobufSubscriptionV1Details parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ProtobufSubscriptionV1Details)PARSER.parseFrom(data, extensionRegistry);
   }

   public static ProtobufSubscriptionV1Details parseFrom(InputStream input) throws IOException {
      return (ProtobufSubscriptionV1Details)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static ProtobufSubscriptionV1Details parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ProtobufSubscriptionV1Details)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix first, so several messages written one after another on one
    * stream can be read back one at a time.
    */
   public static ProtobufSubscriptionV1Details parseDelimitedFrom(InputStream input) throws IOException {
      return (ProtobufSubscriptionV1Details)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static ProtobufSubscriptionV1Details parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ProtobufSubscriptionV1Details)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static ProtobufSubscriptionV1Details parseFrom(CodedInputStream input) throws IOException {
      return (ProtobufSubscriptionV1Details)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static ProtobufSubscriptionV1Details parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ProtobufSubscriptionV1Details)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public ProtobufSubscriptionV1Details.Builder newBuilderForType() {
      return newBuilder();
   }

   public static ProtobufSubscriptionV1Details.Builder newBuilder() {
      // Starts from DEFAULT_INSTANCE, so toBuilder takes its shortcut and returns an empty
      // builder.
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static ProtobufSubscriptionV1Details.Builder newBuilder(ProtobufSubscriptionV1Details prototype) {
      // The prototype's non-default fields and its unknown fields are merged over the defaults.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public ProtobufSubscriptionV1Details.Builder toBuilder() {
      // For the default instance a fresh builder already matches it, so no merge is needed.
      return this == DEFAULT_INSTANCE ? new ProtobufSubscriptionV1Details.Builder() : (new ProtobufSubscriptionV1Details.Builder()).mergeFrom(this);
   }

   /**
    * The parent builder receives change notifications when this builder is nested inside another.
    */
   protected ProtobufSubscriptionV1Details.Builder newBuilderForType(BuilderParent parent) {
      ProtobufSubscriptionV1Details.Builder builder = new ProtobufSubscriptionV1Details.Builder(parent);
      return builder;
   }

   public static ProtobufSubscriptionV1Details getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<ProtobufSubscriptionV1Details> parser() {
      return PARSER;
   }

   public Parser<ProtobufSubscriptionV1Details> getParserForType() {
      return PARSER;
   }

   public ProtobufSubscriptionV1Details getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   static {
      // Built before PARSER so that getDefaultInstance and newBuilder have a value from the start.
      DEFAULT_INSTANCE = new ProtobufSubscriptionV1Details();
      PARSER = new AbstractParser<ProtobufSubscriptionV1Details>() {
         // Each parse creates a new message through the stream constructor; no initialization
         // check is made at this step.
         public ProtobufSubscriptionV1Details parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new ProtobufSubscriptionV1Details(input, extensionRegistry);
         }
      };
   }

   /**
    * Mutable counterpart of the message with the same four fields; build and buildPartial copy
    * them into a new message, and every setter returns this for chaining.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<ProtobufSubscriptionV1Details.Builder> implements ProtobufSubscriptionV1DetailsOrBuilder {
      private int queryId_;
      /**
       * Same String or ByteString storage as the message field, converted on demand by the getters
       * below.
       */
      private Object queryVersion_;
      private int dataFormat_;
      private int dataFormatVersion_;

      public static final Descriptors.Descriptor getDescriptor() {
         return ProtobufSubscriptionV1.internal_static_ProtobufSubscriptionV1Details_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
         return ProtobufSubscriptionV1.internal_static_ProtobufSubscriptionV1Details_fieldAccessorTable.ensureFieldAccessorsInitialized(ProtobufSubscriptionV1Details.class, ProtobufSubscriptionV1Details.Builder.class);
      }

      private Builder() {
         this.queryId_ = 0;
         this.queryVersion_ = "";
         this.dataFormat_ = 0;
         this.dataFormatVersion_ = 0;
         this.maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
         super(parent);
         this.queryId_ = 0;
         this.queryVersion_ = "";
         this.dataFormat_ = 0;
         this.dataFormatVersion_ = 0;
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
         if (ProtobufSubscriptionV1Details.alwaysUseFieldBuilders) {
         }

      }

      /**
       * Restores the same defaults as the constructors; super.clear also drops any unknown fields.
       */
      public ProtobufSubscriptionV1Details.Builder clear() {
         super.clear();
         this.queryId_ = 0;
         this.queryVersion_ = "";
         this.dataFormat_ = 0;
         this.dataFormatVersion_ = 0;
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return ProtobufSubscriptionV1.internal_static_ProtobufSubscriptionV1Details_descriptor;
      }

      public ProtobufSubscriptionV1Details getDefaultInstanceForType() {
         return ProtobufSubscriptionV1Details.getDefaultInstance();
      }

      /**
       * With no required fields the isInitialized check always passes here, so build returns what
       * buildPartial made.
       */
      public ProtobufSubscriptionV1Details build() {
         ProtobufSubscriptionV1Details result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Copies by plain assignment; queryVersion_ passes its current String or ByteString
       * reference straight to the new message.
       */
      public ProtobufSubscriptionV1Details buildPartial() {
         ProtobufSubscriptionV1Details result = new ProtobufSubscriptionV1Details(this);
         result.queryId_ = this.queryId_;
         result.queryVersion_ = this.queryVersion_;
         result.dataFormat_ = this.dataFormat_;
         result.dataFormatVersion_ = this.dataFormatVersion_;
         this.onBuilt();
         return result;
      }

      public ProtobufSubscriptionV1Details.Builder clone() {
         return (ProtobufSubscriptionV1Details.Builder)super.clone();
      }

      public ProtobufSubscriptionV1Details.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (ProtobufSubscriptionV1Details.Builder)super.setField(field, value);
      }

      public ProtobufSubscriptionV1Details.Builder clearField(Descriptors.FieldDescriptor field) {
         return (ProtobufSubscriptionV1Details.Builder)super.clearField(field);
      }

      public ProtobufSubscriptionV1Details.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (ProtobufSubscriptionV1Details.Builder)super.clearOneof(oneof);
      }

      public ProtobufSubscriptionV1Details.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (ProtobufSubscriptionV1Details.Builder)super.setRepeatedField(field, index, value);
      }

      public ProtobufSubscriptionV1Details.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (ProtobufSubscriptionV1Details.Builder)super.addRepeatedField(field, value);
      }

      /**
       * A message of this exact type takes the typed merge; any other message goes through the
       * base class's field-by-field merge.
       */
      public ProtobufSubscriptionV1Details.Builder mergeFrom(Message other) {
         if (other instanceof ProtobufSubscriptionV1Details) {
            return this.mergeFrom((ProtobufSubscriptionV1Details)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Only fields in other that are non-zero or non-empty overwrite this builder. Example: the
       * builder has version "a" and data format 2, and other has version "" and data format 3; the
       * result keeps version "a" and takes data format 3.
       */
      public ProtobufSubscriptionV1Details.Builder mergeFrom(ProtobufSubscriptionV1Details other) {
         // Merging the default instance would change nothing, so it returns at once.
         if (other == ProtobufSubscriptionV1Details.getDefaultInstance()) {
            return this;
         } else {
            if (other.queryId_ != 0) {
               this.setQueryIdValue(other.getQueryIdValue());
            }

            if (!other.getQueryVersion().isEmpty()) {
               // Copies the stored form directly, without converting between String and
               // ByteString.
               this.queryVersion_ = other.queryVersion_;
               this.onChanged();
            }

            if (other.dataFormat_ != 0) {
               this.setDataFormatValue(other.getDataFormatValue());
            }

            if (other.dataFormatVersion_ != 0) {
               this.setDataFormatVersionValue(other.getDataFormatVersionValue());
            }

            // Unknown fields from other are combined with this builder's own rather than replacing
            // them.
            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * If parsing fails, the fields read before the failure are still merged into this builder in
       * the finally block before the exception leaves, so callers must expect a partly updated
       * builder.
       */
      public ProtobufSubscriptionV1Details.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         ProtobufSubscriptionV1Details parsedMessage = null;

         try {
            parsedMessage = (ProtobufSubscriptionV1Details)ProtobufSubscriptionV1Details.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (ProtobufSubscriptionV1Details)e.getUnfinishedMessage();
            // When a stream failure caused the error, the underlying IOException is thrown instead
            // of the wrapper.
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      public int getQueryIdValue() {
         return this.queryId_;
      }

      /**
       * Accepts any int, including a number with no matching constant; getQueryId then reports
       * UNRECOGNIZED.
       */
      public ProtobufSubscriptionV1Details.Builder setQueryIdValue(int value) {
         this.queryId_ = value;
         this.onChanged();
         return this;
      }

      public ProtobufSubscriptionQueryId getQueryId() {
         ProtobufSubscriptionQueryId result = ProtobufSubscriptionQueryId.valueOf(this.queryId_);
         return result == null ? ProtobufSubscriptionQueryId.UNRECOGNIZED : result;
      }

      /**
       * Null is rejected; a constant is stored as its number.
       */
      public ProtobufSubscriptionV1Details.Builder setQueryId(ProtobufSubscriptionQueryId value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.queryId_ = value.getNumber();
            this.onChanged();
            return this;
         }
      }

      /**
       * Resets to 0, the same value the constructors use.
       */
      public ProtobufSubscriptionV1Details.Builder clearQueryId() {
         this.queryId_ = 0;
         this.onChanged();
         return this;
      }

      public String getQueryVersion() {
         Object ref = this.queryVersion_;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.queryVersion_ = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getQueryVersionBytes() {
         Object ref = this.queryVersion_;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.queryVersion_ = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected; an empty string is allowed, and writeTo then leaves the field out.
       */
      public ProtobufSubscriptionV1Details.Builder setQueryVersion(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.queryVersion_ = value;
            this.onChanged();
            return this;
         }
      }

      public ProtobufSubscriptionV1Details.Builder clearQueryVersion() {
         // Takes the empty string set by the default instance's constructor.
         this.queryVersion_ = ProtobufSubscriptionV1Details.getDefaultInstance().getQueryVersion();
         this.onChanged();
         return this;
      }

      public ProtobufSubscriptionV1Details.Builder setQueryVersionBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            // Bytes that are not valid UTF-8 are rejected before they are stored, so
            // getQueryVersion can decode whatever is kept.
            checkByteStringIsUtf8(value);
            this.queryVersion_ = value;
            this.onChanged();
            return this;
         }
      }

      public int getDataFormatValue() {
         return this.dataFormat_;
      }

      /**
       * Accepts any int; getDataFormat reports UNRECOGNIZED for a number with no constant.
       */
      public ProtobufSubscriptionV1Details.Builder setDataFormatValue(int value) {
         this.dataFormat_ = value;
         this.onChanged();
         return this;
      }

      public SubscriptionDataFormat getDataFormat() {
         SubscriptionDataFormat result = SubscriptionDataFormat.valueOf(this.dataFormat_);
         return result == null ? SubscriptionDataFormat.UNRECOGNIZED : result;
      }

      /**
       * Null is rejected; a constant is stored as its number.
       */
      public ProtobufSubscriptionV1Details.Builder setDataFormat(SubscriptionDataFormat value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dataFormat_ = value.getNumber();
            this.onChanged();
            return this;
         }
      }

      /**
       * Resets to 0, the same value the constructors use.
       */
      public ProtobufSubscriptionV1Details.Builder clearDataFormat() {
         this.dataFormat_ = 0;
         this.onChanged();
         return this;
      }

      public int getDataFormatVersionValue() {
         return this.dataFormatVersion_;
      }

      /**
       * Accepts any int; getDataFormatVersion reports UNRECOGNIZED for a number with no constant.
       */
      public ProtobufSubscriptionV1Details.Builder setDataFormatVersionValue(int value) {
         this.dataFormatVersion_ = value;
         this.onChanged();
         return this;
      }

      public ProtobufPayloadVersion getDataFormatVersion() {
         ProtobufPayloadVersion result = ProtobufPayloadVersion.valueOf(this.dataFormatVersion_);
         return result == null ? ProtobufPayloadVersion.UNRECOGNIZED : result;
      }

      /**
       * Null is rejected; a constant is stored as its number.
       */
      public ProtobufSubscriptionV1Details.Builder setDataFormatVersion(ProtobufPayloadVersion value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.dataFormatVersion_ = value.getNumber();
            this.onChanged();
            return this;
         }
      }

      /**
       * Resets to 0, the same value the constructors use.
       */
      public ProtobufSubscriptionV1Details.Builder clearDataFormatVersion() {
         this.dataFormatVersion_ = 0;
         this.onChanged();
         return this;
      }

      /**
       * Replaces the builder's unknown fields outright.
       */
      public final ProtobufSubscriptionV1Details.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (ProtobufSubscriptionV1Details.Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      /**
       * Adds to the unknown fields already held rather than replacing them.
       */
      public final ProtobufSubscriptionV1Details.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (ProtobufSubscriptionV1Details.Builder)super.mergeUnknownFields(unknownFields);
      }
   }
}
