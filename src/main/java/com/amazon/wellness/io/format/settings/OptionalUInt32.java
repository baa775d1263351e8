/*
 * Wraps one unsigned 32-bit integer in a protobuf message whose one-of "optional" holds either
 * field 1 or nothing, so a caller can tell an explicit zero from an absent value by checking
 * getOptionalCase before getValue. Bytes come in through PARSER, which runs the stream-reading
 * constructor. Code that builds values goes through Builder, whose buildPartial copies its case
 * and value into a new message. In both classes optionalCase_ and optional_ change together: case
 * 1 means optional_ holds a boxed Integer, and case 0 means unset, with getValue reporting 0.
 */
package com.amazon.wellness.io.format.settings;

import com.google.protobuf.AbstractMessage;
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

public final class OptionalUInt32 extends GeneratedMessageV3 implements OptionalUInt32OrBuilder {
    private static final long serialVersionUID = 0;
    /**
     * Shared empty message returned by getDefaultInstance; newBuilder starts from it, and
     * toBuilder compares against it by identity to skip merging.
     */
    private static final OptionalUInt32 DEFAULT_INSTANCE = new OptionalUInt32();
    /**
     * Every static parseFrom and parseDelimitedFrom overload funnels into this parser, which hands
     * the stream to the private reading constructor.
     */
    private static final Parser<OptionalUInt32> PARSER = new AbstractParser<OptionalUInt32>() {
        @Override
        public OptionalUInt32 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new OptionalUInt32(input, extensionRegistry);
        }
    };
    /**
     * Holds the number of the set one-of member: 1 when a value is present, 0 when not;
     * getOptionalCase maps it through OptionalCase.forNumber.
     */
    private int optionalCase_ = 0;
    private byte memoizedIsInitialized = -1;
    /**
     * Holds a boxed Integer while optionalCase_ is 1; getValue, writeTo and getSerializedSize cast
     * it to Integer in that case.
     */
    private Object optional_;
    public static final int VALUE_FIELD_NUMBER = 1;

    public OptionalUInt32.OptionalCase getOptionalCase() {
        return OptionalUInt32.OptionalCase.forNumber(this.optionalCase_);
    }

    private OptionalUInt32(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    private OptionalUInt32() {
        this.optionalCase_ = 0;
        this.memoizedIsInitialized = -1;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until the input ends, filling the one-of from field 1 and keeping every other
     * field in unknownFields so that writing the message again does not drop them.
     */
    private OptionalUInt32(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected with a NullPointerException before any byte is read.
        if (extensionRegistry == null) {
            throw null;
        } else {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
                while(!done) {
                    try {
                        // readTag returns 0 at the end of the input, which ends the loop; tag 8 is
                        // field 1 with the varint wire type, since 1 << 3 | 0 = 8.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag != 8) {
                                // parseUnknownFieldProto3 returns false on an end-group tag, which
                                // also stops reading.
                                if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                            } else {
                                // If field 1 appears more than once, each occurrence overwrites
                                // the previous one, so the last value in the input wins.
                                this.optionalCase_ = 1;
                                // readUInt32 returns the raw 32 bits as a Java int, so an encoded
                                // 4294967295 is stored and later returned by getValue as -1.
                                this.optional_ = input.readUInt32();
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches this partly filled message to the exception so
                        // Builder.mergeFrom can keep what was read before the error.
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        // Other I/O failures are wrapped the same way, so the parser only ever
                        // surfaces InvalidProtocolBufferException.
                        throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                    }
                }
            } finally {
                // Runs even when parsing fails, so the partial message carried by the exception
                // still has its unknown fields set.
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DefaultDatatypeWrapper.internal_static_OptionalUInt32_descriptor;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return DefaultDatatypeWrapper.internal_static_OptionalUInt32_fieldAccessorTable.ensureFieldAccessorsInitialized(OptionalUInt32.class, OptionalUInt32.Builder.class);
    }

    public int getValue() {
        // Returns 0 when the one-of is unset, so a stored zero can only be told apart through
        // getOptionalCase.
        return this.optionalCase_ == 1 ? (Integer)this.optional_ : 0;
    }

    /**
     * No field here is required, so the first call stores 1 in memoizedIsInitialized and returns
     * true.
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
        // Writes field 1 whenever the case is 1, so a value explicitly set to 0 is still written
        // and reads back with case VALUE.
        if (this.optionalCase_ == 1) {
            output.writeUInt32(1, (Integer)this.optional_);
        }

        this.unknownFields.writeTo(output);
    }

    /**
     * Caches the result in memoizedSize, where -1 means not yet computed. For a value of 300,
     * computeUInt32Size gives one tag byte plus two varint bytes, 3 in all; a set 0 costs 2 bytes
     * and an unset value costs nothing, before unknown fields are added.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.optionalCase_ == 1) {
                size += CodedOutputStream.computeUInt32Size(1, (Integer)this.optional_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    /**
     * Two messages are equal only when their cases match, their values match in case 1, and their
     * unknown fields match; objects of any other type go to the superclass comparison.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof OptionalUInt32)) {
            return super.equals(obj);
        } else {
            OptionalUInt32 other = (OptionalUInt32)obj;
            boolean result = this.getOptionalCase().equals(other.getOptionalCase());
            if (!result) {
                return false;
            } else {
                switch(this.optionalCase_) {
                    case 1:
                        // Case 1 has no break, so after comparing values control falls into the
                        // unknown-fields comparison that every case reaches.
                        result = result && this.getValue() == other.getValue();
                    case 0:
                    default:
                        return result && this.unknownFields.equals(other.unknownFields);
                }
            }
        }
    }

    /**
     * Mixes the descriptor, then the field number and value when set, then the unknown fields, so
     * messages equal under equals produce the same hash; 0 in memoizedHashCode means not yet
     * computed.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 19;
            hash = hash * 41 + getDescriptor().hashCode();
            switch(this.optionalCase_) {
                case 1:
                    hash = hash * 37 + 1;
                    // As in equals, case 1 falls through, so the unknown-fields step and the
                    // caching run in every case.
                    hash = hash * 53 + this.getValue();
                case 0:
                default:
                    hash = hash * 29 + this.unknownFields.hashCode();
                    this.memoizedHashCode = hash;
                    return hash;
            }
        }
    }

    public static OptionalUInt32 parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OptionalUInt32 parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OptionalUInt32 parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OptionalUInt32 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OptionalUInt32 parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OptionalUInt32 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The InputStream forms read to the end of the stream, while the delimited forms first read a
     * varint length prefix so several messages can share one stream.
     */
    public static OptionalUInt32 parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static OptionalUInt32 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static OptionalUInt32 parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static OptionalUInt32 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static OptionalUInt32 parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static OptionalUInt32 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public OptionalUInt32.Builder newBuilderForType() {
        return newBuilder();
    }

    public static OptionalUInt32.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static OptionalUInt32.Builder newBuilder(OptionalUInt32 prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance has nothing to copy, so it gets a plain new Builder; any other message
     * is merged into a fresh one, which copies its value only when set.
     */
    public OptionalUInt32.Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new OptionalUInt32.Builder() : (new OptionalUInt32.Builder()).mergeFrom(this);
    }

    protected OptionalUInt32.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        OptionalUInt32.Builder builder = new OptionalUInt32.Builder(parent);
        return builder;
    }

    public static OptionalUInt32 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<OptionalUInt32> parser() {
        return PARSER;
    }

    public Parser<OptionalUInt32> getParserForType() {
        return PARSER;
    }

    public OptionalUInt32 getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart that keeps the same case and value pair as the message; build and
     * buildPartial produce a new OptionalUInt32 from its current state.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<OptionalUInt32.Builder> implements OptionalUInt32OrBuilder {
        private int optionalCase_;
        private Object optional_;

        public static final Descriptors.Descriptor getDescriptor() {
            return DefaultDatatypeWrapper.internal_static_OptionalUInt32_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return DefaultDatatypeWrapper.internal_static_OptionalUInt32_fieldAccessorTable.ensureFieldAccessorsInitialized(OptionalUInt32.class, OptionalUInt32.Builder.class);
        }

        private Builder() {
            this.optionalCase_ = 0;
            this.maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.optionalCase_ = 0;
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }

        }

        public OptionalUInt32.Builder clear() {
            super.clear();
            this.optionalCase_ = 0;
            this.optional_ = null;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return DefaultDatatypeWrapper.internal_static_OptionalUInt32_descriptor;
        }

        public OptionalUInt32 getDefaultInstanceForType() {
            return OptionalUInt32.getDefaultInstance();
        }

        public OptionalUInt32 build() {
            OptionalUInt32 result = this.buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        public OptionalUInt32 buildPartial() {
            OptionalUInt32 result = new OptionalUInt32(this);
            // The value is copied only in case 1, while the case is copied on every path, so the
            // new message's pair stays consistent.
            if (this.optionalCase_ == 1) {
                result.optional_ = this.optional_;
            }

            result.optionalCase_ = this.optionalCase_;
            this.onBuilt();
            return result;
        }

        public OptionalUInt32.Builder clone() {
            return super.clone();
        }

        public OptionalUInt32.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        public OptionalUInt32.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        public OptionalUInt32.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        public OptionalUInt32.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        public OptionalUInt32.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        public OptionalUInt32.Builder mergeFrom(Message other) {
            if (other instanceof OptionalUInt32) {
                return this.mergeFrom((OptionalUInt32)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Copies the value only when the other message has it set, so an unset value in other
         * leaves this builder's value alone; unknown fields are merged, not replaced.
         */
        public OptionalUInt32.Builder mergeFrom(OptionalUInt32 other) {
            // The shared default instance has nothing to merge, so returning early also skips
            // onChanged.
            if (other == OptionalUInt32.getDefaultInstance()) {
                return this;
            } else {
                switch(other.getOptionalCase()) {
                    case VALUE:
                        this.setValue(other.getValue());
                        break;
                    default:
                        break;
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
         * If parsing fails midway, the finally block still merges the partial message taken from
         * the exception, so the builder keeps fields read before the error, and the cause is then
         * rethrown, unwrapped to its IOException when it wraps one.
         */
        public OptionalUInt32.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            OptionalUInt32 parsedMessage = null;

            try {
                parsedMessage = OptionalUInt32.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (OptionalUInt32)e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        public OptionalUInt32.OptionalCase getOptionalCase() {
            return OptionalUInt32.OptionalCase.forNumber(this.optionalCase_);
        }

        /**
         * Resets both fields and fires onChanged on every call, unlike clearValue, which does
         * nothing when no value is set.
         */
        public OptionalUInt32.Builder clearOptional() {
            this.optionalCase_ = 0;
            this.optional_ = null;
            this.onChanged();
            return this;
        }

        public int getValue() {
            return this.optionalCase_ == 1 ? (Integer)this.optional_ : 0;
        }

        public OptionalUInt32.Builder setValue(int value) {
            // Sets case and value together, boxing the int; any value, including 0, marks the
            // one-of as set.
            this.optionalCase_ = 1;
            this.optional_ = value;
            this.onChanged();
            return this;
        }

        public OptionalUInt32.Builder clearValue() {
            // Acts only in case 1, so calling it on an empty builder does not fire onChanged.
            if (this.optionalCase_ == 1) {
                this.optionalCase_ = 0;
                this.optional_ = null;
                this.onChanged();
            }

            return this;
        }

        public final OptionalUInt32.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        public final OptionalUInt32.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Names the one-of's stored case number: VALUE for 1 and OPTIONAL_NOT_SET for 0.
     */
    public static enum OptionalCase implements Internal.EnumLite {
        VALUE(1),
        OPTIONAL_NOT_SET(0);

        private final int value;

        private OptionalCase(int value) {
            this.value = value;
        }

        @Deprecated
        public static OptionalUInt32.OptionalCase valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Any number other than 0 or 1 yields null rather than an exception.
         */
        public static OptionalUInt32.OptionalCase forNumber(int value) {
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
