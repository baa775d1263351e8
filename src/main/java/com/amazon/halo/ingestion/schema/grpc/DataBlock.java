/*
 * Holds one protocol buffer message with an optional DataBlockDescriptor at field 1 and a oneof
 * named data that holds either a DataBlockBiometricProtobufV0 at field 2 or a DataBlockBufferV0 at
 * field 10. Bytes become an instance through the private stream constructor behind PARSER, which
 * every parseFrom overload reaches. writeTo and getSerializedSize turn an instance back into bytes
 * in field-number order. The nested Builder is the way to assemble or change a value: it mirrors
 * the same descriptor field and oneof pair, can hand each of them to a nested field builder, and
 * copies its state into a new instance in buildPartial. Across both classes, data_ is cast only
 * after dataCase_ has been checked, because the case number says which class data_ holds.
 */
package com.amazon.halo.ingestion.schema.grpc;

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
 * Instances expose only getters after construction; every change goes through Builder and produces
 * a new instance, which is what lets the size and hash caches below stay valid.
 */
public final class DataBlock extends GeneratedMessageV3 implements DataBlockOrBuilder {

    /**
     * Shared empty message: toBuilder and Builder.mergeFrom compare against it by reference and
     * skip their work when they are given it.
     */
    private static final DataBlock DEFAULT_INSTANCE = new DataBlock();
    private static final long serialVersionUID = 0L;

    /**
     * Field numbers from the schema; they match the numbers passed to writeMessage in writeTo and
     * the ones mixed into hashCode.
     */
    public static final int DATABLOCKDESCRIPTOR_FIELD_NUMBER = 1;
    public static final int BIOMETRICPROTOBUFV0_FIELD_NUMBER = 2;
    public static final int BUFFERV0_FIELD_NUMBER = 10;

    /**
     * parsePartialFrom just runs the stream constructor; the parseFrom methods that AbstractParser
     * supplies wrap it for byte arrays, ByteString, ByteBuffer and streams.
     */
    private static final Parser<DataBlock> PARSER =
            new AbstractParser<DataBlock>() {
                @Override
                public DataBlock parsePartialFrom(CodedInputStream input,
                                                  ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new DataBlock(input, extensionRegistry);
                }
            };
    /**
     * 0 means no oneof member is set, and 2 or 10 names the field whose message sits in data_.
     * These are the only values this class stores, so getDataCase never gets null back from
     * forNumber.
     */
    private int dataCase_ = 0;
    /**
     * Holds a DataBlockBiometricProtobufV0 when dataCase_ is 2 or a DataBlockBufferV0 when it is
     * 10; otherwise it is not read.
     */
    private Object data_;
    /**
     * Null means field 1 is absent. The getters then return DataBlockDescriptor's default instance
     * instead, so hasDataBlockDescriptor is the only way to tell an absent field from a present
     * but empty one.
     */
    private DataBlockDescriptor dataBlockDescriptor_;
    /**
     * -1 means not yet computed and 1 means initialized; isInitialized fills it in on first use.
     */
    private byte memoizedIsInitialized = -1;

