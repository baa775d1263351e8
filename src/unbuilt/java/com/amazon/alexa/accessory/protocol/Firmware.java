/*
 * Defines the wire messages for a firmware exchange. They cover component descriptions (version,
 * name, size, signature) and a firmware record that holds a list of components plus locale,
 * version name and device id. Other messages carry update preferences listing wanted component
 * names, requests holding a device id or a component name, a segment descriptor with offset and
 * size, and two wrappers that pair a firmware record with a restart flag or with opaque metadata
 * bytes. Each message is an immutable value read through getters; its Builder copies the held
 * instance before each write and then calls the message's private setters. Serialization writes
 * only fields that differ from their zero or empty default, in field-number order, followed by any
 * unknown fields kept from parsing. Parsing runs through each dynamicMethod's stream-merge branch,
 * which dispatches on wire tags, and each type creates one shared parser from its frozen default
 * instance the first time one is asked for.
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
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own; it only groups the nested message types, their read-only interfaces
 * and their builders under one outer name.
 */
public final  class Firmware {
  /**
   * Read-only view implemented by both FirmwareComponent and its Builder, so code that only reads
   * fields can accept either one; the Builder's getters read from whatever instance the builder
   * currently holds.
   */
  public interface FirmwareComponentOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Firmware.FirmwareComponent)
      MessageLiteOrBuilder {

    /**
     * <code>uint32 version = 1;</code>
     */
    int getVersion();

    /**
     * <code>string name = 2;</code>
     */
    String getName();
    /**
     * <code>string name = 2;</code>
     */
    ByteString
        getNameBytes();

    /**
     * <code>uint32 size = 3;</code>
     */
    int getSize();

    /**
     * <code>string signature = 4;</code>
     */
    String getSignature();
    /**
     * <code>string signature = 4;</code>
     */
    ByteString
        getSignatureBytes();
  }
  /**
   * Protobuf type {@code Firmware.FirmwareComponent}
   */
  public static final class FirmwareComponent extends
      GeneratedMessageLite<
          FirmwareComponent, FirmwareComponent.Builder> implements
      // @@protoc_insertion_point(message_implements:Firmware.FirmwareComponent)
      FirmwareComponentOrBuilder {
    /**
     * Strings start as empty rather than null so writeTo, getSerializedSize and the merge visitor
     * can call isEmpty() without null checks; the int fields start at 0 by Java default, which is
     * also the value treated as unset on the wire.
     */
    private FirmwareComponent() {
      name_ = "";
      signature_ = "";
    }
    public static final int VERSION_FIELD_NUMBER = 1;
    /**
     * Held as a Java int although the wire type is unsigned 32-bit; values above Integer.MAX_VALUE
     * show up negative here but still round-trip, because writeUInt32 and readUInt32 move the same
     * 32 bits.
     */
    private int version_;
    /**
     * <code>uint32 version = 1;</code>
     */
    public int getVersion() {
      return version_;
    }
    /**
     * <code>uint32 version = 1;</code>
     */
    private void setVersion(int value) {
      
      // Private: outside code reaches it only through Builder.setVersion, which calls copyOnWrite
      // first so that a shared or frozen instance is never changed in place. Any int is accepted,
      // and setting 0 has the same effect as clearing, because 0 is never written.
      version_ = value;
    }
    /**
     * <code>uint32 version = 1;</code>
     */
    private void clearVersion() {
      
      version_ = 0;
    }

    public static final int NAME_FIELD_NUMBER = 2;
    private String name_;
    /**
     * <code>string name = 2;</code>
     */
    public String getName() {
      return name_;
    }
    /**
     * <code>string name = 2;</code>
     */
    public ByteString
        getNameBytes() {
      // Encodes the stored String to UTF-8 on every call instead of caching the bytes, so each
      // call builds a new ByteString; a three-letter ASCII name gives three bytes.
      return ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>string name = 2;</code>
     */
    private void setName(
        String value) {
      // Rejects null at the call site; serialization calls name_.isEmpty(), so a stored null would
      // instead fail later, inside writeTo or getSerializedSize.
      if (value == null) {
    throw new NullPointerException();
  }
  
      name_ = value;
    }
    /**
     * <code>string name = 2;</code>
     */
    private void clearName() {
      
      // Resets to the default instance's value, which is the empty string set by the private
      // constructor, so the field is left out of the next write.
      name_ = getDefaultInstance().getName();
    }
    /**
     * <code>string name = 2;</code>
     */
    private void setNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // checkByteStringIsUtf8 throws IllegalArgumentException for malformed UTF-8 before anything is
  // assigned, so a bad input leaves the previous name in place.
  checkByteStringIsUtf8(value);
      name_ = value.toStringUtf8();
    }

    public static final int SIZE_FIELD_NUMBER = 3;
    /**
     * Unsigned 32-bit on the wire like version_; 0 is both the default and the absent value, so a
     * component of size zero writes no size field and reads back as 0.
     */
    private int size_;
    /**
     * <code>uint32 size = 3;</code>
     */
    public int getSize() {
      return size_;
    }
    /**
     * <code>uint32 size = 3;</code>
     */
    private void setSize(int value) {
      
      size_ = value;
    }
    /**
     * <code>uint32 size = 3;</code>
     */
    private void clearSize() {
      
      size_ = 0;
    }

    public static final int SIGNATURE_FIELD_NUMBER = 4;
    /**
     * Kept as text rather than raw bytes; only valid UTF-8 gets in, both through setSignatureBytes
     * and through the parser's readStringRequireUtf8 in the tag-34 case.
     */
    private String signature_;
    /**
     * <code>string signature = 4;</code>
     */
    public String getSignature() {
      return signature_;
    }
    /**
     * <code>string signature = 4;</code>
     */
    public ByteString
        getSignatureBytes() {
      return ByteString.copyFromUtf8(signature_);
    }
    /**
     * <code>string signature = 4;</code>
     */
    private void setSignature(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      signature_ = value;
    }
    /**
     * <code>string signature = 4;</code>
     */
    private void clearSignature() {
      
      signature_ = getDefaultInstance().getSignature();
    }
    /**
     * <code>string signature = 4;</code>
     */
    private void setSignatureBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Same check as for the name: validation runs before assignment, so an IllegalArgumentException
  // leaves signature_ unchanged.
  checkByteStringIsUtf8(value);
      signature_ = value.toStringUtf8();
    }

    /**
     * Writes fields in ascending field number and skips each one at its default. Example: version
     * 3 and name "fw" give tag 8, value 3, tag 18, length 2 and the two name bytes, six bytes in
     * all. The byte count has to match getSerializedSize, which applies the same skip rules.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (version_ != 0) {
        output.writeUInt32(1, version_);
      }
      if (!name_.isEmpty()) {
        output.writeString(2, getName());
      }
      if (size_ != 0) {
        output.writeUInt32(3, size_);
      }
      if (!signature_.isEmpty()) {
        output.writeString(4, getSignature());
      }
      // Re-emits fields the parser did not recognise, so a message carrying field numbers this
      // code lacks passes through parse and write without losing them.
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // memoizedSerializedSize starts at -1; once a size is computed, later calls return the
      // cached value. The private setters do not reset this cache, so a message must not be
      // changed after its size has been read.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (version_ != 0) {
        // Tag byte plus varint: version 3 costs 2 bytes, and version 300 costs 3, because 300
        // needs two 7-bit groups.
        size += CodedOutputStream
          .computeUInt32Size(1, version_);
      }
      if (!name_.isEmpty()) {
        // Tag, length prefix and UTF-8 bytes: "fw" costs 1 + 1 + 2 = 4 bytes.
        size += CodedOutputStream
          .computeStringSize(2, getName());
      }
      if (size_ != 0) {
        size += CodedOutputStream
          .computeUInt32Size(3, size_);
      }
      if (!signature_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(4, getSignature());
      }
      // Unknown fields count as well, which keeps this total equal to the number of bytes writeTo
      // emits.
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each parseFrom overload passes the frozen default instance to the inherited static parser.
     * That parser creates a blank mutable message, merges the input into it through
     * dynamicMethod's MERGE_FROM_STREAM case and then freezes it. The overloads differ only in the
     * input form and in whether an extension registry is given.
     */
    public static FirmwareComponent parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static FirmwareComponent parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FirmwareComponent parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static FirmwareComponent parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FirmwareComponent parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static FirmwareComponent parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FirmwareComponent parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static FirmwareComponent parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read back to back from one stream; when the stream is already at its end, it returns null
     * instead of throwing.
     */
    public static FirmwareComponent parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static FirmwareComponent parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Consumes input from the stream's current position until the merge loop sees tag 0 or an
     * end-group tag, as the MERGE_FROM_STREAM case below shows.
     */
    public static FirmwareComponent parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static FirmwareComponent parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Starts a builder on the frozen default instance; the builder's first setter copies it, so
     * the default itself is never modified.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    /**
     * Starts from an existing message: the builder merges the prototype's fields into its own
     * mutable copy, and the prototype itself stays unchanged.
     */
    public static Builder newBuilder(FirmwareComponent prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Firmware.FirmwareComponent}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FirmwareComponent, Builder> implements
        // @@protoc_insertion_point(builder_implements:Firmware.FirmwareComponent)
        FirmwareComponentOrBuilder {
      // Construct using Firmware.FirmwareComponent.newBuilder()
      private Builder() {
        // The builder starts out holding the shared default instance itself; copyOnWrite in each
        // setter swaps in a private mutable copy before the first write.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>uint32 version = 1;</code>
       */
      public int getVersion() {
        return instance.getVersion();
      }
      /**
       * <code>uint32 version = 1;</code>
       */
      public Builder setVersion(int value) {
        // copyOnWrite has to come before the delegate call. If the held instance is the default,
        // or was already handed out by build(), changing it in place would alter a message that
        // other code holds.
        copyOnWrite();
        instance.setVersion(value);
        return this;
      }
      /**
       * <code>uint32 version = 1;</code>
       */
      public Builder clearVersion() {
        copyOnWrite();
        instance.clearVersion();
        return this;
      }

      /**
       * <code>string name = 2;</code>
       */
      public String getName() {
        return instance.getName();
      }
      /**
       * <code>string name = 2;</code>
       */
      public ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>string name = 2;</code>
       */
      public Builder setName(
          String value) {
        // A null name makes the instance setter throw NullPointerException after copyOnWrite has
        // run, so the builder keeps its earlier value, though it may now hold a fresh copy.
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      /**
       * <code>string name = 2;</code>
       */
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      /**
       * <code>string name = 2;</code>
       */
      public Builder setNameBytes(
          ByteString value) {
        // Bytes that are not valid UTF-8 make the instance setter throw IllegalArgumentException,
        // and the name stays as it was.
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      /**
       * <code>uint32 size = 3;</code>
       */
      public int getSize() {
        return instance.getSize();
      }
      /**
       * <code>uint32 size = 3;</code>
       */
      public Builder setSize(int value) {
        copyOnWrite();
        instance.setSize(value);
        return this;
      }
      /**
       * <code>uint32 size = 3;</code>
       */
      public Builder clearSize() {
        copyOnWrite();
        instance.clearSize();
        return this;
      }

      /**
       * <code>string signature = 4;</code>
       */
      public String getSignature() {
        return instance.getSignature();
      }
      /**
       * <code>string signature = 4;</code>
       */
      public ByteString
          getSignatureBytes() {
        return instance.getSignatureBytes();
      }
      /**
       * <code>string signature = 4;</code>
       */
      public Builder setSignature(
          String value) {
        copyOnWrite();
        instance.setSignature(value);
        return this;
      }
      /**
       * <code>string signature = 4;</code>
       */
      public Builder clearSignature() {
        copyOnWrite();
        instance.clearSignature();
        return this;
      }
      /**
       * <code>string signature = 4;</code>
       */
      public Builder setSignatureBytes(
          ByteString value) {
        // Goes through the same UTF-8 check as setNameBytes; the check happens inside the instance
        // setter, after the builder has made its copy.
        copyOnWrite();
        instance.setSignatureBytes(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Firmware.FirmwareComponent)
    }
    /**
     * Single hook the base class calls for each generic operation, chosen by MethodToInvoke; each
     * case returns what that operation expects, and any value not listed ends in
     * UnsupportedOperationException.
     */
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Supplies the blank mutable message that copyOnWrite and parsing fill in.
          return new FirmwareComponent();
        }
        case IS_INITIALIZED: {
          // No field is required, so the check always passes; the base class reads any non-null
          // result here as initialized.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Nothing to freeze: every field is an int or a String, and neither can change after
          // assignment, unlike the list fields in other messages below.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // Combines this message with other field by field. With the merge visitor, a field of
          // other replaces ours only when other's value is non-default, so merging in a component
          // with version 0 keeps our version. Each presence flag passed here just means the value
          // differs from 0 or the empty string.
          Visitor visitor = (Visitor) arg0;
          FirmwareComponent other = (FirmwareComponent) arg1;
          version_ = visitor.visitInt(version_ != 0, version_,
              other.version_ != 0, other.version_);
          name_ = visitor.visitString(!name_.isEmpty(), name_,
              !other.name_.isEmpty(), other.name_);
          size_ = visitor.visitInt(size_ != 0, size_,
              other.size_ != 0, other.size_);
          signature_ = visitor.visitString(!signature_.isEmpty(), signature_,
              !other.signature_.isEmpty(), other.signature_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          // A null registry is rejected before any input is read.
          if (extensionRegistry == null) {
            throw new NullPointerException();
          }
          try {
            boolean done = false;
            while (!done) {
              // readTag returns 0 at the end of input, which stops the loop through case 0. Each
              // tag is the field number shifted left by three, OR'd with the wire type.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  // Tags not listed below are kept as unknown fields; parseUnknownField returns
                  // false for an end-group tag, which also ends the loop.
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 with wire type 0 (varint): (1 << 3) | 0. If the tag appears
                // twice, the later value overwrites the earlier one.
                case 8: {

                  version_ = input.readUInt32();
                  break;
                }
                // Tag 18 is field 2, length-delimited: (2 << 3) | 2. readStringRequireUtf8 throws
                // on malformed UTF-8 rather than replacing bad characters.
                case 18: {
                  String s = input.readStringRequireUtf8();

                  name_ = s;
                  break;
                }
                // Tag 24 is (3 << 3) | 0, the size varint; as with the other scalars, the last
                // occurrence wins.
                case 24: {

                  size_ = input.readUInt32();
                  break;
                }
                // Tag 34 is (4 << 3) | 2, the signature string, read with the same UTF-8 check as
                // the name.
                case 34: {
                  String s = input.readStringRequireUtf8();

                  signature_ = s;
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse failures are wrapped in a RuntimeException with this partly filled message
            // attached; the base class's parse methods unwrap it back into
            // InvalidProtocolBufferException for the caller.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            // Plain I/O errors are first turned into InvalidProtocolBufferException with the
            // original message, so callers see one exception type and can still reach the partial
            // message.
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // The MERGE_FROM_STREAM case has no return of its own and falls through to here once its
        // loop ends, so that case also returns the default instance.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking on the class object. PARSER is volatile, so a thread that sees
          // it non-null also sees a fully built parser, and only one parser is stored even when
          // several threads arrive at once.
          if (PARSER == null) {    synchronized (FirmwareComponent.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          // Always 1, meaning initialized, which agrees with the IS_INITIALIZED case above.
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          // Nothing is stored, because the answer never changes.
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:Firmware.FirmwareComponent)
    private static final FirmwareComponent DEFAULT_INSTANCE;
    static {
      // Built once when the class loads and frozen at once; builders, parsers and the clear
      // methods all refer back to this instance.
      DEFAULT_INSTANCE = new FirmwareComponent();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static FirmwareComponent getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Filled in lazily by the GET_PARSER case and then shared by every parse of this type.
     */
    private static volatile Parser<FirmwareComponent> PARSER;

    public static Parser<FirmwareComponent> parser() {
      // Calls the inherited getParserForType, which asks dynamicMethod for GET_PARSER, so the
      // first call is what creates the parser.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of the firmware record, including indexed access to its component list. The list has
   * no has-method; an absent list reads as count 0.
   */
  public interface FirmwareInformationOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Firmware.FirmwareInformation)
      MessageLiteOrBuilder {

    /**
     * <code>uint32 version = 1;</code>
     */
    int getVersion();

    /**
     * <code>string name = 2;</code>
     */
    String getName();
    /**
     * <code>string name = 2;</code>
     */
    ByteString
        getNameBytes();

    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    List<FirmwareComponent> 
        getComponentsList();
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    FirmwareComponent getComponents(int index);
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    int getComponentsCount();

    /**
     * <code>string locale = 4;</code>
     */
    String getLocale();
    /**
     * <code>string locale = 4;</code>
     */
    ByteString
        getLocaleBytes();

    /**
     * <code>string version_name = 5;</code>
     */
    String getVersionName();
    /**
     * <code>string version_name = 5;</code>
     */
    ByteString
        getVersionNameBytes();

    /**
     * <code>uint32 device_id = 6;</code>
     */
    int getDeviceId();
  }
  /**
   * Protobuf type {@code Firmware.FirmwareInformation}
   */
  public static final class FirmwareInformation extends
      GeneratedMessageLite<
          FirmwareInformation, FirmwareInformation.Builder> implements
      // @@protoc_insertion_point(message_implements:Firmware.FirmwareInformation)
      FirmwareInformationOrBuilder {
    private FirmwareInformation() {
      name_ = "";
      // The component list starts as the shared empty protobuf list, which cannot be modified; the
      // first add replaces it with a copy through ensureComponentsIsMutable.
      components_ = emptyProtobufList();
      locale_ = "";
      versionName_ = "";
    }
    private int bitField0_;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;
    /**
     * <code>uint32 version = 1;</code>
     */
    public int getVersion() {
      return version_;
    }
    /**
     * <code>uint32 version = 1;</code>
     */
    private void setVersion(int value) {
      
      version_ = value;
    }
    /**
     * <code>uint32 version = 1;</code>
     */
    private void clearVersion() {
      
      version_ = 0;
    }

    public static final int NAME_FIELD_NUMBER = 2;
    private String name_;
    /**
     * <code>string name = 2;</code>
     */
    public String getName() {
      return name_;
    }
    /**
     * <code>string name = 2;</code>
     */
    public ByteString
        getNameBytes() {
      return ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>string name = 2;</code>
     */
    private void setName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      name_ = value;
    }
    /**
     * <code>string name = 2;</code>
     */
    private void clearName() {
      
      name_ = getDefaultInstance().getName();
    }
    /**
     * <code>string name = 2;</code>
     */
    private void setNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      name_ = value.toStringUtf8();
    }

    public static final int COMPONENTS_FIELD_NUMBER = 3;
    private Internal.ProtobufList<FirmwareComponent> components_;
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    public List<FirmwareComponent> getComponentsList() {
      // Returns the internal list itself rather than a copy. On a built message, MAKE_IMMUTABLE
      // has frozen that list, so callers cannot change it; the Builder wraps the same list in
      // Collections.unmodifiableList instead.
      return components_;
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    public List<? extends FirmwareComponentOrBuilder> 
        getComponentsOrBuilderList() {
      // Same list object, typed as the read-only interface; no conversion takes place.
      return components_;
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    public int getComponentsCount() {
      return components_.size();
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    public FirmwareComponent getComponents(int index) {
      // index must lie in 0..count-1; outside that range the list throws
      // IndexOutOfBoundsException.
      return components_.get(index);
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    public FirmwareComponentOrBuilder getComponentsOrBuilder(
        int index) {
      return components_.get(index);
    }
    private void ensureComponentsIsMutable() {
      // Copies the list only when it cannot be modified, which is the case for the shared empty
      // list and for a list frozen by MAKE_IMMUTABLE. A list that was already copied is reused, so
      // a run of adds copies at most once.
      if (!components_.isModifiable()) {
        components_ =
            GeneratedMessageLite.mutableCopy(components_);
       }
    }

    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    private void setComponents(
        int index, FirmwareComponent value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureComponentsIsMutable();
      // Replaces an element at an existing index and cannot append, so index has to be less than
      // the current count.
      components_.set(index, value);
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    private void setComponents(
        int index, FirmwareComponent.Builder builderForValue) {
      ensureComponentsIsMutable();
      // The builder is built at once and the result is stored, so later changes to builderForValue
      // do not reach the stored element.
      components_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    private void addComponents(FirmwareComponent value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureComponentsIsMutable();
      // Appends at the end, so component order follows call order and is kept when the list is
      // written.
      components_.add(value);
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    private void addComponents(
        int index, FirmwareComponent value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureComponentsIsMutable();
      // Inserts before index and shifts later elements up; an index equal to the count appends.
      components_.add(index, value);
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    private void addComponents(
        FirmwareComponent.Builder builderForValue) {
      ensureComponentsIsMutable();
      components_.add(builderForValue.build());
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    private void addComponents(
        int index, FirmwareComponent.Builder builderForValue) {
      ensureComponentsIsMutable();
      components_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    private void addAllComponents(
        Iterable<? extends FirmwareComponent> values) {
      ensureComponentsIsMutable();
      // Appends the elements of values in iteration order after making sure the list can be
      // modified.
      AbstractMessageLite.addAll(
          values, components_);
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    private void clearComponents() {
      // Points back at the shared empty list instead of clearing in place; the old list is left
      // untouched, which matters if a frozen message still uses it.
      components_ = emptyProtobufList();
    }
    /**
     * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
     */
    private void removeComponents(
        int index) {
      ensureComponentsIsMutable();
      // Removes the element at index and shifts later elements down by one.
      components_.remove(index);
    }

    public static final int LOCALE_FIELD_NUMBER = 4;
    /**
     * Same empty-default rule as the name: an empty locale is not written and reads back as the
     * empty string.
     */
    private String locale_;
    /**
     * <code>string locale = 4;</code>
     */
    public String getLocale() {
      return locale_;
    }
    /**
     * <code>string locale = 4;</code>
     */
    public ByteString
        getLocaleBytes() {
      return ByteString.copyFromUtf8(locale_);
    }
    /**
     * <code>string locale = 4;</code>
     */
    private void setLocale(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      locale_ = value;
    }
    /**
     * <code>string locale = 4;</code>
     */
    private void clearLocale() {
      
      locale_ = getDefaultInstance().getLocale();
    }
    /**
     * <code>string locale = 4;</code>
     */
    private void setLocaleBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      locale_ = value.toStringUtf8();
    }

    public static final int VERSION_NAME_FIELD_NUMBER = 5;
    private String versionName_;
    /**
     * <code>string version_name = 5;</code>
     */
    public String getVersionName() {
      return versionName_;
    }
    /**
     * <code>string version_name = 5;</code>
     */
    public ByteString
        getVersionNameBytes() {
      return ByteString.copyFromUtf8(versionName_);
    }
    /**
     * <code>string version_name = 5;</code>
     */
    private void setVersionName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      versionName_ = value;
    }
    /**
     * <code>string version_name = 5;</code>
     */
    private void clearVersionName() {
      
      versionName_ = getDefaultInstance().getVersionName();
    }
    /**
     * <code>string version_name = 5;</code>
     */
    private void setVersionNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      versionName_ = value.toStringUtf8();
    }

    public static final int DEVICE_ID_FIELD_NUMBER = 6;
    /**
     * Zero means absent here too, so device id 0 is never put on the wire.
     */
    private int deviceId_;
    /**
     * <code>uint32 device_id = 6;</code>
     */
    public int getDeviceId() {
      return deviceId_;
    }
    /**
     * <code>uint32 device_id = 6;</code>
     */
    private void setDeviceId(int value) {
      
      deviceId_ = value;
    }
    /**
     * <code>uint32 device_id = 6;</code>
     */
    private void clearDeviceId() {
      
      deviceId_ = 0;
    }

    /**
     * Components are written as one length-delimited entry each under field 3, in list order,
     * between name and locale because fields go out by number; an empty list writes nothing. Two
     * components give two separate tag-26 entries, one after the other.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (version_ != 0) {
        output.writeUInt32(1, version_);
      }
      if (!name_.isEmpty()) {
        output.writeString(2, getName());
      }
      for (int i = 0; i < components_.size(); i++) {
        // writeMessage puts the component's own serialized size before its body; that size comes
        // from the component's cached getSerializedSize.
        output.writeMessage(3, components_.get(i));
      }
      if (!locale_.isEmpty()) {
        output.writeString(4, getLocale());
      }
      if (!versionName_.isEmpty()) {
        output.writeString(5, getVersionName());
      }
      if (deviceId_ != 0) {
        output.writeUInt32(6, deviceId_);
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (version_ != 0) {
        size += CodedOutputStream
          .computeUInt32Size(1, version_);
      }
      if (!name_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(2, getName());
      }
      for (int i = 0; i < components_.size(); i++) {
        // Per component: one tag byte, the length varint and the body. A component holding only
        // version 3 has a 2-byte body, so it adds 1 + 1 + 2 = 4 bytes.
        size += CodedOutputStream
          .computeMessageSize(3, components_.get(i));
      }
      if (!locale_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(4, getLocale());
      }
      if (!versionName_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(5, getVersionName());
      }
      if (deviceId_ != 0) {
        size += CodedOutputStream
          .computeUInt32Size(6, deviceId_);
      }
      // Unknown fields are added last, matching writeTo, which emits them after field 6.
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static FirmwareInformation parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static FirmwareInformation parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FirmwareInformation parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static FirmwareInformation parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FirmwareInformation parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static FirmwareInformation parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FirmwareInformation parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static FirmwareInformation parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static FirmwareInformation parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static FirmwareInformation parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static FirmwareInformation parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static FirmwareInformation parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    /**
     * The new builder starts with the prototype's fields, including a component list that the
     * builder copies before its first change to it.
     */
    public static Builder newBuilder(FirmwareInformation prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Firmware.FirmwareInformation}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FirmwareInformation, Builder> implements
        // @@protoc_insertion_point(builder_implements:Firmware.FirmwareInformation)
        FirmwareInformationOrBuilder {
      // Construct using Firmware.FirmwareInformation.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>uint32 version = 1;</code>
       */
      public int getVersion() {
        return instance.getVersion();
      }
      /**
       * <code>uint32 version = 1;</code>
       */
      public Builder setVersion(int value) {
        copyOnWrite();
        instance.setVersion(value);
        return this;
      }
      /**
       * <code>uint32 version = 1;</code>
       */
      public Builder clearVersion() {
        copyOnWrite();
        instance.clearVersion();
        return this;
      }

      /**
       * <code>string name = 2;</code>
       */
      public String getName() {
        return instance.getName();
      }
      /**
       * <code>string name = 2;</code>
       */
      public ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>string name = 2;</code>
       */
      public Builder setName(
          String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      /**
       * <code>string name = 2;</code>
       */
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      /**
       * <code>string name = 2;</code>
       */
      public Builder setNameBytes(
          ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public List<FirmwareComponent> getComponentsList() {
        // Wrapped because the builder's list may be modifiable; handing it out bare would let a
        // caller change builder state without going through copyOnWrite.
        return Collections.unmodifiableList(
            instance.getComponentsList());
      }
      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public int getComponentsCount() {
        return instance.getComponentsCount();
      }/**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public FirmwareComponent getComponents(int index) {
        return instance.getComponents(index);
      }
      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public Builder setComponents(
          int index, FirmwareComponent value) {
        copyOnWrite();
        // The index is checked by the underlying list after the copy, so an out-of-range index
        // throws IndexOutOfBoundsException with the builder's old contents intact.
        instance.setComponents(index, value);
        return this;
      }
      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public Builder setComponents(
          int index, FirmwareComponent.Builder builderForValue) {
        copyOnWrite();
        instance.setComponents(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public Builder addComponents(FirmwareComponent value) {
        copyOnWrite();
        instance.addComponents(value);
        return this;
      }
      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public Builder addComponents(
          int index, FirmwareComponent value) {
        copyOnWrite();
        instance.addComponents(index, value);
        return this;
      }
      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public Builder addComponents(
          FirmwareComponent.Builder builderForValue) {
        copyOnWrite();
        instance.addComponents(builderForValue);
        return this;
      }
      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public Builder addComponents(
          int index, FirmwareComponent.Builder builderForValue) {
        copyOnWrite();
        instance.addComponents(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public Builder addAllComponents(
          Iterable<? extends FirmwareComponent> values) {
        copyOnWrite();
        // Every element of values is appended after copyOnWrite, in iteration order.
        instance.addAllComponents(values);
        return this;
      }
      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public Builder clearComponents() {
        copyOnWrite();
        instance.clearComponents();
        // Resets to the shared empty list in the builder's own copy; messages already built keep
        // their components.
        return this;
      }
      /**
       * <code>repeated .Firmware.FirmwareComponent components = 3;</code>
       */
      public Builder removeComponents(int index) {
        copyOnWrite();
        // Removal works on the builder's copy, so messages already built from this builder keep
        // the element.
        instance.removeComponents(index);
        return this;
      }

      /**
       * <code>string locale = 4;</code>
       */
      public String getLocale() {
        return instance.getLocale();
      }
      /**
       * <code>string locale = 4;</code>
       */
      public ByteString
          getLocaleBytes() {
        return instance.getLocaleBytes();
      }
      /**
       * <code>string locale = 4;</code>
       */
      public Builder setLocale(
          String value) {
        copyOnWrite();
        instance.setLocale(value);
        return this;
      }
      /**
       * <code>string locale = 4;</code>
       */
      public Builder clearLocale() {
        copyOnWrite();
        instance.clearLocale();
        return this;
      }
      /**
       * <code>string locale = 4;</code>
       */
      public Builder setLocaleBytes(
          ByteString value) {
        copyOnWrite();
        instance.setLocaleBytes(value);
        return this;
      }

      /**
       * <code>string version_name = 5;</code>
       */
      public String getVersionName() {
        return instance.getVersionName();
      }
      /**
       * <code>string version_name = 5;</code>
       */
      public ByteString
          getVersionNameBytes() {
        return instance.getVersionNameBytes();
      }
      /**
       * <code>string version_name = 5;</code>
       */
      public Builder setVersionName(
          String value) {
        copyOnWrite();
        instance.setVersionName(value);
        return this;
      }
      /**
       * <code>string version_name = 5;</code>
       */
      public Builder clearVersionName() {
        copyOnWrite();
        instance.clearVersionName();
        return this;
      }
      /**
       * <code>string version_name = 5;</code>
       */
      public Builder setVersionNameBytes(
          ByteString value) {
        copyOnWrite();
        instance.setVersionNameBytes(value);
        return this;
      }

      /**
       * <code>uint32 device_id = 6;</code>
       */
      public int getDeviceId() {
        return instance.getDeviceId();
      }
      /**
       * <code>uint32 device_id = 6;</code>
       */
      public Builder setDeviceId(int value) {
        copyOnWrite();
        instance.setDeviceId(value);
        return this;
      }
      /**
       * <code>uint32 device_id = 6;</code>
       */
      public Builder clearDeviceId() {
        copyOnWrite();
        instance.clearDeviceId();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Firmware.FirmwareInformation)
    }
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new FirmwareInformation();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the component list so a built message cannot be changed through
          // getComponentsList; the scalar and String fields need no freezing. Later builder edits
          // work on a copy made by ensureComponentsIsMutable.
          components_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          FirmwareInformation other = (FirmwareInformation) arg1;
          version_ = visitor.visitInt(version_ != 0, version_,
              other.version_ != 0, other.version_);
          name_ = visitor.visitString(!name_.isEmpty(), name_,
              !other.name_.isEmpty(), other.name_);
          // With the merge visitor, other's components are appended after ours rather than
          // replacing them, so merging records with 2 and 3 components gives 5, ours first.
          components_= visitor.visitList(components_, other.components_);
          locale_ = visitor.visitString(!locale_.isEmpty(), locale_,
              !other.locale_.isEmpty(), other.locale_);
          versionName_ = visitor.visitString(!versionName_.isEmpty(), versionName_,
              !other.versionName_.isEmpty(), other.versionName_);
          deviceId_ = visitor.visitInt(deviceId_ != 0, deviceId_,
              other.deviceId_ != 0, other.deviceId_);
          if (visitor == GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          if (extensionRegistry == null) {
            throw new NullPointerException();
          }
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                case 8: {

                  version_ = input.readUInt32();
                  break;
                }
                case 18: {
                  String s = input.readStringRequireUtf8();

                  name_ = s;
                  break;
                }
                // Tag 26 is (3 << 3) | 2, one component per occurrence. The list is copied first
                // if it is still the shared empty list or a frozen one; the nested bytes are then
                // parsed with FirmwareComponent's own parser and appended, so repeated tags add up
                // instead of overwriting.
                case 26: {
                  if (!components_.isModifiable()) {
                    components_ =
                        GeneratedMessageLite.mutableCopy(components_);
                  }
                  // readMessage reads the length prefix and limits the stream to that many bytes
                  // while the component is parsed, then restores the outer limit; a component that
                  // ends early or overruns its length throws.
                  components_.add(
                      input.readMessage(FirmwareComponent.parser(), extensionRegistry));
                  break;
                }
                case 34: {
                  String s = input.readStringRequireUtf8();

                  locale_ = s;
                  break;
                }
                // Tag 42 is (5 << 3) | 2, the version name string, checked for UTF-8 like the
                // other strings.
                case 42: {
                  String s = input.readStringRequireUtf8();

                  versionName_ = s;
                  break;
                }
                // Tag 48 is (6 << 3) | 0, the device id varint.
                case 48: {

                  deviceId_ = input.readUInt32();
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {    synchronized (FirmwareInformation.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:Firmware.FirmwareInformation)
    private static final FirmwareInformation DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new FirmwareInformation();
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * A frozen empty record: no version, no name, no components, empty locale and version name,
     * and device id 0.
     */
    public static FirmwareInformation getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<FirmwareInformation> PARSER;

    public static Parser<FirmwareInformation> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of a list of component-name strings, with indexed access both as text and as UTF-8
   * bytes.
   */
  public interface FirmwareUpdatePreferencesOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Firmware.FirmwareUpdatePreferences)
      MessageLiteOrBuilder {

    /**
     * <code>repeated string desired_components = 1;</code>
     */
    List<String>
        getDesiredComponentsList();
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    int getDesiredComponentsCount();
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    String getDesiredComponents(int index);
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    ByteString
        getDesiredComponentsBytes(int index);
  }
  /**
   * Protobuf type {@code Firmware.FirmwareUpdatePreferences}
   */
  public static final class FirmwareUpdatePreferences extends
      GeneratedMessageLite<
          FirmwareUpdatePreferences, FirmwareUpdatePreferences.Builder> implements
      // @@protoc_insertion_point(message_implements:Firmware.FirmwareUpdatePreferences)
      FirmwareUpdatePreferencesOrBuilder {
    private FirmwareUpdatePreferences() {
      // Starts as the shared empty list, which cannot be modified, so the first add makes a
      // private copy.
      desiredComponents_ = emptyProtobufList();
    }
    public static final int DESIRED_COMPONENTS_FIELD_NUMBER = 1;
    private Internal.ProtobufList<String> desiredComponents_;
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    public List<String>
        getDesiredComponentsList() {
      // Returns the internal list; once the message is built, MAKE_IMMUTABLE has frozen it, so
      // callers get a read-only list without a copy.
      return desiredComponents_;
    }
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    public int getDesiredComponentsCount() {
      return desiredComponents_.size();
    }
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    public String getDesiredComponents(int index) {
      return desiredComponents_.get(index);
    }
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    public ByteString
        getDesiredComponentsBytes(int index) {
      // Encodes the chosen element to UTF-8 on every call; the index range is the same as for the
      // String getter.
      return ByteString.copyFromUtf8(desiredComponents_.get(index));
    }
    private void ensureDesiredComponentsIsMutable() {
      // Copies only when the list cannot be modified, so a run of adds on one instance copies at
      // most once.
      if (!desiredComponents_.isModifiable()) {
        desiredComponents_ =
            GeneratedMessageLite.mutableCopy(desiredComponents_);
       }
    }

    /**
     * <code>repeated string desired_components = 1;</code>
     */
    private void setDesiredComponents(
        int index, String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureDesiredComponentsIsMutable();
      // Null elements are refused before the copy, so a rejected call leaves the list exactly as
      // it was.
      desiredComponents_.set(index, value);
    }
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    private void addDesiredComponents(String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureDesiredComponentsIsMutable();
      desiredComponents_.add(value);
    }
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    private void addAllDesiredComponents(
        Iterable<String> values) {
      ensureDesiredComponentsIsMutable();
      // Appends the elements of values in order after making sure the list can be modified.
      AbstractMessageLite.addAll(
          values, desiredComponents_);
    }
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    private void clearDesiredComponents() {
      // Swaps in the shared empty list instead of clearing in place, leaving any frozen list that
      // another message holds untouched.
      desiredComponents_ = emptyProtobufList();
    }
    /**
     * <code>repeated string desired_components = 1;</code>
     */
    private void addDesiredComponentsBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Validation happens before the list is made mutable, so invalid bytes neither add an element
  // nor force a copy.
  checkByteStringIsUtf8(value);
      ensureDesiredComponentsIsMutable();
      desiredComponents_.add(value.toStringUtf8());
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Each string goes out under its own tag 10, in list order. An empty string element is still
      // written, as a tag followed by a zero length, unlike the single string fields of the other
      // messages, which are skipped when empty.
      for (int i = 0; i < desiredComponents_.size(); i++) {
        output.writeString(1, desiredComponents_.get(i));
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      {
        // Sums only length prefixes and UTF-8 bytes; tags are added separately below. Example:
        // ["ab", "c"] gives (1 + 2) + (1 + 1) = 5 data bytes plus 2 tag bytes, 7 in all.
        int dataSize = 0;
        for (int i = 0; i < desiredComponents_.size(); i++) {
          dataSize += CodedOutputStream
            .computeStringSizeNoTag(desiredComponents_.get(i));
        }
        // Field 1 with wire type 2 encodes as tag 10, which fits in one byte; that is what makes
        // the fixed count of one byte per element below correct.
        size += dataSize;
        // one tag byte per element
        size += 1 * getDesiredComponentsList().size();
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static FirmwareUpdatePreferences parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static FirmwareUpdatePreferences parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FirmwareUpdatePreferences parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static FirmwareUpdatePreferences parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FirmwareUpdatePreferences parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static FirmwareUpdatePreferences parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static FirmwareUpdatePreferences parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static FirmwareUpdatePreferences parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static FirmwareUpdatePreferences parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static FirmwareUpdatePreferences parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static FirmwareUpdatePreferences parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static FirmwareUpdatePreferences parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(FirmwareUpdatePreferences prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Firmware.FirmwareUpdatePreferences}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          FirmwareUpdatePreferences, Builder> implements
        // @@protoc_insertion_point(builder_implements:Firmware.FirmwareUpdatePreferences)
        FirmwareUpdatePreferencesOrBuilder {
      // Construct using Firmware.FirmwareUpdatePreferences.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>repeated string desired_components = 1;</code>
       */
      public List<String>
          getDesiredComponentsList() {
        return Collections.unmodifiableList(
            instance.getDesiredComponentsList());
      }
      /**
       * <code>repeated string desired_components = 1;</code>
       */
      public int getDesiredComponentsCount() {
        return instance.getDesiredComponentsCount();
      }/**
       * <code>repeated string desired_components = 1;</code>
       */
      public String getDesiredComponents(int index) {
        return instance.getDesiredComponents(index);
      }
      /**
       * <code>repeated string desired_components = 1;</code>
       */
      public ByteString
          getDesiredComponentsBytes(int index) {
        return instance.getDesiredComponentsBytes(index);
      }
      /**
       * <code>repeated string desired_components = 1;</code>
       */
      public Builder setDesiredComponents(
          int index, String value) {
        copyOnWrite();
        instance.setDesiredComponents(index, value);
        return this;
      }
      /**
       * <code>repeated string desired_components = 1;</code>
       */
      public Builder addDesiredComponents(
          String value) {
        // Rejects null in the instance setter after copyOnWrite, so the builder's earlier elements
        // stay as they were.
        copyOnWrite();
        instance.addDesiredComponents(value);
        return this;
      }
      /**
       * <code>repeated string desired_components = 1;</code>
       */
      public Builder addAllDesiredComponents(
          Iterable<String> values) {
        copyOnWrite();
        // Appends in iteration order to the builder's own copy of the list.
        instance.addAllDesiredComponents(values);
        return this;
      }
      /**
       * <code>repeated string desired_components = 1;</code>
       */
      public Builder clearDesiredComponents() {
        copyOnWrite();
        instance.clearDesiredComponents();
        return this;
      }
      /**
       * <code>repeated string desired_components = 1;</code>
       */
      public Builder addDesiredComponentsBytes(
          ByteString value) {
        copyOnWrite();
        instance.addDesiredComponentsBytes(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Firmware.FirmwareUpdatePreferences)
    }
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new FirmwareUpdatePreferences();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the name list so that a built message's getDesiredComponentsList cannot be
          // used to change it.
          desiredComponents_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          FirmwareUpdatePreferences other = (FirmwareUpdatePreferences) arg1;
          // With the merge visitor, other's names are appended after ours; duplicates are kept, so
          // merging ["a"] with ["a", "b"] gives ["a", "a", "b"].
          desiredComponents_= visitor.visitList(desiredComponents_, other.desiredComponents_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          if (extensionRegistry == null) {
            throw new NullPointerException();
          }
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is (1 << 3) | 2. The string is read and validated before the list is
                // copied, so a malformed entry throws with the list unchanged; each valid
                // occurrence appends one element.
                case 10: {
                  String s = input.readStringRequireUtf8();
                  if (!desiredComponents_.isModifiable()) {
                    desiredComponents_ =
                        GeneratedMessageLite.mutableCopy(desiredComponents_);
                  }
                  desiredComponents_.add(s);
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {    synchronized (FirmwareUpdatePreferences.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:Firmware.FirmwareUpdatePreferences)
    private static final FirmwareUpdatePreferences DEFAULT_INSTANCE;
    static {
      // The frozen default holds an empty name list and writes zero bytes.
      DEFAULT_INSTANCE = new FirmwareUpdatePreferences();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static FirmwareUpdatePreferences getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<FirmwareUpdatePreferences> PARSER;

    public static Parser<FirmwareUpdatePreferences> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of a request that carries only a device id.
   */
  public interface GetFirmwareInformationOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Firmware.GetFirmwareInformation)
      MessageLiteOrBuilder {

    /**
     * <code>uint32 device_id = 1;</code>
     */
    int getDeviceId();
  }
  /**
   * Protobuf type {@code Firmware.GetFirmwareInformation}
   */
  public static final class GetFirmwareInformation extends
      GeneratedMessageLite<
          GetFirmwareInformation, GetFirmwareInformation.Builder> implements
      // @@protoc_insertion_point(message_implements:Firmware.GetFirmwareInformation)
      GetFirmwareInformationOrBuilder {
    /**
     * Nothing to set up: the single int field starts at 0, the value treated as unset.
     */
    private GetFirmwareInformation() {
    }
    public static final int DEVICE_ID_FIELD_NUMBER = 1;
    /**
     * Unsigned 32-bit on the wire. Device id 0 is never written, so a request for device 0 and a
     * request with nothing set encode the same way, as zero bytes when no unknown fields are held.
     */
    private int deviceId_;
    /**
     * <code>uint32 device_id = 1;</code>
     */
    public int getDeviceId() {
      return deviceId_;
    }
    /**
     * <code>uint32 device_id = 1;</code>
     */
    private void setDeviceId(int value) {
      
      deviceId_ = value;
    }
    /**
     * <code>uint32 device_id = 1;</code>
     */
    private void clearDeviceId() {
      
      deviceId_ = 0;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Example: device id 2 encodes as tag 8 followed by 2, two bytes in all.
      if (deviceId_ != 0) {
        output.writeUInt32(1, deviceId_);
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Skipped at 0 exactly as in writeTo, so the cached size matches the bytes written.
      if (deviceId_ != 0) {
        size += CodedOutputStream
          .computeUInt32Size(1, deviceId_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static GetFirmwareInformation parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GetFirmwareInformation parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetFirmwareInformation parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GetFirmwareInformation parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetFirmwareInformation parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GetFirmwareInformation parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetFirmwareInformation parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GetFirmwareInformation parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetFirmwareInformation parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GetFirmwareInformation parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetFirmwareInformation parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GetFirmwareInformation parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GetFirmwareInformation prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Firmware.GetFirmwareInformation}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          GetFirmwareInformation, Builder> implements
        // @@protoc_insertion_point(builder_implements:Firmware.GetFirmwareInformation)
        GetFirmwareInformationOrBuilder {
      // Construct using Firmware.GetFirmwareInformation.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>uint32 device_id = 1;</code>
       */
      public int getDeviceId() {
        return instance.getDeviceId();
      }
      /**
       * <code>uint32 device_id = 1;</code>
       */
      public Builder setDeviceId(int value) {
        copyOnWrite();
        instance.setDeviceId(value);
        return this;
      }
      /**
       * <code>uint32 device_id = 1;</code>
       */
      public Builder clearDeviceId() {
        copyOnWrite();
        instance.clearDeviceId();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Firmware.GetFirmwareInformation)
    }
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new GetFirmwareInformation();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          GetFirmwareInformation other = (GetFirmwareInformation) arg1;
          // A merge takes other's device id only when it is non-zero.
          deviceId_ = visitor.visitInt(deviceId_ != 0, deviceId_,
              other.deviceId_ != 0, other.deviceId_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          if (extensionRegistry == null) {
            throw new NullPointerException();
          }
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is (1 << 3) | 0; if it appears more than once, the last value wins.
                case 8: {

                  deviceId_ = input.readUInt32();
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {    synchronized (GetFirmwareInformation.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:Firmware.GetFirmwareInformation)
    private static final GetFirmwareInformation DEFAULT_INSTANCE;
    static {
      // Frozen at class load; its device id of 0 is the reset value that clearDeviceId also
      // writes.
      DEFAULT_INSTANCE = new GetFirmwareInformation();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static GetFirmwareInformation getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<GetFirmwareInformation> PARSER;

    public static Parser<GetFirmwareInformation> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of a request that carries a single component name.
   */
  public interface GetCachedComponentOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Firmware.GetCachedComponent)
      MessageLiteOrBuilder {

    /**
     * <code>string name = 1;</code>
     */
    String getName();
    /**
     * <code>string name = 1;</code>
     */
    ByteString
        getNameBytes();
  }
  /**
   * Protobuf type {@code Firmware.GetCachedComponent}
   */
  public static final class GetCachedComponent extends
      GeneratedMessageLite<
          GetCachedComponent, GetCachedComponent.Builder> implements
      // @@protoc_insertion_point(message_implements:Firmware.GetCachedComponent)
      GetCachedComponentOrBuilder {
    private GetCachedComponent() {
      // Starts empty rather than null so the isEmpty checks in writeTo, getSerializedSize and
      // VISIT are safe to call.
      name_ = "";
    }
    public static final int NAME_FIELD_NUMBER = 1;
    private String name_;
    /**
     * <code>string name = 1;</code>
     */
    public String getName() {
      return name_;
    }
    /**
     * <code>string name = 1;</code>
     */
    public ByteString
        getNameBytes() {
      return ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>string name = 1;</code>
     */
    private void setName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      // Null is rejected in the guard above; an empty string is accepted but is then
      // indistinguishable from no name, because it is not written.
      name_ = value;
    }
    /**
     * <code>string name = 1;</code>
     */
    private void clearName() {
      
      name_ = getDefaultInstance().getName();
    }
    /**
     * <code>string name = 1;</code>
     */
    private void setNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      // Converted to a String only after the UTF-8 check passes.
      name_ = value.toStringUtf8();
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Example: name "abc" encodes as tag 10, length 3 and three bytes, five bytes in all.
      if (!name_.isEmpty()) {
        output.writeString(1, getName());
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!name_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(1, getName());
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static GetCachedComponent parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GetCachedComponent parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetCachedComponent parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GetCachedComponent parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetCachedComponent parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GetCachedComponent parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetCachedComponent parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GetCachedComponent parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetCachedComponent parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GetCachedComponent parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetCachedComponent parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GetCachedComponent parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GetCachedComponent prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Firmware.GetCachedComponent}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          GetCachedComponent, Builder> implements
        // @@protoc_insertion_point(builder_implements:Firmware.GetCachedComponent)
        GetCachedComponentOrBuilder {
      // Construct using Firmware.GetCachedComponent.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>string name = 1;</code>
       */
      public String getName() {
        return instance.getName();
      }
      /**
       * <code>string name = 1;</code>
       */
      public ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>string name = 1;</code>
       */
      public Builder setName(
          String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      /**
       * <code>string name = 1;</code>
       */
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      /**
       * <code>string name = 1;</code>
       */
      public Builder setNameBytes(
          ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Firmware.GetCachedComponent)
    }
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new GetCachedComponent();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          GetCachedComponent other = (GetCachedComponent) arg1;
          // In a merge, a non-empty name from other replaces ours, and an empty one leaves ours as
          // it is.
          name_ = visitor.visitString(!name_.isEmpty(), name_,
              !other.name_.isEmpty(), other.name_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          if (extensionRegistry == null) {
            throw new NullPointerException();
          }
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is (1 << 3) | 2; the name is checked for valid UTF-8, and a later
                // occurrence overwrites an earlier one.
                case 10: {
                  String s = input.readStringRequireUtf8();

                  name_ = s;
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {    synchronized (GetCachedComponent.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:Firmware.GetCachedComponent)
    private static final GetCachedComponent DEFAULT_INSTANCE;
    static {
      // Frozen at class load; its empty name is what clearName restores.
      DEFAULT_INSTANCE = new GetCachedComponent();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static GetCachedComponent getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<GetCachedComponent> PARSER;

    public static Parser<GetCachedComponent> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view with the same single name field as the cached-component request, kept as a separate
   * type so the two requests stay distinct on the program side.
   */
  public interface ResetCachedComponentOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Firmware.ResetCachedComponent)
      MessageLiteOrBuilder {

    /**
     * <code>string name = 1;</code>
     */
    String getName();
    /**
     * <code>string name = 1;</code>
     */
    ByteString
        getNameBytes();
  }
  /**
   * Protobuf type {@code Firmware.ResetCachedComponent}
   */
  public static final class ResetCachedComponent extends
      GeneratedMessageLite<
          ResetCachedComponent, ResetCachedComponent.Builder> implements
      // @@protoc_insertion_point(message_implements:Firmware.ResetCachedComponent)
      ResetCachedComponentOrBuilder {
    private ResetCachedComponent() {
      // Empty rather than null, for the same isEmpty checks used when writing and merging.
      name_ = "";
    }
    public static final int NAME_FIELD_NUMBER = 1;
    private String name_;
    /**
     * <code>string name = 1;</code>
     */
    public String getName() {
      return name_;
    }
    /**
     * <code>string name = 1;</code>
     */
    public ByteString
        getNameBytes() {
      return ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>string name = 1;</code>
     */
    private void setName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      name_ = value;
    }
    /**
     * <code>string name = 1;</code>
     */
    private void clearName() {
      
      name_ = getDefaultInstance().getName();
    }
    /**
     * <code>string name = 1;</code>
     */
    private void setNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      // Assigned only after checkByteStringIsUtf8 passes, so invalid bytes leave the old name in
      // place.
      name_ = value.toStringUtf8();
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Same encoding as the cached-component request: tag 10, length, UTF-8 bytes, left out when
      // empty.
      if (!name_.isEmpty()) {
        output.writeString(1, getName());
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!name_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(1, getName());
      }
      size += unknownFields.getSerializedSize();
      // The total includes any unknown fields, matching what writeTo emits.
      memoizedSerializedSize = size;
      return size;
    }

    public static ResetCachedComponent parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ResetCachedComponent parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ResetCachedComponent parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ResetCachedComponent parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ResetCachedComponent parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ResetCachedComponent parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ResetCachedComponent parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ResetCachedComponent parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ResetCachedComponent parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ResetCachedComponent parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ResetCachedComponent parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ResetCachedComponent parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ResetCachedComponent prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Firmware.ResetCachedComponent}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          ResetCachedComponent, Builder> implements
        // @@protoc_insertion_point(builder_implements:Firmware.ResetCachedComponent)
        ResetCachedComponentOrBuilder {
      // Construct using Firmware.ResetCachedComponent.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>string name = 1;</code>
       */
      public String getName() {
        return instance.getName();
      }
      /**
       * <code>string name = 1;</code>
       */
      public ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>string name = 1;</code>
       */
      public Builder setName(
          String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      /**
       * <code>string name = 1;</code>
       */
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      /**
       * <code>string name = 1;</code>
       */
      public Builder setNameBytes(
          ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Firmware.ResetCachedComponent)
    }
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ResetCachedComponent();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ResetCachedComponent other = (ResetCachedComponent) arg1;
          // Merge rule: other's name wins only when it is non-empty.
          name_ = visitor.visitString(!name_.isEmpty(), name_,
              !other.name_.isEmpty(), other.name_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          if (extensionRegistry == null) {
            throw new NullPointerException();
          }
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is (1 << 3) | 2, the only field this message reads; any other tag is kept
                // as an unknown field.
                case 10: {
                  String s = input.readStringRequireUtf8();

                  name_ = s;
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {    synchronized (ResetCachedComponent.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:Firmware.ResetCachedComponent)
    private static final ResetCachedComponent DEFAULT_INSTANCE;
    static {
      // The frozen default has an empty name and serializes to zero bytes.
      DEFAULT_INSTANCE = new ResetCachedComponent();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static ResetCachedComponent getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ResetCachedComponent> PARSER;

    public static Parser<ResetCachedComponent> parser() {
      // The first call creates the shared parser through the GET_PARSER case.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of a segment descriptor: which component, where the segment starts in it, how long
   * it is, and a signature string.
   */
  public interface UpdateComponentSegmentOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Firmware.UpdateComponentSegment)
      MessageLiteOrBuilder {

    /**
     * <code>string component_name = 1;</code>
     */
    String getComponentName();
    /**
     * <code>string component_name = 1;</code>
     */
    ByteString
        getComponentNameBytes();

    /**
     * <code>uint32 component_offset = 2;</code>
     */
    int getComponentOffset();

    /**
     * <code>uint32 segment_size = 3;</code>
     */
    int getSegmentSize();

    /**
     * <code>string segment_signature = 4;</code>
     */
    String getSegmentSignature();
    /**
     * <code>string segment_signature = 4;</code>
     */
    ByteString
        getSegmentSignatureBytes();
  }
  /**
   * Protobuf type {@code Firmware.UpdateComponentSegment}
   */
  public static final class UpdateComponentSegment extends
      GeneratedMessageLite<
          UpdateComponentSegment, UpdateComponentSegment.Builder> implements
      // @@protoc_insertion_point(message_implements:Firmware.UpdateComponentSegment)
      UpdateComponentSegmentOrBuilder {
    private UpdateComponentSegment() {
      // Both strings start empty so the write, size and merge code can test them with isEmpty.
      componentName_ = "";
      segmentSignature_ = "";
    }
    public static final int COMPONENT_NAME_FIELD_NUMBER = 1;
    private String componentName_;
    /**
     * <code>string component_name = 1;</code>
     */
    public String getComponentName() {
      return componentName_;
    }
    /**
     * <code>string component_name = 1;</code>
     */
    public ByteString
        getComponentNameBytes() {
      return ByteString.copyFromUtf8(componentName_);
    }
    /**
     * <code>string component_name = 1;</code>
     */
    private void setComponentName(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      componentName_ = value;
    }
    /**
     * <code>string component_name = 1;</code>
     */
    private void clearComponentName() {
      
      componentName_ = getDefaultInstance().getComponentName();
    }
    /**
     * <code>string component_name = 1;</code>
     */
    private void setComponentNameBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      componentName_ = value.toStringUtf8();
    }

    public static final int COMPONENT_OFFSET_FIELD_NUMBER = 2;
    /**
     * Offset 0 is not written, so a segment that starts at the beginning of its component carries
     * no offset field and reads back as 0.
     */
    private int componentOffset_;
    /**
     * <code>uint32 component_offset = 2;</code>
     */
    public int getComponentOffset() {
      return componentOffset_;
    }
    /**
     * <code>uint32 component_offset = 2;</code>
     */
    private void setComponentOffset(int value) {
      
      componentOffset_ = value;
    }
    /**
     * <code>uint32 component_offset = 2;</code>
     */
    private void clearComponentOffset() {
      
      componentOffset_ = 0;
    }

    public static final int SEGMENT_SIZE_FIELD_NUMBER = 3;
    /**
     * Unsigned 32-bit; values above Integer.MAX_VALUE read as negative in Java but keep their bits
     * on the wire.
     */
    private int segmentSize_;
    /**
     * <code>uint32 segment_size = 3;</code>
     */
    public int getSegmentSize() {
      return segmentSize_;
    }
    /**
     * <code>uint32 segment_size = 3;</code>
     */
    private void setSegmentSize(int value) {
      
      segmentSize_ = value;
    }
    /**
     * <code>uint32 segment_size = 3;</code>
     */
    private void clearSegmentSize() {
      
      segmentSize_ = 0;
    }

    public static final int SEGMENT_SIGNATURE_FIELD_NUMBER = 4;
    /**
     * Held as text and validated as UTF-8 whenever it is set from bytes or parsed.
     */
    private String segmentSignature_;
    /**
     * <code>string segment_signature = 4;</code>
     */
    public String getSegmentSignature() {
      return segmentSignature_;
    }
    /**
     * <code>string segment_signature = 4;</code>
     */
    public ByteString
        getSegmentSignatureBytes() {
      return ByteString.copyFromUtf8(segmentSignature_);
    }
    /**
     * <code>string segment_signature = 4;</code>
     */
    private void setSegmentSignature(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      segmentSignature_ = value;
    }
    /**
     * <code>string segment_signature = 4;</code>
     */
    private void clearSegmentSignature() {
      
      segmentSignature_ = getDefaultInstance().getSegmentSignature();
    }
    /**
     * <code>string segment_signature = 4;</code>
     */
    private void setSegmentSignatureBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  checkByteStringIsUtf8(value);
      segmentSignature_ = value.toStringUtf8();
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Example: name "a", offset 512 and size 256 give 0A 01 61, then 10 80 04, then 18 80 02,
      // nine bytes in all; 512 and 256 each need a two-byte varint.
      if (!componentName_.isEmpty()) {
        output.writeString(1, getComponentName());
      }
      if (componentOffset_ != 0) {
        output.writeUInt32(2, componentOffset_);
      }
      if (segmentSize_ != 0) {
        output.writeUInt32(3, segmentSize_);
      }
      if (!segmentSignature_.isEmpty()) {
        output.writeString(4, getSegmentSignature());
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!componentName_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(1, getComponentName());
      }
      // Same zero test as writeTo: offset 512 adds 1 + 2 = 3 bytes, and offset 0 adds nothing.
      if (componentOffset_ != 0) {
        size += CodedOutputStream
          .computeUInt32Size(2, componentOffset_);
      }
      if (segmentSize_ != 0) {
        size += CodedOutputStream
          .computeUInt32Size(3, segmentSize_);
      }
      if (!segmentSignature_.isEmpty()) {
        size += CodedOutputStream
          .computeStringSize(4, getSegmentSignature());
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static UpdateComponentSegment parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static UpdateComponentSegment parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static UpdateComponentSegment parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static UpdateComponentSegment parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static UpdateComponentSegment parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static UpdateComponentSegment parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static UpdateComponentSegment parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static UpdateComponentSegment parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static UpdateComponentSegment parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static UpdateComponentSegment parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static UpdateComponentSegment parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static UpdateComponentSegment parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(UpdateComponentSegment prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Firmware.UpdateComponentSegment}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          UpdateComponentSegment, Builder> implements
        // @@protoc_insertion_point(builder_implements:Firmware.UpdateComponentSegment)
        UpdateComponentSegmentOrBuilder {
      // Construct using Firmware.UpdateComponentSegment.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>string component_name = 1;</code>
       */
      public String getComponentName() {
        return instance.getComponentName();
      }
      /**
       * <code>string component_name = 1;</code>
       */
      public ByteString
          getComponentNameBytes() {
        return instance.getComponentNameBytes();
      }
      /**
       * <code>string component_name = 1;</code>
       */
      public Builder setComponentName(
          String value) {
        copyOnWrite();
        instance.setComponentName(value);
        return this;
      }
      /**
       * <code>string component_name = 1;</code>
       */
      public Builder clearComponentName() {
        copyOnWrite();
        instance.clearComponentName();
        return this;
      }
      /**
       * <code>string component_name = 1;</code>
       */
      public Builder setComponentNameBytes(
          ByteString value) {
        copyOnWrite();
        instance.setComponentNameBytes(value);
        return this;
      }

      /**
       * <code>uint32 component_offset = 2;</code>
       */
      public int getComponentOffset() {
        return instance.getComponentOffset();
      }
      /**
       * <code>uint32 component_offset = 2;</code>
       */
      public Builder setComponentOffset(int value) {
        copyOnWrite();
        instance.setComponentOffset(value);
        return this;
      }
      /**
       * <code>uint32 component_offset = 2;</code>
       */
      public Builder clearComponentOffset() {
        copyOnWrite();
        instance.clearComponentOffset();
        return this;
      }

      /**
       * <code>uint32 segment_size = 3;</code>
       */
      public int getSegmentSize() {
        return instance.getSegmentSize();
      }
      /**
       * <code>uint32 segment_size = 3;</code>
       */
      public Builder setSegmentSize(int value) {
        copyOnWrite();
        instance.setSegmentSize(value);
        return this;
      }
      /**
       * <code>uint32 segment_size = 3;</code>
       */
      public Builder clearSegmentSize() {
        copyOnWrite();
        instance.clearSegmentSize();
        return this;
      }

      /**
       * <code>string segment_signature = 4;</code>
       */
      public String getSegmentSignature() {
        return instance.getSegmentSignature();
      }
      /**
       * <code>string segment_signature = 4;</code>
       */
      public ByteString
          getSegmentSignatureBytes() {
        return instance.getSegmentSignatureBytes();
      }
      /**
       * <code>string segment_signature = 4;</code>
       */
      public Builder setSegmentSignature(
          String value) {
        copyOnWrite();
        instance.setSegmentSignature(value);
        return this;
      }
      /**
       * <code>string segment_signature = 4;</code>
       */
      public Builder clearSegmentSignature() {
        copyOnWrite();
        instance.clearSegmentSignature();
        return this;
      }
      /**
       * <code>string segment_signature = 4;</code>
       */
      public Builder setSegmentSignatureBytes(
          ByteString value) {
        copyOnWrite();
        instance.setSegmentSignatureBytes(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Firmware.UpdateComponentSegment)
    }
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new UpdateComponentSegment();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          UpdateComponentSegment other = (UpdateComponentSegment) arg1;
          componentName_ = visitor.visitString(!componentName_.isEmpty(), componentName_,
              !other.componentName_.isEmpty(), other.componentName_);
          // In a merge, a non-zero offset or size from other replaces ours; a zero from other
          // never does.
          componentOffset_ = visitor.visitInt(componentOffset_ != 0, componentOffset_,
              other.componentOffset_ != 0, other.componentOffset_);
          segmentSize_ = visitor.visitInt(segmentSize_ != 0, segmentSize_,
              other.segmentSize_ != 0, other.segmentSize_);
          segmentSignature_ = visitor.visitString(!segmentSignature_.isEmpty(), segmentSignature_,
              !other.segmentSignature_.isEmpty(), other.segmentSignature_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          if (extensionRegistry == null) {
            throw new NullPointerException();
          }
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                case 10: {
                  String s = input.readStringRequireUtf8();

                  componentName_ = s;
                  break;
                }
                // Tag 16 is (2 << 3) | 0, the offset varint.
                case 16: {

                  componentOffset_ = input.readUInt32();
                  break;
                }
                // Tag 24 is (3 << 3) | 0, the segment size varint.
                case 24: {

                  segmentSize_ = input.readUInt32();
                  break;
                }
                // Tag 34 is (4 << 3) | 2, the segment signature string.
                case 34: {
                  String s = input.readStringRequireUtf8();

                  segmentSignature_ = s;
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {    synchronized (UpdateComponentSegment.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:Firmware.UpdateComponentSegment)
    private static final UpdateComponentSegment DEFAULT_INSTANCE;
    static {
      // Frozen at class load with empty strings and zero offset and size.
      DEFAULT_INSTANCE = new UpdateComponentSegment();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static UpdateComponentSegment getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<UpdateComponentSegment> PARSER;

    public static Parser<UpdateComponentSegment> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of a request that wraps a firmware record and a flag; the record has a has-method
   * because its presence is tracked, unlike the flag.
   */
  public interface ApplyFirmwareOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Firmware.ApplyFirmware)
      MessageLiteOrBuilder {

    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    boolean hasFirmwareInformation();
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    FirmwareInformation getFirmwareInformation();

    /**
     * <code>bool restart_required = 2;</code>
     */
    boolean getRestartRequired();
  }
  /**
   * Protobuf type {@code Firmware.ApplyFirmware}
   */
  public static final class ApplyFirmware extends
      GeneratedMessageLite<
          ApplyFirmware, ApplyFirmware.Builder> implements
      // @@protoc_insertion_point(message_implements:Firmware.ApplyFirmware)
      ApplyFirmwareOrBuilder {
    /**
     * firmwareInformation_ stays null until it is set or parsed; null is what marks the record as
     * absent.
     */
    private ApplyFirmware() {
    }
    public static final int FIRMWARE_INFORMATION_FIELD_NUMBER = 1;
    private FirmwareInformation firmwareInformation_;
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    public boolean hasFirmwareInformation() {
      // True only after a set, merge or parse; an empty record that was set still counts as
      // present.
      return firmwareInformation_ != null;
    }
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    public FirmwareInformation getFirmwareInformation() {
      // Never returns null: an absent record reads as the frozen FirmwareInformation default, so
      // hasFirmwareInformation is the way to tell absent from present-but-empty.
      return firmwareInformation_ == null ? FirmwareInformation.getDefaultInstance() : firmwareInformation_;
    }
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    private void setFirmwareInformation(FirmwareInformation value) {
      if (value == null) {
    throw new NullPointerException();
  }
  firmwareInformation_ = value;
      
      }
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    private void setFirmwareInformation(
        FirmwareInformation.Builder builderForValue) {
      // Stores what the builder builds at this moment, so later changes to that builder do not
      // affect this field.
      firmwareInformation_ = builderForValue.build();
      
      }
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    private void mergeFirmwareInformation(FirmwareInformation value) {
      // If a non-default record is already present, a new record is built from it with value
      // merged in: non-default scalars from value replace ours and components are appended.
      // Otherwise value is stored as it is. Example: a present record with 2 components merged
      // with one holding 1 gives 3.
      if (firmwareInformation_ != null &&
          firmwareInformation_ != FirmwareInformation.getDefaultInstance()) {
        firmwareInformation_ =
          FirmwareInformation.newBuilder(firmwareInformation_).mergeFrom(value).buildPartial();
      } else {
        firmwareInformation_ = value;
      }
      
    }
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    private void clearFirmwareInformation() {  firmwareInformation_ = null;
      
      
    }

    public static final int RESTART_REQUIRED_FIELD_NUMBER = 2;
    /**
     * A plain boolean; false is both the default and the absent value.
     */
    private boolean restartRequired_;
    /**
     * <code>bool restart_required = 2;</code>
     */
    public boolean getRestartRequired() {
      return restartRequired_;
    }
    /**
     * <code>bool restart_required = 2;</code>
     */
    private void setRestartRequired(boolean value) {
      
      restartRequired_ = value;
    }
    /**
     * <code>bool restart_required = 2;</code>
     */
    private void clearRestartRequired() {
      
      restartRequired_ = false;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // The record is written whenever it is non-null, even if all its fields are default. An
      // empty record encodes as tag 10 with length 0, two bytes, and the parser reads it back as
      // present.
      if (firmwareInformation_ != null) {
        output.writeMessage(1, getFirmwareInformation());
      }
      // false is skipped; true encodes as tag 16 followed by the byte 1.
      if (restartRequired_) {
        output.writeBool(2, restartRequired_);
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (firmwareInformation_ != null) {
        // Tag byte, length varint and the record's own cached size; an empty record adds 2 bytes.
        size += CodedOutputStream
          .computeMessageSize(1, getFirmwareInformation());
      }
      // A true flag always costs 2 bytes: one tag byte and one value byte.
      if (restartRequired_) {
        size += CodedOutputStream
          .computeBoolSize(2, restartRequired_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static ApplyFirmware parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ApplyFirmware parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ApplyFirmware parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ApplyFirmware parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ApplyFirmware parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static ApplyFirmware parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ApplyFirmware parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ApplyFirmware parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ApplyFirmware parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ApplyFirmware parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ApplyFirmware parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static ApplyFirmware parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ApplyFirmware prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Firmware.ApplyFirmware}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          ApplyFirmware, Builder> implements
        // @@protoc_insertion_point(builder_implements:Firmware.ApplyFirmware)
        ApplyFirmwareOrBuilder {
      // Construct using Firmware.ApplyFirmware.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public boolean hasFirmwareInformation() {
        return instance.hasFirmwareInformation();
      }
      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public FirmwareInformation getFirmwareInformation() {
        return instance.getFirmwareInformation();
      }
      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public Builder setFirmwareInformation(FirmwareInformation value) {
        copyOnWrite();
        instance.setFirmwareInformation(value);
        return this;
      }
      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public Builder setFirmwareInformation(
          FirmwareInformation.Builder builderForValue) {
        copyOnWrite();
        instance.setFirmwareInformation(builderForValue);
        return this;
      }
      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public Builder mergeFirmwareInformation(FirmwareInformation value) {
        copyOnWrite();
        instance.mergeFirmwareInformation(value);
        return this;
      }
      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public Builder clearFirmwareInformation() {  copyOnWrite();
        // Sets the record back to null in the builder's copy, so hasFirmwareInformation turns
        // false.
        instance.clearFirmwareInformation();
        return this;
      }

      /**
       * <code>bool restart_required = 2;</code>
       */
      public boolean getRestartRequired() {
        return instance.getRestartRequired();
      }
      /**
       * <code>bool restart_required = 2;</code>
       */
      public Builder setRestartRequired(boolean value) {
        copyOnWrite();
        instance.setRestartRequired(value);
        return this;
      }
      /**
       * <code>bool restart_required = 2;</code>
       */
      public Builder clearRestartRequired() {
        copyOnWrite();
        instance.clearRestartRequired();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Firmware.ApplyFirmware)
    }
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ApplyFirmware();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          ApplyFirmware other = (ApplyFirmware) arg1;
          // With the merge visitor: if both sides hold a record, other's is merged into ours; if
          // only one side does, that one is used.
          firmwareInformation_= visitor.visitMessage(firmwareInformation_, other.firmwareInformation_);
          // The value doubles as its own presence flag, so merging in false never clears a true.
          restartRequired_ = visitor.visitBoolean(restartRequired_, restartRequired_, other.restartRequired_, other.restartRequired_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          if (extensionRegistry == null) {
            throw new NullPointerException();
          }
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is (1 << 3) | 2. If a record was already read because the tag appears
                // twice, the new one is merged into the old one instead of replacing it, so
                // scalars take the later non-default values and components add up.
                case 10: {
                  FirmwareInformation.Builder subBuilder = null;
                  if (firmwareInformation_ != null) {
                    // toBuilder starts from the record already held, so that the merge below keeps
                    // its fields.
                    subBuilder = firmwareInformation_.toBuilder();
                  }
                  firmwareInformation_ = input.readMessage(FirmwareInformation.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(firmwareInformation_);
                    firmwareInformation_ = subBuilder.buildPartial();
                  }

                  break;
                }
                // Tag 16 is (2 << 3) | 0; readBool treats any non-zero varint as true.
                case 16: {

                  restartRequired_ = input.readBool();
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {    synchronized (ApplyFirmware.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:Firmware.ApplyFirmware)
    private static final ApplyFirmware DEFAULT_INSTANCE;
    static {
      // Frozen at class load with no record and the flag false; serializes to zero bytes.
      DEFAULT_INSTANCE = new ApplyFirmware();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static ApplyFirmware getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ApplyFirmware> PARSER;

    public static Parser<ApplyFirmware> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view of a request that pairs a firmware record with a block of opaque bytes.
   */
  public interface GetFirmwareUpdatePreferencesOrBuilder extends
      // @@protoc_insertion_point(interface_extends:Firmware.GetFirmwareUpdatePreferences)
      MessageLiteOrBuilder {

    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    boolean hasFirmwareInformation();
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    FirmwareInformation getFirmwareInformation();

    /**
     * <code>bytes metadata = 2;</code>
     */
    ByteString getMetadata();
  }
  /**
   * Protobuf type {@code Firmware.GetFirmwareUpdatePreferences}
   */
  public static final class GetFirmwareUpdatePreferences extends
      GeneratedMessageLite<
          GetFirmwareUpdatePreferences, GetFirmwareUpdatePreferences.Builder> implements
      // @@protoc_insertion_point(message_implements:Firmware.GetFirmwareUpdatePreferences)
      GetFirmwareUpdatePreferencesOrBuilder {
    private GetFirmwareUpdatePreferences() {
      // Metadata starts as the shared ByteString.EMPTY constant, which the VISIT case compares
      // against by reference to decide whether the field is set.
      metadata_ = ByteString.EMPTY;
    }
    public static final int FIRMWARE_INFORMATION_FIELD_NUMBER = 1;
    private FirmwareInformation firmwareInformation_;
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    public boolean hasFirmwareInformation() {
      return firmwareInformation_ != null;
    }
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    public FirmwareInformation getFirmwareInformation() {
      // Returns the frozen default record when none is set, so it never returns null.
      return firmwareInformation_ == null ? FirmwareInformation.getDefaultInstance() : firmwareInformation_;
    }
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    private void setFirmwareInformation(FirmwareInformation value) {
      if (value == null) {
    throw new NullPointerException();
  }
  firmwareInformation_ = value;
      
      }
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    private void setFirmwareInformation(
        FirmwareInformation.Builder builderForValue) {
      firmwareInformation_ = builderForValue.build();
      
      }
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    private void mergeFirmwareInformation(FirmwareInformation value) {
      // Same merge as in ApplyFirmware: fields are combined into a new record only when a
      // non-default one is already present; otherwise value is stored directly.
      if (firmwareInformation_ != null &&
          firmwareInformation_ != FirmwareInformation.getDefaultInstance()) {
        firmwareInformation_ =
          FirmwareInformation.newBuilder(firmwareInformation_).mergeFrom(value).buildPartial();
      } else {
        firmwareInformation_ = value;
      }
      
    }
    /**
     * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
     */
    private void clearFirmwareInformation() {  firmwareInformation_ = null;
      
      
    }

    public static final int METADATA_FIELD_NUMBER = 2;
    /**
     * Raw bytes with no UTF-8 check, unlike the string fields in the other messages.
     */
    private ByteString metadata_;
    /**
     * <code>bytes metadata = 2;</code>
     */
    public ByteString getMetadata() {
      return metadata_;
    }
    /**
     * <code>bytes metadata = 2;</code>
     */
    private void setMetadata(ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  
      // ByteString cannot be changed after creation, so keeping the reference means later changes
      // by the caller cannot reach this field.
      metadata_ = value;
    }
    /**
     * <code>bytes metadata = 2;</code>
     */
    private void clearMetadata() {
      
      // Restores the default instance's value, which is ByteString.EMPTY from the constructor.
      metadata_ = getDefaultInstance().getMetadata();
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      if (firmwareInformation_ != null) {
        output.writeMessage(1, getFirmwareInformation());
      }
      // isEmpty tests the length, so any zero-length ByteString is skipped, not only the EMPTY
      // constant.
      if (!metadata_.isEmpty()) {
        output.writeBytes(2, metadata_);
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (firmwareInformation_ != null) {
        size += CodedOutputStream
          .computeMessageSize(1, getFirmwareInformation());
      }
      if (!metadata_.isEmpty()) {
        // Tag, length and content: 3 bytes of metadata add 1 + 1 + 3 = 5.
        size += CodedOutputStream
          .computeBytesSize(2, metadata_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    public static GetFirmwareUpdatePreferences parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GetFirmwareUpdatePreferences parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetFirmwareUpdatePreferences parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GetFirmwareUpdatePreferences parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetFirmwareUpdatePreferences parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static GetFirmwareUpdatePreferences parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static GetFirmwareUpdatePreferences parseFrom(InputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GetFirmwareUpdatePreferences parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetFirmwareUpdatePreferences parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static GetFirmwareUpdatePreferences parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static GetFirmwareUpdatePreferences parseFrom(
        CodedInputStream input)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static GetFirmwareUpdatePreferences parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(GetFirmwareUpdatePreferences prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code Firmware.GetFirmwareUpdatePreferences}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          GetFirmwareUpdatePreferences, Builder> implements
        // @@protoc_insertion_point(builder_implements:Firmware.GetFirmwareUpdatePreferences)
        GetFirmwareUpdatePreferencesOrBuilder {
      // Construct using Firmware.GetFirmwareUpdatePreferences.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public boolean hasFirmwareInformation() {
        return instance.hasFirmwareInformation();
      }
      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public FirmwareInformation getFirmwareInformation() {
        return instance.getFirmwareInformation();
      }
      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public Builder setFirmwareInformation(FirmwareInformation value) {
        copyOnWrite();
        instance.setFirmwareInformation(value);
        return this;
      }
      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public Builder setFirmwareInformation(
          FirmwareInformation.Builder builderForValue) {
        copyOnWrite();
        instance.setFirmwareInformation(builderForValue);
        return this;
      }
      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public Builder mergeFirmwareInformation(FirmwareInformation value) {
        copyOnWrite();
        instance.mergeFirmwareInformation(value);
        return this;
      }
      /**
       * <code>.Firmware.FirmwareInformation firmware_information = 1;</code>
       */
      public Builder clearFirmwareInformation() {  copyOnWrite();
        instance.clearFirmwareInformation();
        return this;
      }

      /**
       * <code>bytes metadata = 2;</code>
       */
      public ByteString getMetadata() {
        return instance.getMetadata();
      }
      /**
       * <code>bytes metadata = 2;</code>
       */
      public Builder setMetadata(ByteString value) {
        copyOnWrite();
        instance.setMetadata(value);
        // A null value throws NullPointerException from the instance setter, and the builder keeps
        // its earlier metadata.
        return this;
      }
      /**
       * <code>bytes metadata = 2;</code>
       */
      public Builder clearMetadata() {
        copyOnWrite();
        instance.clearMetadata();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:Firmware.GetFirmwareUpdatePreferences)
    }
    @Override
    protected final Object dynamicMethod(
        GeneratedMessageLite.MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new GetFirmwareUpdatePreferences();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          GetFirmwareUpdatePreferences other = (GetFirmwareUpdatePreferences) arg1;
          firmwareInformation_= visitor.visitMessage(firmwareInformation_, other.firmwareInformation_);
          // Presence is judged by reference against ByteString.EMPTY, the value the constructor
          // and clearMetadata both use; with the merge visitor, other's metadata replaces ours
          // when other counts as present.
          metadata_ = visitor.visitByteString(metadata_ != ByteString.EMPTY, metadata_,
              other.metadata_ != ByteString.EMPTY, other.metadata_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          if (extensionRegistry == null) {
            throw new NullPointerException();
          }
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is (1 << 3) | 2. A second occurrence is merged into the record read
                // earlier rather than replacing it.
                case 10: {
                  FirmwareInformation.Builder subBuilder = null;
                  if (firmwareInformation_ != null) {
                    subBuilder = firmwareInformation_.toBuilder();
                  }
                  firmwareInformation_ = input.readMessage(FirmwareInformation.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(firmwareInformation_);
                    firmwareInformation_ = subBuilder.buildPartial();
                  }

                  break;
                }
                // Tag 18 is (2 << 3) | 2; readBytes returns the bytes as they are, with no UTF-8
                // validation.
                case 18: {

                  metadata_ = input.readBytes();
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          if (PARSER == null) {    synchronized (GetFirmwareUpdatePreferences.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        case GET_MEMOIZED_IS_INITIALIZED: {
          return (byte) 1;
        }
        case SET_MEMOIZED_IS_INITIALIZED: {
          return null;
        }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:Firmware.GetFirmwareUpdatePreferences)
    private static final GetFirmwareUpdatePreferences DEFAULT_INSTANCE;
    static {
      // Frozen at class load with no record and empty metadata.
      DEFAULT_INSTANCE = new GetFirmwareUpdatePreferences();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static GetFirmwareUpdatePreferences getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<GetFirmwareUpdatePreferences> PARSER;

    public static Parser<GetFirmwareUpdatePreferences> parser() {
      // The first call creates this type's shared parser through the GET_PARSER case.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  // @@protoc_insertion_point(outer_class_scope)
}
