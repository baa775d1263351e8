/*
 * Defines a message with no fields of its own, whose only content is whatever unknown fields
 * parsing kept; writeTo and getSerializedSize pass those through unchanged. Parsing loops over
 * tags and hands every nonzero tag to the unknown-field store, so data written with extra fields
 * survives a parse and a rewrite. Instances come from the frozen DEFAULT_INSTANCE or from a
 * Builder that has no setters, and dynamicMethod answers the runtime's requests to create, freeze,
 * merge and parse them.
 */
package com.amazon.alexa.accessory.protocol;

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

public final class Moments$GetTimeIntervalSinceLastUserSpoke extends
    GeneratedMessageLite<
        Moments$GetTimeIntervalSinceLastUserSpoke, Moments$GetTimeIntervalSinceLastUserSpoke.Builder> implements
    Moments$GetTimeIntervalSinceLastUserSpokeOrBuilder {
  /**
   * Only dynamicMethod and the static initializer call this; there is no state to set up.
   */
  private Moments$GetTimeIntervalSinceLastUserSpoke() {
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Only unknown fields kept from parsing are written, so a freshly built instance writes zero
    // bytes.
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // -1 marks a size not yet computed; with no unknown fields the result is 0, and it stays
    // cached after the first call.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Each parseFrom overload passes DEFAULT_INSTANCE to the runtime as the prototype for the
   * result, which MERGE_FROM_STREAM fills.
   */
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first, then exactly that many bytes, so messages can follow one
   * another on one stream.
   */
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static Moments$GetTimeIntervalSinceLastUserSpoke parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  /**
   * The returned builder starts from the unknown fields of prototype, the only content it can
   * carry.
   */
  public static Builder newBuilder(Moments$GetTimeIntervalSinceLastUserSpoke prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Has no setters, so what it builds differs from the default only through a prototype or merged
   * data.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Moments$GetTimeIntervalSinceLastUserSpoke, Builder> implements
      Moments$GetTimeIntervalSinceLastUserSpokeOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Moments$GetTimeIntervalSinceLastUserSpoke();
      }
      case IS_INITIALIZED: {
        // A non-null result reports the message as initialized; there is nothing to check.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Nothing to freeze: the message holds no lists or nested messages.
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        // With no fields to visit, merging leaves this instance as it is and returns it.
        Visitor visitor = (Visitor) arg0;
        Moments$GetTimeIntervalSinceLastUserSpoke other = (Moments$GetTimeIntervalSinceLastUserSpoke) arg1;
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
                // Every nonzero tag lands here and is kept in unknownFields; an end-group tag
                // makes parseUnknownField return false and stops the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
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
      // here and returns DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the class with a volatile PARSER creates at most one parser
        // even under concurrent first calls.
        if (PARSER == null) {    synchronized (Moments$GetTimeIntervalSinceLastUserSpoke.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        // Always reports initialized, as the message has no required fields.
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        // Nothing is stored, since the answer above is constant.
        return null;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final Moments$GetTimeIntervalSinceLastUserSpoke DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new Moments$GetTimeIntervalSinceLastUserSpoke();
    // Frozen at once so the shared default is never changed.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static Moments$GetTimeIntervalSinceLastUserSpoke getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Created lazily by the GET_PARSER case.
   */
  private static volatile Parser<Moments$GetTimeIntervalSinceLastUserSpoke> PARSER;

  public static Parser<Moments$GetTimeIntervalSinceLastUserSpoke> parser() {
    // getParserForType reaches the GET_PARSER case above.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
