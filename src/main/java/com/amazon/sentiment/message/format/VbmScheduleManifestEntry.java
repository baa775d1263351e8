/*
 * Holds one schedule manifest entry as an immutable protocol buffer message with seven scalar
 * fields: a start time and an end time, each split into low and high 32-bit halves, plus a type
 * code and flexible and deleted flags. Bytes come in through the static parseFrom overloads, which
 * all go through PARSER into the stream-reading constructor. The nested Builder collects values
 * through setters or merges, and buildPartial copies them into a new message. writeTo and
 * getSerializedSize skip every field left at zero or false, so only set fields and kept unknown
 * fields reach the wire. Field layout and reflection come from the descriptor held by the Schedule
 * class.
 */
package com.amazon.sentiment.message.format;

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

/**
 * A built message has no setters, so its values never change after construction, and the cached
 * size and hash below depend on that.
 */
public final class VbmScheduleManifestEntry extends
        GeneratedMessageV3 implements
                VbmScheduleManifestEntryOrBuilder
{
    private static final long serialVersionUID = 0L;
    /**
     * Shared all-default entry with every field zero or false and no unknown fields; toBuilder and
     * Builder.mergeFrom compare against it by identity to skip copying.
     */
    private static final VbmScheduleManifestEntry DEFAULT_INSTANCE = new VbmScheduleManifestEntry();

    /**
     * Used by every static parse method and by Builder.mergeFrom. parsePartialFrom only reads, and
     * the AbstractParser parseFrom wrappers then check isInitialized, which here is always true.
     */
    private static final Parser<VbmScheduleManifestEntry> PARSER = new AbstractParser<VbmScheduleManifestEntry>() {
        public VbmScheduleManifestEntry parsePartialFrom(
                CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException
        {
            return new VbmScheduleManifestEntry(input, extensionRegistry);
        }

    };

    /**
     * Used by Builder.buildPartial, which assigns the seven fields right after this call; the
     * super call takes over the builder's unknown fields.
     */
    private VbmScheduleManifestEntry(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Sets the proto3 defaults; it also runs first in the parsing constructor, so any field absent
     * from the input keeps zero or false.
     */
    private VbmScheduleManifestEntry() {
        startTimeLo_ = 0;
        startTimeHi_ = 0;
        endTimeLo_ = 0;
        endTimeHi_ = 0;
        type_ = 0;
        flexible_ = false;
        deleted_ = false;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tag and value pairs until end of input or an end-group tag, storing each known field
     * and keeping all others so writeTo can emit them again.
     */
    private VbmScheduleManifestEntry(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException
    {
        this();
        // The registry is checked before any byte is read, so a null registry fails with a plain
        // NullPointerException rather than a parse error.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        boolean done = false;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            while (!done) {
                // A tag packs the field number and wire type as number times eight plus type;
                // readTag returns 0 at end of input, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                case 0:
                    done = true;
                    break;
                default:
                    // Unknown field numbers, and known numbers with an unexpected wire type, are
                    // stored in unknownFields; a false result stops the loop as well.
                    if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                    }
                    break;
                // Tag 16 is field 2 with wire type 0 (varint): 2 * 8 + 0 = 16, and the later cases
                // follow the same rule up to 64 for field 8. A field that repeats in the input is
                // overwritten each time, so the last value wins.
                case 16: {

                    // readUInt32 returns a Java int, so a wire value above 2147483647 is stored as
                    // a negative number; for example 4294967295 becomes -1.
                    startTimeLo_ = input.readUInt32();
                    break;
                }
                case 24: {

                    startTimeHi_ = input.readUInt32();
                    break;
                }
                case 32: {

                    endTimeLo_ = input.readUInt32();
                    break;
                }
                case 40: {

                    endTimeHi_ = input.readUInt32();
                    break;
                }
                case 48: {

                    type_ = input.readUInt32();
                    break;
                }
                case 56: {

                    // readBool treats any nonzero varint as true.
                    flexible_ = input.readBool();
                    break;
                }
                case 64: {

                    deleted_ = input.readBool();
                    break;
                }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception, so callers such as
            // Builder.mergeFrom can still use the fields read so far.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O failures of the stream are wrapped into the same exception type and carry
            // the partial message as well.
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure, so a partial message attached above also carries the
            // unknown fields collected before the error.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * Static descriptor taken from the Schedule class; hashCode and the reflective accessors both
     * key on it.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return com.amazon.sentiment.message.format.Schedule.internal_static_VbmScheduleManifestEntry_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds the reflective accessors to this class and Builder
        // on first use and returns the same table afterwards.
        return com.amazon.sentiment.message.format.Schedule.internal_static_VbmScheduleManifestEntry_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        com.amazon.sentiment.message.format.VbmScheduleManifestEntry.class,
                        com.amazon.sentiment.message.format.VbmScheduleManifestEntry.Builder.class);
    }

    /**
     * These numbers must match the tags in the parsing constructor and the numbers passed in
     * writeTo, getSerializedSize and hashCode.
     */
    public static final int START_TIME_LO_FIELD_NUMBER = 2;
    /**
     * Holds the uint32 wire value in a Java int, so values of 2^31 and above appear negative.
     */
    private int startTimeLo_;

    /**
     * <pre>
     * The start time low 32 bits
     * </pre>
     *
     * <code>uint32 start_time_lo = 2;</code>
     */
    @Override
    public int getStartTimeLo() {
        // Returns the raw 32 bits; Integer.toUnsignedLong gives the unsigned value, e.g. -1 reads
        // as 4294967295.
        return startTimeLo_;
    }

    public static final int START_TIME_HI_FIELD_NUMBER = 3;
    private int startTimeHi_;

    /**
     * <pre>
     * The start time high 32 bits
     * </pre>
     *
     * <code>uint32 start_time_hi = 3;</code>
     */
    @Override
    public int getStartTimeHi() {
        return startTimeHi_;
    }

    public static final int END_TIME_LO_FIELD_NUMBER = 4;
    private int endTimeLo_;

    /**
     * <pre>
     * The endtime low 32 bites
     * </pre>
     *
     * <code>uint32 end_time_lo = 4;</code>
     */
    @Override
    public int getEndTimeLo() {
        return endTimeLo_;
    }

    public static final int END_TIME_HI_FIELD_NUMBER = 5;
    private int endTimeHi_;

    /**
     * <pre>
     * The endtime high 32 bites
     * </pre>
     *
     * <code>uint32 end_time_hi = 5;</code>
     */
    @Override
    public int getEndTimeHi() {
        return endTimeHi_;
    }

    public static final int TYPE_FIELD_NUMBER = 6;
    /**
     * Stored exactly as read or set, with no range check in the shown code; zero is both the
     * default and the value writeTo leaves out.
     */
    private int type_;

    /**
     * <code>uint32 type = 6;</code>
     */
    @Override
    public int getType() {
        return type_;
    }

    public static final int FLEXIBLE_FIELD_NUMBER = 7;
    /**
     * False is the default, so only true is ever written to the wire.
     */
    private boolean flexible_;

    /**
     * <code>bool flexible = 7;</code>
     */
    @Override
    public boolean getFlexible() {
        return flexible_;
    }

    public static final int DELETED_FIELD_NUMBER = 8;
    private boolean deleted_;

    /**
     * <code>bool deleted = 8;</code>
     */
    @Override
    public boolean getDeleted() {
        return deleted_;
    }

    /**
     * Cache for isInitialized, where -1 means not yet computed, 1 means true and 0 means false.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1)
            return true;
        if (isInitialized == 0)
            return false;

        // The message has no required fields, so the check succeeds and the result is cached as 1.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException
    {
        // Fields are written in ascending number order and only when they differ from zero or
        // false, so an all-default entry writes nothing but its unknown fields. These conditions
        // must stay in step with getSerializedSize.
        if (startTimeLo_ != 0) {
            // writeUInt32 encodes the int as an unsigned 32-bit varint, so a negative value such
            // as -1 takes five bytes, not ten.
            output.writeUInt32(2, startTimeLo_);
        }
        if (startTimeHi_ != 0) {
            output.writeUInt32(3, startTimeHi_);
        }
        if (endTimeLo_ != 0) {
            output.writeUInt32(4, endTimeLo_);
        }
        if (endTimeHi_ != 0) {
            output.writeUInt32(5, endTimeHi_);
        }
        if (type_ != 0) {
            output.writeUInt32(6, type_);
        }
        if (flexible_ != false) {
            output.writeBool(7, flexible_);
        }
        if (deleted_ != false) {
            output.writeBool(8, deleted_);
        }
        // Unknown fields kept from parsing are appended after the known ones.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1; because the message cannot change, the first computed size is
        // reused on every later call.
        int size = memoizedSize;
        if (size != -1)
            return size;

        size = 0;
        if (startTimeLo_ != 0) {
            // Each field here costs one tag byte plus its varint: a value of 1 gives 2 bytes, 300
            // gives 3 and a negative int gives 6. With all five ints negative and both flags true,
            // the known part comes to 5 * 6 + 2 * 2 = 34 bytes.
            size += CodedOutputStream
                    .computeUInt32Size(2, startTimeLo_);
        }
        if (startTimeHi_ != 0) {
            size += CodedOutputStream
                    .computeUInt32Size(3, startTimeHi_);
        }
        if (endTimeLo_ != 0) {
            size += CodedOutputStream
                    .computeUInt32Size(4, endTimeLo_);
        }
        if (endTimeHi_ != 0) {
            size += CodedOutputStream
                    .computeUInt32Size(5, endTimeHi_);
        }
        if (type_ != 0) {
            size += CodedOutputStream
                    .computeUInt32Size(6, type_);
        }
        if (flexible_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(7, flexible_);
        }
        if (deleted_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(8, deleted_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity is checked first, which avoids comparing a message with itself field by field.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof com.amazon.sentiment.message.format.VbmScheduleManifestEntry)) {
            // A different message type falls back to the inherited comparison, which compares
            // descriptors and field values.
            return super.equals(obj);
        }
        com.amazon.sentiment.message.format.VbmScheduleManifestEntry other = (com.amazon.sentiment.message.format.VbmScheduleManifestEntry) obj;

        // All seven fields and the unknown fields must match, so two entries with equal known
        // values but different unknown data are unequal.
        boolean result = true;
        result = result && (getStartTimeLo() == other.getStartTimeLo());
        result = result && (getStartTimeHi() == other.getStartTimeHi());
        result = result && (getEndTimeLo() == other.getEndTimeLo());
        result = result && (getEndTimeHi() == other.getEndTimeHi());
        result = result && (getType() == other.getType());
        result = result && (getFlexible() == other.getFlexible());
        result = result && (getDeleted() == other.getDeleted());
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode starts at 0, which marks the hash as not yet computed.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // The running hash starts from 41 and the descriptor, then for each field is multiplied by
        // 37 before adding the field number and by 53 before adding the value, and finally mixes
        // in the unknown fields. Every field counts even at its default, in line with equals
        // comparing all of them; int overflow simply wraps.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + START_TIME_LO_FIELD_NUMBER;
        hash = (53 * hash) + getStartTimeLo();
        hash = (37 * hash) + START_TIME_HI_FIELD_NUMBER;
        hash = (53 * hash) + getStartTimeHi();
        hash = (37 * hash) + END_TIME_LO_FIELD_NUMBER;
        hash = (53 * hash) + getEndTimeLo();
        hash = (37 * hash) + END_TIME_HI_FIELD_NUMBER;
        hash = (53 * hash) + getEndTimeHi();
        hash = (37 * hash) + TYPE_FIELD_NUMBER;
        hash = (53 * hash) + getType();
        hash = (37 * hash) + FLEXIBLE_FIELD_NUMBER;
        // hashBoolean maps each boolean to a fixed int, so the flags mix in like the int fields.
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(getFlexible());
        hash = (37 * hash) + DELETED_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(getDeleted());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * The byte-based overloads throw InvalidProtocolBufferException directly. The stream-based
     * ones further down go through parseWithIOException, so plain I/O errors surface as
     * IOException.
     */
    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseFrom(
            java.nio.ByteBuffer data)
            throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data);
    }

    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data);
    }

    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseFrom(byte[] data)
            throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data);
    }

    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
    {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseFrom(
            java.io.InputStream input)
            throws java.io.IOException
    {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException
    {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several entries can follow
     * one another on one stream; if the stream ends before the first byte, it returns null.
     */
    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseDelimitedFrom(
            java.io.InputStream input)
            throws java.io.IOException
    {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException
    {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseFrom(
            CodedInputStream input)
            throws java.io.IOException
    {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException
    {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Because toBuilder on DEFAULT_INSTANCE skips merging, this returns a fresh builder
        // holding only defaults.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(com.amazon.sentiment.message.format.VbmScheduleManifestEntry prototype) {
        // Copies only the prototype's non-default fields and its unknown fields, which on an empty
        // builder gives an equal copy.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance needs no merge because a new Builder already holds the same
        // defaults.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent passed here is notified through onChanged whenever this builder is modified.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code VbmScheduleManifestEntry}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
                    com.amazon.sentiment.message.format.VbmScheduleManifestEntryOrBuilder
    {
        public static final Descriptors.Descriptor getDescriptor() {
            return com.amazon.sentiment.message.format.Schedule.internal_static_VbmScheduleManifestEntry_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return com.amazon.sentiment.message.format.Schedule.internal_static_VbmScheduleManifestEntry_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            com.amazon.sentiment.message.format.VbmScheduleManifestEntry.class,
                            com.amazon.sentiment.message.format.VbmScheduleManifestEntry.Builder.class);
        }

        // Construct using com.amazon.sentiment.message.format.VbmScheduleManifestEntry.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // super.clear also drops any unknown fields the builder holds, so the builder ends
            // equal to a new one.
            super.clear();
            startTimeLo_ = 0;

            startTimeHi_ = 0;

            endTimeLo_ = 0;

            endTimeHi_ = 0;

            type_ = 0;

            flexible_ = false;

            deleted_ = false;

            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return com.amazon.sentiment.message.format.Schedule.internal_static_VbmScheduleManifestEntry_descriptor;
        }

        @Override
        public com.amazon.sentiment.message.format.VbmScheduleManifestEntry getDefaultInstanceForType() {
            return com.amazon.sentiment.message.format.VbmScheduleManifestEntry.getDefaultInstance();
        }

        @Override
        public com.amazon.sentiment.message.format.VbmScheduleManifestEntry build() {
            // isInitialized is always true for this type, so build never throws here and behaves
            // like buildPartial.
            com.amazon.sentiment.message.format.VbmScheduleManifestEntry result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public com.amazon.sentiment.message.format.VbmScheduleManifestEntry buildPartial() {
            // The constructor only takes the unknown fields from the builder; the seven values are
            // copied one by one below, so a newly added field needs a line here as well.
            com.amazon.sentiment.message.format.VbmScheduleManifestEntry result = new com.amazon.sentiment.message.format.VbmScheduleManifestEntry(
                    this);
            result.startTimeLo_ = startTimeLo_;
            result.startTimeHi_ = startTimeHi_;
            result.endTimeLo_ = endTimeLo_;
            result.endTimeHi_ = endTimeHi_;
            result.type_ = type_;
            result.flexible_ = flexible_;
            result.deleted_ = deleted_;
            // The builder stays usable after this; later changes to it do not reach the returned
            // message, since its fields are copied primitives.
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

        @Override
        public Builder mergeFrom(Message other) {
            // A message of this exact type takes the typed merge below; any other message goes
            // through the reflective merge in the base class, which needs matching descriptors.
            if (other instanceof com.amazon.sentiment.message.format.VbmScheduleManifestEntry) {
                return mergeFrom((com.amazon.sentiment.message.format.VbmScheduleManifestEntry) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(com.amazon.sentiment.message.format.VbmScheduleManifestEntry other) {
            // Merging the shared default would change nothing, so it returns at once without
            // calling onChanged.
            if (other == com.amazon.sentiment.message.format.VbmScheduleManifestEntry
                    .getDefaultInstance())
            {
                return this;
            }
            // Only non-default values overwrite, so merging can never reset a field to zero or
            // false: a builder with type 5 merged with an entry whose type is 0 keeps 5.
            if (other.getStartTimeLo() != 0) {
                setStartTimeLo(other.getStartTimeLo());
            }
            if (other.getStartTimeHi() != 0) {
                setStartTimeHi(other.getStartTimeHi());
            }
            if (other.getEndTimeLo() != 0) {
                setEndTimeLo(other.getEndTimeLo());
            }
            if (other.getEndTimeHi() != 0) {
                setEndTimeHi(other.getEndTimeHi());
            }
            if (other.getType() != 0) {
                setType(other.getType());
            }
            if (other.getFlexible() != false) {
                setFlexible(other.getFlexible());
            }
            if (other.getDeleted() != false) {
                setDeleted(other.getDeleted());
            }
            // Unknown fields are combined with those already held rather than replaced, and
            // onChanged runs once more after the setters' own calls.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                        throws java.io.IOException
        {
            // On success the parsed entry is merged. On a parse error the finally block merges the
            // partial entry attached to the exception before it is rethrown, so the builder keeps
            // every field read before the failure.
            com.amazon.sentiment.message.format.VbmScheduleManifestEntry parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (com.amazon.sentiment.message.format.VbmScheduleManifestEntry) e
                        .getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when one caused the parse
                // error, otherwise the parse error itself.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        private int startTimeLo_;

        /**
         * <pre>
         * The start time low 32 bits
         * </pre>
         *
         * <code>uint32 start_time_lo = 2;</code>
         */
        @Override
        public int getStartTimeLo() {
            return startTimeLo_;
        }

        /**
         * <pre>
         * The start time low 32 bits
         * </pre>
         *
         * <code>uint32 start_time_lo = 2;</code>
         */
        public Builder setStartTimeLo(int value) {

            // Any int is accepted; a negative value stands for a uint32 of 2^31 or more and is
            // written on the wire as such.
            startTimeLo_ = value;
            // onChanged lets a parent builder, if there is one, know that this builder changed.
            onChanged();
            return this;
        }

        /**
         * <pre>
         * The start time low 32 bits
         * </pre>
         *
         * <code>uint32 start_time_lo = 2;</code>
         */
        public Builder clearStartTimeLo() {

            // Zero is the default, so a cleared field is left out on the wire and reads back as 0
            // after parsing.
            startTimeLo_ = 0;
            onChanged();
            return this;
        }

        private int startTimeHi_;

        /**
         * <pre>
         * The start time high 32 bits
         * </pre>
         *
         * <code>uint32 start_time_hi = 3;</code>
         */
        @Override
        public int getStartTimeHi() {
            return startTimeHi_;
        }

        /**
         * <pre>
         * The start time high 32 bits
         * </pre>
         *
         * <code>uint32 start_time_hi = 3;</code>
         */
        public Builder setStartTimeHi(int value) {

            // Independent of the low half; nothing in the shown code checks that the two halves
            // belong together.
            startTimeHi_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * The start time high 32 bits
         * </pre>
         *
         * <code>uint32 start_time_hi = 3;</code>
         */
        public Builder clearStartTimeHi() {

            startTimeHi_ = 0;
            onChanged();
            return this;
        }

        private int endTimeLo_;

        /**
         * <pre>
         * The endtime low 32 bites
         * </pre>
         *
         * <code>uint32 end_time_lo = 4;</code>
         */
        @Override
        public int getEndTimeLo() {
            return endTimeLo_;
        }

        /**
         * <pre>
         * The endtime low 32 bites
         * </pre>
         *
         * <code>uint32 end_time_lo = 4;</code>
         */
        public Builder setEndTimeLo(int value) {

            // Like the start halves, the value is stored without any check against the start time.
            endTimeLo_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * The endtime low 32 bites
         * </pre>
         *
         * <code>uint32 end_time_lo = 4;</code>
         */
        public Builder clearEndTimeLo() {

            endTimeLo_ = 0;
            onChanged();
            return this;
        }

        private int endTimeHi_;

        /**
         * <pre>
         * The endtime high 32 bites
         * </pre>
         *
         * <code>uint32 end_time_hi = 5;</code>
         */
        @Override
        public int getEndTimeHi() {
            return endTimeHi_;
        }

        /**
         * <pre>
         * The endtime high 32 bites
         * </pre>
         *
         * <code>uint32 end_time_hi = 5;</code>
         */
        public Builder setEndTimeHi(int value) {

            // Sets only the upper half; the lower half keeps whatever value it had.
            endTimeHi_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * The endtime high 32 bites
         * </pre>
         *
         * <code>uint32 end_time_hi = 5;</code>
         */
        public Builder clearEndTimeHi() {

            endTimeHi_ = 0;
            onChanged();
            return this;
        }

        private int type_;

        /**
         * <code>uint32 type = 6;</code>
         */
        @Override
        public int getType() {
            return type_;
        }

        /**
         * <code>uint32 type = 6;</code>
         */
        public Builder setType(int value) {

            // No range check; any value, including zero, is stored, and a zero is then dropped by
            // writeTo.
            type_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>uint32 type = 6;</code>
         */
        public Builder clearType() {

            type_ = 0;
            onChanged();
            return this;
        }

        private boolean flexible_;

        /**
         * <code>bool flexible = 7;</code>
         */
        @Override
        public boolean getFlexible() {
            return flexible_;
        }

        /**
         * <code>bool flexible = 7;</code>
         */
        public Builder setFlexible(boolean value) {

            // Only true changes the wire output; false matches the default and is not written.
            flexible_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bool flexible = 7;</code>
         */
        public Builder clearFlexible() {

            // Resetting to false means writeTo omits the flag, the same as never setting it.
            flexible_ = false;
            onChanged();
            return this;
        }

        private boolean deleted_;

        /**
         * <code>bool deleted = 8;</code>
         */
        @Override
        public boolean getDeleted() {
            return deleted_;
        }

        /**
         * <code>bool deleted = 8;</code>
         */
        public Builder setDeleted(boolean value) {

            // Stored like any other field; the shown code gives a true value no special effect on
            // the other fields.
            deleted_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>bool deleted = 8;</code>
         */
        public Builder clearDeleted() {

            deleted_ = false;
            onChanged();
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Replaces the builder's unknown fields through the base class's proto3 setter,
            // whereas mergeUnknownFields below combines them with those already held.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }
    }

    /**
     * Returns the same shared instance on every call; the identity checks in toBuilder and
     * Builder.mergeFrom rely on that.
     */
    public static com.amazon.sentiment.message.format.VbmScheduleManifestEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<VbmScheduleManifestEntry> parser() {
        return PARSER;
    }

    @Override
    public Parser<VbmScheduleManifestEntry> getParserForType() {
        // Returns the same PARSER as parser(), so reflective parsing and the static methods read
        // bytes the same way.
        return PARSER;
    }

    @Override
    public com.amazon.sentiment.message.format.VbmScheduleManifestEntry getDefaultInstanceForType() {
        // Same shared default as getDefaultInstance, reached through the message interface.
        return DEFAULT_INSTANCE;
    }

}
