/*
 * Holds one repeated enum field of accessory context categories, kept as raw int numbers so that
 * numbers the enum does not define survive a round trip. Enum-typed reads pass each number through
 * a converter that maps unknown numbers to UNRECOGNIZED, while the ...Value reads return the raw
 * ints. Callers change a message only through its Builder, which copies the instance on write and
 * then calls the private mutators here. A non-empty list is serialized in packed form under tag
 * 10, with a payload length that getSerializedSize caches for writeTo, and parsing accepts both
 * packed (tag 10) and single (tag 8) entries. dynamicMethod is the one entry point the protobuf
 * lite runtime calls to create, freeze, merge and parse instances.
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

public final class Moments$GetCurrentAccessoryContextData extends
    GeneratedMessageLite<
        Moments$GetCurrentAccessoryContextData, Moments$GetCurrentAccessoryContextData.Builder> implements
    Moments$GetCurrentAccessoryContextDataOrBuilder {
  /**
   * Only dynamicMethod and the static initializer create instances; the list starts empty, and
   * ensureCategoryIsMutable copies it before the first write if it is not modifiable.
   */
  private Moments$GetCurrentAccessoryContextData() {
    category_ = emptyIntList();
  }
  /**
   * Field number 1: with wire type 0 it gives tag 8 (1 << 3 | 0) for a single value, and with wire
   * type 2 it gives tag 10 (1 << 3 | 2) for a packed run.
   */
  public static final int CATEGORY_FIELD_NUMBER = 1;
  /**
   * Raw enum numbers in insertion order; numbers the enum does not define are stored as they are,
   * not dropped.
   */
  private Internal.IntList category_;
  private static final Internal.ListAdapter.Converter<
      Integer, Moments$AccessoryContextCategory> category_converter_ =
          new Internal.ListAdapter.Converter<
              Integer, Moments$AccessoryContextCategory>() {
            @java.lang.Override
            public Moments$AccessoryContextCategory convert(Integer from) {
              Moments$AccessoryContextCategory result = Moments$AccessoryContextCategory.forNumber(from);
              // forNumber returns null for an undefined number, so a stored 99 with no matching
              // constant reads back as UNRECOGNIZED here while getCategoryValue still returns 99.
              return result == null ? Moments$AccessoryContextCategory.UNRECOGNIZED : result;
            }
          };

  @java.lang.Override public List<Moments$AccessoryContextCategory> getCategoryList() {
    // Returns a live view that converts each element on access, so no copy is made and later
    // changes to category_ show through.
    return new Internal.ListAdapter<Integer, Moments$AccessoryContextCategory>(category_, category_converter_);
  }
  @java.lang.Override public int getCategoryCount() {
    return category_.size();
  }
  @java.lang.Override public Moments$AccessoryContextCategory getCategory(int index) {
    // The index must be within the current size; the raw number is fetched first and then
    // converted, so unknown numbers come back as UNRECOGNIZED.
    return category_converter_.convert(category_.getInt(index));
  }
  @java.lang.Override public List<Integer> getCategoryValueList() {
    // Returns the backing list itself, not a copy; the Builder wraps it as unmodifiable before
    // handing it out.
    return category_;
  }
  @java.lang.Override public int getCategoryValue(int index) {
    return category_.getInt(index);
  }
  /**
   * Every mutator calls this first, because the list of the default instance, or of a message that
   * has been made immutable, must not be written in place.
   */
  private void ensureCategoryIsMutable() {
    if (!category_.isModifiable()) {
      category_ =
          GeneratedMessageLite.mutableCopy(category_);
     }
  }
  /**
   * The index must be an existing position; the enum constant's number is stored, not the
   * constant.
   */
  private void setCategory(
      int index, Moments$AccessoryContextCategory value) {
    // The null check comes before ensureCategoryIsMutable, so a null argument leaves the list
    // untouched.
    if (value == null) {
      throw new NullPointerException();
    }
    ensureCategoryIsMutable();
    category_.setInt(index, value.getNumber());
  }
  private void addCategory(Moments$AccessoryContextCategory value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureCategoryIsMutable();
    category_.addInt(value.getNumber());
  }
  /**
   * Elements are appended one by one in iteration order after a single mutability check.
   */
  private void addAllCategory(
      Iterable<? extends Moments$AccessoryContextCategory> values) {
    ensureCategoryIsMutable();
    for (Moments$AccessoryContextCategory value : values) {
      category_.addInt(value.getNumber());
    }
  }
  private void clearCategory() {
    // Assigns a fresh empty list instead of clearing in place, so a list object still referenced
    // elsewhere is not modified.
    category_ = emptyIntList();
  }
  /**
   * Raw variant: any int is accepted without checking it against the enum, and such a number later
   * reads as UNRECOGNIZED through getCategory.
   */
  private void setCategoryValue(
      int index, int value) {
    ensureCategoryIsMutable();
    category_.setInt(index, value);
  }
  private void addCategoryValue(int value) {
    ensureCategoryIsMutable();
    category_.addInt(value);
  }
  private void addAllCategoryValue(
      Iterable<Integer> values) {
    ensureCategoryIsMutable();
    for (Integer value : values) {
      category_.addInt(value);
    }
  }

  /**
   * Byte length of the packed payload alone, excluding its tag and length prefix;
   * getSerializedSize sets it and writeTo reads it as the length prefix.
   */
  private int categoryMemoizedSerializedSize;
  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Called for its side effect: it fills categoryMemoizedSerializedSize, which is written below
    // as the length prefix; without this call writeTo could emit a stale or zero length.
    getSerializedSize();
    if (getCategoryList().size() > 0) {
      // Tag 10 marks field 1 as one length-delimited packed run; for an empty list neither tag nor
      // length is written.
      output.writeUInt32NoTag(10);
      output.writeUInt32NoTag(categoryMemoizedSerializedSize);
    }
    for (int i = 0; i < category_.size(); i++) {
      // Each value is written as a varint with no tag of its own, since the run shares the single
      // tag above.
      output.writeEnumNoTag(category_.getInt(i));
    }
    // Unknown fields kept from parsing are written after the known field.
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // -1 means the size has not been computed yet; once computed, the total is cached in
    // memoizedSerializedSize and returned directly on later calls.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    {
      int dataSize = 0;
      // Each enum number is sized as a varint: 0 to 127 take one byte, larger numbers take more.
      for (int i = 0; i < category_.size(); i++) {
        dataSize += CodedOutputStream
          .computeEnumSizeNoTag(category_.getInt(i));
      }
      size += dataSize;
      // For categories with numbers 1 and 2, dataSize is 2; adding 1 tag byte and 1 length byte
      // gives 4, plus any unknown fields, and dataSize alone is cached for writeTo.
      if (!getCategoryList().isEmpty()) {  size += 1;
        size += CodedOutputStream
            .computeUInt32SizeNoTag(dataSize);
      }categoryMemoizedSerializedSize = dataSize;
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Each parseFrom overload passes DEFAULT_INSTANCE to the runtime as the prototype from which the
   * result is built and filled by MERGE_FROM_STREAM.
   */
  public static Moments$GetCurrentAccessoryContextData parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$GetCurrentAccessoryContextData parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$GetCurrentAccessoryContextData parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$GetCurrentAccessoryContextData parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$GetCurrentAccessoryContextData parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$GetCurrentAccessoryContextData parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$GetCurrentAccessoryContextData parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$GetCurrentAccessoryContextData parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first, then exactly that many bytes, so several messages can
   * follow one another on one stream.
   */
  public static Moments$GetCurrentAccessoryContextData parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$GetCurrentAccessoryContextData parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Moments$GetCurrentAccessoryContextData parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$GetCurrentAccessoryContextData parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  /**
   * The returned builder starts from the contents of prototype.
   */
  public static Builder newBuilder(Moments$GetCurrentAccessoryContextData prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Each mutator calls copyOnWrite before touching instance, so a message already returned from
   * this builder is not changed by later edits; reads delegate straight to instance.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Moments$GetCurrentAccessoryContextData, Builder> implements
      Moments$GetCurrentAccessoryContextDataOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public List<Moments$AccessoryContextCategory> getCategoryList() {
      return instance.getCategoryList();
    }
    @java.lang.Override
    public int getCategoryCount() {
      return instance.getCategoryCount();
    }
    @java.lang.Override
    public Moments$AccessoryContextCategory getCategory(int index) {
      return instance.getCategory(index);
    }
    public Builder setCategory(
        int index, Moments$AccessoryContextCategory value) {
      copyOnWrite();
      instance.setCategory(index, value);
      return this;
    }
    public Builder addCategory(Moments$AccessoryContextCategory value) {
      copyOnWrite();
      instance.addCategory(value);
      return this;
    }
    public Builder addAllCategory(
        Iterable<? extends Moments$AccessoryContextCategory> values) {
      copyOnWrite();
      instance.addAllCategory(values);
      return this;
    }
    public Builder clearCategory() {
      copyOnWrite();
      instance.clearCategory();
      return this;
    }
    @java.lang.Override
    public List<Integer>
    getCategoryValueList() {
      // Wrapped so that callers cannot edit the list of instance directly and so skip copyOnWrite.
      return Collections.unmodifiableList(
          instance.getCategoryValueList());
    }
    @java.lang.Override
    public int getCategoryValue(int index) {
      return instance.getCategoryValue(index);
    }
    public Builder setCategoryValue(
        int index, int value) {
      copyOnWrite();
      instance.setCategoryValue(index, value);
      return this;
    }
    public Builder addCategoryValue(int value) {
      copyOnWrite();
      instance.addCategoryValue(value);
      return this;
    }
    public Builder addAllCategoryValue(
        Iterable<Integer> values) {
      copyOnWrite();
      instance.addAllCategoryValue(values);
      return this;
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Moments$GetCurrentAccessoryContextData();
      }
      case IS_INITIALIZED: {
        // A non-null result reports the message as initialized; no field is checked.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list; any later write goes through the copy made by ensureCategoryIsMutable.
        category_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Moments$GetCurrentAccessoryContextData other = (Moments$GetCurrentAccessoryContextData) arg1;
        // The visitor decides how the list of other combines with this one; merging one message
        // into another goes through this case.
        category_= visitor.visitIntList(category_, other.category_);
        if (visitor == GeneratedMessageLite.MergeFromVisitor
            .INSTANCE) {
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input =
            (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        // A null registry is rejected before any input is read.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        try {
          boolean done = false;
          while (!done) {
            // readTag returns 0 at the end of input, which ends the loop through case 0.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Tags with no case are kept in unknownFields; parseUnknownField returns false on
                // an end-group tag, which also stops the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
              // single enum value
              case 8: {
                // Single form: one enum number per tag, stored unchanged even if the enum does not
                // define it.
                if (!category_.isModifiable()) {
                  category_ =
                      GeneratedMessageLite.mutableCopy(category_);
                }
                category_.addInt(input.readEnum());
                break;
              }
              // packed enum values
              case 10: {
                // Packed form: a byte length, then varints up to that limit. pushLimit stops the
                // inner loop exactly at the end of the run and popLimit restores the outer bound;
                // for example, bytes 0A 02 01 02 add 1 and then 2.
                int length = input.readRawVarint32();
                int oldLimit = input.pushLimit(length);
                while(input.getBytesUntilLimit() > 0) {
                  int rawValue = input.readEnum();
                  if (!category_.isModifiable()) {
                    category_ =
                        GeneratedMessageLite.mutableCopy(category_);
                  }
                  category_.addInt(rawValue);
                }
                input.popLimit(oldLimit);
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // dynamicMethod cannot throw checked exceptions, so both kinds are wrapped in
          // RuntimeException, with the partly filled message attached.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // MERGE_FROM_STREAM has no return of its own, so after parsing, control falls through to
      // here and the call returns DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the class with a volatile PARSER, so at most one parser is
        // created even when first calls run concurrently.
        if (PARSER == null) {    synchronized (Moments$GetCurrentAccessoryContextData.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        // Always reports initialized, as the message has no required fields to track.
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        // Nothing is stored, since the answer above is constant.
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final Moments$GetCurrentAccessoryContextData DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Moments$GetCurrentAccessoryContextData();
    // Frozen at once so the shared default cannot be changed through its list.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static Moments$GetCurrentAccessoryContextData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Created lazily by the GET_PARSER case.
   */
  private static volatile Parser<Moments$GetCurrentAccessoryContextData> PARSER;

  public static Parser<Moments$GetCurrentAccessoryContextData> parser() {
    // getParserForType reaches the GET_PARSER case above.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
