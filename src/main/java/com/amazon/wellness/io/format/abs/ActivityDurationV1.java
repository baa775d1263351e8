/*
 * Holds one activity and how long it lasted in milliseconds, as a protobuf proto3 message with an
 * immutable message class and a mutable Builder. Bytes come in through the static parseFrom and
 * parseDelimitedFrom methods, which pass them to PARSER, which runs the private stream
 * constructor; that loop fills the two fields and keeps any other fields in unknownFields. Going
 * out, writeTo and getSerializedSize emit only fields that differ from their defaults, followed by
 * the unknown fields. Builders take a message in through mergeFrom and make a new one through
 * buildPartial, which writes the builder's values straight into the fresh message.
 */
package com.amazon.wellness.io.format.abs;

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

public final class ActivityDurationV1 extends GeneratedMessageV3 implements ActivityDurationV1OrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Field numbers used on the wire; writeTo and getSerializedSize pass the literals 1 and 2,
     * which must stay in step with these constants.
     */
    public static final int ACTIVITY_FIELD_NUMBER = 1;
    /**
     * Raw enum number, kept as an int so that values with no ActivityV1 constant survive a parse
     * and a re-serialize.
     */
    private int activity_;
    public static final int ACTIVITY_DURATION_MS_FIELD_NUMBER = 2;
    /**
     * Holds a proto uint32 in a Java int, so durations above 2147483647 ms read back as negative
     * numbers here.
     */
    private int activityDurationMs_;
    /**
     * Cache for isInitialized, where -1 means not yet checked and 1 means true.
     */
    private byte memoizedIsInitialized;
    /**
     * Shared empty message with both fields at 0; newBuilder starts from it, and the Builder's
     * mergeFrom treats it as a source with nothing to add.
     */
    private static final ActivityDurationV1 DEFAULT_INSTANCE = new ActivityDurationV1();
    /**
     * Every static parse method goes through this parser, so each parse runs the stream
     * constructor below.
     */
    private static final Parser<ActivityDurationV1> PARSER = new AbstractParser<ActivityDurationV1>() {
        public ActivityDurationV1 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new ActivityDurationV1(input, extensionRegistry);
        }
    };

    /**
     * Used by buildPartial, which sets the two fields itself after this returns.
     */
    private ActivityDurationV1(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
    }

    private ActivityDurationV1() {
        this.memoizedIsInitialized = (byte)-1;
        this.activity_ = 0;
        this.activityDurationMs_ = 0;
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    /**
     * Reads tagged fields until the input ends, and a repeated tag overwrites the earlier value,
     * so the last occurrence wins. A null registry throws at once, before any byte is read.
     */
    private ActivityDurationV1(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        } else {
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
                while(!done) {
                    // A tag is the field number shifted left three bits, OR'd with the wire type:
                    // field 1 as a varint gives (1<<3)|0 = 8, and field 2 gives (2<<3)|0 = 16.
                    // readTag returns 0 at the end of input.
                    int tag = input.readTag();
                    switch(tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.activity_ = input.readEnum();
                            break;
                        case 16:
                            this.activityDurationMs_ = input.readUInt32();
                            break;
                        default:
                            // Any other tag, including field 1 or 2 sent with a different wire
                            // type, is kept in unknownFields; a false return (an end-group tag)
                            // ends the loop.
                            if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly filled message travels with the exception, so callers can recover
                // whatever fields were read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure, so even an unfinished message carries the
                // unknown fields gathered up to that point.
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return Biometric.internal_static_ActivityDurationV1_descriptor;
    }

    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return Biometric.internal_static_ActivityDurationV1_fieldAccessorTable.ensureFieldAccessorsInitialized(ActivityDurationV1.class, Builder.class);
    }

    public int getActivityValue() {
        return this.activity_;
    }

    /**
     * Maps the stored number to a constant; a number with no constant yields UNRECOGNIZED, while
     * getActivityValue still returns the raw number.
     */
    public ActivityV1 getActivity() {
        ActivityV1 result = ActivityV1.valueOf(this.activity_);
        return result == null ? ActivityV1.UNRECOGNIZED : result;
    }

    public int getActivityDurationMs() {
        return this.activityDurationMs_;
    }

    /**
     * No field is required, and no step in this class stores 0 in the cache, so this returns true;
     * the first call only records that.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            this.memoizedIsInitialized = (byte)1;
            return true;
        }
    }

    /**
     * Proto3 leaves default values off the wire: an activity equal to the ACTIVITY_UNKNOWN number,
     * or a zero duration, writes nothing, and a parse then leaves that field at 0 from the no-arg
     * constructor. Unknown fields are written after the known ones.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.activity_ != ActivityV1.ACTIVITY_UNKNOWN.getNumber()) {
            output.writeEnum(1, this.activity_);
        }

        if (this.activityDurationMs_ != 0) {
            output.writeUInt32(2, this.activityDurationMs_);
        }

        this.unknownFields.writeTo(output);
    }

    /**
     * Must skip exactly the fields writeTo skips, or the size will not match the bytes written.
     * Example: an activity equal to the ACTIVITY_UNKNOWN number and a duration of 1500 ms give one
     * tag byte plus a two-byte varint (1500 needs 11 bits, 7 per byte), so 3 bytes plus the
     * unknown fields. A negative duration always takes five varint bytes. The result is cached in
     * memoizedSize, where -1 means not yet computed.
     */
    public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.activity_ != ActivityV1.ACTIVITY_UNKNOWN.getNumber()) {
                size += CodedOutputStream.computeEnumSize(1, this.activity_);
            }

            if (this.activityDurationMs_ != 0) {
                size += CodedOutputStream.computeUInt32Size(2, this.activityDurationMs_);
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    /**
     * Compares the raw activity numbers, so two different unrecognized values are unequal even
     * though both report UNRECOGNIZED from getActivity; unknown fields count as well. Objects of
     * any other type fall through to the superclass comparison.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ActivityDurationV1)) {
            return super.equals(obj);
        } else {
            ActivityDurationV1 other = (ActivityDurationV1)obj;
            boolean result = true;
            result = result && this.activity_ == other.activity_;
            result = result && this.getActivityDurationMs() == other.getActivityDurationMs();
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    /**
     * Mixes the descriptor, each field number and each value with fixed primes, then caches the
     * result. A stored 0 means not yet computed, so a hash that works out to exactly 0 is
     * recomputed on every call.
     */
    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            int hash = 41;
            hash = 19 * hash + getDescriptor().hashCode();
            hash = 37 * hash + 1;
            hash = 53 * hash + this.activity_;
            hash = 37 * hash + 2;
            hash = 53 * hash + this.getActivityDurationMs();
            hash = 29 * hash + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    public static ActivityDurationV1 parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (ActivityDurationV1)PARSER.parseFrom(data);
    }

    public static ActivityDurationV1 parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ActivityDurationV1)PARSER.parseFrom(data, extensionRegistry);
    }

    public static ActivityDurationV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (ActivityDurationV1)PARSER.parseFrom(data);
    }

    public static ActivityDurationV1 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ActivityDurationV1)PARSER.parseFrom(data, extensionRegistry);
    }

    public static ActivityDurationV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (ActivityDurationV1)PARSER.parseFrom(data);
    }

    public static ActivityDurationV1 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (ActivityDurationV1)PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * The stream variants go through parseWithIOException, which rethrows an underlying read
     * failure as its original IOException.
     */
    public static ActivityDurationV1 parseFrom(InputStream input) throws IOException {
        return (ActivityDurationV1)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ActivityDurationV1 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ActivityDurationV1)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can share
     * one stream; it returns null if the stream ends before a prefix.
     */
    public static ActivityDurationV1 parseDelimitedFrom(InputStream input) throws IOException {
        return (ActivityDurationV1)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static ActivityDurationV1 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ActivityDurationV1)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ActivityDurationV1 parseFrom(CodedInputStream input) throws IOException {
        return (ActivityDurationV1)GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ActivityDurationV1 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (ActivityDurationV1)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public ActivityDurationV1.Builder newBuilderForType() {
        return newBuilder();
    }

    public static ActivityDurationV1.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static ActivityDurationV1.Builder newBuilder(ActivityDurationV1 prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * The default instance has nothing to copy, so it gets a fresh builder without a merge.
     */
    public ActivityDurationV1.Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new ActivityDurationV1.Builder() : (new ActivityDurationV1.Builder()).mergeFrom(this);
    }

    /**
     * The builder is attached to a parent builder, which its onChanged calls notify.
     */
    protected ActivityDurationV1.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        ActivityDurationV1.Builder builder = new ActivityDurationV1.Builder(parent);
        return builder;
    }

    public static ActivityDurationV1 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ActivityDurationV1> parser() {
        return PARSER;
    }

    public Parser<ActivityDurationV1> getParserForType() {
        return PARSER;
    }

    public ActivityDurationV1 getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mutable counterpart: the setters change the two fields and call onChanged, and buildPartial
     * copies them into a new message each time, so one builder can produce several messages.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<ActivityDurationV1.Builder> implements ActivityDurationV1OrBuilder {
        private int activity_;
        private int activityDurationMs_;

        public static final Descriptors.Descriptor getDescriptor() {
            return Biometric.internal_static_ActivityDurationV1_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Biometric.internal_static_ActivityDurationV1_fieldAccessorTable.ensureFieldAccessorsInitialized(ActivityDurationV1.class, ActivityDurationV1.Builder.class);
        }

        private Builder() {
            this.activity_ = 0;
            this.maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.activity_ = 0;
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }

        }

        /**
         * Resets both fields to 0 and lets the superclass drop the unknown fields.
         */
        public ActivityDurationV1.Builder clear() {
            super.clear();
            this.activity_ = 0;
            this.activityDurationMs_ = 0;
            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return Biometric.internal_static_ActivityDurationV1_descriptor;
        }

        public ActivityDurationV1 getDefaultInstanceForType() {
            return ActivityDurationV1.getDefaultInstance();
        }

        /**
         * The isInitialized check always passes for this message, so build returns the same as
         * buildPartial.
         */
        public ActivityDurationV1 build() {
            ActivityDurationV1 result = this.buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        public ActivityDurationV1 buildPartial() {
            // The superclass constructor takes the builder's unknown fields, and the two known
            // fields are copied by hand on the next lines.
            ActivityDurationV1 result = new ActivityDurationV1(this);
            result.activity_ = this.activity_;
            result.activityDurationMs_ = this.activityDurationMs_;
            this.onBuilt();
            return result;
        }

        public ActivityDurationV1.Builder clone() {
            return (ActivityDurationV1.Builder)super.clone();
        }

        public ActivityDurationV1.Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (ActivityDurationV1.Builder)super.setField(field, value);
        }

        public ActivityDurationV1.Builder clearField(Descriptors.FieldDescriptor field) {
            return (ActivityDurationV1.Builder)super.clearField(field);
        }

        public ActivityDurationV1.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (ActivityDurationV1.Builder)super.clearOneof(oneof);
        }

        public ActivityDurationV1.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (ActivityDurationV1.Builder)super.setRepeatedField(field, index, value);
        }

        public ActivityDurationV1.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (ActivityDurationV1.Builder)super.addRepeatedField(field, value);
        }

        /**
         * A message of the same type takes the typed merge below; any other message goes through
         * the descriptor-based merge in the superclass.
         */
        public ActivityDurationV1.Builder mergeFrom(Message other) {
            if (other instanceof ActivityDurationV1) {
                return this.mergeFrom((ActivityDurationV1)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Proto3 merge: only nonzero values overwrite, so a merge can never reset a field to 0;
         * only the clear methods do that. Unknown fields from other are added to this builder's
         * own.
         */
        public ActivityDurationV1.Builder mergeFrom(ActivityDurationV1 other) {
            if (other == ActivityDurationV1.getDefaultInstance()) {
                return this;
            } else {
                if (other.activity_ != 0) {
                    this.setActivityValue(other.getActivityValue());
                }

                if (other.getActivityDurationMs() != 0) {
                    this.setActivityDurationMs(other.getActivityDurationMs());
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
         * Parses a whole message from the stream and then merges it in. On a parse error, the
         * finally block still merges the partly read message before the exception is rethrown, so
         * the builder keeps every field read so far.
         */
        public ActivityDurationV1.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            ActivityDurationV1 parsedMessage = null;

            try {
                parsedMessage = (ActivityDurationV1)ActivityDurationV1.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ActivityDurationV1)e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        public int getActivityValue() {
            return this.activity_;
        }

        /**
         * Accepts any int, including numbers with no ActivityV1 constant; getActivity then reports
         * UNRECOGNIZED.
         */
        public ActivityDurationV1.Builder setActivityValue(int value) {
            this.activity_ = value;
            this.onChanged();
            return this;
        }

        public ActivityV1 getActivity() {
            ActivityV1 result = ActivityV1.valueOf(this.activity_);
            return result == null ? ActivityV1.UNRECOGNIZED : result;
        }

        /**
         * Stores the constant's number, and null is rejected with a NullPointerException.
         */
        public ActivityDurationV1.Builder setActivity(ActivityV1 value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.activity_ = value.getNumber();
                this.onChanged();
                return this;
            }
        }

        public ActivityDurationV1.Builder clearActivity() {
            this.activity_ = 0;
            this.onChanged();
            return this;
        }

        public int getActivityDurationMs() {
            return this.activityDurationMs_;
        }

        /**
         * Takes the Java int as the uint32 bits, so a negative value is written as a large
         * unsigned one.
         */
        public ActivityDurationV1.Builder setActivityDurationMs(int value) {
            this.activityDurationMs_ = value;
            this.onChanged();
            return this;
        }

        public ActivityDurationV1.Builder clearActivityDurationMs() {
            this.activityDurationMs_ = 0;
            this.onChanged();
            return this;
        }

        /**
         * Goes through the proto3 form of the superclass setter.
         */
        public final ActivityDurationV1.Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (ActivityDurationV1.Builder)super.setUnknownFieldsProto3(unknownFields);
        }

        public final ActivityDurationV1.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (ActivityDurationV1.Builder)super.mergeUnknownFields(unknownFields);
        }
    }
}
