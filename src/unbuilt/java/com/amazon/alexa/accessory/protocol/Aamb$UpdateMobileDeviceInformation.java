/*
 * Holds a two-string protobuf-lite message, a friendly name and a consent token, and converts it
 * to and from the wire format. The message and its nested Builder both implement the read-only
 * accessor interface; Builder setters copy the wrapped instance first and then call the private
 * setters here, so built messages are never changed afterwards. Serialization writes only
 * non-empty fields. Parsing, builder creation and default-instance lookup go through
 * dynamicMethod, which the GeneratedMessageLite base class calls with a MethodToInvoke code, and
 * everything starts from the shared immutable DEFAULT_INSTANCE.
 */
package com.amazon.alexa.accessory.protocol;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public  final class Aamb$UpdateMobileDeviceInformation extends
        GeneratedMessageLite<
                Aamb$UpdateMobileDeviceInformation, Aamb$UpdateMobileDeviceInformation.Builder> implements
        Aamb$UpdateMobileDeviceInformationOrBuilder {
  /**
   * Both fields start as "" rather than null, so the isEmpty checks in writeTo, getSerializedSize
   * and VISIT can never throw on a fresh instance.
   */
  private Aamb$UpdateMobileDeviceInformation() {
    friendlyName_ = "";
    consentToken_ = "";
  }
  public static final int FRIENDLY_NAME_FIELD_NUMBER = 1;
  /**
   * Never null: every assignment path either rejects null or stores a decoded string.
   */
  private String friendlyName_;
  /**
   * <code>string friendly_name = 1;</code>
   * @return The friendlyName.
   */
  @Override
  public String getFriendlyName() {
    return friendlyName_;
  }
  /**
   * <code>string friendly_name = 1;</code>
   * @return The bytes for friendlyName.
   */
  @Override
  public ByteString
      getFriendlyNameBytes() {
    // Encodes the current string to UTF-8 on every call, so callers that need the bytes repeatedly
    // should keep the result.
    return ByteString.copyFromUtf8(friendlyName_);
  }
  /**
   * <code>string friendly_name = 1;</code>
   * @param value The friendlyName to set.
   */
  private void setFriendlyName(
      String value) {
    // Null is rejected here so the field keeps its non-null rule; use clearFriendlyName to reset
    // it instead.
    if (value == null) {
      throw new NullPointerException();
    }
    
    friendlyName_ = value;
  }
  /**
   * <code>string friendly_name = 1;</code>
   */
  private void clearFriendlyName() {
    
    // Resets to the default instance's value, which the constructor sets to "", so a cleared field
    // is left out by writeTo.
    friendlyName_ = getDefaultInstance().getFriendlyName();
  }
  /**
   * <code>string friendly_name = 1;</code>
   * @param value The bytes for friendlyName to set.
   */
  private void setFriendlyNameBytes(
      ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    // Rejects byte strings that are not valid UTF-8 by throwing before the field is touched, so a
    // failed call leaves the old value in place.
    AbstractMessageLite.checkByteStringIsUtf8(value);
    friendlyName_ = value.toStringUtf8();
    
  }

  public static final int CONSENT_TOKEN_FIELD_NUMBER = 2;
  /**
   * Same non-null rule as friendlyName_: constructor, setters, clear and parsing all store
   * non-null strings.
   */
  private String consentToken_;
  /**
   * <code>string consent_token = 2;</code>
   * @return The consentToken.
   */
  @Override
  public String getConsentToken() {
    return consentToken_;
  }
  /**
   * <code>string consent_token = 2;</code>
   * @return The bytes for consentToken.
   */
  @Override
  public ByteString
      getConsentTokenBytes() {
    return ByteString.copyFromUtf8(consentToken_);
  }
  /**
   * <code>string consent_token = 2;</code>
   * @param value The consentToken to set.
   */
  private void setConsentToken(
      String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    
    consentToken_ = value;
  }
  /**
   * <code>string consent_token = 2;</code>
   */
  private void clearConsentToken() {
    
    consentToken_ = getDefaultInstance().getConsentToken();
  }
  /**
   * <code>string consent_token = 2;</code>
   * @param value The bytes for consentToken to set.
   */
  private void setConsentTokenBytes(
      ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    AbstractMessageLite.checkByteStringIsUtf8(value);
    consentToken_ = value.toStringUtf8();
    
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Empty strings are skipped, so a message with both fields empty writes only its unknown
    // fields, possibly zero bytes.
    if (!friendlyName_.isEmpty()) {
      output.writeString(1, getFriendlyName());
    }
    if (!consentToken_.isEmpty()) {
      output.writeString(2, getConsentToken());
    }
    // Unknown fields kept from parsing are written back out, so data from fields this class does
    // not name survives a parse-then-write round trip.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed; once cached, the size is reused, which relies on the message not
    // changing after it is built.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    // For example, friendly name "abc" adds 5 bytes: one tag byte, one length byte and three UTF-8
    // bytes.
    if (!friendlyName_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(1, getFriendlyName());
    }
    if (!consentToken_.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(2, getConsentToken());
    }
    // Unknown fields are counted too, so the size matches exactly what writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  public static Aamb$UpdateMobileDeviceInformation parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // Each parseFrom overload parses into a new instance seeded from DEFAULT_INSTANCE; the
    // overloads differ only in input type and whether an extension registry is passed.
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Aamb$UpdateMobileDeviceInformation parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Aamb$UpdateMobileDeviceInformation parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Aamb$UpdateMobileDeviceInformation parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Aamb$UpdateMobileDeviceInformation parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Aamb$UpdateMobileDeviceInformation parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Aamb$UpdateMobileDeviceInformation parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Aamb$UpdateMobileDeviceInformation parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Aamb$UpdateMobileDeviceInformation parseDelimitedFrom(InputStream input)
      throws IOException {
    // The delimited form first reads a varint length prefix and then reads only that many bytes,
    // so several messages can be read one after another from one stream.
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Aamb$UpdateMobileDeviceInformation parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Aamb$UpdateMobileDeviceInformation parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Aamb$UpdateMobileDeviceInformation parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // The builder comes from the NEW_BUILDER case of dynamicMethod; the prototype overload below
    // also starts the builder from that message's field values.
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(Aamb$UpdateMobileDeviceInformation prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Wraps a message in the inherited instance field; getters read it directly, and every mutator
   * calls copyOnWrite first so messages already returned by build keep their values.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Aamb$UpdateMobileDeviceInformation, Builder> implements
      Aamb$UpdateMobileDeviceInformationOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string friendly_name = 1;</code>
     * @return The friendlyName.
     */
    @Override
    public String getFriendlyName() {
      return instance.getFriendlyName();
    }
    /**
     * <code>string friendly_name = 1;</code>
     * @return The bytes for friendlyName.
     */
    @Override
    public ByteString
        getFriendlyNameBytes() {
      return instance.getFriendlyNameBytes();
    }
    /**
     * <code>string friendly_name = 1;</code>
     * @param value The friendlyName to set.
     * @return This builder for chaining.
     */
    public Builder setFriendlyName(
        String value) {
      // copyOnWrite must come before the setter; without it the change could reach an instance
      // that has already been handed out as a built message.
      copyOnWrite();
      instance.setFriendlyName(value);
      return this;
    }
    /**
     * <code>string friendly_name = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearFriendlyName() {
      copyOnWrite();
      instance.clearFriendlyName();
      return this;
    }
    /**
     * <code>string friendly_name = 1;</code>
     * @param value The bytes for friendlyName to set.
     * @return This builder for chaining.
     */
    public Builder setFriendlyNameBytes(
        ByteString value) {
      copyOnWrite();
      instance.setFriendlyNameBytes(value);
      return this;
    }

    /**
     * <code>string consent_token = 2;</code>
     * @return The consentToken.
     */
    @Override
    public String getConsentToken() {
      return instance.getConsentToken();
    }
    /**
     * <code>string consent_token = 2;</code>
     * @return The bytes for consentToken.
     */
    @Override
    public ByteString
        getConsentTokenBytes() {
      return instance.getConsentTokenBytes();
    }
    /**
     * <code>string consent_token = 2;</code>
     * @param value The consentToken to set.
     * @return This builder for chaining.
     */
    public Builder setConsentToken(
        String value) {
      copyOnWrite();
      instance.setConsentToken(value);
      return this;
    }
    /**
     * <code>string consent_token = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearConsentToken() {
      copyOnWrite();
      instance.clearConsentToken();
      return this;
    }
    /**
     * <code>string consent_token = 2;</code>
     * @param value The bytes for consentToken to set.
     * @return This builder for chaining.
     */
    public Builder setConsentTokenBytes(
        ByteString value) {
      // Validation and null checks happen in the instance setter, so a bad argument throws after
      // the copy but before any field changes.
      copyOnWrite();
      instance.setConsentTokenBytes(value);
      return this;
    }
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    // Any code not handled below reaches the UnsupportedOperationException at the end of the
    // method.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Aamb$UpdateMobileDeviceInformation();
      }
      // A non-null result reads as initialized; this message has no required fields, so the check
      // always passes.
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // Merges other into this field by field; visitString receives whether each side is
      // non-empty, so the visitor can choose between the current value and the other message's
      // value.
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Aamb$UpdateMobileDeviceInformation other = (Aamb$UpdateMobileDeviceInformation) arg1;
        friendlyName_ = visitor.visitString(
            !friendlyName_.isEmpty(), friendlyName_,
            !other.friendlyName_.isEmpty(), other.friendlyName_);
        consentToken_ = visitor.visitString(
            !consentToken_.isEmpty(), consentToken_,
            !other.consentToken_.isEmpty(), other.consentToken_);
        if (visitor == GeneratedMessageLite.MergeFromVisitor
            .INSTANCE) {
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        // The registry must be non-null even though this message declares no extensions.
        if (extensionRegistry == null) {
          throw new NullPointerException();
        }
        boolean done = false;
        while (!done) {
          try {
            // A tag packs field number and wire type as (field << 3) | type; 0 signals end of
            // input.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              // 10 is field 1 with wire type 2 (length-delimited): 1 << 3 | 2 = 10. The string
              // must be valid UTF-8 or reading throws.
              case 10: {
                String s = input.readStringRequireUtf8();
                
                friendlyName_ = s;
                break;
              }
              // 18 is field 2 with wire type 2: 2 << 3 | 2 = 18; a repeated tag overwrites the
              // earlier value.
              case 18: {
                String s = input.readStringRequireUtf8();
                
                consentToken_ = s;
                break;
              }
              default: {
                // Other tags are stored as unknown fields; a false result, such as for an
                // end-group tag, stops the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Errors are wrapped in RuntimeException with the partly filled message attached, so
            // callers can unwrap the InvalidProtocolBufferException and still see what was read.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            // Plain I/O failures are converted into InvalidProtocolBufferException first, so both
            // error paths reach the caller in the same form.
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
          }
        }
        // fall through
      }
      // MERGE_FROM_STREAM falls through to here, so a finished parse also returns
      // DEFAULT_INSTANCE; the parsed data lives in this instance, not in the returned value.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER field creates the parser at most once,
        // even when several threads ask at the same time.
        if (PARSER == null) {    synchronized (Aamb$UpdateMobileDeviceInformation.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<Aamb$UpdateMobileDeviceInformation>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        // A memoized value of 1 marks the message as already initialized, so the initialization
        // check is skipped.
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  /**
   * Serves as the source of empty values, the template for builders and parsers, and the object
   * returned by parser().
   */
  private static final Aamb$UpdateMobileDeviceInformation DEFAULT_INSTANCE;
  static {
    Aamb$UpdateMobileDeviceInformation defaultInstance = new Aamb$UpdateMobileDeviceInformation();
    DEFAULT_INSTANCE = defaultInstance;
    // Frozen as soon as it is assigned, so later code can share it across threads and use it as an
    // empty-valued template.
    defaultInstance.makeImmutable();
  }

  public static Aamb$UpdateMobileDeviceInformation getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Stays null until the first GET_PARSER request; volatile makes the fully built parser visible
   * to every thread once set.
   */
  private static volatile Parser<Aamb$UpdateMobileDeviceInformation> PARSER;

  public static Parser<Aamb$UpdateMobileDeviceInformation> parser() {
    // Goes through the GET_PARSER case of dynamicMethod, so repeated calls return the same cached
    // parser.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
