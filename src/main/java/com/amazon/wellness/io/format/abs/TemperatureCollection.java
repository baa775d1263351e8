/*
 * Holds four repeated unsigned 32-bit integer lists (fields 1 to 4 of a protocol buffer message)
 * and converts them to and from the protobuf wire format. Parsing goes through PARSER, which calls
 * the stream constructor. That constructor accepts each field in packed form (one length-delimited
 * run) or unpacked form (one varint per tag), then freezes the lists as unmodifiable. Writing
 * always emits packed form: writeTo first calls getSerializedSize, which caches each list's
 * payload byte count for use as its length prefix. The nested Builder edits copies of the lists,
 * tracked per list in bitField0_, and buildPartial hands those lists to the new message.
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

public final class TemperatureCollection extends
        GeneratedMessageV3 implements
        TemperatureCollectionOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use TemperatureCollection.newBuilder() to construct.
    private TemperatureCollection(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Used for the default instance and run first by the parsing constructor, so every list starts
     * as the shared empty list and no getter ever sees null.
     */
    private TemperatureCollection() {
        this.skinTemperatures_ = Collections.emptyList();
        this.ambientTemperatures_ = Collections.emptyList();
        this.deviceTemperatures_ = Collections.emptyList();
        this.temperatureOffsetMs_ = Collections.emptyList();
    }

    /**
     * Returns the fields read from the wire that matched no known tag; writeTo re-emits them, and
     * equals and hashCode include them.
     */
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tags until tag 0 (end of input) or until the unknown-field handler returns false. Each
     * list is allocated only when its first value arrives, so a field absent from the input keeps
     * the shared empty list.
     */
    private TemperatureCollection(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null extensionRegistry throws before any input is read.
        if (extensionRegistry == null) {
            throw null;
        } else {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            // Bits 1, 2, 4 and 8 mark which of the four lists has been replaced by a private
            // ArrayList during this parse; the finally block checks the same bits to decide which
            // lists to wrap.
            int mutable_bitField0_ = 0;
            try {
                boolean done = false;
                while (!done) {
                    // A tag is (field number << 3) | wire type, so field 1 arrives as 8 (varint,
                    // type 0) or 10 (length-delimited, type 2); fields 2 to 4 arrive as 16/18,
                    // 24/26 and 32/34.
                    int tag = input.readTag();
                    int length;
                    int limit;
                    switch (tag) {
                        // Tag 0 is returned when the input is exhausted.
                        case 0:
                            done = true;
                            break;
                        // Unpacked form carries one varint per tag. Repeated occurrences append,
                        // so values from separate tags accumulate in arrival order.
                        case 8:
                            if ((mutable_bitField0_ & 1) != 1) {
                                this.skinTemperatures_ = new ArrayList<>();
                                mutable_bitField0_ |= 1;
                            }

                            this.skinTemperatures_.add(input.readUInt32());
                            break;
                        // Packed form is a byte length followed by back-to-back varints. pushLimit
                        // confines reads to that run so the inner loop stops at its end, and
                        // popLimit restores the outer limit. Example: bytes 0A 03 05 AC 02 give
                        // length 3, then the values 5 and 300. An empty run allocates no list.
                        case 10:
                            length = input.readRawVarint32();
                            limit = input.pushLimit(length);
                            if ((mutable_bitField0_ & 1) != 1 && input.getBytesUntilLimit() > 0) {
                                this.skinTemperatures_ = new ArrayList<>();
                                mutable_bitField0_ |= 1;
                            }

                            while (input.getBytesUntilLimit() > 0) {
                                this.skinTemperatures_.add(input.readUInt32());
                            }

                            input.popLimit(limit);
                            break;
                        // Field 2 follows the same two paths as field 1, using tags 16 and 18 and
                        // bit 2.
                        case 16:
                            if ((mutable_bitField0_ & 2) != 2) {
                                this.ambientTemperatures_ = new ArrayList<>();
                                mutable_bitField0_ |= 2;
                            }

                            this.ambientTemperatures_.add(input.readUInt32());
                            break;
                        case 18:
                            length = input.readRawVarint32();
                            limit = input.pushLimit(length);
                            if ((mutable_bitField0_ & 2) != 2 && input.getBytesUntilLimit() > 0) {
                                this.ambientTemperatures_ = new ArrayList<>();
                                mutable_bitField0_ |= 2;
                            }

                            while (input.getBytesUntilLimit() > 0) {
                                this.ambientTemperatures_.add(input.readUInt32());
                            }

                            input.popLimit(limit);
                            break;
                        // Field 3 uses tags 24 and 26 and bit 4.
                        case 24:
                            if ((mutable_bitField0_ & 4) != 4) {
                                this.deviceTemperatures_ = new ArrayList<>();
                                mutable_bitField0_ |= 4;
                            }

                            this.deviceTemperatures_.add(input.readUInt32());
                            break;
                        case 26:
                            length = input.readRawVarint32();
                            limit = input.pushLimit(length);
                            if ((mutable_bitField0_ & 4) != 4 && input.getBytesUntilLimit() > 0) {
                                this.deviceTemperatures_ = new ArrayList<>();
                                mutable_bitField0_ |= 4;
                            }

                            while (input.getBytesUntilLimit() > 0) {
                                this.deviceTemperatures_.add(input.readUInt32());
                            }

                            input.popLimit(limit);
                            break;
                        // Field 4 uses tags 32 and 34 and bit 8.
                        case 32:
                            if ((mutable_bitField0_ & 8) != 8) {
                                this.temperatureOffsetMs_ = new ArrayList<>();
                                mutable_bitField0_ |= 8;
                            }

                            this.temperatureOffsetMs_.add(input.readUInt32());
                            break;
                        case 34:
                            length = input.readRawVarint32();
                            limit = input.pushLimit(length);
                            if ((mutable_bitField0_ & 8) != 8 && input.getBytesUntilLimit() > 0) {
                                this.temperatureOffsetMs_ = new ArrayList<>();
                                mutable_bitField0_ |= 8;
                            }

                            while (input.getBytesUntilLimit() > 0) {
                                this.temperatureOffsetMs_.add(input.readUInt32());
                            }

                            input.popLimit(limit);
                            break;
                        default:
                            // Any other tag is kept in unknownFields so it survives a
                            // parse-and-write round trip; a false return, such as for an end-group
                            // tag, stops the loop.
                            if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The values read before the failure travel with the exception as the unfinished
                // message, which Builder.mergeFrom(CodedInputStream, ...) then merges.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Plain I/O errors are wrapped so callers see a single exception type, which also
                // carries the partial message.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure, so even a partial message exposes only
                // unmodifiable lists. Lists that were never allocated are already the immutable
                // empty list and need no wrapping.
                if ((mutable_bitField0_ & 1) == 1) {
                    this.skinTemperatures_ = Collections.unmodifiableList(this.skinTemperatures_);
                }

                if ((mutable_bitField0_ & 2) == 2) {
                    this.ambientTemperatures_ = Collections.unmodifiableList(this.ambientTemperatures_);
                }

                if ((mutable_bitField0_ & 4) == 4) {
                    this.deviceTemperatures_ = Collections.unmodifiableList(this.deviceTemperatures_);
                }

                if ((mutable_bitField0_ & 8) == 8) {
                    this.temperatureOffsetMs_ = Collections.unmodifiableList(this.temperatureOffsetMs_);
                }

                // Must come after the read loop, since the unknown fields gathered during it are
                // frozen into the message only here.
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }
    }

    /**
     * The descriptor is held by BiometricCollectionOuterClass; reflection uses it, and hashCode
     * mixes in its hash.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return BiometricCollectionOuterClass.internal_static_TemperatureCollection_descriptor;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Binds reflective field access to this class and its Builder; the table is initialized
        // lazily on first use.
        return BiometricCollectionOuterClass.internal_static_TemperatureCollection_fieldAccessorTable.ensureFieldAccessorsInitialized(TemperatureCollection.class, TemperatureCollection.Builder.class);
    }

    /**
     * This field number is the one encoded in tags 8 and 10 that the parser and writeTo handle.
     */
    public static final int SKIN_TEMPERATURES_FIELD_NUMBER = 1;
    /**
     * After construction this is either the shared empty list or an unmodifiable wrapper, so the
     * message cannot change afterwards.
     */
    private List<Integer> skinTemperatures_;

    /**
     * Returns the stored list itself; because that list is unmodifiable, callers cannot alter the
     * message through it.
     */
    public List<Integer> getSkinTemperaturesList() {
        return this.skinTemperatures_;
    }

    public int getSkinTemperaturesCount() {
        return this.skinTemperatures_.size();
    }

    /**
     * Unboxes the element at index; an index outside 0 to count-1 throws
     * IndexOutOfBoundsException.
     */
    public int getSkinTemperatures(int index) {
        return this.skinTemperatures_.get(index);
    }

    /**
     * Encoded in tags 16 and 18.
     */
    public static final int AMBIENT_TEMPERATURES_FIELD_NUMBER = 2;
    private List<Integer> ambientTemperatures_;

    public List<Integer> getAmbientTemperaturesList() {
        return this.ambientTemperatures_;
    }

    public int getAmbientTemperaturesCount() {
        return this.ambientTemperatures_.size();
    }

    public int getAmbientTemperatures(int index) {
        return this.ambientTemperatures_.get(index);
    }

    /**
     * Encoded in tags 24 and 26.
     */
    public static final int DEVICE_TEMPERATURES_FIELD_NUMBER = 3;
    private List<Integer> deviceTemperatures_;

    public List<Integer> getDeviceTemperaturesList() {
        return this.deviceTemperatures_;
    }

    public int getDeviceTemperaturesCount() {
        return this.deviceTemperatures_.size();
    }

    public int getDeviceTemperatures(int index) {
        return this.deviceTemperatures_.get(index);
    }

    /**
     * Encoded in tags 32 and 34.
     */
    public static final int TEMPERATURE_OFFSET_MS_FIELD_NUMBER = 4;
    private List<Integer> temperatureOffsetMs_;

    public List<Integer> getTemperatureOffsetMsList() {
        return this.temperatureOffsetMs_;
    }

    public int getTemperatureOffsetMsCount() {
        return this.temperatureOffsetMs_.size();
    }

    public int getTemperatureOffsetMs(int index) {
        return this.temperatureOffsetMs_.get(index);
    }

    /**
     * These hold the payload byte count of each packed list. getSerializedSize writes them and
     * writeTo reads them as length prefixes; they stay -1 until sizes are first computed.
     */
    private int skinTemperaturesMemoizedSerializedSize = -1;
    private int ambientTemperaturesMemoizedSerializedSize = -1;
    private int deviceTemperaturesMemoizedSerializedSize = -1;
    private int temperatureOffsetMsMemoizedSerializedSize = -1;
    /**
     * Holds -1 for unknown, 1 for initialized and 0 for not initialized; only the values -1 and 1
     * are ever stored here.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * The message has no required fields to check, so the first call stores 1 and every call
     * returns true.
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
        // Must run first, because the per-list length prefixes come from the sizes it caches; on a
        // fresh message those caches would otherwise still hold -1.
        this.getSerializedSize();
        // Each non-empty list is written packed: tag 10 (field 1, wire type 2), the cached byte
        // count, then each value as a varint. An empty list writes nothing, since both the guard
        // and its loop skip it.
        if (this.getSkinTemperaturesList().size() > 0) {
            output.writeUInt32NoTag(10);
            output.writeUInt32NoTag(this.skinTemperaturesMemoizedSerializedSize);
        }

        int i;
        for (i = 0; i < this.skinTemperatures_.size(); ++i) {
            output.writeUInt32NoTag(this.skinTemperatures_.get(i));
        }

        // Fields 2 to 4 repeat the same pattern with tags 18, 26 and 34.
        if (this.getAmbientTemperaturesList().size() > 0) {
            output.writeUInt32NoTag(18);
            output.writeUInt32NoTag(this.ambientTemperaturesMemoizedSerializedSize);
        }

        for (i = 0; i < this.ambientTemperatures_.size(); ++i) {
            output.writeUInt32NoTag(this.ambientTemperatures_.get(i));
        }

        if (this.getDeviceTemperaturesList().size() > 0) {
            output.writeUInt32NoTag(26);
            output.writeUInt32NoTag(this.deviceTemperaturesMemoizedSerializedSize);
        }

        for (i = 0; i < this.deviceTemperatures_.size(); ++i) {
            output.writeUInt32NoTag(this.deviceTemperatures_.get(i));
        }

        if (this.getTemperatureOffsetMsList().size() > 0) {
            output.writeUInt32NoTag(34);
            output.writeUInt32NoTag(this.temperatureOffsetMsMemoizedSerializedSize);
        }

        for (i = 0; i < this.temperatureOffsetMs_.size(); ++i) {
            output.writeUInt32NoTag(this.temperatureOffsetMs_.get(i));
        }

        // Unknown fields go last, so whatever the parser kept is written back out.
        this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // Cached in memoizedSize; the lists cannot change after construction, so one computation
        // serves every later call.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;

            int dataSize = 0;
            int i;
            // Worked example: skin values [5, 300] take 1 and 2 varint bytes, so dataSize is 3.
            // Adding a one-byte tag and a one-byte length prefix gives 5 bytes for the field.
            for (i = 0; i < this.skinTemperatures_.size(); ++i) {
                dataSize += CodedOutputStream.computeUInt32SizeNoTag(this.skinTemperatures_.get(i));
            }

            size += dataSize;
            if (!this.getSkinTemperaturesList().isEmpty()) {
                // One byte for the tag, since tags 10, 18, 26 and 34 are all below 128 and fit in
                // a single varint byte.
                ++size;
                // Adds the size of the length prefix. dataSize is never negative, so signed and
                // unsigned varint sizing give the same count.
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }

            // Stored even for an empty list, where it is 0; writeTo reads it only for non-empty
            // lists.
            this.skinTemperaturesMemoizedSerializedSize = dataSize;

            dataSize = 0;
            for (i = 0; i < this.ambientTemperatures_.size(); ++i) {
                dataSize += CodedOutputStream.computeUInt32SizeNoTag(this.ambientTemperatures_.get(i));
            }

            size += dataSize;
            if (!this.getAmbientTemperaturesList().isEmpty()) {
                ++size;
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }

            this.ambientTemperaturesMemoizedSerializedSize = dataSize;

            dataSize = 0;
            for (i = 0; i < this.deviceTemperatures_.size(); ++i) {
                dataSize += CodedOutputStream.computeUInt32SizeNoTag(this.deviceTemperatures_.get(i));
            }

            size += dataSize;
            if (!this.getDeviceTemperaturesList().isEmpty()) {
                ++size;
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }

            this.deviceTemperaturesMemoizedSerializedSize = dataSize;

            dataSize = 0;
            for (i = 0; i < this.temperatureOffsetMs_.size(); ++i) {
                dataSize += CodedOutputStream.computeUInt32SizeNoTag(this.temperatureOffsetMs_.get(i));
            }

            size += dataSize;
            if (!this.getTemperatureOffsetMsList().isEmpty()) {
                ++size;
                size += CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }

            this.temperatureOffsetMsMemoizedSerializedSize = dataSize;
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    /**
     * Two messages are equal when all four lists and the unknown fields are equal. Any object that
     * is not a TemperatureCollection falls back to the superclass comparison.
     */
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof TemperatureCollection)) {
            return super.equals(obj);
        } else {
            TemperatureCollection other = (TemperatureCollection) obj;
            return this.getSkinTemperaturesList().equals(other.getSkinTemperaturesList()) && this.getAmbientTemperaturesList().equals(other.getAmbientTemperaturesList()) && this.getDeviceTemperaturesList().equals(other.getDeviceTemperaturesList()) && this.getTemperatureOffsetMsList().equals(other.getTemperatureOffsetMsList()) && this.unknownFields.equals(other.unknownFields);
        }
    }

    public int hashCode() {
        // The value 0 means not yet computed, so a hash that actually works out to 0 is recomputed
        // on every call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            // Each non-empty field mixes in its field number and then its list hash, so [1] in
            // field 1 and [1] in field 2 hash differently. Empty lists add nothing, which matches
            // equals treating two empty lists as equal.
            int hash = 779;
            hash = hash + getDescriptor().hashCode();
            if (this.getSkinTemperaturesCount() > 0) {
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getSkinTemperaturesList().hashCode();
            }

            if (this.getAmbientTemperaturesCount() > 0) {
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getAmbientTemperaturesList().hashCode();
            }

            if (this.getDeviceTemperaturesCount() > 0) {
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getDeviceTemperaturesList().hashCode();
            }

            if (this.getTemperatureOffsetMsCount() > 0) {
                hash = 37 * hash + 4;
                hash = 53 * hash + this.getTemperatureOffsetMsList().hashCode();
            }

            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    /**
     * Every byte-source overload delegates to PARSER, which builds the message through the stream
     * constructor.
     */
    public static TemperatureCollection parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TemperatureCollection parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TemperatureCollection parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TemperatureCollection parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TemperatureCollection parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TemperatureCollection parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static TemperatureCollection parseFrom(InputStream input) throws IOException {
        // The stream overloads go through parseWithIOException so that I/O failures surface as
        // IOException.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static TemperatureCollection parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static TemperatureCollection parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length first and then exactly that many bytes as one message, so several
        // messages can follow one another in a single stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static TemperatureCollection parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static TemperatureCollection parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static TemperatureCollection parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public TemperatureCollection.Builder newBuilderForType() {
        return newBuilder();
    }

    public static TemperatureCollection.Builder newBuilder() {
        // The default instance converts into a fresh empty Builder through toBuilder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static TemperatureCollection.Builder newBuilder(TemperatureCollection prototype) {
        // Merges prototype into an empty Builder, so the Builder's lists borrow the prototype's
        // lists until the first edit.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public TemperatureCollection.Builder toBuilder() {
        // The default instance needs no merge. Any other message is merged into a fresh Builder,
        // which shares its lists without copying them.
        return this == DEFAULT_INSTANCE ? new TemperatureCollection.Builder() : (new TemperatureCollection.Builder()).mergeFrom(this);
    }

    protected TemperatureCollection.Builder newBuilderForType(BuilderParent parent) {
        // Used when this message is nested in a parent builder; the parent is passed to the
        // superclass, so onChanged calls reach it.
        TemperatureCollection.Builder builder = new TemperatureCollection.Builder(parent);
        return builder;
    }

    public static TemperatureCollection getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<TemperatureCollection> parser() {
        return PARSER;
    }

    public Parser<TemperatureCollection> getParserForType() {
        return PARSER;
    }

    public TemperatureCollection getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built with the no-argument constructor, so all four lists are empty. mergeFrom compares
     * against it by identity and treats it as a no-op.
     */
    private static final TemperatureCollection DEFAULT_INSTANCE = new TemperatureCollection();
    /**
     * Every parseFrom and parseDelimitedFrom call in this class ends in this parser, which builds
     * the message through the stream constructor.
     */
    private static final Parser<TemperatureCollection> PARSER = new AbstractParser<TemperatureCollection>() {
        public TemperatureCollection parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new TemperatureCollection(input, extensionRegistry);
        }
    };

    /**
     * The mutable counterpart of the message. Each list starts out shared, either empty or
     * borrowed from another message, and is copied into an owned ArrayList on its first edit.
     * buildPartial then passes the lists to the new message without copying them.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<TemperatureCollection.Builder> implements TemperatureCollectionOrBuilder {
        /**
         * Bits 1, 2, 4 and 8 mark that the skin, ambient, device or offset list is an owned
         * ArrayList. A cleared bit means the list may be shared and must be copied before it is
         * written to.
         */
        private int bitField0_;
        private List<Integer> skinTemperatures_;
        private List<Integer> ambientTemperatures_;
        private List<Integer> deviceTemperatures_;
        private List<Integer> temperatureOffsetMs_;

        public static final Descriptors.Descriptor getDescriptor() {
            return BiometricCollectionOuterClass.internal_static_TemperatureCollection_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return BiometricCollectionOuterClass.internal_static_TemperatureCollection_fieldAccessorTable.ensureFieldAccessorsInitialized(TemperatureCollection.class, TemperatureCollection.Builder.class);
        }

        private Builder() {
            this.skinTemperatures_ = Collections.emptyList();
            this.ambientTemperatures_ = Collections.emptyList();
            this.deviceTemperatures_ = Collections.emptyList();
            this.temperatureOffsetMs_ = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            this.skinTemperatures_ = Collections.emptyList();
            this.ambientTemperatures_ = Collections.emptyList();
            this.deviceTemperatures_ = Collections.emptyList();
            this.temperatureOffsetMs_ = Collections.emptyList();
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (TemperatureCollection.alwaysUseFieldBuilders) {
            }

        }

        public TemperatureCollection.Builder clear() {
            // Resets each list to the shared empty list and clears its bit; the masks -2, -3, -5
            // and -9 equal ~1, ~2, ~4 and ~8.
            super.clear();
            this.skinTemperatures_ = Collections.emptyList();
            this.bitField0_ &= -2;
            this.ambientTemperatures_ = Collections.emptyList();
            this.bitField0_ &= -3;
            this.deviceTemperatures_ = Collections.emptyList();
            this.bitField0_ &= -5;
            this.temperatureOffsetMs_ = Collections.emptyList();
            this.bitField0_ &= -9;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return BiometricCollectionOuterClass.internal_static_TemperatureCollection_descriptor;
        }

        public TemperatureCollection getDefaultInstanceForType() {
            return TemperatureCollection.getDefaultInstance();
        }

        public TemperatureCollection build() {
            // The message's isInitialized always returns true, so this never throws and build
            // returns the same result as buildPartial.
            TemperatureCollection result = this.buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        public TemperatureCollection buildPartial() {
            // Each owned list is wrapped as unmodifiable and its bit cleared before being handed
            // over. A later edit on this Builder then copies the list instead of altering the
            // built message; lists that were never owned pass through as they are.
            TemperatureCollection result = new TemperatureCollection(this);
            if ((this.bitField0_ & 1) == 1) {
                this.skinTemperatures_ = Collections.unmodifiableList(this.skinTemperatures_);
                this.bitField0_ &= -2;
            }

            result.skinTemperatures_ = this.skinTemperatures_;
            if ((this.bitField0_ & 2) == 2) {
                this.ambientTemperatures_ = Collections.unmodifiableList(this.ambientTemperatures_);
                this.bitField0_ &= -3;
            }

            result.ambientTemperatures_ = this.ambientTemperatures_;
            if ((this.bitField0_ & 4) == 4) {
                this.deviceTemperatures_ = Collections.unmodifiableList(this.deviceTemperatures_);
                this.bitField0_ &= -5;
            }

            result.deviceTemperatures_ = this.deviceTemperatures_;
            if ((this.bitField0_ & 8) == 8) {
                this.temperatureOffsetMs_ = Collections.unmodifiableList(this.temperatureOffsetMs_);
                this.bitField0_ &= -9;
            }

            result.temperatureOffsetMs_ = this.temperatureOffsetMs_;
            this.onBuilt();
            return result;
        }

        public TemperatureCollection.Builder clone() {
            return (TemperatureCollection.Builder) super.clone();
        }

        public TemperatureCollection.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (TemperatureCollection.Builder) super.setField(field, value);
        }

        public TemperatureCollection.Builder clearField(Descriptors.FieldDescriptor field) {
            return (TemperatureCollection.Builder) super.clearField(field);
        }

        public TemperatureCollection.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (TemperatureCollection.Builder) super.clearOneof(oneof);
        }

        public TemperatureCollection.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (TemperatureCollection.Builder) super.setRepeatedField(field, index, value);
        }

        public TemperatureCollection.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (TemperatureCollection.Builder) super.addRepeatedField(field, value);
        }

        public TemperatureCollection.Builder mergeFrom(Message other) {
            // A TemperatureCollection takes the typed path below; any other message goes through
            // the superclass's reflective merge.
            return other instanceof TemperatureCollection ? this.mergeFrom((TemperatureCollection) other) : (TemperatureCollection.Builder) super.mergeFrom(other);
        }

        /**
         * Appends the other message's values to each list. If this list is empty it borrows the
         * other's list without copying and clears its bit, so the next edit makes a copy.
         * Otherwise it takes ownership of the list and appends. Example: skin [1] merged with [2,
         * 3] gives [1, 2, 3].
         */
        public TemperatureCollection.Builder mergeFrom(TemperatureCollection other) {
            // Identity check: merging the default instance changes nothing.
            if (other == TemperatureCollection.getDefaultInstance()) {
                return this;
            } else {
                if (!other.skinTemperatures_.isEmpty()) {
                    if (this.skinTemperatures_.isEmpty()) {
                        this.skinTemperatures_ = other.skinTemperatures_;
                        this.bitField0_ &= -2;
                    } else {
                        this.ensureSkinTemperaturesIsMutable();
                        this.skinTemperatures_.addAll(other.skinTemperatures_);
                    }

                    this.onChanged();
                }

                if (!other.ambientTemperatures_.isEmpty()) {
                    if (this.ambientTemperatures_.isEmpty()) {
                        this.ambientTemperatures_ = other.ambientTemperatures_;
                        this.bitField0_ &= -3;
                    } else {
                        this.ensureAmbientTemperaturesIsMutable();
                        this.ambientTemperatures_.addAll(other.ambientTemperatures_);
                    }

                    this.onChanged();
                }

                if (!other.deviceTemperatures_.isEmpty()) {
                    if (this.deviceTemperatures_.isEmpty()) {
                        this.deviceTemperatures_ = other.deviceTemperatures_;
                        this.bitField0_ &= -5;
                    } else {
                        this.ensureDeviceTemperaturesIsMutable();
                        this.deviceTemperatures_.addAll(other.deviceTemperatures_);
                    }

                    this.onChanged();
                }

                if (!other.temperatureOffsetMs_.isEmpty()) {
                    if (this.temperatureOffsetMs_.isEmpty()) {
                        this.temperatureOffsetMs_ = other.temperatureOffsetMs_;
                        this.bitField0_ &= -9;
                    } else {
                        this.ensureTemperatureOffsetMsIsMutable();
                        this.temperatureOffsetMs_.addAll(other.temperatureOffsetMs_);
                    }

                    this.onChanged();
                }

                // The other message's unknown fields are combined with this Builder's own.
                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        /**
         * The message has no required fields, so a Builder can always be built.
         */
        public final boolean isInitialized() {
            return true;
        }

        public TemperatureCollection.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            // Parses a full message and then merges it. On a parse error the partial message is
            // taken from the exception and still merged in the finally block, so values read
            // before the failure remain in the Builder.
            TemperatureCollection parsedMessage = null;

            try {
                parsedMessage = (TemperatureCollection) TemperatureCollection.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (TemperatureCollection) e.getUnfinishedMessage();
                // Rethrows the underlying IOException when the error wrapped one; otherwise the
                // parse error itself is rethrown.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        /**
         * Copy-on-write: the first edit replaces a shared or unmodifiable list with an owned
         * ArrayList and sets bit 1, and later edits reuse that copy.
         */
        private void ensureSkinTemperaturesIsMutable() {
            if ((this.bitField0_ & 1) != 1) {
                this.skinTemperatures_ = new ArrayList<>(this.skinTemperatures_);
                this.bitField0_ |= 1;
            }

        }

        public List<Integer> getSkinTemperaturesList() {
            // Wrapped so callers cannot modify the list directly and slip past the copy-on-write
            // tracking.
            return Collections.unmodifiableList(this.skinTemperatures_);
        }

        public int getSkinTemperaturesCount() {
            return this.skinTemperatures_.size();
        }

        public int getSkinTemperatures(int index) {
            return this.skinTemperatures_.get(index);
        }

        public TemperatureCollection.Builder setSkinTemperatures(int index, int value) {
            // The index must already exist; set throws IndexOutOfBoundsException for any other
            // index.
            this.ensureSkinTemperaturesIsMutable();
            this.skinTemperatures_.set(index, value);
            this.onChanged();
            return this;
        }

        /**
         * Boxes the value before appending it; Java int and protobuf uint32 share the same 32
         * bits.
         */
        public TemperatureCollection.Builder addSkinTemperatures(int value) {
            this.ensureSkinTemperaturesIsMutable();
            this.skinTemperatures_.add(Integer.valueOf(value));
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder addAllSkinTemperatures(Iterable<? extends Integer> values) {
            // The list must be made mutable before the bulk append, because a borrowed list may be
            // unmodifiable.
            this.ensureSkinTemperaturesIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.skinTemperatures_);
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder clearSkinTemperatures() {
            // Points the field at the shared empty list instead of clearing the current list,
            // since that list may also belong to a built message.
            this.skinTemperatures_ = Collections.emptyList();
            this.bitField0_ &= -2;
            this.onChanged();
            return this;
        }

        /**
         * Copy-on-write for the ambient list, tracked by bit 2.
         */
        private void ensureAmbientTemperaturesIsMutable() {
            if ((this.bitField0_ & 2) != 2) {
                this.ambientTemperatures_ = new ArrayList<>(this.ambientTemperatures_);
                this.bitField0_ |= 2;
            }

        }

        public List<Integer> getAmbientTemperaturesList() {
            return Collections.unmodifiableList(this.ambientTemperatures_);
        }

        public int getAmbientTemperaturesCount() {
            return this.ambientTemperatures_.size();
        }

        public int getAmbientTemperatures(int index) {
            return this.ambientTemperatures_.get(index);
        }

        public TemperatureCollection.Builder setAmbientTemperatures(int index, int value) {
            this.ensureAmbientTemperaturesIsMutable();
            this.ambientTemperatures_.set(index, value);
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder addAmbientTemperatures(int value) {
            this.ensureAmbientTemperaturesIsMutable();
            this.ambientTemperatures_.add(Integer.valueOf(value));
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder addAllAmbientTemperatures(Iterable<? extends Integer> values) {
            this.ensureAmbientTemperaturesIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.ambientTemperatures_);
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder clearAmbientTemperatures() {
            this.ambientTemperatures_ = Collections.emptyList();
            this.bitField0_ &= -3;
            this.onChanged();
            return this;
        }

        /**
         * Copy-on-write for the device list, tracked by bit 4.
         */
        private void ensureDeviceTemperaturesIsMutable() {
            if ((this.bitField0_ & 4) != 4) {
                this.deviceTemperatures_ = new ArrayList<>(this.deviceTemperatures_);
                this.bitField0_ |= 4;
            }

        }

        public List<Integer> getDeviceTemperaturesList() {
            return Collections.unmodifiableList(this.deviceTemperatures_);
        }

        public int getDeviceTemperaturesCount() {
            return this.deviceTemperatures_.size();
        }

        public int getDeviceTemperatures(int index) {
            return this.deviceTemperatures_.get(index);
        }

        public TemperatureCollection.Builder setDeviceTemperatures(int index, int value) {
            this.ensureDeviceTemperaturesIsMutable();
            this.deviceTemperatures_.set(index, value);
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder addDeviceTemperatures(int value) {
            this.ensureDeviceTemperaturesIsMutable();
            this.deviceTemperatures_.add(Integer.valueOf(value));
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder addAllDeviceTemperatures(Iterable<? extends Integer> values) {
            this.ensureDeviceTemperaturesIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.deviceTemperatures_);
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder clearDeviceTemperatures() {
            this.deviceTemperatures_ = Collections.emptyList();
            this.bitField0_ &= -5;
            this.onChanged();
            return this;
        }

        /**
         * Copy-on-write for the offset list, tracked by bit 8.
         */
        private void ensureTemperatureOffsetMsIsMutable() {
            if ((this.bitField0_ & 8) != 8) {
                this.temperatureOffsetMs_ = new ArrayList<>(this.temperatureOffsetMs_);
                this.bitField0_ |= 8;
            }

        }

        public List<Integer> getTemperatureOffsetMsList() {
            return Collections.unmodifiableList(this.temperatureOffsetMs_);
        }

        public int getTemperatureOffsetMsCount() {
            return this.temperatureOffsetMs_.size();
        }

        public int getTemperatureOffsetMs(int index) {
            return this.temperatureOffsetMs_.get(index);
        }

        public TemperatureCollection.Builder setTemperatureOffsetMs(int index, int value) {
            this.ensureTemperatureOffsetMsIsMutable();
            this.temperatureOffsetMs_.set(index, value);
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder addTemperatureOffsetMs(int value) {
            this.ensureTemperatureOffsetMsIsMutable();
            this.temperatureOffsetMs_.add(Integer.valueOf(value));
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder addAllTemperatureOffsetMs(Iterable<? extends Integer> values) {
            this.ensureTemperatureOffsetMsIsMutable();
            AbstractMessageLite.Builder.addAll(values, this.temperatureOffsetMs_);
            this.onChanged();
            return this;
        }

        public TemperatureCollection.Builder clearTemperatureOffsetMs() {
            this.temperatureOffsetMs_ = Collections.emptyList();
            this.bitField0_ &= -9;
            this.onChanged();
            return this;
        }

        public final TemperatureCollection.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Replaces the retained unknown fields, whereas mergeUnknownFields below combines them
            // with the existing ones.
            return (TemperatureCollection.Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        public final TemperatureCollection.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (TemperatureCollection.Builder) super.mergeUnknownFields(unknownFields);
        }
    }
}
