/*
 * Defines an immutable protobuf message carrying three independent repeated unsigned 32-bit
 * integer fields, numbered 1, 2 and 3, plus a nested Builder for assembling one. Bytes arrive
 * through PARSER, which runs the private stream constructor; that constructor fills the lists and
 * then freezes them. The Builder keeps its own lists, copying a shared list only before its first
 * edit, and buildPartial hands those lists to a new message and freezes them. Output goes out
 * packed: getSerializedSize fills per-field byte counts that writeTo needs for its length
 * prefixes, so writeTo always calls it first.
 */
package com.amazon.wellness.io.format.abs;

import com.google.protobuf.AbstractMessage;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each instance is read-only once constructed: all three lists are either Collections.emptyList()
 * or wrapped unmodifiable, so getters can return them without copying.
 */
public final class HeartRateCollection extends GeneratedMessageV3 implements HeartRateCollectionOrBuilder {

    private static final long serialVersionUID = 0L;

    /**
     * Used only by Builder.buildPartial, which assigns the three list fields right after this call
     * returns.
     */
    private HeartRateCollection(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Starting every list as the shared empty list means a message with no data, including
     * DEFAULT_INSTANCE, allocates nothing.
     */
    private HeartRateCollection() {
        heartRates_ = Collections.emptyList();
        heartRateOffsetMs_ = Collections.emptyList();
        maxHeartRates_ = Collections.emptyList();
    }

    @Override
    @SuppressWarnings({"unused"})
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    /**
     * Reads tag by tag until end of input, appending each value to the matching list; anything
     * unrecognised is kept in unknownFields so it is written back out unchanged.
     */
    private HeartRateCollection(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }

        // Bit 1, 2 and 4 record which of the three lists has been swapped for a private ArrayList,
        // so each is allocated at most once and frozen in the finally block.
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

        try {
            boolean done = false;
            while (!done) {

                // A tag is field number shifted left three bits, ORed with the wire type, so field
                // 1 arrives as 8 (varint, 1<<3|0) or 10 (length-delimited packed, 1<<3|2); fields
                // 2 and 3 give 16/18 and 24/26.
                int tag = input.readTag();

                switch (tag) {
                    // readTag returns 0 at the end of the input, which is the normal way the loop
                    // stops.
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Stores an unknown tag and its value and carries on; a false result, such
                        // as for an end-group tag, stops parsing with what has been read so far.
                        if (this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            continue;
                        }
                        done = true;
                        break;
                    }
                    // An unpacked element: one varint per tag, appended in arrival order, so
                    // unpacked and packed runs of field 1 can be mixed and keep their order.
                    case 8: {
                        if ((mutable_bitField0_ & 1) != 1) {
                            this.heartRates_ = new ArrayList<>();
                            mutable_bitField0_ |= 1;
                        }
                        this.heartRates_.add(input.readUInt32());
                        break;
                    }
                    // heart_rates
                    case 10: {
                        // Packed form: a byte length followed by back-to-back varints. pushLimit
                        // confines reads to those bytes, so the inner loop stops exactly at the
                        // end of the run and cannot read into the next field.
                        int length = input.readRawVarint32();
                        final int oldLimit = input.pushLimit(length);
                        // A zero-length packed run allocates nothing, so the list stays the shared
                        // empty list and its bit stays clear.
                        if ((mutable_bitField0_ & 1) != 1 && input.getBytesUntilLimit() > 0) {
                            this.heartRates_ = new ArrayList<>();
                            mutable_bitField0_ |= 1;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            this.heartRates_.add(input.readUInt32());
                        }
                        // Restoring the outer limit is required before the next readTag; otherwise
                        // the stream would report end of input at the end of this run.
                        input.popLimit(oldLimit);
                        break;
                    }
                    // Same unpacked handling as tag 8, for field 2 and bit 2.
                    case 16: {
                        if ((mutable_bitField0_ & 2) != 2) {
                            this.heartRateOffsetMs_ = new ArrayList<>();
                            mutable_bitField0_ |= 2;
                        }
                        this.heartRateOffsetMs_.add(input.readUInt32());
                        break;
                    }
                    // heart_rate_offset_ms
                    case 18: {
                        int length = input.readRawVarint32();
                        final int oldLimit = input.pushLimit(length);
                        if ((mutable_bitField0_ & 2) != 2 && input.getBytesUntilLimit() > 0) {
                            this.heartRateOffsetMs_ = new ArrayList<>();
                            mutable_bitField0_ |= 2;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            this.heartRateOffsetMs_.add(input.readUInt32());
                        }
                        input.popLimit(oldLimit);
                        break;
                    }
                    // Same unpacked handling as tag 8, for field 3 and bit 4.
                    case 24: {
                        if ((mutable_bitField0_ & 4) != 4) {
                            this.maxHeartRates_ = new ArrayList<>();
                            mutable_bitField0_ |= 4;
                        }
                        this.maxHeartRates_.add(input.readUInt32());
                        break;
                    }
                    // max_heart_rates
                    case 26: {
                        int length = input.readRawVarint32();
                        final int oldLimit = input.pushLimit(length);
                        if ((mutable_bitField0_ & 4) != 4 && input.getBytesUntilLimit() > 0) {
                            this.maxHeartRates_ = new ArrayList<>();
                            mutable_bitField0_ |= 4;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            this.maxHeartRates_.add(input.readUInt32());
                        }
                        input.popLimit(oldLimit);
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this half-filled message lets a caller recover the values read before the
            // error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped so the constructor only ever throws
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so even the unfinished message handed out by
            // the catch blocks exposes only unmodifiable lists.
            if ((mutable_bitField0_ & 1) == 1) {
                heartRates_ = Collections.unmodifiableList(heartRates_);
            }
            if ((mutable_bitField0_ & 2) == 2) {
                heartRateOffsetMs_ = Collections.unmodifiableList(heartRateOffsetMs_);
            }
            if ((mutable_bitField0_ & 4) == 4) {
                maxHeartRates_ = Collections.unmodifiableList(maxHeartRates_);
            }
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return BiometricCollectionOuterClass.internal_static_HeartRateCollection_descriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // The shared accessor table is set up on first use and then reused; it is what the
        // reflective setField and getField paths in GeneratedMessageV3 work through.
        return BiometricCollectionOuterClass.internal_static_HeartRateCollection_fieldAccessorTable.ensureFieldAccessorsInitialized(HeartRateCollection.class, Builder.class);
    }

    /**
     * Field numbers are also mixed into hashCode, so that equal values in different fields do not
     * hash the same.
     */
    public static final int HEART_RATES_FIELD_NUMBER = 1;
    /**
     * Values are read as unsigned 32-bit but held in signed int, so anything at or above 2^31
     * shows up here as negative.
     */
    private List<Integer> heartRates_;
    @Override
    public List<Integer> getHeartRatesList() {
        return heartRates_;
    }
    @Override
    public int getHeartRatesCount() {
        return heartRates_.size();
    }
    @Override
    public int getHeartRates(int index) {
        return heartRates_.get(index);
    }
    /**
     * Byte length of field 1's packed payload, without tag or length prefix; -1 until
     * getSerializedSize runs, and writeTo emits it as the length prefix.
     */
    private int heartRatesMemoizedSerializedSize = -1;

    public static final int HEART_RATE_OFFSET_MS_FIELD_NUMBER = 2;
    private List<Integer> heartRateOffsetMs_;
    @Override
    public List<Integer> getHeartRateOffsetMsList() {
        return heartRateOffsetMs_;
    }
    @Override
    public int getHeartRateOffsetMsCount() {
        return heartRateOffsetMs_.size();
    }
    @Override
    public int getHeartRateOffsetMs(int index) {
        return heartRateOffsetMs_.get(index);
    }
    private int heartRateOffsetMsMemoizedSerializedSize = -1;

    public static final int MAX_HEART_RATES_FIELD_NUMBER = 3;
    private List<Integer> maxHeartRates_;
    @Override
    public List<Integer> getMaxHeartRatesList() {
        return maxHeartRates_;
    }
    @Override
    public int getMaxHeartRatesCount() {
        return maxHeartRates_.size();
    }
    @Override
    public int getMaxHeartRates(int index) {
        return maxHeartRates_.get(index);
    }
    private int maxHeartRatesMemoizedSerializedSize = -1;

    /**
     * Tri-state cache: -1 unknown, 1 initialized, 0 not initialized. This message has no required
     * fields, so only -1 and 1 are ever stored here.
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

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Called for its side effect: it fills the three memoized payload sizes that the length
        // prefixes below depend on.
        getSerializedSize();
        // 10 is field 1 with wire type 2; tag and length are written only when the list has
        // elements, so an empty field leaves no bytes at all.
        if (getHeartRatesList().size() > 0) {
            output.writeUInt32NoTag(10);
            output.writeUInt32NoTag(heartRatesMemoizedSerializedSize);
        }
        // The values follow the prefix with no tags of their own, which is the packed layout the
        // tag 10 branch of the constructor reads back.
        for (int i = 0; i < heartRates_.size(); i++) {
            output.writeUInt32NoTag(heartRates_.get(i));
        }
        if (getHeartRateOffsetMsList().size() > 0) {
            output.writeUInt32NoTag(18);
            output.writeUInt32NoTag(heartRateOffsetMsMemoizedSerializedSize);
        }
        for (int i = 0; i < heartRateOffsetMs_.size(); i++) {
            output.writeUInt32NoTag(heartRateOffsetMs_.get(i));
        }
        if (getMaxHeartRatesList().size() > 0) {
            output.writeUInt32NoTag(26);
            output.writeUInt32NoTag(maxHeartRatesMemoizedSerializedSize);
        }
        for (int i = 0; i < maxHeartRates_.size(); i++) {
            output.writeUInt32NoTag(maxHeartRates_.get(i));
        }
        // Unknown fields go last, so a round trip through parse and write keeps them, though after
        // the known fields.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is inherited and starts at -1; the message is immutable, so the first
        // result can be reused.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        {
            int dataSize = 0;
            // Sums the varint width of each value. For [60, 200], 60 takes 1 byte and 200 takes 2,
            // so dataSize is 3; the 1-byte tag and 1-byte length then bring the field to 5 bytes.
            // A negative int counts as 5 bytes because it is encoded as unsigned.
            for (int i = 0; i < heartRates_.size(); i++) {
                dataSize += CodedOutputStream.computeUInt32SizeNoTag(heartRates_.get(i));
            }
            size += dataSize;
            // The tag and length prefix count only for a non-empty list, matching writeTo. The
            // flat 1 works because tags 10, 18 and 26 each fit in one varint byte.
            if (!getHeartRatesList().isEmpty()) {
                size += 1;
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }
            // Stored even when zero, so writeTo always sees a current value for every field.
            heartRatesMemoizedSerializedSize = dataSize;
        }
        {
            int dataSize = 0;
            for (int i = 0; i < heartRateOffsetMs_.size(); i++) {
                dataSize += CodedOutputStream.computeUInt32SizeNoTag(heartRateOffsetMs_.get(i));
            }
            size += dataSize;
            if (!getHeartRateOffsetMsList().isEmpty()) {
                size += 1;
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }
            heartRateOffsetMsMemoizedSerializedSize = dataSize;
        }
        {
            int dataSize = 0;
            for (int i = 0; i < maxHeartRates_.size(); i++) {
                dataSize += CodedOutputStream.computeUInt32SizeNoTag(maxHeartRates_.get(i));
            }
            size += dataSize;
            if (!getMaxHeartRatesList().isEmpty()) {
                size += 1;
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }
            maxHeartRatesMemoizedSerializedSize = dataSize;
        }
        // Unknown fields count toward the total because writeTo emits them too.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // Any other object is handed to the superclass comparison instead of being rejected here.
        if (!(obj instanceof HeartRateCollection)) return super.equals(obj);

        HeartRateCollection other = (HeartRateCollection) obj;

        if (!(getHeartRatesList().equals(other.getHeartRatesList()))) return false;
        if (!(getHeartRateOffsetMsList().equals(other.getHeartRateOffsetMsList()))) return false;
        if (!(getMaxHeartRatesList().equals(other.getMaxHeartRatesList()))) return false;
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed. A hash that really works out to 0 would simply be recomputed
        // on each call.
        if (memoizedHashCode != 0) return memoizedHashCode;

        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // An empty list adds nothing, so messages differing only by empty fields hash alike,
        // consistent with equals treating empty lists as equal.
        if (getHeartRatesCount() > 0) {
            hash = (37 * hash) + HEART_RATES_FIELD_NUMBER;
            hash = (53 * hash) + getHeartRatesList().hashCode();
        }
        if (getHeartRateOffsetMsCount() > 0) {
            hash = (37 * hash) + HEART_RATE_OFFSET_MS_FIELD_NUMBER;
            hash = (53 * hash) + getHeartRateOffsetMsList().hashCode();
        }
        if (getMaxHeartRatesCount() > 0) {
            hash = (37 * hash) + MAX_HEART_RATES_FIELD_NUMBER;
            hash = (53 * hash) + getMaxHeartRatesList().hashCode();
        }
        // Unknown fields take part in the hash, just as they do in equals.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static HeartRateCollection parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HeartRateCollection parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HeartRateCollection parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HeartRateCollection parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HeartRateCollection parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HeartRateCollection parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HeartRateCollection parseFrom(InputStream input) throws IOException {
        // parseWithIOException unwraps an IOException wrapped during parsing, so stream failures
        // reach the caller as plain IOException.
        final GeneratedMessageV3 parseWithIOException = GeneratedMessageV3.parseWithIOException(PARSER, input);
        return (HeartRateCollection) parseWithIOException;
    }

    public static HeartRateCollection parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        final GeneratedMessageV3 parseWithIOException = GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        return (HeartRateCollection) parseWithIOException;
    }

    /**
     * Reads a varint byte-count prefix first and parses only that many bytes, so several messages
     * can be read back to back from one stream.
     */
    public static HeartRateCollection parseDelimitedFrom(InputStream input) throws IOException {
        final GeneratedMessageV3 parseDelimitedWithIOException = GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        return (HeartRateCollection) parseDelimitedWithIOException;

    }

    @SuppressWarnings({"unused"})
    public static HeartRateCollection parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        final GeneratedMessageV3 parseDelimitedWithIOException = GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        return (HeartRateCollection) parseDelimitedWithIOException;
    }

    public static HeartRateCollection parseFrom(CodedInputStream input) throws IOException {
        final GeneratedMessageV3 parseWithIOException = GeneratedMessageV3.parseWithIOException(PARSER, input);
        return (HeartRateCollection) parseWithIOException;
    }

    public static HeartRateCollection parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        final GeneratedMessageV3 parseWithIOException = GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        return (HeartRateCollection) parseWithIOException;
    }

    @Override
    public HeartRateCollection.Builder newBuilderForType() {
        return newBuilder();
    }

    @SuppressWarnings({"unused"})
    public static HeartRateCollection.Builder newBuilder() {
        // Every new builder starts from the default instance, which takes the branch in toBuilder
        // that skips merging.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static HeartRateCollection.Builder newBuilder(HeartRateCollection prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public HeartRateCollection.Builder toBuilder() {
        // For the default instance, merging would only copy empty lists, so a fresh builder is
        // returned directly.
        return this == DEFAULT_INSTANCE ? new HeartRateCollection.Builder() : (new HeartRateCollection.Builder()).mergeFrom(this);
    }

    @Override
    protected HeartRateCollection.Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
        HeartRateCollection.Builder builder = new HeartRateCollection.Builder(builderParent);
        return builder;
    }

