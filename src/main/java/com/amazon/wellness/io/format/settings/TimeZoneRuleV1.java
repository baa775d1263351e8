/*
 * Holds one protobuf message whose only declared field is a UTF-8 string with field number 1, and
 * it also keeps any unrecognised fields read from the wire. Bytes come in through the static
 * parseFrom overloads, which all hand off to the shared PARSER; it runs the private stream
 * constructor, which loops over tags until end of input. A message does not change once built, so
 * changes go through Builder, and buildPartial copies the builder's value into a new message. The
 * field is held as either a String or a ByteString, and each getter swaps in the form it returns
 * so that repeat calls of the same kind skip the conversion.
 */
package com.amazon.wellness.io.format.settings;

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
 * Protobuf type {@code TimeZoneRuleV1}
 */
public final class  TimeZoneRuleV1 extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:TimeZoneRuleV1)
    TimeZoneRuleV1OrBuilder {
private static final long serialVersionUID = 0L;
  // Use TimeZoneRuleV1.newBuilder() to construct.
  private TimeZoneRuleV1(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  private TimeZoneRuleV1() {
    // The empty string is the field's default, and writeTo and getSerializedSize skip an empty
    // value entirely.
    specifierString_ = "";
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private TimeZoneRuleV1(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Running the no-argument constructor first means a stream that never carries tag 10 leaves
    // the field as the empty default.
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at end of input, which the case 0 branch uses to end the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            // Unrecognised fields are kept in unknownFields so that they are written back out
            // unchanged; a false return stops parsing.
            if (!parseUnknownFieldProto3(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // A tag is (field number << 3) | wire type, so field 1 with wire type 2
          // (length-delimited) gives (1 << 3) | 2 = 10.
          case 10: {
            // Invalid UTF-8 makes this throw InvalidProtocolBufferException, so a String stored
            // here always holds valid text.
            String s = input.readStringRequireUtf8();

            // If tag 10 appears more than once, each read overwrites the previous one, so the last
            // value wins.
            specifierString_ = s;
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is attached to the exception so that Builder.mergeFrom can keep
      // the fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // This runs on failure as well, so an unfinished message handed out through the exception
      // still has its unknown fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return TimeZone.internal_static_TimeZoneRuleV1_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return TimeZone.internal_static_TimeZoneRuleV1_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TimeZoneRuleV1.class, TimeZoneRuleV1.Builder.class);
  }

  public static final int SPECIFIER_STRING_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString of the same text. It is volatile so that a form cached
   * by one thread's getter is visible to other threads; a race between threads only repeats a
   * conversion.
   */
  private volatile Object specifierString_;
  /**
   * <code>string specifier_string = 1;</code>
   */
  public String getSpecifierString() {
    Object ref = specifierString_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      // The decoded String replaces the ByteString, so later calls to getSpecifierString return it
      // without decoding again.
      specifierString_ = s;
      return s;
    }
  }
  /**
   * <code>string specifier_string = 1;</code>
   */
  public ByteString
      getSpecifierStringBytes() {
    Object ref = specifierString_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      // The encoded bytes are cached in place of the String, so writeTo and getSerializedSize
      // reuse them.
      specifierString_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * A value of -1 means not yet computed, 1 means true and 0 means false. The message has no
   * required fields, so the first call always stores 1.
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
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // An empty string counts as unset and is not written. This check also caches the ByteString
    // form of the value for writeString.
    if (!getSpecifierStringBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, specifierString_);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // The cached size stays valid because a message does not change after construction.
    if (size != -1) return size;

    size = 0;
    if (!getSpecifierStringBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, specifierString_);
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
    if (!(obj instanceof TimeZoneRuleV1)) {
      // Objects of any other type are handed to the superclass comparison.
      return super.equals(obj);
    }
    TimeZoneRuleV1 other = (TimeZoneRuleV1) obj;

    boolean result = true;
    // Comparing decoded strings makes two messages equal when one holds the String form and the
    // other the ByteString form of the same text.
    result = result && getSpecifierString()
        .equals(other.getSpecifierString());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // A stored value of 0 means the hash has not been computed yet. A hash that really comes out
    // as 0 is therefore recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor, the field number, the value and the unknown fields with different
    // multipliers keeps equal messages hashing alike, as equals requires.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + SPECIFIER_STRING_FIELD_NUMBER;
    hash = (53 * hash) + getSpecifierString().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static TimeZoneRuleV1 parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TimeZoneRuleV1 parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TimeZoneRuleV1 parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TimeZoneRuleV1 parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TimeZoneRuleV1 parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TimeZoneRuleV1 parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TimeZoneRuleV1 parseFrom(InputStream input)
      throws IOException {
    // parseWithIOException passes I/O errors from the stream through as plain IOException rather
    // than wrapping them in a protobuf exception.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static TimeZoneRuleV1 parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static TimeZoneRuleV1 parseDelimitedFrom(InputStream input)
      throws IOException {
    // The delimited form first reads a varint length prefix, so several messages can be read one
    // after another from the same stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static TimeZoneRuleV1 parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static TimeZoneRuleV1 parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static TimeZoneRuleV1 parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public TimeZoneRuleV1.Builder newBuilderForType() { return newBuilder(); }
  public static TimeZoneRuleV1.Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static TimeZoneRuleV1.Builder newBuilder(TimeZoneRuleV1 prototype) {
    // Starting from an empty builder and merging the prototype into it leaves the prototype
    // unchanged.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public TimeZoneRuleV1.Builder toBuilder() {
    // The default instance holds nothing to copy, so it gets a plain new Builder and skips the
    // merge.
    return this == DEFAULT_INSTANCE
        ? new TimeZoneRuleV1.Builder() : new TimeZoneRuleV1.Builder().mergeFrom(this);
  }

  @Override
  protected TimeZoneRuleV1.Builder newBuilderForType(
      BuilderParent parent) {
    // A builder tied to a parent reports its changes to that parent through onChanged.
    TimeZoneRuleV1.Builder builder = new TimeZoneRuleV1.Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code TimeZoneRuleV1}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<TimeZoneRuleV1.Builder> implements
      // @@protoc_insertion_point(builder_implements:TimeZoneRuleV1)
      TimeZoneRuleV1OrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return TimeZone.internal_static_TimeZoneRuleV1_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return TimeZone.internal_static_TimeZoneRuleV1_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TimeZoneRuleV1.class, TimeZoneRuleV1.Builder.class);
    }

    // Construct using TimeZoneRuleV1.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * The body is empty because the message has no message-typed fields that need nested field
     * builders.
     */
    private void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public TimeZoneRuleV1.Builder clear() {
      super.clear();
      specifierString_ = "";

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return TimeZone.internal_static_TimeZoneRuleV1_descriptor;
    }

    @Override
    public TimeZoneRuleV1 getDefaultInstanceForType() {
      return TimeZoneRuleV1.getDefaultInstance();
    }

    @Override
    public TimeZoneRuleV1 build() {
      TimeZoneRuleV1 result = buildPartial();
      // isInitialized always returns true for this type, so this throw is never reached.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public TimeZoneRuleV1 buildPartial() {
      TimeZoneRuleV1 result = new TimeZoneRuleV1(this);
      // Only the reference is copied. Both String and ByteString cannot be changed, so later edits
      // to the builder do not reach the built message.
      result.specifierString_ = specifierString_;
      onBuilt();
      return result;
    }

    @Override
    public TimeZoneRuleV1.Builder clone() {
      return super.clone();
    }
    @Override
    public TimeZoneRuleV1.Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public TimeZoneRuleV1.Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public TimeZoneRuleV1.Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public TimeZoneRuleV1.Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public TimeZoneRuleV1.Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public TimeZoneRuleV1.Builder mergeFrom(Message other) {
      // Messages of other types are merged field by field through descriptors in the superclass.
      if (other instanceof TimeZoneRuleV1) {
        return mergeFrom((TimeZoneRuleV1)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public TimeZoneRuleV1.Builder mergeFrom(TimeZoneRuleV1 other) {
      // Merging the default instance changes nothing, so it returns early.
      if (other == TimeZoneRuleV1.getDefaultInstance()) return this;
      // An empty string counts as unset, so a merge cannot clear a value. For example, a builder
      // holding "A" merged with a message holding "" still holds "A".
      if (!other.getSpecifierString().isEmpty()) {
        // The raw Object is copied, which keeps whichever form the other message has cached.
        specifierString_ = other.specifierString_;
        onChanged();
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public TimeZoneRuleV1.Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      TimeZoneRuleV1 parsedMessage = null;
      try {
        // If parsing fails, the finally block still merges the unfinished message before the
        // exception propagates, so the builder keeps the fields read before the error.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (TimeZoneRuleV1) e.getUnfinishedMessage();
        // If the failure was wrapped around an IOException, the original IOException is rethrown.
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    /**
     * The builder's own copy of the field, held as a String or a ByteString just like the
     * message's copy.
     */
    private Object specifierString_ = "";
    /**
     * <code>string specifier_string = 1;</code>
     */
    public String getSpecifierString() {
      Object ref = specifierString_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        specifierString_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string specifier_string = 1;</code>
     */
    public ByteString
        getSpecifierStringBytes() {
      Object ref = specifierString_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        specifierString_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string specifier_string = 1;</code>
     */
    public TimeZoneRuleV1.Builder setSpecifierString(
        String value) {
      // A null value is rejected; to reset the field to empty, use clearSpecifierString.
      if (value == null) { throw new NullPointerException(); }
      
      specifierString_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>string specifier_string = 1;</code>
     */
    public TimeZoneRuleV1.Builder clearSpecifierString() {
      
      // Resets the field to the default instance's value, which is the empty string.
      specifierString_ = getDefaultInstance().getSpecifierString();
      onChanged();
      return this;
    }
    /**
     * <code>string specifier_string = 1;</code>
     */
    public TimeZoneRuleV1.Builder setSpecifierStringBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected with an exception before they are stored.
      checkByteStringIsUtf8(value);
      
      specifierString_ = value;
      onChanged();
      return this;
    }
    @Override
    public final TimeZoneRuleV1.Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // The proto3 variant is used when the whole unknown-field set is replaced.
      return super.setUnknownFieldsProto3(unknownFields);
    }

    @Override
    public final TimeZoneRuleV1.Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:TimeZoneRuleV1)
  }

  // @@protoc_insertion_point(class_scope:TimeZoneRuleV1)
  private static final TimeZoneRuleV1 DEFAULT_INSTANCE;
  static {
    // The shared empty instance that is returned by getDefaultInstance, used as the starting point
    // by newBuilder, and checked by identity in toBuilder and mergeFrom.
    DEFAULT_INSTANCE = new TimeZoneRuleV1();
  }

  public static TimeZoneRuleV1 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<TimeZoneRuleV1>
      PARSER = new AbstractParser<TimeZoneRuleV1>() {
    @Override
    public TimeZoneRuleV1 parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Every parse path reaches the stream constructor through this one method.
      return new TimeZoneRuleV1(input, extensionRegistry);
    }
  };

  public static Parser<TimeZoneRuleV1> parser() {
    return PARSER;
  }

  @Override
  public Parser<TimeZoneRuleV1> getParserForType() {
    return PARSER;
  }

  @Override
  public TimeZoneRuleV1 getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
