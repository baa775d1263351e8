/*
 * Holds a list of accessory context category enum values as a protobuf lite message and converts
 * it to and from the protobuf wire format; the values are stored as raw ints in one IntList field.
 * Getters return either the raw ints or the matching enum constants. Changes go only through the
 * nested Builder, which copies its instance on write and then calls the message's private
 * mutators. Serialization writes the list as one packed, length-prefixed run, using a size that
 * getSerializedSize must compute and cache first. Parsing runs in dynamicMethod, which accepts
 * both packed and unpacked encodings, and one immutable default instance is the starting point for
 * every parse and every new builder.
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
 * Protobuf type {@code StopLiveAccessoryContextData}
 */
public final  class Moments$StopLiveAccessoryContextData extends
    GeneratedMessageLite<
        Moments$StopLiveAccessoryContextData,
          Moments$StopLiveAccessoryContextData.Builder> implements Moments$StopLiveAccessoryContextDataOrBuilder {
  /**
   * Starts with the shared empty list, which is immutable, so the first set or add must copy it
   * (see ensureCategoryIsMutable).
   */
  private Moments$StopLiveAccessoryContextData() {
    category_ = emptyIntList();
  }
  /**
   * Field number 1 gives the wire tags used below as (1 << 3) | wireType: 8 for a single varint
   * and 10 for a packed run.
   */
  public static final int CATEGORY_FIELD_NUMBER = 1;
  /**
   * Byte count of the packed enum values alone, without the tag or length prefix.
   * getSerializedSize sets it and writeTo reads it as the length prefix, so it is stale until
   * getSerializedSize has run.
   */
  private int categoryMemoizedSerializedSize;
  /**
   * Raw enum numbers, including numbers that match no known constant, so unknown values survive a
   * parse and a re-serialize.
   */
  private Internal.IntList category_;
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  public List<Moments$AccessoryContextCategory> getCategoryList() {
    // Returns a view that converts each int through category_converter_ as it is read, so an
    // unknown number shows up as UNRECOGNIZED instead of being dropped.
    return new Internal.ListAdapter<Integer, Moments$AccessoryContextCategory>(category_, category_converter_);
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  public int getCategoryCount() {
    return category_.size();
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  public Moments$AccessoryContextCategory getCategory(int index) {
    // An index outside 0..count-1 throws IndexOutOfBoundsException; an int with no matching
    // constant yields UNRECOGNIZED.
    return category_converter_.convert(category_.getInt(index));
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  public List<Integer>
  getCategoryValueList() {
    // Hands back the backing list itself; the Builder wraps it read-only before exposing it.
    return category_;
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  public int getCategoryValue(int index) {
    return category_.getInt(index);
  }
  /**
   * Replaces an immutable list (the shared empty one, or one frozen by MAKE_IMMUTABLE) with a
   * modifiable copy, so writes never touch a list another message still holds. The set and add
   * mutators below call this first.
   */
  private void ensureCategoryIsMutable() {
    if (!category_.isModifiable()) {
      category_ =
          GeneratedMessageLite.mutableCopy(category_);
     }
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  private void setCategory(
      int index, Moments$AccessoryContextCategory value) {
    // throw null raises a NullPointerException, which rejects null before the list is copied or
    // changed.
    if (value == null) {
      throw null;
    }
    ensureCategoryIsMutable();
    // Stores the enum's wire number, not the constant; an index outside the list throws.
    category_.setInt(index, value.getNumber());
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  private void addCategory(Moments$AccessoryContextCategory value) {
    if (value == null) {
      throw null;
    }
    ensureCategoryIsMutable();
    // Appends at the end, so the order of add calls is the order written to the wire.
    category_.addInt(value.getNumber());
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  private void addAllCategory(
      Iterable<? extends Moments$AccessoryContextCategory> values) {
    // Copies once up front, then appends each value's number in iteration order; an empty iterable
    // leaves the contents unchanged.
    ensureCategoryIsMutable();
    for (Moments$AccessoryContextCategory value : values) {
      category_.addInt(value.getNumber());
    }
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  private void clearCategory() {
    // Points back at the shared empty list instead of clearing in place, so a list shared with
    // another message is left intact.
    category_ = emptyIntList();
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  private void setCategoryValue(
      int index, int value) {
    // Takes a raw number, so a value with no matching constant can be stored; getCategory reads it
    // back as UNRECOGNIZED.
    ensureCategoryIsMutable();
    category_.setInt(index, value);
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  private void addCategoryValue(int value) {
    ensureCategoryIsMutable();
    category_.addInt(value);
  }
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  private void addAllCategoryValue(
      Iterable<Integer> values) {
    ensureCategoryIsMutable();
    for (Integer value : values) {
      category_.addInt(value);
    }
  }
  /**
   * Maps a raw int to its constant for getCategory and getCategoryList. forNumber returns null for
   * an unknown number, and that null is turned into UNRECOGNIZED so callers never receive null.
   */
  private static final Internal.ListAdapter.Converter<
      Integer, Moments$AccessoryContextCategory> category_converter_ =
          new Internal.ListAdapter.Converter<
              Integer, Moments$AccessoryContextCategory>() {
            @Override
            public Moments$AccessoryContextCategory convert(Integer from) {
              Moments$AccessoryContextCategory result = Moments$AccessoryContextCategory.forNumber(from);
              return result == null ? Moments$AccessoryContextCategory.UNRECOGNIZED : result;
            }
          };

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Called only for its side effect: it fills categoryMemoizedSerializedSize, which the length
    // prefix below needs.
    getSerializedSize();
    if (getCategoryList().size() > 0) {
      // Tag 10 is field 1 with wire type 2, marking a packed, length-delimited run. Nothing is
      // written for an empty list, so an empty message serializes to just its unknown fields.
      output.writeUInt32NoTag(10);
      output.writeUInt32NoTag(categoryMemoizedSerializedSize);
    }
    for (int i = 0; i < category_.size(); i++) {
      // Each value is written as a bare varint inside the packed run, with no tag per element.
      output.writeEnumNoTag(category_.getInt(i));
    }
    // Unknown fields kept from parsing are written back after the known field.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // Any value other than -1 is the cached total from an earlier call.
    if (size != -1) {
      return size;
    }

    size = 0;
    {
      // Example: for values 1, 2 and 300 the element sizes are 1, 1 and 2 bytes, so dataSize is 4.
      // The tag adds 1 and the length varint for 4 adds 1, for a total of 6. A negative value
      // takes 10 bytes, because enums are sized like int32.
      int dataSize = 0;
      for (int i = 0; i < category_.size(); i++) {
        dataSize += CodedOutputStream
          .computeEnumSizeNoTag(category_.getInt(i));
      }
      size += dataSize;
      // The tag and length prefix count only for a non-empty list, which matches writeTo skipping
      // both for an empty one.
      if (!getCategoryList().isEmpty()) {
        size += 1;
        size += CodedOutputStream
            .computeUInt32SizeNoTag(dataSize);
      }
      // Saved even when zero, because writeTo reads it as the packed length.
      categoryMemoizedSerializedSize = dataSize;
    }
    size += unknownFields.getSerializedSize();
    // Cached so that later calls, including the one at the start of writeTo, return at once.
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Each parseFrom overload hands the input to GeneratedMessageLite with DEFAULT_INSTANCE as the
   * prototype. The overloads differ only in the input type and in whether an extension registry is
   * supplied. Malformed input surfaces as InvalidProtocolBufferException, or as IOException for
   * streams.
   */
  public static Moments$StopLiveAccessoryContextData parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Moments$StopLiveAccessoryContextData parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$StopLiveAccessoryContextData parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Moments$StopLiveAccessoryContextData parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$StopLiveAccessoryContextData parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static Moments$StopLiveAccessoryContextData parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$StopLiveAccessoryContextData parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Moments$StopLiveAccessoryContextData parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then parses exactly that many bytes, so several
   * messages can follow one another on one stream.
   */
  public static Moments$StopLiveAccessoryContextData parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$StopLiveAccessoryContextData parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Moments$StopLiveAccessoryContextData parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static Moments$StopLiveAccessoryContextData parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  /**
   * A builder starts from the empty default instance; the second form starts from a copy of
   * prototype's contents instead.
   */
  public static  Moments$StopLiveAccessoryContextData.Builder newBuilder() {
    return (Moments$StopLiveAccessoryContextData.Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static  Moments$StopLiveAccessoryContextData.Builder newBuilder(Moments$StopLiveAccessoryContextData prototype) {
    return (Moments$StopLiveAccessoryContextData.Builder)
        DEFAULT_INSTANCE.createBuilder(prototype);
  }
  /**
   * Builder for protobuf type {@code StopLiveAccessoryContextData}
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Moments$StopLiveAccessoryContextData, Moments$StopLiveAccessoryContextData.Builder>
      implements Moments$StopLiveAccessoryContextDataOrBuilder {
    /**
     * Begins with DEFAULT_INSTANCE as its instance; copyOnWrite swaps in a private mutable copy
     * before the first change.
     */
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    @Override
    public List<Moments$AccessoryContextCategory> getCategoryList() {
      // Reads go straight to the current instance, so they reflect every change made so far.
      return instance.getCategoryList();
    }
    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    @Override
    public int getCategoryCount() {
      return instance.getCategoryCount();
    }/**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    @Override
    public Moments$AccessoryContextCategory getCategory(int index) {
      return instance.getCategory(index);
    }
    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    public Builder setCategory(
        int index, Moments$AccessoryContextCategory value) {
      // copyOnWrite must come first so the change lands on this builder's own instance and not on
      // a message already returned by build.
      copyOnWrite();
      instance.setCategory(index, value);
      return this;
    }
    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    public Builder addCategory(Moments$AccessoryContextCategory value) {
      copyOnWrite();
      instance.addCategory(value);
      return this;
    }
    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    public Builder addAllCategory(
        Iterable<? extends Moments$AccessoryContextCategory> values) {
      copyOnWrite();
      instance.addAllCategory(values);
      return this;
    }
    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    public Builder clearCategory() {
      // Clearing also copies on write, so a message built earlier keeps its categories.
      copyOnWrite();
      instance.clearCategory();
      return this;
    }

    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    @Override
    public List<Integer>
    getCategoryValueList() {
      // Wrapped read-only because the instance's backing list may be modifiable while building;
      // changes must go through the Builder methods so that copyOnWrite runs.
      return Collections.unmodifiableList(
          instance.getCategoryValueList());
    }
    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    @Override
    public int getCategoryValue(int index) {
      return instance.getCategoryValue(index);
    }
    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    public Builder setCategoryValue(
        int index, int value) {
      copyOnWrite();
      // Accepts any int, including numbers with no constant; these read back as UNRECOGNIZED.
      instance.setCategoryValue(index, value);
      return this;
    }
    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    public Builder addCategoryValue(int value) {
      copyOnWrite();
      instance.addCategoryValue(value);
      return this;
    }
    /**
     * <pre>
     * repeated accessory context category
     * optional
     * </pre>
     *
     * <code>repeated .AccessoryContextCategory category = 1;</code>
     */
    public Builder addAllCategoryValue(
        Iterable<Integer> values) {
      copyOnWrite();
      instance.addAllCategoryValue(values);
      return this;
    }
  }

  /**
   * GeneratedMessageLite calls this one dispatcher for each generic operation. Each case handles
   * one MethodToInvoke, and any operation not handled here reaches the
   * UnsupportedOperationException at the end.
   */
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Moments$StopLiveAccessoryContextData();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list, so a later add or set must copy it first through
        // ensureCategoryIsMutable.
        category_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Moments$StopLiveAccessoryContextData.Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Moments$StopLiveAccessoryContextData other = (Moments$StopLiveAccessoryContextData) arg1;
        // The visitor decides how the two lists combine; with a merge visitor, the other message's
        // values end up after this one's.
        category_= visitor.visitIntList(category_, other.category_);
        GeneratedMessageLite.MergeFromVisitor mfv = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            // readTag returns 0 at end of input, which ends the loop.
            if (tag == 0) {
              done = true;
            } else
            {
                switch (tag) {
                  case 0: {
                    done = true;
                    break;
                  }
                  // Tag 8 is field 1 with wire type 0, a single unpacked value. Accepting it as
                  // well as the packed form lets either encoding parse into the same list.
                  case 8: {
                    if (!category_.isModifiable()) {
                      category_ =
                          GeneratedMessageLite.mutableCopy(category_);
                    }
                    category_.addInt(input.readEnum());
                    break;
                  }
                  case 10: {
                    if (!category_.isModifiable()) {
                      category_ =
                          GeneratedMessageLite.mutableCopy(category_);
                    }
                    // The packed length bounds the inner loop through pushLimit. For example, a
                    // prefix of 4 covering values 1, 2 and 300 reads three values, and then the
                    // old limit is restored for the rest of the message.
                    int length = input.readRawVarint32();
                    int oldLimit = input.pushLimit(length);
                    while(input.getBytesUntilLimit() > 0) {
                      category_.addInt(input.readEnum());
                    }
                    input.popLimit(oldLimit);
                    break;
                  }
                  default: {
                    // Unrecognized tags are kept in unknownFields for re-serialization; a false
                    // result means an end-group tag, which ends this message.
                    if (!parseUnknownField(tag, input)) {
                      done = true;
                    }
                    break;
                  }
                }
              }
          } catch (InvalidProtocolBufferException e) {
            // Wraps the error in an unchecked exception with the partly parsed message attached,
            // so the caller can still see what was read.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
        }
      }
      // A finished MERGE_FROM_STREAM has no return of its own and falls through to this case, so
      // it also returns DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: the volatile field lets the unlocked first check see a parser
        // published by another thread. The second check inside the lock stops two threads from
        // each creating one.
        if (PARSER == null) {
          synchronized (Moments$StopLiveAccessoryContextData.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<Moments$StopLiveAccessoryContextData>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        // Always 1 (initialized): the message has no required fields, so there is nothing to
        // check.
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        // Nothing is stored, because the answer above never changes.
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  /**
   * Shared, frozen empty message that serves as the prototype for parsing, builders and the
   * parser.
   */
  private static final Moments$StopLiveAccessoryContextData DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Moments$StopLiveAccessoryContextData();
    // Made immutable so that its empty list cannot be changed through the shared instance.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static Moments$StopLiveAccessoryContextData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<Moments$StopLiveAccessoryContextData> PARSER;

  public static Parser<Moments$StopLiveAccessoryContextData> parser() {
    // Goes through GET_PARSER, so each call returns the same lazily created PARSER.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