    public static HeartRateCollection getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<HeartRateCollection> parser() {
        return PARSER;
    }

    @Override
    public Parser<HeartRateCollection> getParserForType() {
        return PARSER;
    }

    @Override
    public HeartRateCollection getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends
            GeneratedMessageV3.Builder<HeartRateCollection.Builder> implements HeartRateCollectionOrBuilder {

        /**
         * A set bit means the matching list is an ArrayList owned by this builder and free to
         * mutate. A clear bit means the list is empty, shared with a message, or already frozen,
         * and must be copied before any write.
         */
        private int bitField0_;

        public static final Descriptors.Descriptor
        getDescriptor() {
            return BiometricCollectionOuterClass.internal_static_HeartRateCollection_descriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return BiometricCollectionOuterClass.internal_static_HeartRateCollection_fieldAccessorTable.ensureFieldAccessorsInitialized(HeartRateCollection.class, HeartRateCollection.Builder.class);
        }


        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public HeartRateCollection.Builder clear() {
            super.clear();
            heartRates_ = Collections.emptyList();
            // Clearing each bit together with resetting its list keeps the ownership rule above
            // true.
            bitField0_ = (bitField0_ & ~0x00000001);
            heartRateOffsetMs_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000002);
            maxHeartRates_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000004);
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return BiometricCollectionOuterClass.internal_static_HeartRateCollection_descriptor;
        }

        @Override
        public HeartRateCollection getDefaultInstanceForType() {
            return HeartRateCollection.getDefaultInstance();
        }

        @Override
        public HeartRateCollection build() {
            // The unchecked path; build additionally runs isInitialized, which for this message
            // always passes.
            HeartRateCollection result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public HeartRateCollection buildPartial() {
            // The message's constructor only registers with the builder; the list fields are
            // assigned below.
            HeartRateCollection result = new HeartRateCollection(this);
            // Freezing the list and clearing the bit gives the message sole use of it: a later
            // edit on this builder copies first instead of changing the built message.
            if ((bitField0_ & 0x00000001) == 0x00000001) {
                heartRates_ = Collections.unmodifiableList(heartRates_);
                bitField0_ = (bitField0_ & ~0x00000001);
            }
            result.heartRates_ = heartRates_;
            if ((bitField0_ & 0x00000002) == 0x00000002) {
                heartRateOffsetMs_ = Collections.unmodifiableList(heartRateOffsetMs_);
                bitField0_ = (bitField0_ & ~0x00000002);
            }
            result.heartRateOffsetMs_ = heartRateOffsetMs_;
            if ((bitField0_ & 0x00000004) == 0x00000004) {
                maxHeartRates_ = Collections.unmodifiableList(maxHeartRates_);
                bitField0_ = (bitField0_ & ~0x00000004);
            }
            result.maxHeartRates_ = maxHeartRates_;
            onBuilt();
            return result;
        }

        @Override
        public HeartRateCollection.Builder clone() {
            return super.clone();
        }

        @Override
        @SuppressWarnings({"unused"})
        public HeartRateCollection.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        @Override
        public HeartRateCollection.Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public HeartRateCollection.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public HeartRateCollection.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public HeartRateCollection.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public HeartRateCollection.Builder mergeFrom(Message other) {
            if (other instanceof HeartRateCollection) {
                return mergeFrom((HeartRateCollection) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        @SuppressWarnings({"unused"})
        public HeartRateCollection.Builder mergeFrom(HeartRateCollection other) {
            // Merging the default instance would add nothing, so it returns at once.
            if (other == HeartRateCollection.getDefaultInstance()) return this;

            if (!other.heartRates_.isEmpty()) {
                // An empty builder list adopts the other message's unmodifiable list without
                // copying.
                if (heartRates_.isEmpty()) {
                    heartRates_ = other.heartRates_;
                    // The bit is cleared because the adopted list belongs to the other message;
                    // the next edit will copy it.
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    // Appending needs a list this builder owns, so a shared or frozen one is
                    // copied first. Merging [1, 2] into [5] gives [5, 1, 2].
                    ensureHeartRatesIsMutable();
                    heartRates_.addAll(other.heartRates_);
                }
                onChanged();
            }
            if (!other.heartRateOffsetMs_.isEmpty()) {
                if (heartRateOffsetMs_.isEmpty()) {
                    heartRateOffsetMs_ = other.heartRateOffsetMs_;
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    ensureHeartRateOffsetMsIsMutable();
                    heartRateOffsetMs_.addAll(other.heartRateOffsetMs_);
                }
                onChanged();
            }
            if (!other.maxHeartRates_.isEmpty()) {
                if (maxHeartRates_.isEmpty()) {
                    maxHeartRates_ = other.maxHeartRates_;
                    bitField0_ = (bitField0_ & ~0x00000004);
                } else {
                    ensureMaxHeartRatesIsMutable();
                    maxHeartRates_.addAll(other.maxHeartRates_);
                }
                onChanged();
            }
            // Unknown fields from the other message are combined with this builder's rather than
            // replacing them.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public HeartRateCollection.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            HeartRateCollection parsedMessage = null;
            try {
                // A partial parse runs the stream constructor; this builder is not touched until
                // the finally block.
                parsedMessage = (HeartRateCollection) PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // A failed parse still carries whatever it read, which is kept for merging before
                // the exception is rethrown.
                parsedMessage = (HeartRateCollection) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                // Merges on success and on failure alike, so values read before an error remain in
                // the builder. When no partial message exists, the builder is unchanged.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Starts as the shared immutable empty list; ensureHeartRatesIsMutable swaps in an
         * ArrayList on the first write.
         */
        private List<Integer> heartRates_ = Collections.emptyList();

        /**
         * Copy-on-write: the first write after construction, a merge or buildPartial copies the
         * current list into a fresh ArrayList and takes ownership.
         */
        private void ensureHeartRatesIsMutable() {
            if ((bitField0_ & 0x00000001) != 0x00000001) {
                heartRates_ = new ArrayList<>(heartRates_);
                bitField0_ |= 0x00000001;
            }
        }

        @Override
        public List<Integer> getHeartRatesList() {
            // Wrapped so callers cannot change the builder's list without going through the
            // methods that call onChanged.
            return Collections.unmodifiableList(heartRates_);
        }

        @Override
        public int getHeartRatesCount() {
            return heartRates_.size();
        }

        @Override
        public int getHeartRates(int index) {
            return heartRates_.get(index);
        }

        /**
         * The list is copied first, so an index outside 0 to count-1 still throws
         * IndexOutOfBoundsException, even though a private copy was just made.
         */
        public HeartRateCollection.Builder setHeartRates(int index, int value) {
            ensureHeartRatesIsMutable();
            heartRates_.set(index, value);
            onChanged();
            return this;
        }

        public HeartRateCollection.Builder addHeartRates(int value) {
            ensureHeartRatesIsMutable();
            heartRates_.add(value);
            onChanged();
            return this;
        }

        @SuppressWarnings({"unused"})
        public HeartRateCollection.Builder addAllHeartRates(Iterable<? extends Integer> values) {
            ensureHeartRatesIsMutable();
            addAll(values, heartRates_);
            onChanged();
            return this;
        }

        public HeartRateCollection.Builder clearHeartRates() {
            // Dropping back to the shared empty list clears the bit, since this builder no longer
            // owns a mutable list.
            heartRates_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }

        /**
         * Field 2's list follows the same copy-on-write rule as heartRates_, keyed to bit 2.
         */
        private List<Integer> heartRateOffsetMs_ = Collections.emptyList();

        private void ensureHeartRateOffsetMsIsMutable() {
            if ((bitField0_ & 0x00000002) != 0x00000002) {
                heartRateOffsetMs_ = new ArrayList<>(heartRateOffsetMs_);
                bitField0_ |= 0x00000002;
            }
        }

        @Override
        public List<Integer> getHeartRateOffsetMsList() {
            return Collections.unmodifiableList(heartRateOffsetMs_);
        }

        @Override
        public int getHeartRateOffsetMsCount() {
            return heartRateOffsetMs_.size();
        }

        @Override
        public int getHeartRateOffsetMs(int index) {
            return heartRateOffsetMs_.get(index);
        }

        public HeartRateCollection.Builder setHeartRateOffsetMs(int index, int value) {
            ensureHeartRateOffsetMsIsMutable();
            heartRateOffsetMs_.set(index, value);
            onChanged();
            return this;
        }

        public HeartRateCollection.Builder addHeartRateOffsetMs(int value) {
            ensureHeartRateOffsetMsIsMutable();
            heartRateOffsetMs_.add(value);
            onChanged();
            return this;
        }

        @SuppressWarnings({"unused"})
        public HeartRateCollection.Builder addAllHeartRateOffsetMs(Iterable<? extends Integer> values) {
            ensureHeartRateOffsetMsIsMutable();
            addAll(values, heartRateOffsetMs_);
            onChanged();
            return this;
        }

        public HeartRateCollection.Builder clearHeartRateOffsetMs() {
            heartRateOffsetMs_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }

        /**
         * Field 3's list follows the same rule, keyed to bit 4.
         */
        private List<Integer> maxHeartRates_ = Collections.emptyList();

        private void ensureMaxHeartRatesIsMutable() {
            if ((bitField0_ & 0x00000004) != 0x00000004) {
                maxHeartRates_ = new ArrayList<>(maxHeartRates_);
                bitField0_ |= 0x00000004;
            }
        }

        @Override
        public List<Integer> getMaxHeartRatesList() {
            return Collections.unmodifiableList(maxHeartRates_);
        }

        @Override
        public int getMaxHeartRatesCount() {
            return maxHeartRates_.size();
        }

        @Override
        public int getMaxHeartRates(int index) {
            return maxHeartRates_.get(index);
        }

        public HeartRateCollection.Builder setMaxHeartRates(int index, int value) {
            ensureMaxHeartRatesIsMutable();
            maxHeartRates_.set(index, value);
            onChanged();
            return this;
        }

        public HeartRateCollection.Builder addMaxHeartRates(int value) {
            ensureMaxHeartRatesIsMutable();
            maxHeartRates_.add(value);
            onChanged();
            return this;
        }

        @SuppressWarnings({"unused"})
        public HeartRateCollection.Builder addAllMaxHeartRates(Iterable<? extends Integer> values) {
            ensureMaxHeartRatesIsMutable();
            addAll(values, maxHeartRates_);
            onChanged();
            return this;
        }

        public HeartRateCollection.Builder clearMaxHeartRates() {
            maxHeartRates_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }

        @Override
        @SuppressWarnings({"unused"})
        public final HeartRateCollection.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        @SuppressWarnings({"unused"})
        public final HeartRateCollection.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }

    /**
     * Built with the no-argument constructor, so all three lists are empty. newBuilder and
     * toBuilder compare against this exact instance.
     */
    private static final HeartRateCollection DEFAULT_INSTANCE = new HeartRateCollection();

    /**
     * Every parseFrom overload ends up here; each parse constructs a new message from the stream.
     */
    private static final Parser<HeartRateCollection> PARSER = new AbstractParser<HeartRateCollection>() {
        @Override
        public HeartRateCollection parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new HeartRateCollection(input, extensionRegistry);
        }
    };
}
