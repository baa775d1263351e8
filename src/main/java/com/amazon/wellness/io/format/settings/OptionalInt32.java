/*
 * Holds one optional 32-bit integer as a protobuf message whose oneof is either set to a value or
 * empty, so a stored 0 can be told apart from no value. Bytes enter through the static parseFrom
 * methods or the Builder's stream merge; both go through PARSER into the private parsing
 * constructor. Built messages are immutable; edits go through toBuilder or newBuilder, a setter,
 * and then build or buildPartial. The oneof state lives in the optionalCase_ and optional_ pair,
 * which the message and the Builder each keep.
 */
package com.amazon.wellness.io.format.settings;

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

public final class OptionalInt32 extends GeneratedMessageV3 implements OptionalInt32OrBuilder {
   /**
    * Oneof discriminator: 0 means not set and 1 means optional_ holds a boxed Integer; every
    * reader checks it before casting optional_.
    */
   private int optionalCase_ = 0;

   private Object optional_;
   public static final int VALUE_FIELD_NUMBER = 1;
   /**
    * Cache for isInitialized: -1 means not yet computed and 1 means initialized.
    */
   private byte memoizedIsInitialized = -1;

   private OptionalInt32(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Leaves the oneof unset; used for DEFAULT_INSTANCE and as the starting state of the parsing
    * constructor.
    */
   private OptionalInt32() {
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Reads tags until end of input, filling the oneof from field 1 and keeping every other field
    * as unknown fields.
    */
   private OptionalInt32(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry makes this throw a NullPointerException before any input is read.
      if(extensionRegistry == null) {
         throw null;
      } else {
         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
         boolean done = false;

         try {
            while(!done) {
               int tag = input.readTag();
               // A tag of 0 means the input is exhausted, so the loop falls through to done.
               if(tag != 0) {
                  // Tag 8 is field number 1 shifted left by three with wire type 0 (varint); if
                  // the field appears twice, the later value overwrites the earlier one.
                  if(tag == 8) {
                     this.optionalCase_ = 1;
                     this.optional_ = Integer.valueOf(input.readInt32());
                     continue;
                  }

                  // Unrecognized fields are kept so that writeTo can emit them again; a false
                  // return, as for an end-group tag, stops the loop.
                  if(this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                     continue;
                  }
               }

               done = true;
            }
         } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message so callers such as Builder.mergeFrom can still
            // recover what was read.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // Runs on success and failure alike, so even an unfinished message carries the unknown
            // fields seen so far.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return DefaultDatatypeWrapper.internal_static_OptionalInt32_descriptor;
   }

   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return DefaultDatatypeWrapper.internal_static_OptionalInt32_fieldAccessorTable.ensureFieldAccessorsInitialized(OptionalInt32.class, OptionalInt32.Builder.class);
   }

   public OptionalInt32.OptionalCase getOptionalCase() {
      return OptionalInt32.OptionalCase.forNumber(this.optionalCase_);
   }

   /**
    * Returns 0 both when unset and when 0 was stored; use getOptionalCase to tell the two apart.
    */
   public int getValue() {
      return this.optionalCase_ == 1?((Integer)this.optional_).intValue():0;
   }

   /**
    * The message has no required fields, so the first call caches 1 and every call returns true.
    */
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if(isInitialized == 1) {
         return true;
      } else if(isInitialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * Writes field 1 only when the oneof is set, so an explicit 0 is still emitted; unknown fields
    * follow it.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      if(this.optionalCase_ == 1) {
         output.writeInt32(1, ((Integer)this.optional_).intValue());
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * Computes the size once and caches it. For example, value 5 takes 1 tag byte plus 1 varint
    * byte, so 2 bytes. A negative value takes 1 tag byte plus a 10-byte sign-extended varint, so
    * 11 bytes.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if(size != -1) {
         return size;
      } else {
         size = 0;
         if(this.optionalCase_ == 1) {
            size += CodedOutputStream.computeInt32Size(1, ((Integer)this.optional_).intValue());
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Two instances are equal when their oneof cases match, their values match when the field is
    * set, and their unknown fields match.
    */
   public boolean equals(Object obj) {
      if(obj == this) {
         return true;
      } else if(!(obj instanceof OptionalInt32)) {
         // Any other type is left to the superclass comparison, which compares by descriptor and
         // field values.
         return super.equals(obj);
      } else {
         OptionalInt32 other = (OptionalInt32)obj;
         boolean result = true;
         result = result && this.getOptionalCase().equals(other.getOptionalCase());
         if(!result) {
            return false;
         } else {
            switch(this.optionalCase_) {
            // Falls through on purpose so that the unknown-field comparison also runs after the
            // value check.
            case 1:
               result = result && this.getValue() == other.getValue();
            case 0:
            default:
               return result && this.unknownFields.equals(other.unknownFields);
            }
         }
      }
   }

   /**
    * Mixes the descriptor, the value only when it is set, and the unknown fields, then caches the
    * result; a hash that works out to 0 is recomputed on every call.
    */
   public int hashCode() {
      if(this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         hash = hash * 19 + getDescriptor().hashCode();
         switch(this.optionalCase_) {
         case 1:
            hash = hash * 37 + 1;
            hash = hash * 53 + this.getValue();
         case 0:
         default:
            hash = hash * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
         }
      }
   }

   /**
    * Each parseFrom overload delegates to PARSER, which rejects the input as an
    * InvalidProtocolBufferException if the bytes are malformed.
    */
   public static OptionalInt32 parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return(OptionalInt32) PARSER.parseFrom(data);
   }

   public static OptionalInt32 parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return(OptionalInt32)PARSER.parseFrom(data, extensionRegistry);
   }

   public static OptionalInt32 parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return(OptionalInt32)PARSER.parseFrom(data);
   }

   public static OptionalInt32 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return(OptionalInt32)PARSER.parseFrom(data, extensionRegistry);
   }

   public static OptionalInt32 parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return(OptionalInt32)PARSER.parseFrom(data);
   }

   public static OptionalInt32 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return(OptionalInt32)PARSER.parseFrom(data, extensionRegistry);
   }

