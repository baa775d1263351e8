/*
 * Holds a protobuf message with a single bytes field, number 1, and converts it to and from the
 * protobuf wire format. Incoming bytes reach an immutable message either through the static
 * parseFrom and parseDelimitedFrom methods, which all go through the shared PARSER into the
 * stream-reading constructor, or through the nested Builder, which collects a value and copies it
 * into a new message in buildPartial. Because a built message never changes, it caches its
 * serialized size, hash code and initialization result after the first call. Descriptor and
 * reflection tables are looked up in DataBlockOuterClass, so that class must load for reflective
 * access to work.
 */
package com.amazon.halo.ingestion.schema.grpc;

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

/**
 * Protobuf type {@code DataBlockBufferV0}
 */
public  final class DataBlockBufferV0 extends
        GeneratedMessageV3 implements
        DataBlockBufferV0OrBuilder {
    private static final long serialVersionUID = 0L;

    // Use DataBlockBufferV0.newBuilder() to construct.
    private DataBlockBufferV0(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * The field starts as the empty ByteString, so a message whose input never carries field 1,
     * including DEFAULT_INSTANCE, reports an empty buffer rather than null.
     */
    private DataBlockBufferV0() {
        buffer_ = ByteString.EMPTY;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        return this.unknownFields;
    }

    private DataBlockBufferV0(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Calling this() first sets the empty default, so a stream that ends before field 1 still
        // yields a usable message.
        this();
        // A registry is required even though field 1 needs none, because it is handed to the
        // unknown-field parser below.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of input, which is the normal way the loop ends.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2 = 10. If
                    // field 1 appears several times, each read replaces the previous one, so the
                    // last occurrence wins.
                    case 10: {
                        this.buffer_ = input.readBytes();
                        break;
                    }
                    // Any other tag is stored in unknownFields so it is written back out on
                    // serialization; parsing stops early when parseUnknownFieldProto3 returns
                    // false.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching the partly filled message lets callers, such as Builder.mergeFrom, keep
            // whatever fields were read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain read failures are wrapped so the constructor only ever throws
            // InvalidProtocolBufferException, again carrying the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // This runs on success and failure alike, so the partial message attached to an
            // exception also has its unknown fields set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        return DataBlockOuterClass.internal_static_DataBlockBufferV0_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return DataBlockOuterClass.internal_static_DataBlockBufferV0_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        DataBlockBufferV0.class, DataBlockBufferV0.Builder.class);
    }

    /**
     * The same number 1 is used as the wire field number in writeTo and getSerializedSize and is
     * mixed into hashCode.
     */
    public static final int BUFFER_FIELD_NUMBER = 1;
    private ByteString buffer_;
    /**
     * <code>bytes buffer = 1;</code>
     *
     * @return The buffer.
     */
    @Override
    public ByteString getBuffer() {
        return buffer_;
    }

    /**
     * -1 means not yet checked, 1 means initialized, 0 means not initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // With no required fields there is nothing to check, so the first call stores 1 and every
        // call returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // An empty buffer is the proto3 default and is not written, so a message with an empty
        // buffer and no unknown fields serializes to zero bytes.
        if (!buffer_.isEmpty()) {
            output.writeBytes(1, buffer_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until computed; caching is sound because the message does not change
        // after construction.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!buffer_.isEmpty()) {
            // The size covers the tag, the varint length and the data: a 300-byte buffer costs 1 +
            // 2 + 300 = 303 bytes.
            size += CodedOutputStream
                    .computeBytesSize(1, buffer_);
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
        // Objects of another type are handed to the base class comparison instead of being
        // rejected here.
        if (!(obj instanceof DataBlockBufferV0)) {
            return super.equals(obj);
        }
        DataBlockBufferV0 other = (DataBlockBufferV0) obj;

        if (!getBuffer()
                .equals(other.getBuffer())) {
            return false;
        }
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A stored 0 means not yet computed; a hash that happens to come out as 0 is recomputed on
        // every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes the descriptor, the field number, the buffer contents and the unknown fields with
        // fixed multipliers, so messages equal under equals get equal hashes.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + BUFFER_FIELD_NUMBER;
        hash = (53 * hash) + getBuffer().hashCode();
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static DataBlockBufferV0 parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DataBlockBufferV0 parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DataBlockBufferV0 parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DataBlockBufferV0 parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DataBlockBufferV0 parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DataBlockBufferV0 parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static DataBlockBufferV0 parseFrom(InputStream input)
            throws IOException {
        // The InputStream and CodedInputStream variants declare IOException, so read failures from
        // the stream surface as IOException rather than only as parse errors.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static DataBlockBufferV0 parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static DataBlockBufferV0 parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, which allows several
        // messages to be read in sequence from one stream; null is returned when the stream is
        // already at its end.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static DataBlockBufferV0 parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static DataBlockBufferV0 parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static DataBlockBufferV0 parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public DataBlockBufferV0.Builder newBuilderForType() {
        return newBuilder();
    }

    public static DataBlockBufferV0.Builder newBuilder() {
        // New builders start from DEFAULT_INSTANCE, for which toBuilder skips the merge step.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static DataBlockBufferV0.Builder newBuilder(
            DataBlockBufferV0 prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public DataBlockBufferV0.Builder toBuilder() {
        // The default instance gets a blank builder; any other message is copied into a new
        // builder through mergeFrom.
        return this == DEFAULT_INSTANCE
                ? new DataBlockBufferV0.Builder() : new DataBlockBufferV0.Builder().mergeFrom(this);
    }

    @Override
    protected DataBlockBufferV0.Builder newBuilderForType(
            BuilderParent parent) {
        // A builder created with a parent reports its changes to that parent, which is how it
        // works when nested inside another message's builder.
        DataBlockBufferV0.Builder builder = new DataBlockBufferV0.Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code DataBlockBufferV0}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<DataBlockBufferV0.Builder> implements
            DataBlockBufferV0OrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return DataBlockOuterClass.internal_static_DataBlockBufferV0_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return DataBlockOuterClass.internal_static_DataBlockBufferV0_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            DataBlockBufferV0.class, DataBlockBufferV0.Builder.class);
        }

        // Construct using DataBlockBufferV0.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }

        @Override
        public DataBlockBufferV0.Builder clear() {
            // The base clear resets the unknown fields; the buffer is reset here to the same empty
            // value a new message has.
            super.clear();
            buffer_ = ByteString.EMPTY;

            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return DataBlockOuterClass.internal_static_DataBlockBufferV0_descriptor;
        }

        @Override
        public DataBlockBufferV0 getDefaultInstanceForType() {
            return DataBlockBufferV0.getDefaultInstance();
        }

        @Override
        public DataBlockBufferV0 build() {
            // Since isInitialized always returns true for this message, build never throws and
            // behaves like buildPartial.
            DataBlockBufferV0 result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public DataBlockBufferV0 buildPartial() {
            // The builder-taking constructor picks up the unknown fields; the buffer is copied by
            // reference, which is harmless because ByteString is immutable and later setBuffer
            // calls only replace the builder's own reference.
            DataBlockBufferV0 result = new DataBlockBufferV0(this);
            result.buffer_ = buffer_;
            onBuilt();
            return result;
        }

        @Override
        public DataBlockBufferV0.Builder clone() {
            return super.clone();
        }

        @Override
        public DataBlockBufferV0.Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }

        @Override
        public DataBlockBufferV0.Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public DataBlockBufferV0.Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public DataBlockBufferV0.Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index,
                Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public DataBlockBufferV0.Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public DataBlockBufferV0.Builder mergeFrom(Message other) {
            // A message of this exact type takes the typed merge below; any other message is
            // merged reflectively, field by field, through its descriptor.
            if (other instanceof DataBlockBufferV0) {
                return mergeFrom((DataBlockBufferV0) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public DataBlockBufferV0.Builder mergeFrom(DataBlockBufferV0 other) {
            // Merging the default instance changes nothing, so it returns early without calling
            // onChanged.
            if (other == DataBlockBufferV0.getDefaultInstance()) {
                return this;
            }
            // Only a buffer that is not the shared ByteString.EMPTY instance replaces this
            // builder's value; otherwise the current value is kept.
            if (other.getBuffer() != ByteString.EMPTY) {
                setBuffer(other.getBuffer());
            }
            // Unknown fields from both sides are combined rather than replaced.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public DataBlockBufferV0.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            DataBlockBufferV0 parsedMessage = null;
            try {
                // parsePartialFrom skips the initialization check, so the result is merged even if
                // it would fail build.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the partial message from the exception is kept so the finally
                // block can still merge the fields read before the failure.
                parsedMessage = (DataBlockBufferV0) e.getUnfinishedMessage();
                // If the parse error wrapped an underlying IOException, that original exception is
                // rethrown instead of the wrapper.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        private ByteString buffer_ = ByteString.EMPTY;
        /**
         * <code>bytes buffer = 1;</code>
         *
         * @return The buffer.
         */
        @Override
        public ByteString getBuffer() {
            return buffer_;
        }

        /**
         * <code>bytes buffer = 1;</code>
         *
         * @param value The buffer to set.
         * @return This builder for chaining.
         */
        public DataBlockBufferV0.Builder setBuffer(ByteString value) {
            // Null is rejected; clearBuffer is the way to return to the empty default.
            if (value == null) {
                throw new NullPointerException();
            }

            buffer_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bytes buffer = 1;</code>
         *
         * @return This builder for chaining.
         */
        public DataBlockBufferV0.Builder clearBuffer() {

            // Resets to the default instance's value, which is the empty ByteString set by the
            // no-arg constructor.
            buffer_ = getDefaultInstance().getBuffer();
            onChanged();
            return this;
        }

        @Override
        public final DataBlockBufferV0.Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Unknown fields are stored through the proto3 variant of the base method, matching
            // how the parser keeps them with parseUnknownFieldProto3.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final DataBlockBufferV0.Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    private static final DataBlockBufferV0 DEFAULT_INSTANCE;

    static {
        // Created once when the class loads through the no-arg constructor, so it holds an empty
        // buffer; newBuilder, clearBuffer and the merge shortcut all compare or read against this
        // single instance.
        DEFAULT_INSTANCE = new DataBlockBufferV0();
    }

    public static DataBlockBufferV0 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<DataBlockBufferV0>
            PARSER = new AbstractParser<DataBlockBufferV0>() {
        @Override
        public DataBlockBufferV0 parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Errors leave this call as InvalidProtocolBufferException with the partly read
            // message attached, which callers can recover with getUnfinishedMessage.
            return new DataBlockBufferV0(input, extensionRegistry);
        }
    };

    /**
     * Returns the same shared parser as getParserForType, for callers that need to parse without
     * holding a message instance.
     */
    public static Parser<DataBlockBufferV0> parser() {
        return PARSER;
    }

    @Override
    public Parser<DataBlockBufferV0> getParserForType() {
        return PARSER;
    }

    @Override
    public DataBlockBufferV0 getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
