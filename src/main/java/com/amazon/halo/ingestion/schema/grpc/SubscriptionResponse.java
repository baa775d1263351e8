/*
 * Holds one subscription response as a protocol buffer message: a string id, an optional nested
 * request descriptor, at most one of a success or failure result, and an optional raw byte
 * payload. Bytes are decoded by a private constructor that PARSER runs, which reads tagged fields
 * until input ends. They are encoded by writeTo, with lengths from getSerializedSize. Instances
 * are immutable and are made through the nested Builder, whose buildPartial copies each field into
 * a new instance; toBuilder and mergeFrom copy the other way. Two case integers record which
 * member of each one-of group is set, and every getter, equality check, hash and serializer
 * branches on them.
 */
package com.amazon.halo.ingestion.schema.grpc;

/**
 * Protobuf type {@code SubscriptionResponse}
 */
public final class SubscriptionResponse extends
        com.google.protobuf.GeneratedMessageV3 implements
        SubscriptionResponseOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use SubscriptionResponse.newBuilder() to construct.
    private SubscriptionResponse(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }
    /**
     * Sets both case markers to 0, meaning no member of either one-of group is set, and sets the
     * id to the empty string. DEFAULT_INSTANCE and the parsing constructor both start from this
     * state.
     */
    private SubscriptionResponse() {
        resultTypeCase_ = 0;
        payloadTypeCase_ = 0;
        subscriptionResponseId_ = "";
    }

    @Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
        return unknownFields;
    }
    private SubscriptionResponse(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        // Starts from the empty state, so any field missing from the input keeps its default
        // value.
        this();
        if (extensionRegistry == null) {
            throw null;
        }
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
        com.google.protobuf.UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                // readTag returns 0 at end of input. Each tag is the field number shifted left
                // three bits plus the wire type, so field 1 as length-delimited (type 2) is 1*8+2
                // = 10, and fields 2 to 5 give 18, 26, 34 and 42.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Any tag not listed here is kept in unknownFields, so writeTo can emit it
                    // again. parseUnknownFieldProto3 returns false when the tag ends the current
                    // group, which stops the loop. Placing default before the numbered cases has
                    // no effect on which branch a tag takes.
                    default: {
                        if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10:
                        {
                            // readStringRequireUtf8 rejects bytes that are not valid UTF-8, so a
                            // malformed id fails the whole parse. If field 1 appears again, the
                            // later value simply overwrites the earlier one.
                            java.lang.String s = input.readStringRequireUtf8();

                            subscriptionResponseId_ = s;
                            break;
                        }
                    case 18:
                        {
                            // If field 2 appears more than once, the new occurrence is merged into
                            // the earlier one rather than replacing it, which is the protobuf rule
                            // for embedded messages.
                            SubscriptionDescriptor.Builder subBuilder = null;
                            if (requestDescriptor_ != null) {
                                subBuilder = requestDescriptor_.toBuilder();
                            }
                            requestDescriptor_ = input.readMessage(SubscriptionDescriptor.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(requestDescriptor_);
                                requestDescriptor_ = subBuilder.buildPartial();
                            }

                            break;
                        }
                    case 26:
                        {
                            SubscriptionSuccessMetadata.Builder subBuilder = null;
                            // An earlier success value is merged only while success is still the
                            // active member. If a failure (case 4) was read before, it is dropped
                            // and success takes its place: for tags 34 then 26 the message ends
                            // with resultTypeCase_ 3 and no failure.
                            if (resultTypeCase_ == 3) {
                                subBuilder = ((SubscriptionSuccessMetadata) resultType_).toBuilder();
                            }
                            resultType_ =
                                    input.readMessage(SubscriptionSuccessMetadata.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom((SubscriptionSuccessMetadata) resultType_);
                                resultType_ = subBuilder.buildPartial();
                            }
                            resultTypeCase_ = 3;
                            break;
                        }
                    case 34:
                        {
                            SubscriptionFailureMetadata.Builder subBuilder = null;
                            // Mirror of the success branch: merge with an earlier failure,
                            // otherwise replace whatever result was held before.
                            if (resultTypeCase_ == 4) {
                                subBuilder = ((SubscriptionFailureMetadata) resultType_).toBuilder();
                            }
                            resultType_ =
                                    input.readMessage(SubscriptionFailureMetadata.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom((SubscriptionFailureMetadata) resultType_);
                                resultType_ = subBuilder.buildPartial();
                            }
                            resultTypeCase_ = 4;
                            break;
                        }
                    case 42:
                        {
                            // Each occurrence of field 5 replaces the previous payload bytes
                            // outright; bytes fields are never merged.
                            payloadTypeCase_ = 5;
                            payloadType_ = input.readBytes();
                            break;
                        }
                }
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Attaching this partly filled instance lets Builder.mergeFrom recover the fields that
            // were read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            // Other I/O errors are wrapped, so callers of parsePartialFrom see a single checked
            // exception type, with the partial message attached.
            throw new com.google.protobuf.InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so the unfinished message handed to an exception
            // still carries the unknown fields gathered so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    /**
     * Schema descriptor held by the Subscription class; the reflective accessor table below is
     * keyed to it.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        return Subscription.internal_static_SubscriptionResponse_descriptor;
    }

    /**
     * Binds the descriptor's fields to this class and its Builder, so the library's reflective
     * field access can reach them.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Subscription.internal_static_SubscriptionResponse_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        SubscriptionResponse.class, SubscriptionResponse.Builder.class);
    }

    /**
     * resultTypeCase_ is 3 when resultType_ holds a SubscriptionSuccessMetadata, 4 when it holds a
     * SubscriptionFailureMetadata, and 0 when it holds nothing. These values equal the members'
     * field numbers.
     */
    private int resultTypeCase_ = 0;
    private Object resultType_;
    /**
     * payloadTypeCase_ is 5 when payloadType_ holds the response ByteString, and 0 otherwise.
     */
    private int payloadTypeCase_ = 0;
    private Object payloadType_;
    /**
     * Names the active member of the result group; each constant carries the field number it
     * stands for.
     */
    public enum ResultTypeCase
            implements com.google.protobuf.Internal.EnumLite {
        SUCCESS(3),
        FAILURE(4),
        RESULTTYPE_NOT_SET(0);
        private final int value;
        private ResultTypeCase(int value) {
            this.value = value;
        }
        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static ResultTypeCase valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null for any number other than 3, 4 or 0. Using that null in a switch or calling
         * equals on it would throw NullPointerException.
         */
        public static ResultTypeCase forNumber(int value) {
            switch (value) {
                case 3: return SUCCESS;
                case 4: return FAILURE;
                case 0: return RESULTTYPE_NOT_SET;
                default: return null;
            }
        }
        public int getNumber() {
            return this.value;
        }
    };

    /**
     * Maps the stored int through forNumber. In this class resultTypeCase_ is only ever assigned
     * 0, 3 or 4, so the result is not null.
     */
    public ResultTypeCase
    getResultTypeCase() {
        return ResultTypeCase.forNumber(
                resultTypeCase_);
    }

    /**
     * Same scheme for the payload group, which has a single member, field 5.
     */
    public enum PayloadTypeCase
            implements com.google.protobuf.Internal.EnumLite {
        RESPONSEBUFFER(5),
        PAYLOADTYPE_NOT_SET(0);
        private final int value;
        private PayloadTypeCase(int value) {
            this.value = value;
        }
        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static PayloadTypeCase valueOf(int value) {
            return forNumber(value);
        }

        public static PayloadTypeCase forNumber(int value) {
            switch (value) {
                case 5: return RESPONSEBUFFER;
                case 0: return PAYLOADTYPE_NOT_SET;
                default: return null;
            }
        }
        public int getNumber() {
            return this.value;
        }
    };

    public PayloadTypeCase
    getPayloadTypeCase() {
        return PayloadTypeCase.forNumber(
                payloadTypeCase_);
    }

    public static final int SUBSCRIPTIONRESPONSEID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString. Whichever form a getter needs is converted once
     * and cached back here, and volatile makes that swap visible to other threads reading the same
     * message.
     */
    private volatile java.lang.Object subscriptionResponseId_;
    /**
     * <code>string subscriptionResponseId = 1;</code>
     * @return The subscriptionResponseId.
     */
    @Override
    public java.lang.String getSubscriptionResponseId() {
        // After parsing, the field is already a String and is returned as is. If it came in as a
        // ByteString, for example through setSubscriptionResponseIdBytes, it is decoded on the
        // first call and later calls return the cached String.
        java.lang.Object ref = subscriptionResponseId_;
        if (ref instanceof java.lang.String) {
            return (java.lang.String) ref;
        } else {
            com.google.protobuf.ByteString bs =
                    (com.google.protobuf.ByteString) ref;
            java.lang.String s = bs.toStringUtf8();
            subscriptionResponseId_ = s;
            return s;
        }
    }
    /**
     * <code>string subscriptionResponseId = 1;</code>
     * @return The bytes for subscriptionResponseId.
     */
    @Override
    public com.google.protobuf.ByteString
    getSubscriptionResponseIdBytes() {
        // Inverse of the getter: a String is encoded to UTF-8 once and the ByteString is cached.
        // writeTo and getSerializedSize both call this first, so they reuse that encoding.
        java.lang.Object ref = subscriptionResponseId_;
        if (ref instanceof java.lang.String) {
            com.google.protobuf.ByteString b =
                    com.google.protobuf.ByteString.copyFromUtf8(
                            (java.lang.String) ref);
            subscriptionResponseId_ = b;
            return b;
        } else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    public static final int REQUESTDESCRIPTOR_FIELD_NUMBER = 2;
    /**
     * null means field 2 was never set. The getter then substitutes the default instance, so only
     * hasRequestDescriptor tells an absent descriptor from an empty one.
     */
    private SubscriptionDescriptor requestDescriptor_;
    /**
     * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
     * @return Whether the requestDescriptor field is set.
     */
    @Override
    public boolean hasRequestDescriptor() {
        return requestDescriptor_ != null;
    }
    /**
     * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
     * @return The requestDescriptor.
     */
    @Override
    public SubscriptionDescriptor getRequestDescriptor() {
        return requestDescriptor_ == null ? SubscriptionDescriptor.getDefaultInstance() : requestDescriptor_;
    }
    /**
     * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
     */
    @Override
    public SubscriptionDescriptorOrBuilder getRequestDescriptorOrBuilder() {
        // The message is immutable, so the value itself serves as its read-only OrBuilder view.
        return getRequestDescriptor();
    }

    public static final int SUCCESS_FIELD_NUMBER = 3;
    /**
     * <code>.SubscriptionSuccessMetadata success = 3;</code>
     * @return Whether the success field is set.
     */
    @Override
    public boolean hasSuccess() {
        // Presence is read from the case marker rather than from resultType_, because that slot is
        // shared with failure.
        return resultTypeCase_ == 3;
    }
    /**
     * <code>.SubscriptionSuccessMetadata success = 3;</code>
     * @return The success.
     */
    @Override
    public SubscriptionSuccessMetadata getSuccess() {
        // The cast is valid only under case 3. Any other case, including failure, returns the
        // shared default instance rather than null.
        if (resultTypeCase_ == 3) {
            return (SubscriptionSuccessMetadata) resultType_;
        }
        return SubscriptionSuccessMetadata.getDefaultInstance();
    }
    /**
     * <code>.SubscriptionSuccessMetadata success = 3;</code>
     */
    @Override
    public SubscriptionSuccessMetadataOrBuilder getSuccessOrBuilder() {
        if (resultTypeCase_ == 3) {
            return (SubscriptionSuccessMetadata) resultType_;
        }
        return SubscriptionSuccessMetadata.getDefaultInstance();
    }

    public static final int FAILURE_FIELD_NUMBER = 4;
    /**
     * <code>.SubscriptionFailureMetadata failure = 4;</code>
     * @return Whether the failure field is set.
     */
    @Override
    public boolean hasFailure() {
        // Same test as hasSuccess, for case 4.
        return resultTypeCase_ == 4;
    }
    /**
     * <code>.SubscriptionFailureMetadata failure = 4;</code>
     * @return The failure.
     */
    @Override
    public SubscriptionFailureMetadata getFailure() {
        // The cast is made only under case 4; otherwise the default failure instance is returned.
        if (resultTypeCase_ == 4) {
            return (SubscriptionFailureMetadata) resultType_;
        }
        return SubscriptionFailureMetadata.getDefaultInstance();
    }
    /**
     * <code>.SubscriptionFailureMetadata failure = 4;</code>
     */
    @Override
    public SubscriptionFailureMetadataOrBuilder getFailureOrBuilder() {
        if (resultTypeCase_ == 4) {
            return (SubscriptionFailureMetadata) resultType_;
        }
        return SubscriptionFailureMetadata.getDefaultInstance();
    }

    public static final int RESPONSEBUFFER_FIELD_NUMBER = 5;
    @Override
    public boolean hasResponseBuffer() {
        // Presence comes from payloadTypeCase_ alone. A buffer that was set but is empty still
        // counts as present and is still written, unlike an empty id.
        return payloadTypeCase_ == 5;
    }
    /**
     * <code>bytes responseBuffer = 5;</code>
     * @return The responseBuffer.
     */
    @Override
    public com.google.protobuf.ByteString getResponseBuffer() {
        // Returns ByteString.EMPTY when unset, so an unset buffer and a set but empty one read the
        // same here; only hasResponseBuffer tells them apart.
        if (payloadTypeCase_ == 5) {
            return (com.google.protobuf.ByteString) payloadType_;
        }
        return com.google.protobuf.ByteString.EMPTY;
    }

    /**
     * Cache for isInitialized: -1 means not yet checked, 1 means initialized and 0 means not
     * initialized.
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

        // No field of this message is required, so the first check stores 1 and returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes fields in ascending field-number order, then any unknown fields kept from parsing, so
     * a parsed message re-serializes with unrecognised data intact.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        // An empty id is the proto3 default and is left off the wire. For example, a message built
        // with no id writes nothing for field 1.
        if (!getSubscriptionResponseIdBytes().isEmpty()) {
            com.google.protobuf.GeneratedMessageV3.writeString(output, 1, subscriptionResponseId_);
        }
        // Presence here is the null check, so a descriptor that is set but empty is still written
        // as a zero-length field 2.
        if (requestDescriptor_ != null) {
            output.writeMessage(2, getRequestDescriptor());
        }
        // At most one of this branch and the next runs, because resultTypeCase_ holds a single
        // value.
        if (resultTypeCase_ == 3) {
            output.writeMessage(3, (SubscriptionSuccessMetadata) resultType_);
        }
        if (resultTypeCase_ == 4) {
            output.writeMessage(4, (SubscriptionFailureMetadata) resultType_);
        }
        if (payloadTypeCase_ == 5) {
            output.writeBytes(
                5, (com.google.protobuf.ByteString) payloadType_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1 in the superclass. Once computed, the size is reused, which
        // holds only because a built message never changes.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Each branch here uses the same condition as in writeTo; otherwise the reported size
        // would disagree with the bytes written. For example, an id "ab" costs one tag byte, one
        // length byte and two data bytes, 4 in total.
        if (!getSubscriptionResponseIdBytes().isEmpty()) {
            size += com.google.protobuf.GeneratedMessageV3.computeStringSize(1, subscriptionResponseId_);
        }
        if (requestDescriptor_ != null) {
            size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(2, getRequestDescriptor());
        }
        if (resultTypeCase_ == 3) {
            size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(3, (SubscriptionSuccessMetadata) resultType_);
        }
        if (resultTypeCase_ == 4) {
            size += com.google.protobuf.CodedOutputStream
                .computeMessageSize(4, (SubscriptionFailureMetadata) resultType_);
        }
        if (payloadTypeCase_ == 5) {
            size += com.google.protobuf.CodedOutputStream
                .computeBytesSize(
                    5, (com.google.protobuf.ByteString) payloadType_);
        }
        // Unknown fields add their own encoded size, so the total matches what writeTo emits.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SubscriptionResponse)) {
            // Other message types go to the superclass comparison, which works through descriptors
            // and field values.
            return super.equals(obj);
        }
        SubscriptionResponse other = (SubscriptionResponse) obj;

        // Ids are compared as decoded strings, so a String on one side and an equal UTF-8
        // ByteString on the other still match.
        if (!getSubscriptionResponseId()
                .equals(other.getSubscriptionResponseId())) return false;
        if (hasRequestDescriptor() != other.hasRequestDescriptor()) return false;
        if (hasRequestDescriptor()) {
            if (!getRequestDescriptor()
                    .equals(other.getRequestDescriptor())) return false;
        }
        // Comparing cases first means the switch below only needs to check this side's case. For
        // example, a success on one side and a failure on the other is rejected here.
        if (!getResultTypeCase().equals(other.getResultTypeCase())) return false;
        switch (resultTypeCase_) {
            case 3:
                if (!getSuccess()
                        .equals(other.getSuccess())) return false;
                break;
            case 4:
                if (!getFailure()
                        .equals(other.getFailure())) return false;
                break;
            case 0:
            default:
        }
        if (!getPayloadTypeCase().equals(other.getPayloadTypeCase())) return false;
        switch (payloadTypeCase_) {
            case 5:
                if (!getResponseBuffer()
                        .equals(other.getResponseBuffer())) return false;
                break;
            case 0:
            default:
        }
        // Unknown fields take part, so two messages with the same known fields but different extra
        // data read from the wire are not equal.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + SUBSCRIPTIONRESPONSEID_FIELD_NUMBER;
        // The id is always mixed in, even when empty, matching equals, which always compares it.
        hash = (53 * hash) + getSubscriptionResponseId().hashCode();
        if (hasRequestDescriptor()) {
            hash = (37 * hash) + REQUESTDESCRIPTOR_FIELD_NUMBER;
            hash = (53 * hash) + getRequestDescriptor().hashCode();
        }
        switch (resultTypeCase_) {
            case 3:
                hash = (37 * hash) + SUCCESS_FIELD_NUMBER;
                hash = (53 * hash) + getSuccess().hashCode();
                break;
            case 4:
                hash = (37 * hash) + FAILURE_FIELD_NUMBER;
                hash = (53 * hash) + getFailure().hashCode();
                break;
            case 0:
            default:
        }
        switch (payloadTypeCase_) {
            case 5:
                hash = (37 * hash) + RESPONSEBUFFER_FIELD_NUMBER;
                hash = (53 * hash) + getResponseBuffer().hashCode();
                break;
            case 0:
            default:
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload hands its input to PARSER, which runs the parsing constructor. The
     * ByteBuffer, ByteString and byte[] forms report malformed input as
     * InvalidProtocolBufferException.
     */
    public static SubscriptionResponse parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static SubscriptionResponse parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SubscriptionResponse parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static SubscriptionResponse parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static SubscriptionResponse parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static SubscriptionResponse parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream forms go through parseWithIOException, so a plain read failure surfaces as
     * IOException instead of being reported as a parse error.
     */
    public static SubscriptionResponse parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input);
    }
    public static SubscriptionResponse parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Delimited forms first read a varint length, then parse exactly that many bytes, so several
     * messages can be read one after another from one stream.
     */
    public static SubscriptionResponse parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
    }
    public static SubscriptionResponse parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static SubscriptionResponse parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input);
    }
    public static SubscriptionResponse parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * New builders come from the empty default instance, so they start with every field at its
     * default.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(SubscriptionResponse prototype) {
        // Copies prototype into a fresh builder through mergeFrom(SubscriptionResponse), following
        // that method's rules for which fields are carried over.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Skips the merge for the default instance, since it has nothing to copy.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Used when this message is a nested field of another builder; parent is then notified
        // through onChanged when this builder changes.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code SubscriptionResponse}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
            SubscriptionResponseOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return Subscription.internal_static_SubscriptionResponse_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Subscription.internal_static_SubscriptionResponse_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            SubscriptionResponse.class, SubscriptionResponse.Builder.class);
        }

        /**
         * Same encoding as in the message: case 3 or 4 says which metadata type resultType_ holds.
         * Once getSuccessFieldBuilder or getFailureFieldBuilder creates a field builder,
         * resultType_ is set to null and reads of that member go through the field builder.
         */
        private int resultTypeCase_ = 0;
        private Object resultType_;
        private int payloadTypeCase_ = 0;
        private Object payloadType_;
        public ResultTypeCase
        getResultTypeCase() {
            return ResultTypeCase.forNumber(
                    resultTypeCase_);
        }

        /**
         * Drops whichever result member is set. onChanged tells a parent builder, if there is one,
         * that this builder changed.
         */
        public Builder clearResultType() {
            resultTypeCase_ = 0;
            resultType_ = null;
            onChanged();
            return this;
        }

        public PayloadTypeCase
        getPayloadTypeCase() {
            return PayloadTypeCase.forNumber(
                    payloadTypeCase_);
        }

        /**
         * Drops the payload member, if any, and notifies a parent through onChanged.
         */
        public Builder clearPayloadType() {
            payloadTypeCase_ = 0;
            payloadType_ = null;
            onChanged();
            return this;
        }


        // Construct using com.amazon.halo.ingestion.schema.grpc.SubscriptionResponse.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
            }
        }
        /**
         * Resets every field to its default. Dropping requestDescriptorBuilder_ means a builder
         * earlier returned by getRequestDescriptorBuilder no longer feeds the built message.
         */
        @Override
        public Builder clear() {
            super.clear();
            subscriptionResponseId_ = "";

            if (requestDescriptorBuilder_ == null) {
                requestDescriptor_ = null;
            } else {
                requestDescriptor_ = null;
                requestDescriptorBuilder_ = null;
            }
            resultTypeCase_ = 0;
            resultType_ = null;
            payloadTypeCase_ = 0;
            payloadType_ = null;
            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return Subscription.internal_static_SubscriptionResponse_descriptor;
        }

        @Override
        public SubscriptionResponse getDefaultInstanceForType() {
            return SubscriptionResponse.getDefaultInstance();
        }

        @Override
        public SubscriptionResponse build() {
            // Same as buildPartial plus the isInitialized check, which cannot fail because the
            // message has no required fields.
            SubscriptionResponse result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public SubscriptionResponse buildPartial() {
            // The new instance is filled field by field. For the nested descriptor and the result
            // members, a live field builder, if present, is built, so the result gets its own
            // built message.
            SubscriptionResponse result = new SubscriptionResponse(this);
            result.subscriptionResponseId_ = subscriptionResponseId_;
            if (requestDescriptorBuilder_ == null) {
                result.requestDescriptor_ = requestDescriptor_;
            } else {
                result.requestDescriptor_ = requestDescriptorBuilder_.build();
            }
            // resultType_ is copied only under case 3 or 4. When neither result member is set,
            // nothing is copied and the message's slot stays null.
            if (resultTypeCase_ == 3) {
                if (successBuilder_ == null) {
                    result.resultType_ = resultType_;
                } else {
                    result.resultType_ = successBuilder_.build();
                }
            }
            if (resultTypeCase_ == 4) {
                if (failureBuilder_ == null) {
                    result.resultType_ = resultType_;
                } else {
                    result.resultType_ = failureBuilder_.build();
                }
            }
            if (payloadTypeCase_ == 5) {
                result.payloadType_ = payloadType_;
            }
            // Cases are copied last and unconditionally; they agree with the values copied above.
            result.resultTypeCase_ = resultTypeCase_;
            result.payloadTypeCase_ = payloadTypeCase_;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }
        /**
         * These reflective overrides pass straight to the superclass and narrow the return type to
         * Builder for chaining; the superclass does the work through the accessor table.
         */
        @Override
        public Builder setField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.setField(field, value);
        }
        @Override
        public Builder clearField(
                com.google.protobuf.Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
                com.google.protobuf.Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                com.google.protobuf.Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            // Uses the typed merge when other is a SubscriptionResponse; otherwise the superclass
            // merges field by field using descriptors.
            if (other instanceof SubscriptionResponse) {
                return mergeFrom((SubscriptionResponse)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(SubscriptionResponse other) {
            // Merging the default instance would change nothing, so it returns at once.
            if (other == SubscriptionResponse.getDefaultInstance()) return this;
            // An empty id in other leaves this builder's id alone; a non-empty one overwrites it.
            // For example, if this builder holds "a" and other holds "", the builder keeps "a".
            if (!other.getSubscriptionResponseId().isEmpty()) {
                subscriptionResponseId_ = other.subscriptionResponseId_;
                onChanged();
            }
            // The nested descriptor is merged field by field rather than replaced.
            if (other.hasRequestDescriptor()) {
                mergeRequestDescriptor(other.getRequestDescriptor());
            }
            // Merging a result member switches this builder to the same member. For example, a
            // builder holding a failure, merged with an other that carries a success, ends up
            // holding only that success.
            switch (other.getResultTypeCase()) {
                case SUCCESS: {
                    mergeSuccess(other.getSuccess());
                    break;
                }
                case FAILURE: {
                    mergeFailure(other.getFailure());
                    break;
                }
                case RESULTTYPE_NOT_SET: {
                    break;
                }
            }
            // The byte payload replaces any existing payload rather than being appended to it.
            switch (other.getPayloadTypeCase()) {
                case RESPONSEBUFFER: {
                    setResponseBuffer(other.getResponseBuffer());
                    break;
                }
                case PAYLOADTYPE_NOT_SET: {
                    break;
                }
            }
            // Unknown fields of other are added to this builder's own.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // Always true, since no field is required.
            return true;
        }

        @Override
        public Builder mergeFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // On a parse error, the partly read message is still merged in the finally block
            // before the exception propagates, so the fields read before the error stay in this
            // builder.
            SubscriptionResponse parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                parsedMessage = (SubscriptionResponse) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the failure came from
                // the stream rather than from bad data.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Holds either a String or a ByteString, with the same lazy conversion as the message
         * field.
         */
        private java.lang.Object subscriptionResponseId_ = "";
        /**
         * <code>string subscriptionResponseId = 1;</code>
         * @return The subscriptionResponseId.
         */
        public java.lang.String getSubscriptionResponseId() {
            // Decodes a ByteString once and caches the String, as the message getter does.
            java.lang.Object ref = subscriptionResponseId_;
            if (!(ref instanceof java.lang.String)) {
                com.google.protobuf.ByteString bs =
                        (com.google.protobuf.ByteString) ref;
                java.lang.String s = bs.toStringUtf8();
                subscriptionResponseId_ = s;
                return s;
            } else {
                return (java.lang.String) ref;
            }
        }
        /**
         * <code>string subscriptionResponseId = 1;</code>
         * @return The bytes for subscriptionResponseId.
         */
        public com.google.protobuf.ByteString
        getSubscriptionResponseIdBytes() {
            // Encodes a String once and caches the ByteString for later calls.
            java.lang.Object ref = subscriptionResponseId_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b =
                        com.google.protobuf.ByteString.copyFromUtf8(
                                (java.lang.String) ref);
                subscriptionResponseId_ = b;
                return b;
            } else {
                return (com.google.protobuf.ByteString) ref;
            }
        }
        /**
         * <code>string subscriptionResponseId = 1;</code>
         * @param value The subscriptionResponseId to set.
         * @return This builder for chaining.
         */
        public Builder setSubscriptionResponseId(
                java.lang.String value) {
            // A null value throws at once; clearSubscriptionResponseId is the way back to the
            // empty id.
            if (value == null) {
                throw new NullPointerException();
            }

            subscriptionResponseId_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>string subscriptionResponseId = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearSubscriptionResponseId() {

            // Resets to the default instance's id, which is the empty string set by the
            // no-argument constructor.
            subscriptionResponseId_ = getDefaultInstance().getSubscriptionResponseId();
            onChanged();
            return this;
        }
        /**
         * <code>string subscriptionResponseId = 1;</code>
         * @param value The bytes for subscriptionResponseId to set.
         * @return This builder for chaining.
         */
        public Builder setSubscriptionResponseIdBytes(
                com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // checkByteStringIsUtf8 throws IllegalArgumentException for bytes that are not valid
            // UTF-8, so the getter can always decode the stored value.
            checkByteStringIsUtf8(value);

            subscriptionResponseId_ = value;
            onChanged();
            return this;
        }

        /**
         * Until getRequestDescriptorBuilder is called, the value lives in requestDescriptor_.
         * After that, requestDescriptorBuilder_ owns it and requestDescriptor_ is null, so each
         * accessor checks the field builder first.
         */
        private SubscriptionDescriptor requestDescriptor_;
        private com.google.protobuf.SingleFieldBuilderV3<
        SubscriptionDescriptor, SubscriptionDescriptor.Builder, SubscriptionDescriptorOrBuilder> requestDescriptorBuilder_;
        /**
         * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
         * @return Whether the requestDescriptor field is set.
         */
        public boolean hasRequestDescriptor() {
            // Set if either holder is present; an existing field builder counts as set even when
            // its message is empty.
            return requestDescriptorBuilder_ != null || requestDescriptor_ != null;
        }
        /**
         * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
         * @return The requestDescriptor.
         */
        public SubscriptionDescriptor getRequestDescriptor() {
            if (requestDescriptorBuilder_ == null) {
                return requestDescriptor_ == null ? SubscriptionDescriptor.getDefaultInstance() : requestDescriptor_;
            } else {
                return requestDescriptorBuilder_.getMessage();
            }
        }
        /**
         * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
         */
        public Builder setRequestDescriptor(SubscriptionDescriptor value) {
            // With no field builder, a null value is rejected here; with one, the value is handed
            // to setMessage.
            if (requestDescriptorBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                requestDescriptor_ = value;
                onChanged();
            } else {
                requestDescriptorBuilder_.setMessage(value);
            }

            return this;
        }
        /**
         * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
         */
        public Builder setRequestDescriptor(
                SubscriptionDescriptor.Builder builderForValue) {
            // The given builder is built at once, so later changes to it do not affect this field.
            if (requestDescriptorBuilder_ == null) {
                requestDescriptor_ = builderForValue.build();
                onChanged();
            } else {
                requestDescriptorBuilder_.setMessage(builderForValue.build());
            }

            return this;
        }
        /**
         * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
         */
        public Builder mergeRequestDescriptor(SubscriptionDescriptor value) {
            // If the stored descriptor has field A set and value has field B set, the result has
            // both, and value wins where both set the same singular field. With nothing stored,
            // value is taken as it is.
            if (requestDescriptorBuilder_ == null) {
                if (requestDescriptor_ != null) {
                    requestDescriptor_ =
                            SubscriptionDescriptor.newBuilder(requestDescriptor_).mergeFrom(value).buildPartial();
                } else {
                    requestDescriptor_ = value;
                }
                onChanged();
            } else {
                requestDescriptorBuilder_.mergeFrom(value);
            }

            return this;
        }
        /**
         * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
         */
        public Builder clearRequestDescriptor() {
            // Dropping the field builder as well as the message makes hasRequestDescriptor return
            // false again.
            if (requestDescriptorBuilder_ == null) {
                requestDescriptor_ = null;
                onChanged();
            } else {
                requestDescriptor_ = null;
                requestDescriptorBuilder_ = null;
            }

            return this;
        }
        /**
         * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
         */
        public SubscriptionDescriptor.Builder getRequestDescriptorBuilder() {

            // Marks the field present even if the returned builder is never edited, because it
            // creates requestDescriptorBuilder_, which hasRequestDescriptor checks.
            onChanged();
            return getRequestDescriptorFieldBuilder().getBuilder();
        }
        /**
         * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
         */
        public SubscriptionDescriptorOrBuilder getRequestDescriptorOrBuilder() {
            // Prefers the live field builder's view; without one, it falls back to the stored
            // value or the default instance.
            if (requestDescriptorBuilder_ != null) {
                return requestDescriptorBuilder_.getMessageOrBuilder();
            } else {
                return requestDescriptor_ == null ?
                    SubscriptionDescriptor.getDefaultInstance() : requestDescriptor_;
            }
        }
        /**
         * <code>.SubscriptionDescriptor requestDescriptor = 2;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                SubscriptionDescriptor, SubscriptionDescriptor.Builder, SubscriptionDescriptorOrBuilder>
                getRequestDescriptorFieldBuilder() {
            // Created lazily from the current value, or the default instance when unset.
            // getParentForChildren lets edits to the nested builder call back into this builder,
            // and isClean passes on this builder's current clean state.
            if (requestDescriptorBuilder_ == null) {
                requestDescriptorBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<>(
                        getRequestDescriptor(),
                        getParentForChildren(),
                        isClean());
                // Set to null so the field builder is the only holder of the value from now on.
                requestDescriptor_ = null;
            }
            return requestDescriptorBuilder_;
        }

        /**
         * <code>.SubscriptionSuccessMetadata success = 3;</code>
         * @return Whether the success field is set.
         */
        @Override
        public boolean hasSuccess() {
            // Presence follows the case marker alone, even when successBuilder_ exists.
            return resultTypeCase_ == 3;
        }
        /**
         * <code>.SubscriptionSuccessMetadata success = 3;</code>
         * @return The success.
         */
        @Override
        public SubscriptionSuccessMetadata getSuccess() {
            // An existing success field builder supplies the value only while case 3 is active;
            // otherwise the default instance is returned.
            if (successBuilder_ == null) {
                if (resultTypeCase_ == 3) {
                    return (SubscriptionSuccessMetadata) resultType_;
                }
                return SubscriptionSuccessMetadata.getDefaultInstance();
            } else {
                if (resultTypeCase_ == 3) {
                    return successBuilder_.getMessage();
                }
                return SubscriptionSuccessMetadata.getDefaultInstance();
            }
        }
        /**
         * <code>.SubscriptionSuccessMetadata success = 3;</code>
         */
        public Builder setSuccess(SubscriptionSuccessMetadata value) {
            // Sets case 3, which replaces a failure if one was held. With no field builder, a null
            // value throws.
            if (successBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                resultType_ = value;
                onChanged();
            } else {
                successBuilder_.setMessage(value);
            }
            resultTypeCase_ = 3;
            return this;
        }
        /**
         * <code>.SubscriptionSuccessMetadata success = 3;</code>
         */
        public Builder setSuccess(
                SubscriptionSuccessMetadata.Builder builderForValue) {
            // The given builder is built at once and replaces any held result.
            if (successBuilder_ == null) {
                resultType_ = builderForValue.build();
                onChanged();
            } else {
                successBuilder_.setMessage(builderForValue.build());
            }
            resultTypeCase_ = 3;
            return this;
        }
        /**
         * <code>.SubscriptionSuccessMetadata success = 3;</code>
         */
        public Builder mergeSuccess(SubscriptionSuccessMetadata value) {
            // If the builder holds success S with some fields set, mergeSuccess(V) yields S merged
            // with V. If it held a failure or nothing, or S is the default instance, V replaces it
            // outright.
            if (successBuilder_ == null) {
                if (resultTypeCase_ == 3 &&
                        resultType_ != SubscriptionSuccessMetadata.getDefaultInstance()) {
                    resultType_ = SubscriptionSuccessMetadata.newBuilder((SubscriptionSuccessMetadata) resultType_)
                        .mergeFrom(value).buildPartial();
                } else {
                    resultType_ = value;
                }
                onChanged();
            } else {
                // With a field builder, merge only when success is already active; otherwise the
                // field builder is reset to value, because its old content belonged to a result
                // that was no longer in effect.
                if (resultTypeCase_ == 3) {
                    successBuilder_.mergeFrom(value);
                } else {
                    successBuilder_.setMessage(value);
                }
            }
            resultTypeCase_ = 3;
            return this;
        }
        /**
         * <code>.SubscriptionSuccessMetadata success = 3;</code>
         */
        public Builder clearSuccess() {
            // Clears only if success is the active member; a held failure is left untouched.
            if (successBuilder_ == null) {
                if (resultTypeCase_ == 3) {
                    resultTypeCase_ = 0;
                    resultType_ = null;
                    onChanged();
                }
            } else {
                if (resultTypeCase_ == 3) {
                    resultTypeCase_ = 0;
                    resultType_ = null;
                }
                // The field builder's message is emptied even when success was not active.
                successBuilder_.clear();
            }
            return this;
        }
        /**
         * <code>.SubscriptionSuccessMetadata success = 3;</code>
         */
        public SubscriptionSuccessMetadata.Builder getSuccessBuilder() {
            // Forces case 3, so asking for this builder discards any held failure and marks
            // success as set.
            return getSuccessFieldBuilder().getBuilder();
        }
        /**
         * <code>.SubscriptionSuccessMetadata success = 3;</code>
         */
        @Override
        public SubscriptionSuccessMetadataOrBuilder getSuccessOrBuilder() {
            // Reads through the field builder only while success is active; otherwise uses the
            // stored value or the default instance.
            if ((resultTypeCase_ == 3) && (successBuilder_ != null)) {
                return successBuilder_.getMessageOrBuilder();
            } else {
                if (resultTypeCase_ == 3) {
                    return (SubscriptionSuccessMetadata) resultType_;
                }
                return SubscriptionSuccessMetadata.getDefaultInstance();
            }
        }
        /**
         * <code>.SubscriptionSuccessMetadata success = 3;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                SubscriptionSuccessMetadata, SubscriptionSuccessMetadata.Builder, SubscriptionSuccessMetadataOrBuilder>
                getSuccessFieldBuilder() {
            // On first call the field builder is seeded with the current success value, or with
            // the default instance when another member or none is active, so the cast below never
            // meets a failure object.
            if (successBuilder_ == null) {
                if (!(resultTypeCase_ == 3)) {
                    resultType_ = SubscriptionSuccessMetadata.getDefaultInstance();
                }
                successBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<>(
                        (SubscriptionSuccessMetadata) resultType_,
                        getParentForChildren(),
                        isClean());
                // The field builder now owns the value; resultType_ stays null until a setter
                // without a field builder fills it again.
                resultType_ = null;
            }
            // Setting case 3 on every call keeps the builder returned by getSuccessBuilder as the
            // active result.
            resultTypeCase_ = 3;
            onChanged();
            return successBuilder_;
        }

        private com.google.protobuf.SingleFieldBuilderV3<
            SubscriptionSuccessMetadata, SubscriptionSuccessMetadata.Builder, SubscriptionSuccessMetadataOrBuilder> successBuilder_;

        /**
         * <code>.SubscriptionFailureMetadata failure = 4;</code>
         * @return Whether the failure field is set.
         */
        @Override
        public boolean hasFailure() {
            return resultTypeCase_ == 4;
        }
        /**
         * <code>.SubscriptionFailureMetadata failure = 4;</code>
         * @return The failure.
         */
        @Override
        public SubscriptionFailureMetadata getFailure() {
            // Same rules as getSuccess, using case 4 and failureBuilder_.
            if (failureBuilder_ == null) {
                if (resultTypeCase_ == 4) {
                    return (SubscriptionFailureMetadata) resultType_;
                }
                return SubscriptionFailureMetadata.getDefaultInstance();
            } else {
                if (resultTypeCase_ == 4) {
                    return failureBuilder_.getMessage();
                }
                return SubscriptionFailureMetadata.getDefaultInstance();
            }
        }
        /**
         * <code>.SubscriptionFailureMetadata failure = 4;</code>
         */
        public Builder setFailure(SubscriptionFailureMetadata value) {
            // Sets case 4, which replaces any held success. With no field builder, a null value
            // throws.
            if (failureBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                resultType_ = value;
                onChanged();
            } else {
                failureBuilder_.setMessage(value);
            }
            resultTypeCase_ = 4;
            return this;
        }
        /**
         * <code>.SubscriptionFailureMetadata failure = 4;</code>
         */
        public Builder setFailure(
                SubscriptionFailureMetadata.Builder builderForValue) {
            // The given builder is built at once and replaces any held result.
            if (failureBuilder_ == null) {
                resultType_ = builderForValue.build();
                onChanged();
            } else {
                failureBuilder_.setMessage(builderForValue.build());
            }
            resultTypeCase_ = 4;
            return this;
        }
        /**
         * <code>.SubscriptionFailureMetadata failure = 4;</code>
         */
        public Builder mergeFailure(SubscriptionFailureMetadata value) {
            // Merges into an existing failure that is not the default instance; otherwise value
            // replaces whatever result was held.
            if (failureBuilder_ == null) {
                if (resultTypeCase_ == 4 &&
                        resultType_ != SubscriptionFailureMetadata.getDefaultInstance()) {
                    resultType_ = SubscriptionFailureMetadata.newBuilder((SubscriptionFailureMetadata) resultType_)
                        .mergeFrom(value).buildPartial();
                } else {
                    resultType_ = value;
                }
                onChanged();
            } else {
                // With a field builder, merge only when failure is already active; otherwise reset
                // the field builder to value.
                if (resultTypeCase_ == 4) {
                    failureBuilder_.mergeFrom(value);
                } else {
                    failureBuilder_.setMessage(value);
                }
            }
            resultTypeCase_ = 4;
            return this;
        }
        /**
         * <code>.SubscriptionFailureMetadata failure = 4;</code>
         */
        public Builder clearFailure() {
            // Clears only if failure is the active member; a held success is left untouched.
            if (failureBuilder_ == null) {
                if (resultTypeCase_ == 4) {
                    resultTypeCase_ = 0;
                    resultType_ = null;
                    onChanged();
                }
            } else {
                if (resultTypeCase_ == 4) {
                    resultTypeCase_ = 0;
                    resultType_ = null;
                }
                failureBuilder_.clear();
            }
            return this;
        }
        /**
         * <code>.SubscriptionFailureMetadata failure = 4;</code>
         */
        public SubscriptionFailureMetadata.Builder getFailureBuilder() {
            // Forces case 4, dropping any success held in resultType_ and marking failure as set.
            return getFailureFieldBuilder().getBuilder();
        }
        /**
         * <code>.SubscriptionFailureMetadata failure = 4;</code>
         */
        @Override
        public SubscriptionFailureMetadataOrBuilder getFailureOrBuilder() {
            // Reads through the field builder only while failure is active; otherwise uses the
            // stored value or the default instance.
            if ((resultTypeCase_ == 4) && (failureBuilder_ != null)) {
                return failureBuilder_.getMessageOrBuilder();
            } else {
                if (resultTypeCase_ == 4) {
                    return (SubscriptionFailureMetadata) resultType_;
                }
                return SubscriptionFailureMetadata.getDefaultInstance();
            }
        }
        /**
         * <code>.SubscriptionFailureMetadata failure = 4;</code>
         */
        private com.google.protobuf.SingleFieldBuilderV3<
                SubscriptionFailureMetadata, SubscriptionFailureMetadata.Builder, SubscriptionFailureMetadataOrBuilder>
                getFailureFieldBuilder() {
            // Seeded from the current failure, or from the default instance when failure is not
            // active; it then owns the value, and resultType_ is set to null.
            if (failureBuilder_ == null) {
                if (!(resultTypeCase_ == 4)) {
                    resultType_ = SubscriptionFailureMetadata.getDefaultInstance();
                }
                failureBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<>(
                        (SubscriptionFailureMetadata) resultType_,
                        getParentForChildren(),
                        isClean());
                resultType_ = null;
            }
            resultTypeCase_ = 4;
            onChanged();
            return failureBuilder_;
        }

        private com.google.protobuf.SingleFieldBuilderV3<
            SubscriptionFailureMetadata, SubscriptionFailureMetadata.Builder, SubscriptionFailureMetadataOrBuilder> failureBuilder_;

        public boolean hasResponseBuffer() {
            return payloadTypeCase_ == 5;
        }

        /**
         * <code>bytes responseBuffer = 5;</code>
         * @return The responseBuffer.
         */
        public com.google.protobuf.ByteString getResponseBuffer() {
            // An unset buffer reads as EMPTY, as in the message getter.
            if (payloadTypeCase_ == 5) {
                return (com.google.protobuf.ByteString) payloadType_;
            }
            return com.google.protobuf.ByteString.EMPTY;
        }
        /**
         * <code>bytes responseBuffer = 5;</code>
         * @param value The responseBuffer to set.
         * @return This builder for chaining.
         */
        public Builder setResponseBuffer(com.google.protobuf.ByteString value) {
            // Any non-null ByteString, even an empty one, sets case 5, so writeTo will emit field
            // 5.
            if (value == null) {
                throw new NullPointerException();
            }
            payloadTypeCase_ = 5;
            payloadType_ = value;
            onChanged();
            return this;
        }
        /**
         * <code>bytes responseBuffer = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearResponseBuffer() {
            // Acts only when the buffer is the active member, so calling it with no buffer set
            // does not call onChanged.
            if (payloadTypeCase_ == 5) {
                payloadTypeCase_ = 0;
                payloadType_ = null;
                onChanged();
            }
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final com.google.protobuf.UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

    }

    /**
     * Shared empty message with id "", no descriptor and neither one-of member set. It is returned
     * by getDefaultInstance and is where newBuilder starts.
     */
    private static final SubscriptionResponse DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new SubscriptionResponse();
    }

    public static SubscriptionResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Parsing entry point for every parseFrom overload and for Builder.mergeFrom; each call builds
     * a fresh instance through the private stream constructor.
     */
    private static final com.google.protobuf.Parser<SubscriptionResponse>
            PARSER = new com.google.protobuf.AbstractParser<SubscriptionResponse>() {
        @Override
        public SubscriptionResponse parsePartialFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return new SubscriptionResponse(input, extensionRegistry);
        }
    };

    /**
     * Static access to PARSER, the same kind of call this class makes on
     * SubscriptionDescriptor.parser() when reading field 2.
     */
    public static com.google.protobuf.Parser<SubscriptionResponse> parser() {
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<SubscriptionResponse> getParserForType() {
        return PARSER;
    }

    @Override
    public SubscriptionResponse getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