   /**
    * These stream variants let plain IOExceptions from the stream pass through unwrapped.
    */
   public static OptionalInt32 parseFrom(InputStream input) throws IOException {
      return(OptionalInt32)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static OptionalInt32 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return(OptionalInt32)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix first and then exactly that many bytes, so several messages can
    * sit back to back on one stream.
    */
   public static OptionalInt32 parseDelimitedFrom(InputStream input) throws IOException {
      return(OptionalInt32)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
   }

   public static OptionalInt32 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return(OptionalInt32)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
   }

   public static OptionalInt32 parseFrom(CodedInputStream input) throws IOException {
      return(OptionalInt32)GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public static OptionalInt32 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return(OptionalInt32)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
   }

   public OptionalInt32.Builder newBuilderForType() {
      return newBuilder();
   }

   /**
    * Starts from the default instance, which yields an empty Builder.
    */
   public static OptionalInt32.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static OptionalInt32.Builder newBuilder(OptionalInt32 prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
   }

   public OptionalInt32.Builder toBuilder() {
      // The default instance skips merging because it has nothing to copy; any other instance
      // copies its oneof and unknown fields into the new Builder.
      return this == DEFAULT_INSTANCE?new OptionalInt32.Builder():(new OptionalInt32.Builder()).mergeFrom(this);
   }