    // Use DataBlock.newBuilder() to construct.
    private DataBlock(GeneratedMessageV3.Builder<?> builder) {
        // Only builder bookkeeping passes through super here; buildPartial assigns the message
        // fields right after this constructor returns.
        super(builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and as the starting point of stream parsing, so every field begins
     * absent.
     */
    private DataBlock() {
    }

    private DataBlock(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from the empty state so fields missing from the input keep their defaults.
        this();
        // A null registry is rejected before any byte is read rather than when the first nested
        // message is reached.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Fields whose numbers this message does not know are collected here, so writeTo can write
        // them back out unchanged.
        UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag packs the field number and wire type as number << 3 | type; readTag
                // returns 0 once the input is used up.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // 10 is field 1 with wire type 2, since 1 << 3 = 8 and 8 + 2 = 10: a
                    // length-delimited DataBlockDescriptor.
                    case 10: {
                        DataBlockDescriptor.Builder subBuilder = null;
                        // When field 1 appears more than once, the later copy is merged into the
                        // earlier one rather than replacing it, as protocol buffers require for
                        // message fields.
                        if (dataBlockDescriptor_ != null) {
                            subBuilder = dataBlockDescriptor_.toBuilder();
                        }
                        dataBlockDescriptor_ = input.readMessage(DataBlockDescriptor.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(dataBlockDescriptor_);
                            dataBlockDescriptor_ = subBuilder.buildPartial();
                        }
                        break;
                    }
                    // 18 is field 2 with wire type 2, since 2 << 3 = 16 and 16 + 2 = 18.
                    case 18: {
                        DataBlockBiometricProtobufV0.Builder subBuilder = null;
                        // A merge happens only when the oneof already holds this same member. If
                        // field 10 was read before, subBuilder stays null and the new value
                        // replaces it, so the last member seen on the wire wins.
                        if (dataCase_ == 2) {
                            subBuilder = ((DataBlockBiometricProtobufV0) data_).toBuilder();
                        }
                        data_ = input.readMessage(DataBlockBiometricProtobufV0.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((DataBlockBiometricProtobufV0) data_);
                            data_ = subBuilder.buildPartial();
                        }
                        // Set only after readMessage returns, so a failed read leaves both data_
                        // and the previous case as they were.
                        dataCase_ = 2;
                        break;
                    }
                    // 82 is field 10 with wire type 2, since 10 << 3 = 80 and 80 + 2 = 82.
                    case 82: {
                        DataBlockBufferV0.Builder subBuilder = null;
                        if (dataCase_ == 10) {
                            subBuilder = ((DataBlockBufferV0) data_).toBuilder();
                        }
                        data_ = input.readMessage(DataBlockBufferV0.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((DataBlockBufferV0) data_);
                            data_ = subBuilder.buildPartial();
                        }
                        dataCase_ = 10;
                        break;
                    }
                    default: {
                        // Keeps the unrecognised field in unknownFieldsBuilder; a false return
                        // ends the loop just as tag 0 does.
                        if (!parseUnknownFieldProto3(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached so callers such as Builder.mergeFrom can still
            // merge what was read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O failures are wrapped so callers see one exception type, again carrying the
            // partial message.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so even a partial message attached to an exception
            // has its unknown fields set.
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Returns the shared empty instance rather than a new one, so reference comparisons against it
     * work.
     */
    public static DataBlock getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<DataBlock> parser() {
        return PARSER;
    }

    /**
     * Schema description held by DataBlockOuterClass; used by reflection and mixed into hashCode.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return DataBlockOuterClass.internal_static_DataBlock_descriptor;
    }

    /**
     * The buffer, ByteString and byte array overloads differ only in input type; each goes
     * straight to PARSER and reports malformed data as InvalidProtocolBufferException.
     */
    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseFrom(ByteBuffer data,
                                                                            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseFrom(ByteString data,
                                                                            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseFrom(byte[] data,
                                                                            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseFrom(InputStream input)
            throws IOException {
        // Stream inputs go through parseWithIOException so an I/O error reaches the caller as
        // IOException rather than wrapped in InvalidProtocolBufferException.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and then only that many bytes, so several messages
        // can follow one another in one stream; writeDelimitedTo writes the matching format.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static com.amazon.halo.ingestion.schema.grpc.DataBlock parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        // A fresh Builder each time, since toBuilder on the shared empty instance skips the merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(com.amazon.halo.ingestion.schema.grpc.DataBlock prototype) {
        // Copies the fields set in prototype into a fresh builder; prototype itself is not
        // changed.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds the reflection accessors to this class and its Builder on first use; later calls
        // reuse the same table.
        return DataBlockOuterClass.internal_static_DataBlock_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        DataBlock.class,
                        DataBlock.Builder.class
                );
    }

    @Override
    public DataCase getDataCase() {
        // Maps dataCase_ to the enum; because dataCase_ only holds 0, 2 or 10, the result is not
        // null.
        return DataCase.forNumber(dataCase_);
    }

    @Override
    public boolean hasDataBlockDescriptor() {
        return dataBlockDescriptor_ != null;
    }

    @Override
    public DataBlockDescriptor getDataBlockDescriptor() {
        // Absent and empty look the same through this getter; both give a DataBlockDescriptor with
        // no fields set.
        return dataBlockDescriptor_ == null ? DataBlockDescriptor.getDefaultInstance() : dataBlockDescriptor_;
    }

    @Override
    public DataBlockDescriptorOrBuilder getDataBlockDescriptorOrBuilder() {
        return getDataBlockDescriptor();
    }

    @Override
    public boolean hasBiometricProtobufV0() {
        return dataCase_ == 2;
    }

    @Override
    public DataBlockBiometricProtobufV0 getBiometricProtobufV0() {
        // Returns the default instance when field 10 or nothing is set, so callers need
        // hasBiometricProtobufV0 to tell an unset member from an empty one.
        if (dataCase_ == 2) {
            return (DataBlockBiometricProtobufV0) data_;
        }
        return DataBlockBiometricProtobufV0.getDefaultInstance();
    }

    @Override
    public DataBlockBiometricProtobufV0OrBuilder getBiometricProtobufV0OrBuilder() {
        if (dataCase_ == 2) {
            return (DataBlockBiometricProtobufV0) data_;
        }
        return DataBlockBiometricProtobufV0.getDefaultInstance();
    }

    @Override
    public boolean hasBufferV0() {
        return dataCase_ == 10;
    }

    @Override
    public DataBlockBufferV0 getBufferV0() {
        // Same pattern for field 10: the default instance stands in whenever field 10 is not the
        // active member.
        if (dataCase_ == 10) {
            return (DataBlockBufferV0) data_;
        }
        return DataBlockBufferV0.getDefaultInstance();
    }

    @Override
    public DataBlockBufferV0OrBuilder getBufferV0OrBuilder() {
        if (dataCase_ == 10) {
            return (DataBlockBufferV0) data_;
        }
        return DataBlockBufferV0.getDefaultInstance();
    }

    @Override
    public final boolean isInitialized() {
        // Nothing is validated beyond the cache: the first call records 1 and every call returns
        // true, so Builder.build never rejects a result of this type.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }

        if (isInitialized == 0) {
            return false;
        }

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes field 1, then the oneof member, then unknown fields. getSerializedSize has to
        // produce exactly the byte count written here, so a new field needs a matching line in
        // both methods.
        if (dataBlockDescriptor_ != null) {
            output.writeMessage(1, getDataBlockDescriptor());
        }
        // At most one of the two oneof branches runs, because dataCase_ holds a single value.
        if (dataCase_ == 2) {
            output.writeMessage(2, (DataBlockBiometricProtobufV0) data_);
        }
        if (dataCase_ == 10) {
            output.writeMessage(10, (DataBlockBufferV0) data_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1 and caches the first result; caching works because the fields
        // do not change after construction.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Each computeMessageSize counts the tag, the length prefix and the nested message bytes,
        // mirroring one writeMessage call in writeTo.
        if (dataBlockDescriptor_ != null) {
            size += CodedOutputStream
                    .computeMessageSize(1, getDataBlockDescriptor());
        }
        if (dataCase_ == 2) {
            size += CodedOutputStream
                    .computeMessageSize(2, (DataBlockBiometricProtobufV0) data_);
        }
        if (dataCase_ == 10) {
            size += CodedOutputStream
                    .computeMessageSize(10, (DataBlockBufferV0) data_);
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
        if (!(obj instanceof com.amazon.halo.ingestion.schema.grpc.DataBlock)) {
            // Objects of another class fall back to the superclass comparison instead of returning
            // false directly.
            return super.equals(obj);
        }
        com.amazon.halo.ingestion.schema.grpc.DataBlock other = (com.amazon.halo.ingestion.schema.grpc.DataBlock) obj;

        boolean result = true;
        // Presence is compared first, so an absent descriptor and an explicitly set empty one
        // count as different.
        result = result && (hasDataBlockDescriptor() == other.hasDataBlockDescriptor());
        if (hasDataBlockDescriptor()) {
            result = result && getDataBlockDescriptor()
                    .equals(other.getDataBlockDescriptor());
        }
        // Returning early when the cases differ keeps the switch below from comparing members of
        // two different types.
        result = result && getDataCase().equals(other.getDataCase());
        if (!result) {
            return false;
        }
        switch (dataCase_) {
            case 2:
                result = result && getBiometricProtobufV0()
                        .equals(other.getBiometricProtobufV0());
                break;
            case 10:
                result = result && getBufferV0()
                        .equals(other.getBufferV0());
                break;
            // With no member set there is nothing left to compare except the unknown fields.
            case 0:
            default:
        }
        // Unknown fields count, so two messages with the same known fields but different skipped
        // fields are not equal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 in memoizedHashCode means not yet computed; a hash that truly works out to 0 is
        // recomputed on each call but stays correct.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts at 41, mixes in the descriptor, then for each present field its number times 37
        // and its value times 53, and finally the unknown fields times 29. With only field 2 set,
        // hash becomes 37 * h + 2 and then 53 times that plus the member's hash, so messages that
        // equals accepts produce the same value.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasDataBlockDescriptor()) {
            hash = (37 * hash) + DATABLOCKDESCRIPTOR_FIELD_NUMBER;
            hash = (53 * hash) + getDataBlockDescriptor().hashCode();
        }
        switch (dataCase_) {
            case 2:
                hash = (37 * hash) + BIOMETRICPROTOBUFV0_FIELD_NUMBER;
                hash = (53 * hash) + getBiometricProtobufV0().hashCode();
                break;
            case 10:
                hash = (37 * hash) + BUFFERV0_FIELD_NUMBER;
                hash = (53 * hash) + getBufferV0().hashCode();
                break;
            case 0:
            default:
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    public Builder newBuilderForType() {
        // Gives an unparented builder, the same as newBuilder.
        return newBuilder();
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // A builder attached to parent, used when this message is being built inside another
        // message's builder so edits here reach the parent.
        return new Builder(parent);
    }

    @Override
    public Builder toBuilder() {
        // Skips the merge for the shared empty instance because there is nothing to copy from it.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Parser<DataBlock> getParserForType() {
        return PARSER;
    }

    @Override
    public com.amazon.halo.ingestion.schema.grpc.DataBlock getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Names which member of the data oneof is set; each constant carries its field number, and
     * DATA_NOT_SET uses 0.
     */
    public enum DataCase
            implements Internal.EnumLite {
        BIOMETRICPROTOBUFV0(2),
        BUFFERV0(10),
        DATA_NOT_SET(0);
        private final int value;

        DataCase(int value) {
            this.value = value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static DataCase valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null for any number other than 0, 2 or 10; for example 1 gives null, since field
         * 1 is the descriptor and not part of the oneof.
         */
        public static DataCase forNumber(int value) {
            switch (value) {
                case 2:
                    return BIOMETRICPROTOBUFV0;
                case 10:
                    return BUFFERV0;
                case 0:
                    return DATA_NOT_SET;
                default:
                    return null;
            }
        }

        @Override
        public int getNumber() {
            return this.value;
        }
    }

    /**
     * Mutable counterpart of the message. Each message field is held either as a plain value or,
     * once a nested builder has been requested, inside a SingleFieldBuilderV3, and methods check
     * which form is active before reading or writing.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements DataBlockOrBuilder {
        /**
         * Same meaning as in the message; data_ is null while a field builder owns the current
         * member.
         */
        private int dataCase_ = 0;
        private Object data_;
        /**
         * Null both when field 1 is unset and when dataBlockDescriptorBuilder_ has taken over its
         * value.
         */
        private DataBlockDescriptor dataBlockDescriptor_ = null;
        /**
         * Created on demand by getDataBlockDescriptorFieldBuilder; once non-null it is the only
         * holder of the descriptor value.
         */
        private SingleFieldBuilderV3<DataBlockDescriptor, DataBlockDescriptor.Builder, DataBlockDescriptorOrBuilder> dataBlockDescriptorBuilder_;
        /**
         * These two are created on demand when a nested builder for a oneof member is requested,
         * and each is consulted only while dataCase_ names its member.
         */
        private SingleFieldBuilderV3<DataBlockBiometricProtobufV0, DataBlockBiometricProtobufV0.Builder, DataBlockBiometricProtobufV0OrBuilder> biometricProtobufV0Builder_;
        private SingleFieldBuilderV3<DataBlockBufferV0, DataBlockBufferV0.Builder, DataBlockBufferV0OrBuilder> bufferV0Builder_;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            // Registers parent so this builder can report changes to it through the superclass.
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return DataBlockOuterClass.internal_static_DataBlock_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DataBlockOuterClass.internal_static_DataBlock_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            DataBlock.class,
                            DataBlock.Builder.class
                    );
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            if (dataBlockDescriptorBuilder_ == null) {
                dataBlockDescriptor_ = null;
            } else {
                dataBlockDescriptor_ = null;
                dataBlockDescriptorBuilder_ = null;
            }
            dataCase_ = 0;
            data_ = null;
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return DataBlockOuterClass.internal_static_DataBlock_descriptor;
        }

        @Override
        public com.amazon.halo.ingestion.schema.grpc.DataBlock getDefaultInstanceForType() {
            return com.amazon.halo.ingestion.schema.grpc.DataBlock.getDefaultInstance();
        }

        @Override
        public com.amazon.halo.ingestion.schema.grpc.DataBlock build() {
            // Same as buildPartial plus the isInitialized check; since the message's check returns
            // true, both give the same result here.
            com.amazon.halo.ingestion.schema.grpc.DataBlock result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public com.amazon.halo.ingestion.schema.grpc.DataBlock buildPartial() {
            // Copies state into a new message: values held in field builders are built now, while
            // plain values are handed over by reference. Only the active oneof member is copied,
            // and dataCase_ is set so the new message reads data_ under the matching case.
            com.amazon.halo.ingestion.schema.grpc.DataBlock result = new com.amazon.halo.ingestion.schema.grpc.DataBlock(this);
            if (dataBlockDescriptorBuilder_ == null) {
                result.dataBlockDescriptor_ = dataBlockDescriptor_;
            } else {
                result.dataBlockDescriptor_ = dataBlockDescriptorBuilder_.build();
            }
            if (dataCase_ == 2) {
                if (biometricProtobufV0Builder_ == null) {
                    result.data_ = data_;
                } else {
                    result.data_ = biometricProtobufV0Builder_.build();
                }
            }
            if (dataCase_ == 10) {
                if (bufferV0Builder_ == null) {
                    result.data_ = data_;
                } else {
                    result.data_ = bufferV0Builder_.build();
                }
            }
            result.dataCase_ = dataCase_;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        /**
         * These reflection overrides only narrow the return type to Builder so calls can be
         * chained; the superclass does the work.
         */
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
                int index,
                Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Uses the typed merge for DataBlock instances; any other message is merged field by
            // field through reflection in the superclass.
            if (other instanceof com.amazon.halo.ingestion.schema.grpc.DataBlock) {
                return mergeFrom((com.amazon.halo.ingestion.schema.grpc.DataBlock) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(com.amazon.halo.ingestion.schema.grpc.DataBlock other) {
            // Merging the shared empty instance changes nothing, so it returns at once without
            // calling onChanged.
            if (other == com.amazon.halo.ingestion.schema.grpc.DataBlock.getDefaultInstance()) {
                return this;
            }
            if (other.hasDataBlockDescriptor()) {
                // A present descriptor in other is merged into this one rather than replacing it.
                mergeDataBlockDescriptor(other.getDataBlockDescriptor());
            }
            // A member set in other replaces a different member here, because each merge method
            // below sets dataCase_ to its own number; DATA_NOT_SET leaves the current member
            // alone.
            switch (other.getDataCase()) {
                case BIOMETRICPROTOBUFV0: {
                    mergeBiometricProtobufV0(other.getBiometricProtobufV0());
                    break;
                }
                case BUFFERV0: {
                    mergeBufferV0(other.getBufferV0());
                    break;
                }
                case DATA_NOT_SET: {
                    break;
                }
            }
            // Unknown fields from other are merged into this builder's own unknown fields.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No required fields are checked, so a builder is ready to build in any state.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            com.amazon.halo.ingestion.schema.grpc.DataBlock parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (com.amazon.halo.ingestion.schema.grpc.DataBlock) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the parse error
                // wrapped one, so callers see I/O errors as such.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public DataCase getDataCase() {
            return DataCase.forNumber(dataCase_);
        }

        /**
         * Empties the oneof by case and value; field builders created earlier remain but are not
         * read while dataCase_ is 0.
         */
        public Builder clearData() {
            dataCase_ = 0;
            data_ = null;
            onChanged();
            return this;
        }

        @Override
        public boolean hasDataBlockDescriptor() {
            // Either form counts as set: a field builder created by getDataBlockDescriptorBuilder
            // makes the field present even if nothing was written into it.
            return dataBlockDescriptorBuilder_ != null || dataBlockDescriptor_ != null;
        }

        @Override
        public DataBlockDescriptor getDataBlockDescriptor() {
            if (dataBlockDescriptorBuilder_ == null) {
                return dataBlockDescriptor_ == null
                        ? DataBlockDescriptor.getDefaultInstance()
                        : dataBlockDescriptor_;
            } else {
                return dataBlockDescriptorBuilder_.getMessage();
            }
        }

        public Builder setDataBlockDescriptor(DataBlockDescriptor value) {
            // Null is rejected on the plain path; with a field builder active the value goes to
            // setMessage instead.
            if (dataBlockDescriptorBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                dataBlockDescriptor_ = value;
                onChanged();
            } else {
                dataBlockDescriptorBuilder_.setMessage(value);
            }

            return this;
        }

        /**
         * builderForValue is built at once, so later edits to that builder do not reach this one.
         */
        public Builder setDataBlockDescriptor(DataBlockDescriptor.Builder builderForValue) {
            if (dataBlockDescriptorBuilder_ == null) {
                dataBlockDescriptor_ = builderForValue.build();
                onChanged();
            } else {
                dataBlockDescriptorBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }

        /**
         * If a value is already set it is combined with value through a temporary builder,
         * otherwise value is taken as is. For example, an existing descriptor with one field set,
         * merged with a value setting another field, ends up with both fields set.
         */
        public Builder mergeDataBlockDescriptor(DataBlockDescriptor value) {
            if (dataBlockDescriptorBuilder_ == null) {
                if (dataBlockDescriptor_ != null) {
                    dataBlockDescriptor_ = DataBlockDescriptor.newBuilder(dataBlockDescriptor_)
                            .mergeFrom(value).buildPartial();
                } else {
                    dataBlockDescriptor_ = value;
                }
                onChanged();
            } else {
                dataBlockDescriptorBuilder_.mergeFrom(value);
            }

            return this;
        }

        /**
         * Leaves the field absent in both forms; in the field-builder case the builder is dropped
         * so the plain field is used again.
         */
        public Builder clearDataBlockDescriptor() {
            if (dataBlockDescriptorBuilder_ == null) {
                dataBlockDescriptor_ = null;
                onChanged();
            } else {
                dataBlockDescriptor_ = null;
                dataBlockDescriptorBuilder_ = null;
            }

            return this;
        }

        /**
         * Requesting the nested builder marks field 1 present and keeps the builder in
         * field-builder form until clearDataBlockDescriptor drops it.
         */
        public DataBlockDescriptor.Builder getDataBlockDescriptorBuilder() {

            onChanged();
            return getDataBlockDescriptorFieldBuilder().getBuilder();
        }

        @Override
        public DataBlockDescriptorOrBuilder getDataBlockDescriptorOrBuilder() {
            // Returns the live nested builder when one exists, so callers see edits that have not
            // been built yet.
            if (dataBlockDescriptorBuilder_ != null) {
                return dataBlockDescriptorBuilder_.getMessageOrBuilder();
            } else {
                return dataBlockDescriptor_ == null
                        ? DataBlockDescriptor.getDefaultInstance()
                        : dataBlockDescriptor_;
            }
        }

        /**
         * Moves the current value, or the default instance when none is set, into a new
         * SingleFieldBuilderV3 and nulls the plain field so the value lives in one place only.
         */
        private SingleFieldBuilderV3<DataBlockDescriptor, DataBlockDescriptor.Builder, DataBlockDescriptorOrBuilder> getDataBlockDescriptorFieldBuilder() {
            if (dataBlockDescriptorBuilder_ == null) {
                dataBlockDescriptorBuilder_ = new SingleFieldBuilderV3<>
                        (getDataBlockDescriptor(),
                                getParentForChildren(),
                                isClean()
                        );
                dataBlockDescriptor_ = null;
            }
            return dataBlockDescriptorBuilder_;
        }

        @Override
        public boolean hasBiometricProtobufV0() {
            // Only the case number decides presence, even when a field builder exists.
            return dataCase_ == 2;
        }

        @Override
        public DataBlockBiometricProtobufV0 getBiometricProtobufV0() {
            if (biometricProtobufV0Builder_ == null) {
                if (dataCase_ == 2) {
                    return (DataBlockBiometricProtobufV0) data_;
                }
                return DataBlockBiometricProtobufV0.getDefaultInstance();
            } else {
                if (dataCase_ == 2) {
                    return biometricProtobufV0Builder_.getMessage();
                }
                return DataBlockBiometricProtobufV0.getDefaultInstance();
            }
        }

        /**
         * Setting this member unsets field 10 simply by overwriting data_ or the field builder and
         * dataCase_.
         */
        public Builder setBiometricProtobufV0(DataBlockBiometricProtobufV0 value) {
            if (biometricProtobufV0Builder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                data_ = value;
                onChanged();
            } else {
                biometricProtobufV0Builder_.setMessage(value);
            }
            // dataCase_ is set after the value on both paths, so the oneof moves to field 2 even
            // when a field builder holds the value.
            dataCase_ = 2;
            return this;
        }

        public Builder setBiometricProtobufV0(DataBlockBiometricProtobufV0.Builder builderForValue) {
            if (biometricProtobufV0Builder_ == null) {
                data_ = builderForValue.build();
                onChanged();
            } else {
                biometricProtobufV0Builder_.setMessage(builderForValue.build());
            }
            dataCase_ = 2;
            return this;
        }

        /**
         * Merges only into an existing field-2 value that is not the shared empty instance;
         * otherwise, including when field 10 was set, value replaces the member outright.
         */
        public Builder mergeBiometricProtobufV0(DataBlockBiometricProtobufV0 value) {
            if (biometricProtobufV0Builder_ == null) {
                if (dataCase_ == 2
                        && data_ != DataBlockBiometricProtobufV0.getDefaultInstance()) {
                    data_ = DataBlockBiometricProtobufV0.newBuilder((DataBlockBiometricProtobufV0) data_)
                            .mergeFrom(value).buildPartial();
                } else {
                    data_ = value;
                }
                onChanged();
            } else {
                if (dataCase_ == 2) {
                    biometricProtobufV0Builder_.mergeFrom(value);
                } else {
                    // A different member was active, so the field builder's old content is
                    // replaced rather than merged into.
                    biometricProtobufV0Builder_.setMessage(value);
                }
            }
            dataCase_ = 2;
            return this;
        }

        /**
         * Leaves the oneof alone when field 10 is the active member, so clearing this member
         * cannot unset the other one.
         */
        public Builder clearBiometricProtobufV0() {
            if (biometricProtobufV0Builder_ == null) {
                if (dataCase_ == 2) {
                    dataCase_ = 0;
                    data_ = null;
                    onChanged();
                }
            } else {
                if (dataCase_ == 2) {
                    dataCase_ = 0;
                    data_ = null;
                }
                // The field builder is emptied even when another member is active, so a later
                // getBiometricProtobufV0Builder starts from an empty message.
                biometricProtobufV0Builder_.clear();
            }
            return this;
        }

        /**
         * Calling this moves the oneof to field 2 and drops any field-10 member, because the field
         * builder accessor sets dataCase_ to 2.
         */
        public DataBlockBiometricProtobufV0.Builder getBiometricProtobufV0Builder() {
            return getBiometricProtobufV0FieldBuilder().getBuilder();
        }

        @Override
        public DataBlockBiometricProtobufV0OrBuilder getBiometricProtobufV0OrBuilder() {
            // The field builder is used only while field 2 is active; otherwise the plain value or
            // the default is returned.
            if ((dataCase_ == 2) && (biometricProtobufV0Builder_ != null)) {
                return biometricProtobufV0Builder_.getMessageOrBuilder();
            } else {
                if (dataCase_ == 2) {
                    return (DataBlockBiometricProtobufV0) data_;
                }
                return DataBlockBiometricProtobufV0.getDefaultInstance();
            }
        }

        /**
         * When field 2 is not active the new field builder is seeded with the default instance,
         * which drops any field-10 value in data_; data_ is then nulled because the field builder
         * now owns the value. onChanged runs on every call, even when the builder already existed.
         */
        private SingleFieldBuilderV3<DataBlockBiometricProtobufV0, DataBlockBiometricProtobufV0.Builder, DataBlockBiometricProtobufV0OrBuilder> getBiometricProtobufV0FieldBuilder() {
            if (biometricProtobufV0Builder_ == null) {
                if (!(dataCase_ == 2)) {
                    data_ = DataBlockBiometricProtobufV0.getDefaultInstance();
                }
                biometricProtobufV0Builder_ = new SingleFieldBuilderV3<>
                        ((DataBlockBiometricProtobufV0) data_,
                                getParentForChildren(),
                                isClean()
                        );
                data_ = null;
            }
            dataCase_ = 2;
            onChanged();
            return biometricProtobufV0Builder_;
        }

        @Override
        public boolean hasBufferV0() {
            // Presence of field 10 also rests on the case number alone.
            return dataCase_ == 10;
        }

        @Override
        public DataBlockBufferV0 getBufferV0() {
            if (bufferV0Builder_ == null) {
                if (dataCase_ == 10) {
                    return (DataBlockBufferV0) data_;
                }
                return DataBlockBufferV0.getDefaultInstance();
            } else {
                if (dataCase_ == 10) {
                    return bufferV0Builder_.getMessage();
                }
                return DataBlockBufferV0.getDefaultInstance();
            }
        }

        /**
         * Mirror of setBiometricProtobufV0 for field 10: it replaces any field-2 member and sets
         * dataCase_ to 10 on both paths.
         */
        public Builder setBufferV0(DataBlockBufferV0 value) {
            if (bufferV0Builder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                data_ = value;
                onChanged();
            } else {
                bufferV0Builder_.setMessage(value);
            }
            dataCase_ = 10;
            return this;
        }

        /**
         * builderForValue is built immediately, so it can be reused or changed afterwards without
         * affecting this builder.
         */
        public Builder setBufferV0(DataBlockBufferV0.Builder builderForValue) {
            if (bufferV0Builder_ == null) {
                data_ = builderForValue.build();
                onChanged();
            } else {
                bufferV0Builder_.setMessage(builderForValue.build());
            }
            dataCase_ = 10;
            return this;
        }

        /**
         * Mirror of mergeBiometricProtobufV0: a merge happens only into an existing non-default
         * field-10 value, and any other state is replaced by value.
         */
        public Builder mergeBufferV0(DataBlockBufferV0 value) {
            if (bufferV0Builder_ == null) {
                if (dataCase_ == 10
                        && data_ != DataBlockBufferV0.getDefaultInstance()) {
                    data_ = DataBlockBufferV0.newBuilder((DataBlockBufferV0) data_)
                            .mergeFrom(value).buildPartial();
                } else {
                    data_ = value;
                }
                onChanged();
            } else {
                if (dataCase_ == 10) {
                    bufferV0Builder_.mergeFrom(value);
                } else {
                    bufferV0Builder_.setMessage(value);
                }
            }
            dataCase_ = 10;
            return this;
        }

        /**
         * Only acts on the oneof when field 10 is active, but always empties bufferV0Builder_ if
         * it exists.
         */
        public Builder clearBufferV0() {
            if (bufferV0Builder_ == null) {
                if (dataCase_ == 10) {
                    dataCase_ = 0;
                    data_ = null;
                    onChanged();
                }
            } else {
                if (dataCase_ == 10) {
                    dataCase_ = 0;
                    data_ = null;
                }
                bufferV0Builder_.clear();
            }
            return this;
        }

        /**
         * Moves the oneof to field 10, dropping any field-2 member, through
         * getBufferV0FieldBuilder.
         */
        public DataBlockBufferV0.Builder getBufferV0Builder() {
            return getBufferV0FieldBuilder().getBuilder();
        }

        @Override
        public DataBlockBufferV0OrBuilder getBufferV0OrBuilder() {
            // Returns the live nested builder only while field 10 is active, so unbuilt edits are
            // visible to the caller.
            if ((dataCase_ == 10) && (bufferV0Builder_ != null)) {
                return bufferV0Builder_.getMessageOrBuilder();
            } else {
                if (dataCase_ == 10) {
                    return (DataBlockBufferV0) data_;
                }
                return DataBlockBufferV0.getDefaultInstance();
            }
        }

        /**
         * Seeds a new field builder with the current field-10 value or, if another member was
         * active, with the default instance, then nulls data_ because the field builder owns the
         * value from here on.
         */
        private SingleFieldBuilderV3<DataBlockBufferV0, DataBlockBufferV0.Builder, DataBlockBufferV0OrBuilder> getBufferV0FieldBuilder() {
            if (bufferV0Builder_ == null) {
                if (!(dataCase_ == 10)) {
                    data_ = DataBlockBufferV0.getDefaultInstance();
                }
                bufferV0Builder_ = new SingleFieldBuilderV3<>
                        ((DataBlockBufferV0) data_,
                                getParentForChildren(),
                                isClean()
                        );
                data_ = null;
            }
            dataCase_ = 10;
            onChanged();
            return bufferV0Builder_;
        }

        @Override
        public final Builder setUnknownFields(
                UnknownFieldSet unknownFields) {
            // Uses the superclass's proto3 setter for unknown fields, in line with
            // parseUnknownFieldProto3 in the stream constructor.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }
}
