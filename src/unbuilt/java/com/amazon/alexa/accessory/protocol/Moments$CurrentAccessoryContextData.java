/*
 * Holds a protobuf lite message whose only field is a repeated list of AccessoryContextDataPoint
 * messages under field number 1. Reads go straight to the list. Changes go through Builder, which
 * calls copyOnWrite and then the private mutators on its working instance. Those mutators swap a
 * frozen list for a mutable copy before editing it. Static parseFrom methods pass DEFAULT_INSTANCE
 * to GeneratedMessageLite, which fills a fresh instance through dynamicMethod; writeTo and
 * getSerializedSize turn the list back into bytes.
 */
package com.amazon.alexa.accessory.protocol;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final  class Moments$CurrentAccessoryContextData extends
        GeneratedMessageLite<
                Moments$CurrentAccessoryContextData, Moments$CurrentAccessoryContextData.Builder> implements
        Moments$CurrentAccessoryContextDataOrBuilder {
  /**
   * Starts with the shared empty list, so a new instance has zero entries and its first edit
   * forces a mutable copy.
   */
  private Moments$CurrentAccessoryContextData() {
    accessoryContextData_ = emptyProtobufList();
  }
  public static final int ACCESSORY_CONTEXT_DATA_FIELD_NUMBER = 1;
  /**
   * This list may be frozen, either because it is the shared empty list or because MAKE_IMMUTABLE
   * ran. Every in-place change must first pass an isModifiable check.
   */
  private Internal.ProtobufList<Moments$AccessoryContextDataPoint>
      accessoryContextData_;
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  @java.lang.Override
  public List<Moments$AccessoryContextDataPoint> getAccessoryContextDataList() {
    // Returns the field itself, not a wrapped view. The Builder getter adds the unmodifiable
    // wrapper.
    return accessoryContextData_;
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  public List<? extends Moments$AccessoryContextDataPointOrBuilder> 
      getAccessoryContextDataOrBuilderList() {
    return accessoryContextData_;
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  @java.lang.Override
  public int getAccessoryContextDataCount() {
    return accessoryContextData_.size();
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  @java.lang.Override
  public Moments$AccessoryContextDataPoint getAccessoryContextData(int index) {
    // Indexes the list directly, so an index outside 0 to count-1 fails in List.get.
    return accessoryContextData_.get(index);
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  public Moments$AccessoryContextDataPointOrBuilder getAccessoryContextDataOrBuilder(
      int index) {
    return accessoryContextData_.get(index);
  }
  /**
   * Copies only while the list is frozen, so a run of edits on the same instance pays for one
   * copy.
   */
  private void ensureAccessoryContextDataIsMutable() {
    if (!accessoryContextData_.isModifiable()) {
      accessoryContextData_ =
          GeneratedMessageLite.mutableCopy(accessoryContextData_);
     }
  }

  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void setAccessoryContextData(
      int index, Moments$AccessoryContextDataPoint value) {
    // Throwing null raises a NullPointerException. The check runs before
    // ensureAccessoryContextDataIsMutable, so a rejected value leaves the list unchanged.
    if (value == null) {
      throw null;
    }
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.set(index, value);
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void setAccessoryContextData(
      int index, Moments$AccessoryContextDataPoint.Builder builderForValue) {
    // There is no null check on the builder here; the value it stores comes from build().
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.set(index, builderForValue.build());
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void addAccessoryContextData(Moments$AccessoryContextDataPoint value) {
    if (value == null) {
      throw null;
    }
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.add(value);
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void addAccessoryContextData(
      int index, Moments$AccessoryContextDataPoint value) {
    if (value == null) {
      throw null;
    }
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.add(index, value);
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void addAccessoryContextData(
      Moments$AccessoryContextDataPoint.Builder builderForValue) {
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.add(builderForValue.build());
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void addAccessoryContextData(
      int index, Moments$AccessoryContextDataPoint.Builder builderForValue) {
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.add(index, builderForValue.build());
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void addAllAccessoryContextData(
      Iterable<? extends Moments$AccessoryContextDataPoint> values) {
    // The list is made mutable before AbstractMessageLite.addAll appends the values in iteration
    // order.
    ensureAccessoryContextDataIsMutable();
    AbstractMessageLite.addAll(
        values, accessoryContextData_);
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void clearAccessoryContextData() {
    // Replaces the reference with the shared empty list instead of clearing in place. No copy is
    // needed, and any list obtained earlier from the getter keeps its entries.
    accessoryContextData_ = emptyProtobufList();
  }
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void removeAccessoryContextData(int index) {
    // Removing in place needs a mutable list, just like set and add.
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.remove(index);
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Writes each entry as a length-delimited field 1 in list order. Field data kept from parsing
    // but not recognised is written last.
    for (int i = 0; i < accessoryContextData_.size(); i++) {
      output.writeMessage(1, accessoryContextData_.get(i));
    }
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // A value of -1 means the size has not been computed yet. Any other value is returned as
    // cached.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < accessoryContextData_.size(); i++) {
      // Each entry costs a one-byte tag, a length varint and its own size. For example, entries of
      // 3 and 5 bytes give (1+1+3) + (1+1+5) = 12 bytes before unknown fields.
      size += CodedOutputStream
        .computeMessageSize(1, accessoryContextData_.get(i));
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Every parseFrom overload hands DEFAULT_INSTANCE to GeneratedMessageLite as the prototype.
   * Malformed input surfaces as InvalidProtocolBufferException.
   */
  public static Moments$CurrentAccessoryContextData parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$CurrentAccessoryContextData parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$CurrentAccessoryContextData parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$CurrentAccessoryContextData parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$CurrentAccessoryContextData parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$CurrentAccessoryContextData parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$CurrentAccessoryContextData parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$CurrentAccessoryContextData parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * The delimited form first reads a varint length prefix, then reads a message of exactly that
   * many bytes. This lets several messages share one stream.
   */
  public static Moments$CurrentAccessoryContextData parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$CurrentAccessoryContextData parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Moments$CurrentAccessoryContextData parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$CurrentAccessoryContextData parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // createBuilder reaches the NEW_BUILDER case of dynamicMethod. The prototype overload starts
    // the builder from the given message's contents.
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Moments$CurrentAccessoryContextData prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Each mutator calls copyOnWrite before delegating to the instance's private method, so messages
   * already built from this builder are not altered. Every mutator returns this so calls can be
   * chained.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Moments$CurrentAccessoryContextData, Builder> implements
      Moments$CurrentAccessoryContextDataOrBuilder {
    // Construct using Moments$CurrentAccessoryContextData.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    @java.lang.Override
    public List<Moments$AccessoryContextDataPoint> getAccessoryContextDataList() {
      // The list is wrapped as unmodifiable so callers cannot edit the builder's list without
      // going through copyOnWrite.
      return Collections.unmodifiableList(
          instance.getAccessoryContextDataList());
    }
    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    @java.lang.Override
    public int getAccessoryContextDataCount() {
      return instance.getAccessoryContextDataCount();
    }/**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    @java.lang.Override
    public Moments$AccessoryContextDataPoint getAccessoryContextData(int index) {
      return instance.getAccessoryContextData(index);
    }
    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder setAccessoryContextData(
        int index, Moments$AccessoryContextDataPoint value) {
      copyOnWrite();
      instance.setAccessoryContextData(index, value);
      return this;
    }
    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder setAccessoryContextData(
        int index, Moments$AccessoryContextDataPoint.Builder builderForValue) {
      copyOnWrite();
      instance.setAccessoryContextData(index, builderForValue);
      return this;
    }
    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder addAccessoryContextData(Moments$AccessoryContextDataPoint value) {
      copyOnWrite();
      instance.addAccessoryContextData(value);
      return this;
    }
    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder addAccessoryContextData(
        int index, Moments$AccessoryContextDataPoint value) {
      copyOnWrite();
      instance.addAccessoryContextData(index, value);
      return this;
    }
    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder addAccessoryContextData(
        Moments$AccessoryContextDataPoint.Builder builderForValue) {
      copyOnWrite();
      instance.addAccessoryContextData(builderForValue);
      return this;
    }
    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder addAccessoryContextData(
        int index, Moments$AccessoryContextDataPoint.Builder builderForValue) {
      copyOnWrite();
      instance.addAccessoryContextData(index, builderForValue);
      return this;
    }
    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder addAllAccessoryContextData(
        Iterable<? extends Moments$AccessoryContextDataPoint> values) {
      copyOnWrite();
      instance.addAllAccessoryContextData(values);
      return this;
    }
    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder clearAccessoryContextData() {
      copyOnWrite();
      instance.clearAccessoryContextData();
      return this;
    }
    /**
     * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder removeAccessoryContextData(int index) {
      copyOnWrite();
      instance.removeAccessoryContextData(index);
      return this;
    }
  }
  @java.lang.Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    // GeneratedMessageLite routes lifecycle operations through this switch. These include creating
    // instances and builders, freezing, merging, parsing and handing out the parser.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Moments$CurrentAccessoryContextData();
      }
      case IS_INITIALIZED: {
        // Returns DEFAULT_INSTANCE whatever the list holds, so this check never looks at the
        // entries.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list, so any later mutator call must copy it first.
        accessoryContextData_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Moments$CurrentAccessoryContextData other = (Moments$CurrentAccessoryContextData) arg1;
        // The visitor combines this list with the other message's list and stores the result in
        // this instance.
        accessoryContextData_= visitor.visitList(accessoryContextData_, other.accessoryContextData_);
        GeneratedMessageLite.MergeFromVisitor
            mergeVisitor = GeneratedMessageLite.MergeFromVisitor
                .INSTANCE;

        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        // A null registry is rejected before any bytes are read.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        boolean done = false;
        while (!done) {
          try {
            // Tag 0 means the input is exhausted. Tag 10 is field 1 with wire type 2 (1 << 3 | 2 =
            // 10), a length-delimited entry. Any other tag is kept as an unknown field.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // The loop stops when parseUnknownField returns false, for example at an end-group
                // tag.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
              case 10: {
                // Parsing into a frozen list, such as the shared empty one, first takes a mutable
                // copy, exactly as ensureAccessoryContextDataIsMutable does.
                if (!accessoryContextData_.isModifiable()) {
                  accessoryContextData_ =
                      GeneratedMessageLite.mutableCopy(accessoryContextData_);
                }
                accessoryContextData_.add(
                    input.readMessage(Moments$AccessoryContextDataPoint.parser(), extensionRegistry));
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Both failure kinds are wrapped in RuntimeException. The partly filled message is
            // attached so the caller can inspect what was read.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
        }
        // fall through
      }
      // When parsing finishes, control arrives here and returns DEFAULT_INSTANCE. The parsed data
      // lives in this instance, not in the return value.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER creates a single parser lazily, even when
        // several threads ask at once.
        if (PARSER == null) {
          synchronized (Moments$CurrentAccessoryContextData.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        // Always reports the message as initialized. The SET case below stores nothing.
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    // Only reached for a method value with no case above.
    throw new UnsupportedOperationException();
  }


  /**
   * Empty, frozen instance that serves as the prototype for parsing, builders and
   * getDefaultInstance.
   */
  private static final Moments$CurrentAccessoryContextData DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Moments$CurrentAccessoryContextData();
    // Freezing the list keeps this shared instance from being edited through any path that checks
    // isModifiable.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static Moments$CurrentAccessoryContextData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Volatile, so a parser published inside the lock is fully visible to threads that read it
   * without locking.
   */
  private static volatile Parser<Moments$CurrentAccessoryContextData> PARSER;

  public static Parser<Moments$CurrentAccessoryContextData> parser() {
    // getParserForType goes through the GET_PARSER case, so this returns the same lazily created
    // parser.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