   protected OptionalInt32.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      OptionalInt32.Builder builder = new OptionalInt32.Builder(parent);
      return builder;
   }

   public static OptionalInt32 getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<OptionalInt32> parser() {
      return PARSER;
   }

   public Parser<OptionalInt32> getParserForType() {
      return PARSER;
   }

   public OptionalInt32 getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }


   private static final long serialVersionUID = 0L;
   /**
    * Shared empty message returned by getDefaultInstance, and the identity check used in toBuilder
    * and Builder.mergeFrom.
    */
   private static final OptionalInt32 DEFAULT_INSTANCE = new OptionalInt32();
   /**
    * Parses partially: the result is not checked by isInitialized, which would always pass anyway.
    */
   private static final Parser<OptionalInt32> PARSER = new AbstractParser<OptionalInt32>() {
      public OptionalInt32 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new OptionalInt32(input, extensionRegistry);
      }
   };

   /**
    * Mutable counterpart that keeps its own oneof pair and copies it into a new message on each
    * build, so built messages stay unaffected by later setter calls.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<OptionalInt32.Builder> implements OptionalInt32OrBuilder {
      private int optionalCase_ = 0;
      private Object optional_;

      public static final Descriptors.Descriptor getDescriptor() {
         return DefaultDatatypeWrapper.internal_static_OptionalInt32_descriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return DefaultDatatypeWrapper.internal_static_OptionalInt32_fieldAccessorTable.ensureFieldAccessorsInitialized(OptionalInt32.class, OptionalInt32.Builder.class);
      }

      private Builder() {
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.maybeForceBuilderInitialization();
      }

      /**
       * The branch is empty, so neither constructor does any extra setup here.
       */
      private void maybeForceBuilderInitialization() {
         if(OptionalInt32.alwaysUseFieldBuilders) {
            ;
         }

      }

      /**
       * Resets the oneof to unset in addition to the state the superclass clears.
       */
      public OptionalInt32.Builder clear() {
         super.clear();
         this.optionalCase_ = 0;
         this.optional_ = null;
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return DefaultDatatypeWrapper.internal_static_OptionalInt32_descriptor;
      }

      public OptionalInt32 getDefaultInstanceForType() {
         return OptionalInt32.getDefaultInstance();
      }

      /**
       * Checks isInitialized after buildPartial; since that always returns true, no exception is
       * thrown here.
       */
      public OptionalInt32 build() {
         OptionalInt32 result = this.buildPartial();
         if(!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Copies the value only when set but always copies the case, so an unset Builder yields case
       * 0 with a null optional_.
       */
      public OptionalInt32 buildPartial() {
         OptionalInt32 result = new OptionalInt32(this);
         if(this.optionalCase_ == 1) {
            result.optional_ = this.optional_;
         }

         result.optionalCase_ = this.optionalCase_;
         this.onBuilt();
         return result;
      }

      public OptionalInt32.Builder clone() {
         return (OptionalInt32.Builder)super.clone();
      }

      public OptionalInt32.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (OptionalInt32.Builder)super.setField(field, value);
      }

      public OptionalInt32.Builder clearField(Descriptors.FieldDescriptor field) {
         return (OptionalInt32.Builder)super.clearField(field);
      }

      public OptionalInt32.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (OptionalInt32.Builder)super.clearOneof(oneof);
      }

      public OptionalInt32.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (OptionalInt32.Builder)super.setRepeatedField(field, index, value);
      }

      public OptionalInt32.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (OptionalInt32.Builder)super.addRepeatedField(field, value);
      }

      /**
       * Routes to the typed merge when possible; other message types go through the reflective
       * superclass merge.
       */
      public OptionalInt32.Builder mergeFrom(Message other) {
         return other instanceof OptionalInt32?this.mergeFrom((OptionalInt32)other):(OptionalInt32.Builder)super.mergeFrom(other);
      }

      /**
       * A set value in other replaces this Builder's value, while an unset one leaves it as is;
       * unknown fields are combined.
       */
      public OptionalInt32.Builder mergeFrom(OptionalInt32 other) {
         if(other == OptionalInt32.getDefaultInstance()) {
            return this;
         } else {
            switch(other.getOptionalCase()) {
            // The fall-through into OPTIONAL_NOT_SET is harmless because that case has no
            // statements.
            case VALUE:
               this.setValue(other.getValue());
            case OPTIONAL_NOT_SET:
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
       * Parses a complete message from the stream and merges it into this Builder.
       */
      public OptionalInt32.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         OptionalInt32 parsedMessage = null;

         try {
            parsedMessage = (OptionalInt32)OptionalInt32.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            // On a parse error the partly read message is still merged in the finally block before
            // the error propagates, so the Builder keeps the fields read before the failure.
            parsedMessage = (OptionalInt32)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if(parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      public OptionalInt32.OptionalCase getOptionalCase() {
         return OptionalInt32.OptionalCase.forNumber(this.optionalCase_);
      }

      /**
       * Clears the oneof whatever its case and always signals a change.
       */
      public OptionalInt32.Builder clearOptional() {
         this.optionalCase_ = 0;
         this.optional_ = null;
         this.onChanged();
         return this;
      }

      public int getValue() {
         return this.optionalCase_ == 1?((Integer)this.optional_).intValue():0;
      }

      /**
       * Setting any value, 0 included, marks the oneof as set.
       */
      public OptionalInt32.Builder setValue(int value) {
         this.optionalCase_ = 1;
         this.optional_ = Integer.valueOf(value);
         this.onChanged();
         return this;
      }

      /**
       * Changes state and notifies listeners only when the value was set, so clearing an already
       * empty Builder does nothing.
       */
      public OptionalInt32.Builder clearValue() {
         if(this.optionalCase_ == 1) {
            this.optionalCase_ = 0;
            this.optional_ = null;
            this.onChanged();
         }

         return this;
      }

      public final OptionalInt32.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         // Uses the proto3 variant of the superclass method for replacing unknown fields.
         return (OptionalInt32.Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      public final OptionalInt32.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (OptionalInt32.Builder)super.mergeUnknownFields(unknownFields);
      }

   }

   /**
    * Names the two oneof states; each constant's number matches the values optionalCase_ can hold.
    */
   public static enum OptionalCase implements Internal.EnumLite {
      VALUE(1),
      OPTIONAL_NOT_SET(0);

      private final int value;

      private OptionalCase(int value) {
         this.value = value;
      }

      /** @deprecated */
      @Deprecated
      public static OptionalInt32.OptionalCase valueOf(int value) {
         return forNumber(value);
      }

      /**
       * Maps 0 and 1 to the constants and any other number to null, so callers that switch on the
       * result must handle null.
       */
      public static OptionalInt32.OptionalCase forNumber(int value) {
         switch(value) {
         case 0:
            return OPTIONAL_NOT_SET;
         case 1:
            return VALUE;
         default:
            return null;
         }
      }

      public int getNumber() {
         return this.value;
      }
   }
}
