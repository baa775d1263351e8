/*
 * Holds a message whose only field is a repeated list of Moments$AccessoryContextDataPoint entries
 * under field number 1, with code to serialize, size, parse and build it. Built messages are read
 * through public getters, and every change goes through the nested Builder, which calls
 * copyOnWrite and then the matching private mutator on its working instance. The list field is the
 * shared state: it starts as the shared empty list, is copied into a modifiable list on first
 * write, and is frozen by the MAKE_IMMUTABLE step. dynamicMethod is the hook the base class calls
 * to create instances and builders, merge, parse from a stream and get the parser.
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
import java.util.Collections;
import java.util.List;

public final class Moments$StartLiveAccessoryContextDataResponse extends
    GeneratedMessageLite<Moments$StartLiveAccessoryContextDataResponse, Moments$StartLiveAccessoryContextDataResponse.Builder> implements
    Moments$StartLiveAccessoryContextDataResponseOrBuilder {
  private Moments$StartLiveAccessoryContextDataResponse() {
  }

  /**
   * Field 1 on the wire; writeTo, getSerializedSize and the tag 10 case in the stream parser all
   * rely on this number.
   */
  public static final int ACCESSORY_CONTEXT_DATA_FIELD_NUMBER = 1;
  /**
   * Starts as the shared empty list, which is not modifiable, so each mutator must go through
   * ensureAccessoryContextDataIsMutable before writing.
   */
  private Internal.ProtobufList<Moments$AccessoryContextDataPoint> accessoryContextData_ = emptyProtobufList();

  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  public List<Moments$AccessoryContextDataPoint> getAccessoryContextDataList() {
    // Returns the backing list itself, not a copy; on a built message it has been made immutable,
    // so callers cannot change it through this view.
    return accessoryContextData_;
  }

  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  public List<? extends Moments$AccessoryContextDataPointOrBuilder>
      getAccessoryContextDataOrBuilderList() {
    return accessoryContextData_;
  }

  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  public int getAccessoryContextDataCount() {
    return accessoryContextData_.size();
  }
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  public Moments$AccessoryContextDataPoint getAccessoryContextData(int index) {
    return accessoryContextData_.get(index);
  }
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  public Moments$AccessoryContextDataPointOrBuilder getAccessoryContextDataOrBuilder(
      int index) {
    return accessoryContextData_.get(index);
  }
  /**
   * Copies the list only when it is not modifiable, for example the shared empty list or one
   * frozen by makeImmutable, so repeated adds reuse the same copy.
   */
  private void ensureAccessoryContextDataIsMutable() {
    if (!accessoryContextData_.isModifiable()) {
      accessoryContextData_ =
          GeneratedMessageLite.mutableCopy(accessoryContextData_);
     }
  }

  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void setAccessoryContextData(
      int index, Moments$AccessoryContextDataPoint value) {
    // Rejects null before the list is touched, so a failed call leaves the field unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.set(index, value);
  }
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void setAccessoryContextData(
      int index, Moments$AccessoryContextDataPoint.Builder builderForValue) {
    // The builder argument is turned into a message with build() before storing; only finished
    // messages are kept in the list.
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.set(index, builderForValue.build());
  }
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void addAccessoryContextData(Moments$AccessoryContextDataPoint value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.add(value);
  }
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void addAccessoryContextData(
      int index, Moments$AccessoryContextDataPoint value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.add(index, value);
  }
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void addAccessoryContextData(
      Moments$AccessoryContextDataPoint.Builder builderForValue) {
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.add(builderForValue.build());
  }
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void addAccessoryContextData(
      int index, Moments$AccessoryContextDataPoint.Builder builderForValue) {
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.add(index, builderForValue.build());
  }
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void addAllAccessoryContextData(
      Iterable<? extends Moments$AccessoryContextDataPoint> values) {
    // AbstractMessageLite.addAll appends the values in iteration order to the now modifiable list.
    ensureAccessoryContextDataIsMutable();
    AbstractMessageLite.addAll(
        values, accessoryContextData_);
  }
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void clearAccessoryContextData() {
    // Swaps in the shared empty list instead of clearing in place, so no mutable copy is needed
    // and the next write copies again.
    accessoryContextData_ = emptyProtobufList();
  }
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  private void removeAccessoryContextData(int index) {
    // Removing shifts later elements down by one; an index outside 0 to size minus 1 makes the
    // list throw.
    ensureAccessoryContextDataIsMutable();
    accessoryContextData_.remove(index);
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Each element is written as its own field 1 entry, in list order; an empty list writes
    // nothing for this field.
    for (int i = 0; i < accessoryContextData_.size(); i++) {
      output.writeMessage(1, accessoryContextData_.get(i));
    }
    // Fields read during parsing that this message does not know are written back unchanged after
    // the known ones.
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // The value -1 means the size has not yet been computed; any other value is the cached result,
    // which holds because a built message is not changed afterwards.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < accessoryContextData_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(1, accessoryContextData_.get(i));
    }
    // Unknown fields count toward the size so it matches what writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  public static Moments$StartLiveAccessoryContextDataResponse parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Every parseFrom overload hands DEFAULT_INSTANCE to the base class as the prototype, which
    // ends up running the MERGE_FROM_STREAM case on a new instance.
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseDelimitedFrom(InputStream input)
      throws IOException {
    // Unlike parseFrom, reads a varint length prefix first and then only that many bytes, so
    // several messages can follow each other on one stream.
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Moments$StartLiveAccessoryContextDataResponse parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // The new builder starts from an empty instance.
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Moments$StartLiveAccessoryContextDataResponse prototype) {
    // The builder starts from a copy of the prototype's contents, so later edits do not alter the
    // prototype.
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code Moments.StartLiveAccessoryContextDataResponse}
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Moments$StartLiveAccessoryContextDataResponse, Builder> implements
      // @@protoc_insertion_point(builder_implements:Moments.StartLiveAccessoryContextDataResponse)
      Moments$StartLiveAccessoryContextDataResponseOrBuilder {
    // Construct using Moments.StartLiveAccessoryContextDataResponse.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public List<Moments$AccessoryContextDataPoint> getAccessoryContextDataList() {
      // Wraps the working list so callers cannot bypass copyOnWrite by modifying it directly.
      return Collections.unmodifiableList(
          instance.getAccessoryContextDataList());
    }
    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public int getAccessoryContextDataCount() {
      return instance.getAccessoryContextDataCount();
    }/**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Moments$AccessoryContextDataPoint getAccessoryContextData(int index) {
      return instance.getAccessoryContextData(index);
    }
    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder setAccessoryContextData(
        int index, Moments$AccessoryContextDataPoint value) {
      // copyOnWrite runs first so a message already returned by build() is not changed by this
      // edit; each builder mutator follows this same two-step order and returns this for chaining.
      copyOnWrite();
      instance.setAccessoryContextData(index, value);
      return this;
    }
    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder setAccessoryContextData(
        int index, Moments$AccessoryContextDataPoint.Builder builderForValue) {
      copyOnWrite();
      instance.setAccessoryContextData(index, builderForValue);
      return this;
    }
    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder addAccessoryContextData(Moments$AccessoryContextDataPoint value) {
      copyOnWrite();
      instance.addAccessoryContextData(value);
      return this;
    }
    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder addAccessoryContextData(
        int index, Moments$AccessoryContextDataPoint value) {
      copyOnWrite();
      instance.addAccessoryContextData(index, value);
      return this;
    }
    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder addAccessoryContextData(
        Moments$AccessoryContextDataPoint.Builder builderForValue) {
      copyOnWrite();
      instance.addAccessoryContextData(builderForValue);
      return this;
    }
    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder addAccessoryContextData(
        int index, Moments$AccessoryContextDataPoint.Builder builderForValue) {
      copyOnWrite();
      instance.addAccessoryContextData(index, builderForValue);
      return this;
    }
    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder addAllAccessoryContextData(
        Iterable<? extends Moments$AccessoryContextDataPoint> values) {
      copyOnWrite();
      instance.addAllAccessoryContextData(values);
      return this;
    }
    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder clearAccessoryContextData() {
      copyOnWrite();
      instance.clearAccessoryContextData();
      return this;
    }
    /**
     * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
     */
    public Builder removeAccessoryContextData(int index) {
      copyOnWrite();
      instance.removeAccessoryContextData(index);
      return this;
    }

    // @@protoc_insertion_point(builder_scope:Moments.StartLiveAccessoryContextDataResponse)
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    // Each case answers one request from the base class; arg0 and arg1 are used only by VISIT and
    // MERGE_FROM_STREAM.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        // Returns a fresh instance with the shared empty list, used as the target for parsing and
        // for builders.
        return new Moments$StartLiveAccessoryContextDataResponse();
      }
      case IS_INITIALIZED: {
        // Returns a non-null value without checking any field, since the only field is a repeated
        // message list.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list so a built or default message can be shared without its contents
        // changing.
        accessoryContextData_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Moments$StartLiveAccessoryContextDataResponse other = (Moments$StartLiveAccessoryContextDataResponse) arg1;
        // The visitor decides how the two lists combine, for example appending the other list when
        // merging.
        accessoryContextData_= visitor.visitList(accessoryContextData_, other.accessoryContextData_);
        if (visitor == MergeFromVisitor
            .INSTANCE) {
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        // A null registry is rejected up front even though parsing field 1 would otherwise pass it
        // on to the nested parser.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        boolean done = false;
        while (!done) {
          try {
            // A tag of 0 means the input is exhausted, which ends the loop.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unrecognized tags are kept as unknown fields; a false result ends the loop, as
                // for an end-group tag.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
              // Tag 10 is field 1 with wire type 2, length-delimited: (1 shifted left by 3) OR 2
              // gives 8 plus 2, which is 10.
              case 10: {
                if (!accessoryContextData_.isModifiable()) {
                  accessoryContextData_ =
                      GeneratedMessageLite.mutableCopy(accessoryContextData_);
                }
                // Each occurrence of the tag appends one parsed element, so repeated entries on
                // the wire build up the list in order.
                accessoryContextData_.add(
                    input.readMessage(Moments$AccessoryContextDataPoint.parser(), extensionRegistry));
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // dynamicMethod cannot throw checked exceptions, so the error is wrapped in
            // RuntimeException with this partly filled message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The stream case has no return, so once parsing ends it falls through here and returns
      // DEFAULT_INSTANCE; the parsed data is in this instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER creates the parser at most once, even when
        // several threads ask at the same time.
        if (PARSER == null) {    synchronized (Moments$StartLiveAccessoryContextDataResponse.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
    }
      case GET_MEMOIZED_IS_INITIALIZED: {
        // Reports the message as already known to be initialized.
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    // Any request without a case above is not supported by this message.
    throw new UnsupportedOperationException();
        }


  // @@protoc_insertion_point(class_scope:Moments.StartLiveAccessoryContextDataResponse)
  private static final Moments$StartLiveAccessoryContextDataResponse DEFAULT_INSTANCE;
  static {
    // The default instance is built once when the class loads and backs every parseFrom,
    // newBuilder and getDefaultInstance call.
    DEFAULT_INSTANCE = new Moments$StartLiveAccessoryContextDataResponse();
    // Freezing it means its shared empty list can never be modified by anyone holding the default
    // instance.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static Moments$StartLiveAccessoryContextDataResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Volatile so the double-checked lock in GET_PARSER hands other threads a fully built parser.
   */
  private static volatile Parser<Moments$StartLiveAccessoryContextDataResponse> PARSER;

  public static Parser<Moments$StartLiveAccessoryContextDataResponse> parser() {
    // Goes through getParserForType, which asks dynamicMethod for GET_PARSER and so creates the
    // shared parser lazily.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
