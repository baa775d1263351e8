/*
 * Holds one optional nested time-zone rule message as field 1 and converts it to and from the
 * Protocol Buffers wire format. Every parse goes through the shared PARSER, which calls the stream
 * constructor to read tags until end of input. Fields it does not recognise are kept and written
 * back unchanged by writeTo. Instances cannot be changed once built; edits go through the nested
 * Builder, which holds the rule either as a plain message or, once a nested builder is requested,
 * inside a SingleFieldBuilderV3. Serialized size and hash are computed on first use and cached in
 * inherited fields.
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
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class TimeZoneV1 extends GeneratedMessageV3 implements TimeZoneV1OrBuilder {
    // region Declarations
    private static final long serialVersionUID = 0L;
    /**
     * Field number of the rule on the wire; combined with wire type 2 (length-delimited) it gives
     * the tag 10 matched while parsing.
     */
    public static final int TIME_ZONE_RULE_V1_FIELD_NUMBER = 1;
    /**
     * Shared empty message returned by getDefaultInstance; toBuilder and Builder.mergeFrom compare
     * against it by identity to skip copying.
     */
    private static final TimeZoneV1 DEFAULT_INSTANCE = new TimeZoneV1();
    /**
     * Single parser behind every parseFrom overload and Builder.mergeFrom; parsePartialFrom defers
     * to the stream constructor and returns the message without an initialization check.
     */
    private static final Parser<TimeZoneV1> PARSER =
            new AbstractParser<TimeZoneV1>() {
                public TimeZoneV1 parsePartialFrom(
                        CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new TimeZoneV1(input, extensionRegistry);
                }
            };

    /**
     * Null means the field is absent: the getters substitute the rule's default instance, while
     * hasTimeZoneRuleV1, writeTo, getSerializedSize and equals test the null directly.
     */
    private TimeZoneRuleV1 timeZoneRuleV1_;

    /**
     * Cache for isInitialized: -1 means not yet computed, 1 true, 0 false.
     */
    private byte memoizedIsInitialized = -1;
    // endregion

    private TimeZoneV1(GeneratedMessageV3.Builder<?> builder) {
        // Used by Builder.buildPartial, which fills in the rule after this returns; the superclass
        // constructor takes the builder's unknown fields.
        super(builder);
    }

    /**
     * Used for DEFAULT_INSTANCE and as the first step of parsing; the rule starts null, so fields
     * missing from the input stay absent.
     */
    private TimeZoneV1() {
    }

    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    private TimeZoneV1(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            // A null registry raises NullPointerException before any bytes are read.
            throw null;
        } else {
            // Collects fields with unrecognised tags so they survive a read and write round trip.
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;

            try {
                while (!done) {
                    // readTag returns 0 at the end of input, which ends the loop.
                    int tag = input.readTag();
                    TimeZoneRuleV1.Builder subBuilder;
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1 with wire type 2: (1 << 3) | 2 = 10.
                        case 10:
                            subBuilder = null;
                            // When field 1 occurs more than once, the new occurrence is merged
                            // into the earlier one instead of replacing it, so subfields set in
                            // the later copy win and the rest are kept.
                            if (this.timeZoneRuleV1_ != null) {
                                subBuilder = this.timeZoneRuleV1_.toBuilder();
                            }

                            this.timeZoneRuleV1_ = input.readMessage(TimeZoneRuleV1.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(this.timeZoneRuleV1_);
                                this.timeZoneRuleV1_ = subBuilder.buildPartial();
                            }
                            break;
                        default:
                            // parseUnknownFieldProto3 stores the field in unknownFields; a false
                            // result, such as for an end-group tag, stops parsing.
                            if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaching this lets a caller recover whatever was read before the failure, as
                // Builder.mergeFrom does.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O errors are wrapped so the constructor only throws
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure, so even a partly parsed message carries the
                // unknown fields read so far.
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return TimeZone.internal_static_TimeZoneV1_descriptor;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return TimeZone.internal_static_TimeZoneV1_fieldAccessorTable.ensureFieldAccessorsInitialized(
                TimeZoneV1.class,
                Builder.class);
    }

    public boolean hasTimeZoneRuleV1() {
        return this.timeZoneRuleV1_ != null;
    }

    public TimeZoneRuleV1 getTimeZoneRuleV1() {
        // Never returns null; an absent rule reads as the rule's default instance, so use
        // hasTimeZoneRuleV1 to tell absent from empty.
        return this.timeZoneRuleV1_ == null ? TimeZoneRuleV1.getDefaultInstance() : this.timeZoneRuleV1_;
    }

    public TimeZoneRuleV1OrBuilder getTimeZoneRuleV1OrBuilder() {
        return this.getTimeZoneRuleV1();
    }

    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        } else if (isInitialized == 0) {
            return false;
        } else {
            // No field is checked, so the first call caches 1 and every call returns true.
            this.memoizedIsInitialized = 1;
            return true;
        }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // An absent rule writes nothing; a present one is written as tag 10, a length varint, then
        // its bytes.
        if (this.timeZoneRuleV1_ != null) {
            output.writeMessage(1, this.getTimeZoneRuleV1());
        }

        // Unknown fields follow the known field, in the order they were read.
        this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        int size = this.memoizedSize;
        // memoizedSize starts at -1; once computed it is reused, which holds because the message
        // cannot change.
        if (size != -1) {
            return size;
        } else {
            size = 0;
            if (this.timeZoneRuleV1_ != null) {
                // Counts tag, length and body: a 5-byte rule adds 1 + 1 + 5 = 7 bytes.
                size += CodedOutputStream.computeMessageSize(1, this.getTimeZoneRuleV1());
            }

            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof TimeZoneV1)) {
            // Objects of other types fall through to the superclass comparison.
            return super.equals(obj);
        } else {
            TimeZoneV1 other = (TimeZoneV1) obj;
            // Presence must match first, so a message holding an empty rule is not equal to one
            // with no rule.
            boolean result = this.hasTimeZoneRuleV1() == other.hasTimeZoneRuleV1();
            if (this.hasTimeZoneRuleV1()) {
                result = result && this.getTimeZoneRuleV1().equals(other.getTimeZoneRuleV1());
            }

            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }
    }

    public int hashCode() {
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        } else {
            // Mixes in the descriptor, then the field number and the rule's hash only when
            // present, then the unknown fields; a cached 0 counts as not yet computed, so such a
            // hash is recomputed on each call.
            int hash = 41;
            hash = hash * 19 + getDescriptor().hashCode();
            if (this.hasTimeZoneRuleV1()) {
                hash = hash * 37 + 1;
                hash = hash * 53 + this.getTimeZoneRuleV1().hashCode();
            }

            hash = hash * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }
    }

    public static TimeZoneV1 parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        // The ByteBuffer, ByteString and byte[] overloads all parse the whole input through
        // PARSER.
        return (TimeZoneV1) PARSER.parseFrom(data);
    }

    public static TimeZoneV1 parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return (TimeZoneV1) PARSER.parseFrom(data, extensionRegistry);
    }

    public static TimeZoneV1 parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (TimeZoneV1) PARSER.parseFrom(data);
    }

    public static TimeZoneV1 parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return (TimeZoneV1) PARSER.parseFrom(data, extensionRegistry);
    }

    public static TimeZoneV1 parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (TimeZoneV1) PARSER.parseFrom(data);
    }

    public static TimeZoneV1 parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return (TimeZoneV1) PARSER.parseFrom(data, extensionRegistry);
    }

    public static TimeZoneV1 parseFrom(InputStream input) throws IOException {
        // parseWithIOException unwraps I/O failures so they surface as IOException rather than
        // InvalidProtocolBufferException.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static TimeZoneV1 parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static TimeZoneV1 parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix, then exactly that many bytes, so several messages can
        // follow one another on one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static TimeZoneV1 parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static TimeZoneV1 parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static TimeZoneV1 parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Starting from the default instance yields an empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(TimeZoneV1 prototype) {
        // Copies the prototype's rule and unknown fields into a fresh builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
        // The default instance has nothing to copy, so a bare Builder is returned.
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        // A builder with a parent is used when this message is edited as a nested field of another
        // builder, so its changes are reported upward.
        return new Builder(parent);
    }

    public static TimeZoneV1 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<TimeZoneV1> parser() {
        return PARSER;
    }

    public Parser<TimeZoneV1> getParserForType() {
        return PARSER;
    }

    public TimeZoneV1 getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TimeZoneV1OrBuilder {
        /**
         * Holds the rule while no field builder exists; once getTimeZoneRuleV1FieldBuilder runs,
         * this stays null and the field builder is the only holder.
         */
        private TimeZoneRuleV1 timeZoneRuleV1_ = null;
        /**
         * Created on demand by getTimeZoneRuleV1FieldBuilder; once present, every getter, setter
         * and merge goes through it.
         */
        private SingleFieldBuilderV3<TimeZoneRuleV1, TimeZoneRuleV1.Builder, TimeZoneRuleV1OrBuilder> timeZoneRuleV1Builder_;

        public static final Descriptors.Descriptor getDescriptor() {
            return TimeZone.internal_static_TimeZoneV1_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return TimeZone.internal_static_TimeZoneV1_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    TimeZoneV1.class,
                    Builder.class);
        }

        private Builder() {
            this.maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            boolean alwaysUseFieldBuilders = GeneratedMessageV3.alwaysUseFieldBuilders;
        }

        public Builder clear() {
            super.clear();
            // Both branches drop the rule; with a field builder the builder itself is discarded,
            // so later edits start from an absent field.
            if (this.timeZoneRuleV1Builder_ == null) {
                this.timeZoneRuleV1_ = null;
            } else {
                this.timeZoneRuleV1_ = null;
                this.timeZoneRuleV1Builder_ = null;
            }

            return this;
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return TimeZone.internal_static_TimeZoneV1_descriptor;
        }

        public TimeZoneV1 getDefaultInstanceForType() {
            return TimeZoneV1.getDefaultInstance();
        }

        public TimeZoneV1 build() {
            // Adds the initialization check that buildPartial skips; it always passes here because
            // isInitialized returns true.
            TimeZoneV1 result = this.buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            } else {
                return result;
            }
        }

        public TimeZoneV1 buildPartial() {
            // The rule is copied from whichever holder is active.
            TimeZoneV1 result = new TimeZoneV1(this);
            if (this.timeZoneRuleV1Builder_ == null) {
                result.timeZoneRuleV1_ = this.timeZoneRuleV1_;
            } else {
                // Building snapshots the field builder's current state, so later edits through it
                // do not alter result.
                result.timeZoneRuleV1_ = this.timeZoneRuleV1Builder_.build();
            }

            // Resets change tracking so the next edit notifies any parent again.
            this.onBuilt();
            return result;
        }

        public Builder clone() {
            return (Builder) super.clone();
        }

        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index,
                Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        public Builder mergeFrom(Message other) {
            if (other instanceof TimeZoneV1) {
                // A message of this exact type takes the typed merge; any other goes through the
                // reflective merge in the superclass.
                return this.mergeFrom((TimeZoneV1) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(TimeZoneV1 other) {
            // Merging the empty default changes nothing, so no change notification is sent.
            if (other == TimeZoneV1.getDefaultInstance()) {
                return this;
            } else {
                if (other.hasTimeZoneRuleV1()) {
                    // Merged subfield by subfield, not replaced: if other's rule sets one
                    // subfield, the builder's other rule subfields stay as they were.
                    this.mergeTimeZoneRuleV1(other.getTimeZoneRuleV1());
                }

                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }
        }

        public final boolean isInitialized() {
            return true;
        }

        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            TimeZoneV1 parsedMessage = null;

            try {
                parsedMessage = (TimeZoneV1) TimeZoneV1.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (TimeZoneV1) e.getUnfinishedMessage();
                // The partial message captured here is still merged by the finally block before
                // the exception leaves, so data read before the error is kept.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    this.mergeFrom(parsedMessage);
                }

            }

            return this;
        }

        public boolean hasTimeZoneRuleV1() {
            // Either holder counts, so merely requesting the nested builder makes the field
            // present even if nothing is set on it.
            return this.timeZoneRuleV1Builder_ != null || this.timeZoneRuleV1_ != null;
        }

        public TimeZoneRuleV1 getTimeZoneRuleV1() {
            if (this.timeZoneRuleV1Builder_ == null) {
                return this.timeZoneRuleV1_ == null ? TimeZoneRuleV1.getDefaultInstance() : this.timeZoneRuleV1_;
            } else {
                return (TimeZoneRuleV1) this.timeZoneRuleV1Builder_.getMessage();
            }
        }

        public Builder setTimeZoneRuleV1(TimeZoneRuleV1 value) {
            if (this.timeZoneRuleV1Builder_ == null) {
                if (value == null) {
                    // Null raises NullPointerException on this path; with a field builder active,
                    // the check is left to setMessage.
                    throw null;
                }

                this.timeZoneRuleV1_ = value;
                this.onChanged();
            } else {
                this.timeZoneRuleV1Builder_.setMessage(value);
            }

            return this;
        }

        public Builder setTimeZoneRuleV1(TimeZoneRuleV1.Builder builderForValue) {
            if (this.timeZoneRuleV1Builder_ == null) {
                // The given builder is built now, so later edits to it do not reach this message.
                this.timeZoneRuleV1_ = builderForValue.build();
                this.onChanged();
            } else {
                this.timeZoneRuleV1Builder_.setMessage(builderForValue.build());
            }

            return this;
        }

        public Builder mergeTimeZoneRuleV1(TimeZoneRuleV1 value) {
            if (this.timeZoneRuleV1Builder_ == null) {
                if (this.timeZoneRuleV1_ != null) {
                    // With an existing rule, value's set subfields are layered over it; with none,
                    // value is stored as is.
                    this.timeZoneRuleV1_ = TimeZoneRuleV1.newBuilder(this.timeZoneRuleV1_).mergeFrom(value).buildPartial();
                } else {
                    this.timeZoneRuleV1_ = value;
                }

                this.onChanged();
            } else {
                this.timeZoneRuleV1Builder_.mergeFrom(value);
            }

            return this;
        }

        public Builder clearTimeZoneRuleV1() {
            if (this.timeZoneRuleV1Builder_ == null) {
                this.timeZoneRuleV1_ = null;
                this.onChanged();
            } else {
                this.timeZoneRuleV1_ = null;
                this.timeZoneRuleV1Builder_ = null;
            }

            return this;
        }

        public TimeZoneRuleV1.Builder getTimeZoneRuleV1Builder() {
            // Requesting the nested builder counts as a change and makes the field present, even
            // if the caller never edits it.
            this.onChanged();
            return (TimeZoneRuleV1.Builder) this.getTimeZoneRuleV1FieldBuilder().getBuilder();
        }

        public TimeZoneRuleV1OrBuilder getTimeZoneRuleV1OrBuilder() {
            if (this.timeZoneRuleV1Builder_ != null) {
                return (TimeZoneRuleV1OrBuilder) this.timeZoneRuleV1Builder_.getMessageOrBuilder();
            } else {
                return this.timeZoneRuleV1_ == null ? TimeZoneRuleV1.getDefaultInstance() : this.timeZoneRuleV1_;
            }
        }

        private SingleFieldBuilderV3<TimeZoneRuleV1, TimeZoneRuleV1.Builder, TimeZoneRuleV1OrBuilder> getTimeZoneRuleV1FieldBuilder() {
            if (this.timeZoneRuleV1Builder_ == null) {
                // Moves the current rule, or the default when absent, into a new field builder and
                // nulls the plain holder so only one holder is ever active.
                this.timeZoneRuleV1Builder_ = new SingleFieldBuilderV3(this.getTimeZoneRuleV1(), this.getParentForChildren(), this.isClean());
                this.timeZoneRuleV1_ = null;
            }

            return this.timeZoneRuleV1Builder_;
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Replaces, rather than merges, the stored unknown fields.
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }
    }
}
