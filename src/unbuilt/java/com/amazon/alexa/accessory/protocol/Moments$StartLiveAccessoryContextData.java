/*
 * Holds a repeated list of accessory context categories, kept as raw enum numbers, and converts it
 * to and from the protobuf wire format. Reads return typed categories through a converter, or the
 * raw integers. Writes go through the nested Builder, which copies its instance before each change
 * and then calls the private mutators. Parsing starts from the immutable DEFAULT_INSTANCE and
 * fills a fresh instance through the MERGE_FROM_STREAM branch of dynamicMethod. Serialization must
 * compute the size first, because writeTo reuses the payload length cached by getSerializedSize.
 */
package com.amazon.alexa.accessory.protocol;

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

/**
 * Immutable once built; all changes reach an instance only through its Builder's private-mutator
 * calls.
 */
public final class Moments$StartLiveAccessoryContextData extends
    GeneratedMessageLite<Moments$StartLiveAccessoryContextData, Moments$StartLiveAccessoryContextData.Builder> implements
    Moments$StartLiveAccessoryContextDataOrBuilder {
  /**
   * Starts from the shared empty list, so a new instance owns no list until its first write forces
   * a copy.
   */
  private Moments$StartLiveAccessoryContextData() {
    category_ = emptyIntList();
  }
  public static final int CATEGORY_FIELD_NUMBER = 1;
  /**
   * Raw enum numbers are kept as they arrive, so values this build does not know survive a
   * parse-and-serialize round trip.
   */
  private Internal.IntList category_;
  // Maps raw enum numbers to categories, unknown numbers become UNRECOGNIZED
  private static final Internal.ListAdapter.Converter<
      Integer, Moments$AccessoryContextCategory> category_converter_ =
          new Internal.ListAdapter.Converter<
              Integer, Moments$AccessoryContextCategory>() {
            public Moments$AccessoryContextCategory convert(Integer from) {
              Moments$AccessoryContextCategory result = Moments$AccessoryContextCategory.forNumber(from);
              return result == null ? Moments$AccessoryContextCategory.UNRECOGNIZED : result;
            }
          };

  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  public List<Moments$AccessoryContextCategory> getCategoryList() {
    // Returns a live converting view over category_ rather than a copy, so each element is
    // converted on every read.
    return new Internal.ListAdapter<Integer, Moments$AccessoryContextCategory>(category_, category_converter_);
  }
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  public int getCategoryCount() {
    return category_.size();
  }
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  public Moments$AccessoryContextCategory getCategory(int index) {
    // An unknown stored number, for example 99, comes back as UNRECOGNIZED, while
    // getCategoryValue(index) still returns 99.
    return category_converter_.convert(category_.getInt(index));
  }
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  public List<Integer>
  getCategoryValueList() {
    // Hands out the backing list itself; on a built message the list has been made immutable by
    // MAKE_IMMUTABLE.
    return category_;
  }
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  public int getCategoryValue(int index) {
    return category_.getInt(index);
  }
  /**
   * Copies before any write when the list is frozen, such as the shared empty list or a list
   * frozen by MAKE_IMMUTABLE, so lists held by other instances are never altered.
   */
  private void ensureCategoryIsMutable() {
    if (!category_.isModifiable()) {
      category_ =
          GeneratedMessageLite.mutableCopy(category_);
     }
  }

  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  private void setCategory(
      int index, Moments$AccessoryContextCategory value) {
    // Rejects null because a null category has no number to store; an out-of-range index fails in
    // setInt.
    if (value == null) {
      throw new NullPointerException();
    }
    ensureCategoryIsMutable();
    category_.setInt(index, value.getNumber());
  }
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  private void addCategory(Moments$AccessoryContextCategory value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureCategoryIsMutable();
    category_.addInt(value.getNumber());
  }
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  private void addAllCategory(
      Iterable<? extends Moments$AccessoryContextCategory> values) {
    ensureCategoryIsMutable();
    // A null element makes value.getNumber() throw, and the elements before it stay added.
    for (Moments$AccessoryContextCategory value : values) {
      category_.addInt(value.getNumber());
    }
  }
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  private void clearCategory() {
    // Swaps in the shared empty list instead of clearing in place, so a list shared with another
    // instance is left as it was.
    category_ = emptyIntList();
  }
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  private void setCategoryValue(
      int index, int value) {
    // Takes any int, so numbers with no matching category can be stored and later read as
    // UNRECOGNIZED.
    ensureCategoryIsMutable();
    category_.setInt(index, value);
  }
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  private void addCategoryValue(int value) {
    ensureCategoryIsMutable();
    category_.addInt(value);
  }
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  private void addAllCategoryValue(
      Iterable<Integer> values) {
    ensureCategoryIsMutable();
    for (Integer value : values) {
      category_.addInt(value);
    }
  }

  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Called only for its side effect of filling categoryMemoizedSerializedSize, which the length
    // prefix below depends on.
    getSerializedSize();
    // Writes the list packed: tag 10 is field 1 with the length-delimited wire type, followed by
    // the payload length and then the bare values; an empty list writes nothing.
    if (getCategoryList().size() > 0) {
      output.writeUInt32NoTag(10);
      output.writeUInt32NoTag(categoryMemoizedSerializedSize);
    }
    for (int i = 0; i < category_.size(); i++) {
      output.writeEnumNoTag(category_.getInt(i));
    }
    unknownFields.writeTo(output);
  }

  /**
   * Result is cached in memoizedSerializedSize, which is sound because a built message does not
   * change.
   */
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    {
      int dataSize = 0;
      // Each value costs one varint; values 0 to 127 take one byte, and a negative value takes ten
      // bytes because enums are sign-extended.
      for (int i = 0; i < category_.size(); i++) {
        dataSize += CodedOutputStream
          .computeEnumSizeNoTag(category_.getInt(i));
      }
      size += dataSize;
      // Example: categories numbered 1 and 2 give dataSize 2, plus 1 tag byte and 1 length byte,
      // for a size of 4.
      if (!getCategoryList().isEmpty()) {
        size += 1;
        size += CodedOutputStream
            .computeUInt32SizeNoTag(dataSize);
      }
      // Stores the payload size alone, without tag or length, because writeTo emits exactly this
      // number as the packed length.
      categoryMemoizedSerializedSize = dataSize;
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Valid only after getSerializedSize has run on this instance.
   */
  private int categoryMemoizedSerializedSize;

  /**
   * Every parseFrom overload delegates to GeneratedMessageLite with DEFAULT_INSTANCE as the
   * prototype; malformed input throws InvalidProtocolBufferException.
   */
  public static Moments$StartLiveAccessoryContextData parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$StartLiveAccessoryContextData parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$StartLiveAccessoryContextData parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$StartLiveAccessoryContextData parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$StartLiveAccessoryContextData parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$StartLiveAccessoryContextData parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$StartLiveAccessoryContextData parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$StartLiveAccessoryContextData parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then exactly that many bytes as one message, so several
   * messages can share a stream.
   */
  public static Moments$StartLiveAccessoryContextData parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$StartLiveAccessoryContextData parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Moments$StartLiveAccessoryContextData parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$StartLiveAccessoryContextData parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  /**
   * Builders are created from DEFAULT_INSTANCE; the prototype overload starts the builder with a
   * copy of the given message's contents.
   */
  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Moments$StartLiveAccessoryContextData prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Every mutator calls copyOnWrite first, so a message already returned by build() is never
   * changed by later builder calls.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Moments$StartLiveAccessoryContextData, Builder> implements
      Moments$StartLiveAccessoryContextDataOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public List<Moments$AccessoryContextCategory> getCategoryList() {
      return instance.getCategoryList();
    }
    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public int getCategoryCount() {
      return instance.getCategoryCount();
    }
    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public Moments$AccessoryContextCategory getCategory(int index) {
      return instance.getCategory(index);
    }
    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public Builder setCategory(
        int index, Moments$AccessoryContextCategory value) {
      copyOnWrite();
      instance.setCategory(index, value);
      return this;
    }
    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public Builder addCategory(Moments$AccessoryContextCategory value) {
      copyOnWrite();
      instance.addCategory(value);
      return this;
    }
    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public Builder addAllCategory(
        Iterable<? extends Moments$AccessoryContextCategory> values) {
      copyOnWrite();
      instance.addAllCategory(values);
      return this;
    }
    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public Builder clearCategory() {
      copyOnWrite();
      instance.clearCategory();
      return this;
    }

    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public List<Integer>
        getCategoryValueList() {
      // Wrapped as unmodifiable so callers cannot bypass copyOnWrite by editing the instance's
      // list directly.
      return Collections.unmodifiableList(
          instance.getCategoryValueList());
    }
    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public int getCategoryValue(int index) {
      return instance.getCategoryValue(index);
    }
    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public Builder setCategoryValue(
        int index, int value) {
      copyOnWrite();
      instance.setCategoryValue(index, value);
      return this;
    }
    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public Builder addCategoryValue(int value) {
      copyOnWrite();
      instance.addCategoryValue(value);
      return this;
    }
    /**
     * <code>repeated AccessoryContextCategory category = 1;</code>
     */
    public Builder addAllCategoryValue(
        Iterable<Integer> values) {
      copyOnWrite();
      instance.addAllCategoryValue(values);
      return this;
    }
  }
  /**
   * Single entry point through which GeneratedMessageLite asks for instances, builders, freezing,
   * merging and parsing.
   */
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Moments$StartLiveAccessoryContextData();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list so later mutators must copy it through ensureCategoryIsMutable.
        category_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Moments$StartLiveAccessoryContextData other = (Moments$StartLiveAccessoryContextData) arg1;
        // The visitor decides how the two lists combine; for a merge this is expected to append
        // the other message's categories.
        category_= visitor.visitIntList(category_, other.category_);
        if (visitor == MergeFromVisitor
            .INSTANCE) {

        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        // A null registry is rejected before any byte is read.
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
              // Tag 8 is field 1 sent unpacked, one varint per value; both forms must be accepted,
              // and each appends to the same list.
              case 8: {
                  if (!category_.isModifiable()) {
                    category_ =
                        GeneratedMessageLite.mutableCopy(category_);
                  }
                  category_.addInt(input.readEnum());
                  break;
                }
              case 10: {
                  // Packed encoding: a length-prefixed run of enum values
                  if (!category_.isModifiable()) {
                    category_ =
                        GeneratedMessageLite.mutableCopy(category_);
                  }
                  // Example: bytes 02 01 02 give length 2, and the loop reads categories 1 and 2
                  // until the limit is used up.
                  int length = input.readRawVarint32();
                  int oldLimit = input.pushLimit(length);
                  while(input.getBytesUntilLimit() > 0) {
                    category_.addInt(input.readEnum());
                  }
                  // Restores the outer limit so that fields after the packed run are read
                  // normally.
                  input.popLimit(oldLimit);
                  break;
                }
              default: {
                // Unknown fields are kept in unknownFields and written back by writeTo; a false
                // return, as for an end-group tag, stops parsing.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Errors are rethrown unchecked with the partly filled message attached, and the
            // caller unwraps them.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // Reached after parsing by falling through from MERGE_FROM_STREAM as well as by a direct
      // request.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER creates one parser lazily, even when
        // several threads ask at once.
        if (PARSER == null) {    synchronized (Moments$StartLiveAccessoryContextData.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      // The message has no required fields, so it always reports itself initialized and has
      // nothing to memoize.
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final Moments$StartLiveAccessoryContextData DEFAULT_INSTANCE;
  static {
    // Built once at class load and frozen, so every instance and parser that uses it as a
    // prototype shares the same empty list.
    DEFAULT_INSTANCE = new Moments$StartLiveAccessoryContextData();
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static Moments$StartLiveAccessoryContextData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Volatile so that a parser created inside the lock is fully visible to threads that read it
   * without locking.
   */
  private static volatile Parser<Moments$StartLiveAccessoryContextData> PARSER;

  /**
   * Goes through GET_PARSER, so it returns the same lazily created parser as any other caller.
   */
  public static Parser<Moments$StartLiveAccessoryContextData> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
