/*
 * Holds a protocol buffer message whose body is at most one of five nested messages (field numbers
 * 1 to 5, tracked together as a oneof through typeCase_ and type_), plus an optional nested
 * SyncContext in field 6. Bytes come in through the static parseFrom methods, which route to
 * PARSER and from there to the private streaming constructor that decodes one tag at a time.
 * Messages go out through writeTo and getSerializedSize. The nested Builder mirrors the same
 * state, lets callers set, merge or clear each field, and produces instances with build or
 * buildPartial. Unrecognized fields are kept in unknownFields so they survive a
 * parse-and-reserialize round trip, and they take part in equals and hashCode.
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
 * Instances do not change once constructed, since every field is private and only written in the
 * constructors or in Builder.buildPartial; that is what lets hashCode and getSerializedSize cache
 * their results.
 */
public final class SyncV1ServerClientMessage extends
        GeneratedMessageV3 implements
        SyncV1ServerClientMessageOrBuilder {
private static final long serialVersionUID = 0L;
  // Use SyncV1ServerClientMessage.newBuilder() to construct.
  private SyncV1ServerClientMessage(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Leaves typeCase_ at 0 and type_ and context_ null, which is the empty message;
   * DEFAULT_INSTANCE and the parsing constructor both start from this state.
   */
  private SyncV1ServerClientMessage() {
  }

  /**
   * Returns the set captured when the message was parsed or built; writeTo appends it after the
   * known fields, and equals and hashCode include it.
   */
  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Decodes one message from the stream in a single pass; PARSER.parsePartialFrom is its only
   * caller, so every parseFrom variant ends up here.
   */
  private SyncV1ServerClientMessage(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any bytes are read, so the stream position is unchanged
    // on this failure.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Fields whose tag matches none of the cases below collect here and are attached to the
    // message in the finally block.
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Each tag packs the field number and wire type as (number << 3) | type, so field 1 sent
        // length-delimited (type 2) arrives as 10, field 2 as 18, and field 6 as 50.
        int tag = input.readTag();
        switch (tag) {
          // readTag yields 0 once the input is exhausted, which is the normal way the loop ends.
          case 0:
            done = true;
            break;
          case 10: {
            SyncV1RequestResponse.Builder subBuilder = null;
            // When the same oneof member appears again, its earlier value is turned into a builder
            // so the new bytes merge into it instead of replacing it; two occurrences of tag 10
            // yield one request-response holding the fields of both.
            if (typeCase_ == 1) {
              subBuilder = ((SyncV1RequestResponse) type_).toBuilder();
            }
            // If a different oneof member was read earlier, subBuilder stays null and this
            // assignment simply replaces it, so after tags 10 then 18 only the durability status
            // remains and member 1 is lost.
            type_ =
                input.readMessage(SyncV1RequestResponse.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((SyncV1RequestResponse) type_);
              // buildPartial keeps the merged result without running initialization checks, in
              // line with the partial parsing done throughout this constructor.
              type_ = subBuilder.buildPartial();
            }
            // The case number is set only after type_ holds the newly read member, so the pair
            // names the same member once this branch finishes.
            typeCase_ = 1;
            break;
          }
          // Tags 18, 26, 34 and 42 repeat the pattern of tag 10 for oneof members 2 to 5, each
          // recording its own case number.
          case 18: {
            DurabilityStatus.Builder subBuilder = null;
            if (typeCase_ == 2) {
              subBuilder = ((DurabilityStatus) type_).toBuilder();
            }
            type_ =
                input.readMessage(DurabilityStatus.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((DurabilityStatus) type_);
              type_ = subBuilder.buildPartial();
            }
            typeCase_ = 2;
            break;
          }
          case 26: {
            ProcessingStatus.Builder subBuilder = null;
            if (typeCase_ == 3) {
              subBuilder = ((ProcessingStatus) type_).toBuilder();
            }
            type_ =
                input.readMessage(ProcessingStatus.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((ProcessingStatus) type_);
              type_ = subBuilder.buildPartial();
            }
            typeCase_ = 3;
            break;
          }
          case 34: {
            SubscriptionResponse.Builder subBuilder = null;
            if (typeCase_ == 4) {
              subBuilder = ((SubscriptionResponse) type_).toBuilder();
            }
            type_ =
                input.readMessage(SubscriptionResponse.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((SubscriptionResponse) type_);
              type_ = subBuilder.buildPartial();
            }
            typeCase_ = 4;
            break;
          }
          case 42: {
            ControlNotifications.Builder subBuilder = null;
            if (typeCase_ == 5) {
              subBuilder = ((ControlNotifications) type_).toBuilder();
            }
            type_ =
                input.readMessage(ControlNotifications.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom((ControlNotifications) type_);
              type_ = subBuilder.buildPartial();
            }
            typeCase_ = 5;
            break;
          }
          // Tag 50 is field 6, the context, which sits outside the oneof; a repeated occurrence
          // merges into the earlier context and leaves typeCase_ alone.
          case 50: {
            SyncContext.Builder subBuilder = null;
            if (context_ != null) {
              subBuilder = context_.toBuilder();
            }
            context_ = input.readMessage(SyncContext.parser(), extensionRegistry);
            if (subBuilder != null) {
              subBuilder.mergeFrom(context_);
              context_ = subBuilder.buildPartial();
            }

            break;
          }
          // Any other tag is handed to parseUnknownFieldProto3, which stores the field in
          // unknownFields; a false return ends the loop without raising an error.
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
      // The partly filled message is attached to the exception so Builder.mergeFrom can still
      // merge whatever was decoded before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O failures are wrapped so callers of the parser see only
      // InvalidProtocolBufferException, again carrying the partial message.
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs on success and failure alike, so even an aborted parse leaves the unknown fields it
      // collected attached to the unfinished message.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  /**
   * The descriptor and accessor table come from the SyncV1 holder class; reflective operations in
   * the base classes use them to find fields by descriptor.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return SyncV1.internal_static_SyncV1ServerClientMessage_descriptor;
  }

  /**
   * ensureFieldAccessorsInitialized binds accessors to this class and Builder on first use;
   * reflective calls such as setField go through this table.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return SyncV1.internal_static_SyncV1ServerClientMessage_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SyncV1ServerClientMessage.class, Builder.class);
  }

  /**
   * Field number of the oneof member currently held in type_, or 0 when none is; every accessor
   * casts type_ according to this value, so the two must always be changed together.
   */
  private int typeCase_ = 0;
  private Object type_;
  /**
   * Maps oneof field numbers to named cases; TYPE_NOT_SET carries 0, the value typeCase_ holds
   * when no member is set.
   */
  public enum TypeCase
      implements Internal.EnumLite {
    REQUESTRESPONSE(1),
    DURABILITYSTATUS(2),
    PROCESSINGSTATUS(3),
    SUBSCRIPTIONRESPONSE(4),
    CONTROLNOTIFICATIONS(5),
    TYPE_NOT_SET(0);
    private final int value;
    private TypeCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static TypeCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Returns null for numbers outside 0 to 5; in this class typeCase_ is only ever assigned 0 to
     * 5, so getTypeCase never produces that null.
     */
    public static TypeCase forNumber(int value) {
      switch (value) {
        case 1: return REQUESTRESPONSE;
        case 2: return DURABILITYSTATUS;
        case 3: return PROCESSINGSTATUS;
        case 4: return SUBSCRIPTIONRESPONSE;
        case 5: return CONTROLNOTIFICATIONS;
        case 0: return TYPE_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  /**
   * Converts the stored number to its enum on every call rather than keeping an enum field.
   */
  public TypeCase
  getTypeCase() {
    return TypeCase.forNumber(
        typeCase_);
  }

  /**
   * The field number constants match the wire numbers used in writeTo and supply the field-number
   * term in hashCode.
   */
  public static final int REQUESTRESPONSE_FIELD_NUMBER = 1;
  /**
   * @return Whether the requestResponse field is set.
   */
  @Override
  public boolean hasRequestResponse() {
    return typeCase_ == 1;
  }
  /**
   * @return The requestResponse.
   */
  @Override
  public SyncV1RequestResponse getRequestResponse() {
    // When another member or none is set, the shared default instance is returned instead of null,
    // so callers must use hasRequestResponse to tell an unset field from an empty one.
    if (typeCase_ == 1) {
       return (SyncV1RequestResponse) type_;
    }
    return SyncV1RequestResponse.getDefaultInstance();
  }
  /**
   * A built message is its own OrBuilder view, so this returns the same object as
   * getRequestResponse.
   */
  @Override
  public SyncV1RequestResponseOrBuilder getRequestResponseOrBuilder() {
    if (typeCase_ == 1) {
       return (SyncV1RequestResponse) type_;
    }
    return SyncV1RequestResponse.getDefaultInstance();
  }

  /**
   * Members 2 to 5 follow the same rule: the has method checks the case number, and the getters
   * return the stored message only when the case matches, otherwise that type's default instance.
   */
  public static final int DURABILITYSTATUS_FIELD_NUMBER = 2;
  /**
   * @return Whether the durabilityStatus field is set.
   */
  @Override
  public boolean hasDurabilityStatus() {
    return typeCase_ == 2;
  }
  /**
   * @return The durabilityStatus.
   */
  @Override
  public DurabilityStatus getDurabilityStatus() {
    if (typeCase_ == 2) {
       return (DurabilityStatus) type_;
    }
    return DurabilityStatus.getDefaultInstance();
  }
  @Override
  public DurabilityStatusOrBuilder getDurabilityStatusOrBuilder() {
    if (typeCase_ == 2) {
       return (DurabilityStatus) type_;
    }
    return DurabilityStatus.getDefaultInstance();
  }

  public static final int PROCESSINGSTATUS_FIELD_NUMBER = 3;
  /**
   * @return Whether the processingStatus field is set.
   */
  @Override
  public boolean hasProcessingStatus() {
    return typeCase_ == 3;
  }
  /**
   * @return The processingStatus.
   */
  @Override
  public ProcessingStatus getProcessingStatus() {
    if (typeCase_ == 3) {
       return (ProcessingStatus) type_;
    }
    return ProcessingStatus.getDefaultInstance();
  }
  @Override
  public ProcessingStatusOrBuilder getProcessingStatusOrBuilder() {
    if (typeCase_ == 3) {
       return (ProcessingStatus) type_;
    }
    return ProcessingStatus.getDefaultInstance();
  }

  public static final int SUBSCRIPTIONRESPONSE_FIELD_NUMBER = 4;
  /**
   * @return Whether the subscriptionResponse field is set.
   */
  @Override
  public boolean hasSubscriptionResponse() {
    return typeCase_ == 4;
  }
  /**
   * @return The subscriptionResponse.
   */
  @Override
  public SubscriptionResponse getSubscriptionResponse() {
    if (typeCase_ == 4) {
       return (SubscriptionResponse) type_;
    }
    return SubscriptionResponse.getDefaultInstance();
  }
  @Override
  public SubscriptionResponseOrBuilder getSubscriptionResponseOrBuilder() {
    if (typeCase_ == 4) {
       return (SubscriptionResponse) type_;
    }
    return SubscriptionResponse.getDefaultInstance();
  }

  public static final int CONTROLNOTIFICATIONS_FIELD_NUMBER = 5;
  /**
   * @return Whether the controlNotifications field is set.
   */
  @Override
  public boolean hasControlNotifications() {
    return typeCase_ == 5;
  }
  /**
   * @return The controlNotifications.
   */
  @Override
  public ControlNotifications getControlNotifications() {
    if (typeCase_ == 5) {
       return (ControlNotifications) type_;
    }
    return ControlNotifications.getDefaultInstance();
  }
  @Override
  public ControlNotificationsOrBuilder getControlNotificationsOrBuilder() {
    if (typeCase_ == 5) {
       return (ControlNotifications) type_;
    }
    return ControlNotifications.getDefaultInstance();
  }

  public static final int CONTEXT_FIELD_NUMBER = 6;
  /**
   * Null means field 6 is absent; unlike the oneof members, the context is tracked by nullness and
   * has no case number.
   */
  private SyncContext context_;
  /**
   * @return Whether the context field is set.
   */
  @Override
  public boolean hasContext() {
    return context_ != null;
  }
  /**
   * @return The context.
   */
  @Override
  public SyncContext getContext() {
    // Substitutes the default instance for null so callers never receive null, while hasContext
    // keeps absence visible.
    return context_ == null ? SyncContext.getDefaultInstance() : context_;
  }
  @Override
  public SyncContextOrBuilder getContextOrBuilder() {
    return getContext();
  }

  /**
   * Caches the initialization check: -1 means not yet computed, 1 means initialized and 0 means
   * not initialized.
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

    // No field is checked before this point, so the first call records 1 and every call returns
    // true.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in ascending number order, 1 to 5 and then 6; at most one of the five
    // oneof checks matches, because typeCase_ holds a single number.
    if (typeCase_ == 1) {
      output.writeMessage(1, (SyncV1RequestResponse) type_);
    }
    if (typeCase_ == 2) {
      output.writeMessage(2, (DurabilityStatus) type_);
    }
    if (typeCase_ == 3) {
      output.writeMessage(3, (ProcessingStatus) type_);
    }
    if (typeCase_ == 4) {
      output.writeMessage(4, (SubscriptionResponse) type_);
    }
    if (typeCase_ == 5) {
      output.writeMessage(5, (ControlNotifications) type_);
    }
    // The null check just before means getContext returns the stored context here, not the default
    // instance.
    if (context_ != null) {
      output.writeMessage(6, getContext());
    }
    // Unknown fields kept from parsing are appended last, so fields this class does not recognize
    // are written back out unchanged.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1 and then caches the result; the message cannot change after
    // construction, so a cached size stays valid.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    // Each term counts the tag, the length prefix and the nested bytes: a member of 3 bytes under
    // field 1 costs 1 tag byte plus 1 length byte plus 3, giving 5.
    if (typeCase_ == 1) {
      size += CodedOutputStream
          .computeMessageSize(1, (SyncV1RequestResponse) type_);
    }
    if (typeCase_ == 2) {
      size += CodedOutputStream
          .computeMessageSize(2, (DurabilityStatus) type_);
    }
    if (typeCase_ == 3) {
      size += CodedOutputStream
          .computeMessageSize(3, (ProcessingStatus) type_);
    }
    if (typeCase_ == 4) {
      size += CodedOutputStream
          .computeMessageSize(4, (SubscriptionResponse) type_);
    }
    if (typeCase_ == 5) {
      size += CodedOutputStream
          .computeMessageSize(5, (ControlNotifications) type_);
    }
    if (context_ != null) {
      size += CodedOutputStream
          .computeMessageSize(6, getContext());
    }
    // Unknown fields are added so the total matches exactly what writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of any other class fall back to the base comparison instead of returning false
    // directly.
    if (!(obj instanceof SyncV1ServerClientMessage)) {
      return super.equals(obj);
    }
    SyncV1ServerClientMessage other = (SyncV1ServerClientMessage) obj;

    // Presence is compared before content, so an absent context never equals an explicitly set
    // default context.
    if (hasContext() != other.hasContext()) return false;
    if (hasContext()) {
      if (!getContext()
          .equals(other.getContext())) return false;
    }
    // Different cases mean the messages differ even if both active members would serialize to
    // nothing; once the cases match, only the active member is compared.
    if (!getTypeCase().equals(other.getTypeCase())) return false;
    switch (typeCase_) {
      case 1:
        if (!getRequestResponse()
            .equals(other.getRequestResponse())) return false;
        break;
      case 2:
        if (!getDurabilityStatus()
            .equals(other.getDurabilityStatus())) return false;
        break;
      case 3:
        if (!getProcessingStatus()
            .equals(other.getProcessingStatus())) return false;
        break;
      case 4:
        if (!getSubscriptionResponse()
            .equals(other.getSubscriptionResponse())) return false;
        break;
      case 5:
        if (!getControlNotifications()
            .equals(other.getControlNotifications())) return false;
        break;
      case 0:
      default:
    }
    // Unknown fields count toward equality, so two messages with the same known fields but
    // different leftover fields are unequal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks an uncomputed hash, so a hash that happens to come out as 0 is recomputed on each
    // call instead of being served from the cache.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Starts from the descriptor so that equal field values in different message types tend to
    // hash apart; each present field then adds 37 times the running hash plus its field number,
    // then 53 times that plus the field value's hash.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasContext()) {
      // With running hash h and context hash c, the two steps give 53 * (37 * h + 6) + c, using 6
      // from CONTEXT_FIELD_NUMBER.
      hash = (37 * hash) + CONTEXT_FIELD_NUMBER;
      hash = (53 * hash) + getContext().hashCode();
    }
    // Only the active oneof member contributes, mirroring equals, so equal messages hash alike.
    switch (typeCase_) {
      case 1:
        hash = (37 * hash) + REQUESTRESPONSE_FIELD_NUMBER;
        hash = (53 * hash) + getRequestResponse().hashCode();
        break;
      case 2:
        hash = (37 * hash) + DURABILITYSTATUS_FIELD_NUMBER;
        hash = (53 * hash) + getDurabilityStatus().hashCode();
        break;
      case 3:
        hash = (37 * hash) + PROCESSINGSTATUS_FIELD_NUMBER;
        hash = (53 * hash) + getProcessingStatus().hashCode();
        break;
      case 4:
        hash = (37 * hash) + SUBSCRIPTIONRESPONSE_FIELD_NUMBER;
        hash = (53 * hash) + getSubscriptionResponse().hashCode();
        break;
      case 5:
        hash = (37 * hash) + CONTROLNOTIFICATIONS_FIELD_NUMBER;
        hash = (53 * hash) + getControlNotifications().hashCode();
        break;
      case 0:
      default:
    }
    // Unknown fields enter the hash last, because equals compares them too.
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * The byte buffer, byte string and array variants delegate straight to PARSER, which reports
   * malformed input as InvalidProtocolBufferException.
   */
  public static SyncV1ServerClientMessage parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SyncV1ServerClientMessage parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SyncV1ServerClientMessage parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SyncV1ServerClientMessage parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SyncV1ServerClientMessage parseFrom(
      byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SyncV1ServerClientMessage parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * The stream variants go through parseWithIOException, so an I/O failure reaches the caller as a
   * plain IOException instead of a wrapped one.
   */
  public static SyncV1ServerClientMessage parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SyncV1ServerClientMessage parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Delimited parsing first reads a varint length and then decodes exactly that many bytes, which
   * lets several messages share one stream.
   */
  public static SyncV1ServerClientMessage parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static SyncV1ServerClientMessage parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SyncV1ServerClientMessage parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SyncV1ServerClientMessage parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * newBuilder starts from DEFAULT_INSTANCE, whose toBuilder returns a fresh empty Builder without
   * merging anything.
   */
  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies the prototype into a new builder through mergeFrom, so the prototype's unknown fields
   * come along as well.
   */
  public static Builder newBuilder(SyncV1ServerClientMessage prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped; any other instance is
    // merged field by field.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Used when this message is edited as a nested field of a parent builder; the parent is passed
   * to the new builder so changes can be reported to it.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code SyncV1ServerClientMessage}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      SyncV1ServerClientMessageOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return SyncV1.internal_static_SyncV1ServerClientMessage_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SyncV1.internal_static_SyncV1ServerClientMessage_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SyncV1ServerClientMessage.class, Builder.class);
    }

    // Construct using com.amazon.halo.ingestion.schema.grpc.SyncV1ServerClientMessage.newBuilder()
    private Builder() {
      // maybeForceBuilderInitialization has an empty body, so constructing a builder creates no
      // nested field builders; they appear only on demand.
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
    public Builder clear() {
      super.clear();
      // Both branches drop the context; the else branch also discards the nested builder, so a
      // later getContextBuilder starts again from the default instance.
      if (contextBuilder_ == null) {
        context_ = null;
      } else {
        context_ = null;
        contextBuilder_ = null;
      }
      // Resetting the case to 0 clears whichever oneof member was set, but any nested builders
      // already created for oneof members are kept.
      typeCase_ = 0;
      type_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return SyncV1.internal_static_SyncV1ServerClientMessage_descriptor;
    }

    @Override
    public SyncV1ServerClientMessage getDefaultInstanceForType() {
      return SyncV1ServerClientMessage.getDefaultInstance();
    }

    @Override
    public SyncV1ServerClientMessage build() {
      SyncV1ServerClientMessage result = buildPartial();
      // isInitialized on the message returns true in every case, so in practice build never throws
      // here and returns the same result as buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SyncV1ServerClientMessage buildPartial() {
      // The result is created first and then filled from the builder's current values; only the
      // branch for the active case copies a oneof member.
      SyncV1ServerClientMessage result = new SyncV1ServerClientMessage(this);
      if (typeCase_ == 1) {
        // Without a nested builder the stored message is shared as is; with one, its build
        // produces the value.
        if (requestResponseBuilder_ == null) {
          result.type_ = type_;
        } else {
          result.type_ = requestResponseBuilder_.build();
        }
      }
      if (typeCase_ == 2) {
        if (durabilityStatusBuilder_ == null) {
          result.type_ = type_;
        } else {
          result.type_ = durabilityStatusBuilder_.build();
        }
      }
      if (typeCase_ == 3) {
        if (processingStatusBuilder_ == null) {
          result.type_ = type_;
        } else {
          result.type_ = processingStatusBuilder_.build();
        }
      }
      if (typeCase_ == 4) {
        if (subscriptionResponseBuilder_ == null) {
          result.type_ = type_;
        } else {
          result.type_ = subscriptionResponseBuilder_.build();
        }
      }
      if (typeCase_ == 5) {
        if (controlNotificationsBuilder_ == null) {
          result.type_ = type_;
        } else {
          result.type_ = controlNotificationsBuilder_.build();
        }
      }
      // The context is copied whether or not it is set; a null context_ with no nested builder
      // leaves the result's context absent.
      if (contextBuilder_ == null) {
        result.context_ = context_;
      } else {
        result.context_ = contextBuilder_.build();
      }
      // The case number is copied after type_ so the pair in the result describes the same member.
      result.typeCase_ = typeCase_;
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
      // Messages of this exact class take the typed merge below; anything else goes through the
      // base class's reflective merge.
      if (other instanceof SyncV1ServerClientMessage) {
        return mergeFrom((SyncV1ServerClientMessage)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SyncV1ServerClientMessage other) {
      // Merging the default instance changes nothing, so this returns early without signalling a
      // change.
      if (other == SyncV1ServerClientMessage.getDefaultInstance()) return this;
      // The context is merged field by field into any existing context instead of replacing it.
      if (other.hasContext()) {
        mergeContext(other.getContext());
      }
      // The other message's active member is merged through the matching merge method; if this
      // builder held a different member, that method replaces it, and if the other message has no
      // member, this builder keeps its own.
      switch (other.getTypeCase()) {
        case REQUESTRESPONSE: {
          mergeRequestResponse(other.getRequestResponse());
          break;
        }
        case DURABILITYSTATUS: {
          mergeDurabilityStatus(other.getDurabilityStatus());
          break;
        }
        case PROCESSINGSTATUS: {
          mergeProcessingStatus(other.getProcessingStatus());
          break;
        }
        case SUBSCRIPTIONRESPONSE: {
          mergeSubscriptionResponse(other.getSubscriptionResponse());
          break;
        }
        case CONTROLNOTIFICATIONS: {
          mergeControlNotifications(other.getControlNotifications());
          break;
        }
        case TYPE_NOT_SET: {
          break;
        }
      }
      // Unknown fields are merged too, and onChanged then marks the builder as modified.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // Returns true without checks, so build never rejects this builder's content.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      SyncV1ServerClientMessage parsedMessage = null;
      try {
        // Parses into a separate message first and then merges it, instead of decoding straight
        // into this builder field by field.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error the partly decoded message from the exception is still merged in the
        // finally block, so fields read before the failure are kept; unwrapIOException rethrows
        // the underlying IOException when there is one.
        parsedMessage = (SyncV1ServerClientMessage) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Builder state mirrors the message: typeCase_ and type_ hold the oneof member while no nested
     * builder exists for it; once a get…Builder call creates one, the value moves into that
     * SingleFieldBuilderV3 and type_ is nulled for that case.
     */
    private int typeCase_ = 0;
    private Object type_;
    public TypeCase
        getTypeCase() {
      return TypeCase.forNumber(
          typeCase_);
    }

    /**
     * Clears whichever oneof member is set by zeroing the case; nested builders are left in place.
     */
    public Builder clearType() {
      typeCase_ = 0;
      type_ = null;
      onChanged();
      return this;
    }


    /**
     * Created lazily by getRequestResponseFieldBuilder; while it is null, type_ carries the
     * request-response whenever typeCase_ is 1.
     */
    private SingleFieldBuilderV3<
        SyncV1RequestResponse, SyncV1RequestResponse.Builder, SyncV1RequestResponseOrBuilder> requestResponseBuilder_;
    /**
     * @return Whether the requestResponse field is set.
     */
    @Override
    public boolean hasRequestResponse() {
      return typeCase_ == 1;
    }
    /**
     * @return The requestResponse.
     */
    @Override
    public SyncV1RequestResponse getRequestResponse() {
      // Reads from the nested builder when one exists, otherwise from type_; in both paths a
      // different active case yields the default instance.
      if (requestResponseBuilder_ == null) {
        if (typeCase_ == 1) {
          return (SyncV1RequestResponse) type_;
        }
        return SyncV1RequestResponse.getDefaultInstance();
      } else {
        if (typeCase_ == 1) {
          return requestResponseBuilder_.getMessage();
        }
        return SyncV1RequestResponse.getDefaultInstance();
      }
    }
    /**
     * Setting a member replaces whatever oneof member was active, because typeCase_ becomes 1 on
     * every path; on the plain path null is rejected before anything changes.
     */
    public Builder setRequestResponse(SyncV1RequestResponse value) {
      if (requestResponseBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
      } else {
        requestResponseBuilder_.setMessage(value);
      }
      typeCase_ = 1;
      return this;
    }
    /**
     * Stores a snapshot taken with build, so later changes to the passed builder do not reach this
     * one.
     */
    public Builder setRequestResponse(
        SyncV1RequestResponse.Builder builderForValue) {
      if (requestResponseBuilder_ == null) {
        type_ = builderForValue.build();
        onChanged();
      } else {
        requestResponseBuilder_.setMessage(builderForValue.build());
      }
      typeCase_ = 1;
      return this;
    }
    public Builder mergeRequestResponse(SyncV1RequestResponse value) {
      if (requestResponseBuilder_ == null) {
        // When case 1 already holds a non-default message, value is merged into a copy of it;
        // otherwise, including when another member was active, value replaces type_. Merging into
        // an empty builder therefore stores value itself.
        if (typeCase_ == 1 &&
            type_ != SyncV1RequestResponse.getDefaultInstance()) {
          type_ = SyncV1RequestResponse.newBuilder((SyncV1RequestResponse) type_)
              .mergeFrom(value).buildPartial();
        } else {
          type_ = value;
        }
        onChanged();
      } else {
        // With a nested builder, merging happens inside it only when case 1 is active; otherwise
        // setMessage replaces whatever content was left from an earlier use.
        if (typeCase_ == 1) {
          requestResponseBuilder_.mergeFrom(value);
        } else {
          requestResponseBuilder_.setMessage(value);
        }
      }
      typeCase_ = 1;
      return this;
    }
    /**
     * Clears only when request-response is the active member, leaving any other active member
     * untouched; an existing nested builder is cleared but kept for reuse.
     */
    public Builder clearRequestResponse() {
      if (requestResponseBuilder_ == null) {
        if (typeCase_ == 1) {
          typeCase_ = 0;
          type_ = null;
          onChanged();
        }
      } else {
        if (typeCase_ == 1) {
          typeCase_ = 0;
          type_ = null;
        }
        requestResponseBuilder_.clear();
      }
      return this;
    }
    /**
     * Asking for the nested builder makes request-response the active member and drops any other,
     * because getRequestResponseFieldBuilder sets typeCase_ to 1.
     */
    public SyncV1RequestResponse.Builder getRequestResponseBuilder() {
      return getRequestResponseFieldBuilder().getBuilder();
    }
    @Override
    public SyncV1RequestResponseOrBuilder getRequestResponseOrBuilder() {
      // Prefers the nested builder's view so callers see edits that have not been built yet;
      // otherwise it behaves like getRequestResponse.
      if ((typeCase_ == 1) && (requestResponseBuilder_ != null)) {
        return requestResponseBuilder_.getMessageOrBuilder();
      } else {
        if (typeCase_ == 1) {
          return (SyncV1RequestResponse) type_;
        }
        return SyncV1RequestResponse.getDefaultInstance();
      }
    }
    private SingleFieldBuilderV3<
        SyncV1RequestResponse, SyncV1RequestResponse.Builder, SyncV1RequestResponseOrBuilder>
        getRequestResponseFieldBuilder() {
      if (requestResponseBuilder_ == null) {
        // If case 1 is not active, the nested builder is seeded with the default instance,
        // discarding the value another member held in type_.
        if (!(typeCase_ == 1)) {
          type_ = SyncV1RequestResponse.getDefaultInstance();
        }
        requestResponseBuilder_ = new SingleFieldBuilderV3<
            SyncV1RequestResponse, SyncV1RequestResponse.Builder, SyncV1RequestResponseOrBuilder>(
                (SyncV1RequestResponse) type_,
                getParentForChildren(),
                isClean());
        // Once the value is handed to the nested builder, type_ is nulled so only one place holds
        // the member.
        type_ = null;
      }
      // The case number and change notification apply even when the nested builder already
      // existed.
      typeCase_ = 1;
      onChanged();
      return requestResponseBuilder_;
    }

    /**
     * Members 2 to 5 below follow the same lazy nested-builder pattern as request-response, each
     * keyed by its own case number: durability status 2, processing status 3, subscription
     * response 4 and control notifications 5.
     */
    private SingleFieldBuilderV3<
        DurabilityStatus, DurabilityStatus.Builder, DurabilityStatusOrBuilder> durabilityStatusBuilder_;
    /**
     * @return Whether the durabilityStatus field is set.
     */
    @Override
    public boolean hasDurabilityStatus() {
      return typeCase_ == 2;
    }
    /**
     * @return The durabilityStatus.
     */
    @Override
    public DurabilityStatus getDurabilityStatus() {
      if (durabilityStatusBuilder_ == null) {
        if (typeCase_ == 2) {
          return (DurabilityStatus) type_;
        }
        return DurabilityStatus.getDefaultInstance();
      } else {
        if (typeCase_ == 2) {
          return durabilityStatusBuilder_.getMessage();
        }
        return DurabilityStatus.getDefaultInstance();
      }
    }
    public Builder setDurabilityStatus(DurabilityStatus value) {
      if (durabilityStatusBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
      } else {
        durabilityStatusBuilder_.setMessage(value);
      }
      typeCase_ = 2;
      return this;
    }
    public Builder setDurabilityStatus(
        DurabilityStatus.Builder builderForValue) {
      if (durabilityStatusBuilder_ == null) {
        type_ = builderForValue.build();
        onChanged();
      } else {
        durabilityStatusBuilder_.setMessage(builderForValue.build());
      }
      typeCase_ = 2;
      return this;
    }
    public Builder mergeDurabilityStatus(DurabilityStatus value) {
      if (durabilityStatusBuilder_ == null) {
        // type_ is compared with the default instance by identity, so a stored default instance is
        // replaced by value rather than merged into.
        if (typeCase_ == 2 &&
            type_ != DurabilityStatus.getDefaultInstance()) {
          type_ = DurabilityStatus.newBuilder((DurabilityStatus) type_)
              .mergeFrom(value).buildPartial();
        } else {
          type_ = value;
        }
        onChanged();
      } else {
        if (typeCase_ == 2) {
          durabilityStatusBuilder_.mergeFrom(value);
        } else {
          durabilityStatusBuilder_.setMessage(value);
        }
      }
      typeCase_ = 2;
      return this;
    }
    public Builder clearDurabilityStatus() {
      if (durabilityStatusBuilder_ == null) {
        if (typeCase_ == 2) {
          typeCase_ = 0;
          type_ = null;
          onChanged();
        }
      } else {
        if (typeCase_ == 2) {
          typeCase_ = 0;
          type_ = null;
        }
        // The nested builder survives the clear; a later getDurabilityStatusBuilder reuses it and
        // makes case 2 active again.
        durabilityStatusBuilder_.clear();
      }
      return this;
    }
    public DurabilityStatus.Builder getDurabilityStatusBuilder() {
      return getDurabilityStatusFieldBuilder().getBuilder();
    }
    @Override
    public DurabilityStatusOrBuilder getDurabilityStatusOrBuilder() {
      if ((typeCase_ == 2) && (durabilityStatusBuilder_ != null)) {
        return durabilityStatusBuilder_.getMessageOrBuilder();
      } else {
        if (typeCase_ == 2) {
          return (DurabilityStatus) type_;
        }
        return DurabilityStatus.getDefaultInstance();
      }
    }
    private SingleFieldBuilderV3<
        DurabilityStatus, DurabilityStatus.Builder, DurabilityStatusOrBuilder>
        getDurabilityStatusFieldBuilder() {
      if (durabilityStatusBuilder_ == null) {
        // Seeding with the default instance drops whatever other member type_ held, so switching
        // to case 2 this way starts from empty.
        if (!(typeCase_ == 2)) {
          type_ = DurabilityStatus.getDefaultInstance();
        }
        durabilityStatusBuilder_ = new SingleFieldBuilderV3<
            DurabilityStatus, DurabilityStatus.Builder, DurabilityStatusOrBuilder>(
                (DurabilityStatus) type_,
                getParentForChildren(),
                isClean());
        type_ = null;
      }
      typeCase_ = 2;
      onChanged();
      return durabilityStatusBuilder_;
    }

    private SingleFieldBuilderV3<
        ProcessingStatus, ProcessingStatus.Builder, ProcessingStatusOrBuilder> processingStatusBuilder_;
    /**
     * @return Whether the processingStatus field is set.
     */
    @Override
    public boolean hasProcessingStatus() {
      return typeCase_ == 3;
    }
    /**
     * @return The processingStatus.
     */
    @Override
    public ProcessingStatus getProcessingStatus() {
      if (processingStatusBuilder_ == null) {
        if (typeCase_ == 3) {
          return (ProcessingStatus) type_;
        }
        return ProcessingStatus.getDefaultInstance();
      } else {
        if (typeCase_ == 3) {
          return processingStatusBuilder_.getMessage();
        }
        return ProcessingStatus.getDefaultInstance();
      }
    }
    public Builder setProcessingStatus(ProcessingStatus value) {
      if (processingStatusBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
      } else {
        processingStatusBuilder_.setMessage(value);
      }
      typeCase_ = 3;
      return this;
    }
    public Builder setProcessingStatus(
        ProcessingStatus.Builder builderForValue) {
      if (processingStatusBuilder_ == null) {
        type_ = builderForValue.build();
        onChanged();
      } else {
        processingStatusBuilder_.setMessage(builderForValue.build());
      }
      typeCase_ = 3;
      return this;
    }
    public Builder mergeProcessingStatus(ProcessingStatus value) {
      if (processingStatusBuilder_ == null) {
        // Same merge rule as the other members: merge into an existing non-default processing
        // status, otherwise replace.
        if (typeCase_ == 3 &&
            type_ != ProcessingStatus.getDefaultInstance()) {
          type_ = ProcessingStatus.newBuilder((ProcessingStatus) type_)
              .mergeFrom(value).buildPartial();
        } else {
          type_ = value;
        }
        onChanged();
      } else {
        if (typeCase_ == 3) {
          processingStatusBuilder_.mergeFrom(value);
        } else {
          processingStatusBuilder_.setMessage(value);
        }
      }
      typeCase_ = 3;
      return this;
    }
    public Builder clearProcessingStatus() {
      if (processingStatusBuilder_ == null) {
        if (typeCase_ == 3) {
          typeCase_ = 0;
          type_ = null;
          onChanged();
        }
      } else {
        if (typeCase_ == 3) {
          typeCase_ = 0;
          type_ = null;
        }
        processingStatusBuilder_.clear();
      }
      return this;
    }
    public ProcessingStatus.Builder getProcessingStatusBuilder() {
      return getProcessingStatusFieldBuilder().getBuilder();
    }
    @Override
    public ProcessingStatusOrBuilder getProcessingStatusOrBuilder() {
      if ((typeCase_ == 3) && (processingStatusBuilder_ != null)) {
        return processingStatusBuilder_.getMessageOrBuilder();
      } else {
        if (typeCase_ == 3) {
          return (ProcessingStatus) type_;
        }
        return ProcessingStatus.getDefaultInstance();
      }
    }
    private SingleFieldBuilderV3<
        ProcessingStatus, ProcessingStatus.Builder, ProcessingStatusOrBuilder>
        getProcessingStatusFieldBuilder() {
      if (processingStatusBuilder_ == null) {
        // If case 3 was not active, the nested builder starts from the default instance, not from
        // the previous member's data.
        if (!(typeCase_ == 3)) {
          type_ = ProcessingStatus.getDefaultInstance();
        }
        processingStatusBuilder_ = new SingleFieldBuilderV3<
            ProcessingStatus, ProcessingStatus.Builder, ProcessingStatusOrBuilder>(
                (ProcessingStatus) type_,
                getParentForChildren(),
                isClean());
        type_ = null;
      }
      typeCase_ = 3;
      onChanged();
      return processingStatusBuilder_;
    }

    private SingleFieldBuilderV3<
        SubscriptionResponse, SubscriptionResponse.Builder, SubscriptionResponseOrBuilder> subscriptionResponseBuilder_;
    /**
     * @return Whether the subscriptionResponse field is set.
     */
    @Override
    public boolean hasSubscriptionResponse() {
      return typeCase_ == 4;
    }
    /**
     * @return The subscriptionResponse.
     */
    @Override
    public SubscriptionResponse getSubscriptionResponse() {
      if (subscriptionResponseBuilder_ == null) {
        if (typeCase_ == 4) {
          return (SubscriptionResponse) type_;
        }
        return SubscriptionResponse.getDefaultInstance();
      } else {
        if (typeCase_ == 4) {
          return subscriptionResponseBuilder_.getMessage();
        }
        return SubscriptionResponse.getDefaultInstance();
      }
    }
    public Builder setSubscriptionResponse(SubscriptionResponse value) {
      if (subscriptionResponseBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
      } else {
        subscriptionResponseBuilder_.setMessage(value);
      }
      typeCase_ = 4;
      return this;
    }
    public Builder setSubscriptionResponse(
        SubscriptionResponse.Builder builderForValue) {
      if (subscriptionResponseBuilder_ == null) {
        type_ = builderForValue.build();
        onChanged();
      } else {
        subscriptionResponseBuilder_.setMessage(builderForValue.build());
      }
      typeCase_ = 4;
      return this;
    }
    public Builder mergeSubscriptionResponse(SubscriptionResponse value) {
      if (subscriptionResponseBuilder_ == null) {
        // Merging into case 4 while another member is active replaces that member, since typeCase_
        // ends up as 4 either way.
        if (typeCase_ == 4 &&
            type_ != SubscriptionResponse.getDefaultInstance()) {
          type_ = SubscriptionResponse.newBuilder((SubscriptionResponse) type_)
              .mergeFrom(value).buildPartial();
        } else {
          type_ = value;
        }
        onChanged();
      } else {
        if (typeCase_ == 4) {
          subscriptionResponseBuilder_.mergeFrom(value);
        } else {
          subscriptionResponseBuilder_.setMessage(value);
        }
      }
      typeCase_ = 4;
      return this;
    }
    public Builder clearSubscriptionResponse() {
      if (subscriptionResponseBuilder_ == null) {
        if (typeCase_ == 4) {
          typeCase_ = 0;
          type_ = null;
          onChanged();
        }
      } else {
        if (typeCase_ == 4) {
          typeCase_ = 0;
          type_ = null;
        }
        subscriptionResponseBuilder_.clear();
      }
      return this;
    }
    public SubscriptionResponse.Builder getSubscriptionResponseBuilder() {
      return getSubscriptionResponseFieldBuilder().getBuilder();
    }
    @Override
    public SubscriptionResponseOrBuilder getSubscriptionResponseOrBuilder() {
      if ((typeCase_ == 4) && (subscriptionResponseBuilder_ != null)) {
        return subscriptionResponseBuilder_.getMessageOrBuilder();
      } else {
        if (typeCase_ == 4) {
          return (SubscriptionResponse) type_;
        }
        return SubscriptionResponse.getDefaultInstance();
      }
    }
    private SingleFieldBuilderV3<
        SubscriptionResponse, SubscriptionResponse.Builder, SubscriptionResponseOrBuilder>
        getSubscriptionResponseFieldBuilder() {
      if (subscriptionResponseBuilder_ == null) {
        // Seeds from the default instance when case 4 is inactive, then nulls type_ and marks case
        // 4 active.
        if (!(typeCase_ == 4)) {
          type_ = SubscriptionResponse.getDefaultInstance();
        }
        subscriptionResponseBuilder_ = new SingleFieldBuilderV3<
            SubscriptionResponse, SubscriptionResponse.Builder, SubscriptionResponseOrBuilder>(
                (SubscriptionResponse) type_,
                getParentForChildren(),
                isClean());
        type_ = null;
      }
      typeCase_ = 4;
      onChanged();
      return subscriptionResponseBuilder_;
    }

    private SingleFieldBuilderV3<
        ControlNotifications, ControlNotifications.Builder, ControlNotificationsOrBuilder> controlNotificationsBuilder_;
    /**
     * @return Whether the controlNotifications field is set.
     */
    @Override
    public boolean hasControlNotifications() {
      return typeCase_ == 5;
    }
    /**
     * @return The controlNotifications.
     */
    @Override
    public ControlNotifications getControlNotifications() {
      if (controlNotificationsBuilder_ == null) {
        if (typeCase_ == 5) {
          return (ControlNotifications) type_;
        }
        return ControlNotifications.getDefaultInstance();
      } else {
        if (typeCase_ == 5) {
          return controlNotificationsBuilder_.getMessage();
        }
        return ControlNotifications.getDefaultInstance();
      }
    }
    public Builder setControlNotifications(ControlNotifications value) {
      if (controlNotificationsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
      } else {
        controlNotificationsBuilder_.setMessage(value);
      }
      typeCase_ = 5;
      return this;
    }
    public Builder setControlNotifications(
        ControlNotifications.Builder builderForValue) {
      if (controlNotificationsBuilder_ == null) {
        type_ = builderForValue.build();
        onChanged();
      } else {
        controlNotificationsBuilder_.setMessage(builderForValue.build());
      }
      typeCase_ = 5;
      return this;
    }
    public Builder mergeControlNotifications(ControlNotifications value) {
      if (controlNotificationsBuilder_ == null) {
        // Merging into an existing non-default control notifications combines fields; otherwise
        // value is stored directly.
        if (typeCase_ == 5 &&
            type_ != ControlNotifications.getDefaultInstance()) {
          type_ = ControlNotifications.newBuilder((ControlNotifications) type_)
              .mergeFrom(value).buildPartial();
        } else {
          type_ = value;
        }
        onChanged();
      } else {
        if (typeCase_ == 5) {
          controlNotificationsBuilder_.mergeFrom(value);
        } else {
          controlNotificationsBuilder_.setMessage(value);
        }
      }
      typeCase_ = 5;
      return this;
    }
    public Builder clearControlNotifications() {
      if (controlNotificationsBuilder_ == null) {
        if (typeCase_ == 5) {
          typeCase_ = 0;
          type_ = null;
          onChanged();
        }
      } else {
        if (typeCase_ == 5) {
          typeCase_ = 0;
          type_ = null;
        }
        controlNotificationsBuilder_.clear();
      }
      return this;
    }
    public ControlNotifications.Builder getControlNotificationsBuilder() {
      return getControlNotificationsFieldBuilder().getBuilder();
    }
    @Override
    public ControlNotificationsOrBuilder getControlNotificationsOrBuilder() {
      if ((typeCase_ == 5) && (controlNotificationsBuilder_ != null)) {
        return controlNotificationsBuilder_.getMessageOrBuilder();
      } else {
        if (typeCase_ == 5) {
          return (ControlNotifications) type_;
        }
        return ControlNotifications.getDefaultInstance();
      }
    }
    private SingleFieldBuilderV3<
        ControlNotifications, ControlNotifications.Builder, ControlNotificationsOrBuilder>
        getControlNotificationsFieldBuilder() {
      if (controlNotificationsBuilder_ == null) {
        // When case 5 is inactive, the nested builder starts from the default instance and type_
        // is then nulled.
        if (!(typeCase_ == 5)) {
          type_ = ControlNotifications.getDefaultInstance();
        }
        controlNotificationsBuilder_ = new SingleFieldBuilderV3<
            ControlNotifications, ControlNotifications.Builder, ControlNotificationsOrBuilder>(
                (ControlNotifications) type_,
                getParentForChildren(),
                isClean());
        type_ = null;
      }
      typeCase_ = 5;
      onChanged();
      return controlNotificationsBuilder_;
    }

    /**
     * The context has no case number; it counts as present when context_ is non-null or a nested
     * builder exists.
     */
    private SyncContext context_;
    private SingleFieldBuilderV3<
        SyncContext, SyncContext.Builder, SyncContextOrBuilder> contextBuilder_;
    /**
     * @return Whether the context field is set.
     */
    public boolean hasContext() {
      // Once a nested builder exists, the context counts as present even if nothing was ever set
      // in it.
      return contextBuilder_ != null || context_ != null;
    }
    /**
     * @return The context.
     */
    public SyncContext getContext() {
      if (contextBuilder_ == null) {
        return context_ == null ? SyncContext.getDefaultInstance() : context_;
      } else {
        return contextBuilder_.getMessage();
      }
    }
    /**
     * Unlike the oneof setters, no case number changes here, so setting the context leaves the
     * active oneof member alone.
     */
    public Builder setContext(SyncContext value) {
      if (contextBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        context_ = value;
        onChanged();
      } else {
        contextBuilder_.setMessage(value);
      }

      return this;
    }
    public Builder setContext(
        SyncContext.Builder builderForValue) {
      if (contextBuilder_ == null) {
        context_ = builderForValue.build();
        onChanged();
      } else {
        contextBuilder_.setMessage(builderForValue.build());
      }

      return this;
    }
    public Builder mergeContext(SyncContext value) {
      if (contextBuilder_ == null) {
        // An existing context, even one equal to the default, is merged into; an absent context is
        // simply replaced by value.
        if (context_ != null) {
          context_ =
            SyncContext.newBuilder(context_).mergeFrom(value).buildPartial();
        } else {
          context_ = value;
        }
        onChanged();
      } else {
        contextBuilder_.mergeFrom(value);
      }

      return this;
    }
    /**
     * Unlike the oneof clear methods, this discards the nested builder along with the value.
     */
    public Builder clearContext() {
      if (contextBuilder_ == null) {
        context_ = null;
        onChanged();
      } else {
        context_ = null;
        contextBuilder_ = null;
      }

      return this;
    }
    public SyncContext.Builder getContextBuilder() {

      // onChanged runs before the nested builder is fetched; merely requesting it makes hasContext
      // true from then on.
      onChanged();
      return getContextFieldBuilder().getBuilder();
    }
    public SyncContextOrBuilder getContextOrBuilder() {
      // Prefers the nested builder's live view, falling back to the stored context or the default
      // instance.
      if (contextBuilder_ != null) {
        return contextBuilder_.getMessageOrBuilder();
      } else {
        return context_ == null ?
            SyncContext.getDefaultInstance() : context_;
      }
    }
    private SingleFieldBuilderV3<
        SyncContext, SyncContext.Builder, SyncContextOrBuilder>
        getContextFieldBuilder() {
      if (contextBuilder_ == null) {
        // Seeds the nested builder from getContext, so an absent context starts as the default
        // instance, and then nulls context_ so only the nested builder holds the value.
        contextBuilder_ = new SingleFieldBuilderV3<
            SyncContext, SyncContext.Builder, SyncContextOrBuilder>(
                getContext(),
                getParentForChildren(),
                isClean());
        context_ = null;
      }
      return contextBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Replacing the unknown fields goes through the proto3 variant of the base method.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Adds the given fields to those already held instead of replacing them.
      return super.mergeUnknownFields(unknownFields);
    }

  }

  private static final SyncV1ServerClientMessage DEFAULT_INSTANCE;
  static {
    // Created once when the class loads, from the private no-argument constructor, so every
    // getDefaultInstance call returns the same empty message.
    DEFAULT_INSTANCE = new SyncV1ServerClientMessage();
  }

  public static SyncV1ServerClientMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Every parse path funnels into parsePartialFrom, which runs the streaming constructor; the
   * inherited non-partial parse methods add an initialization check, which for this message always
   * passes.
   */
  private static final Parser<SyncV1ServerClientMessage>
      PARSER = new AbstractParser<SyncV1ServerClientMessage>() {
    @Override
    public SyncV1ServerClientMessage parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new SyncV1ServerClientMessage(input, extensionRegistry);
    }
  };

  /**
   * The static accessor and getParserForType return the same PARSER object.
   */
  public static Parser<SyncV1ServerClientMessage> parser() {
    return PARSER;
  }

  @Override
  public Parser<SyncV1ServerClientMessage> getParserForType() {
    return PARSER;
  }

  @Override
  public SyncV1ServerClientMessage getDefaultInstanceForType() {
    // Returns the shared empty instance, the same one getDefaultInstance gives.
    return DEFAULT_INSTANCE;
  }

}
