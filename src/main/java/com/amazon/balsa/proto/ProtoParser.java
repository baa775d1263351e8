package com.amazon.balsa.proto;

import balsa.internal.codec.binary.Base64InputStream;
import balsa.internal.io.input.ReaderInputStream;
import balsa.internal.protobuf.ByteString;
import balsa.internal.protobuf.InvalidProtocolBufferException;

import com.amazon.balsa.engine.Policy;
import com.amazon.balsa.error.PolicyParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Parses protobuf objects of type PolicyBlock into Policies supported by the
 * Balsa library.
 */
public class ProtoParser {
    /**
     * Parses Base64-encoded protobuf data read from a java.io.Reader
     * to a policy document.
     * 
     * @param reader Reader stream with protobuf data
     * @return Policy block parsed and generated from protobuf data
     * @throws PolicyParseException Parsing error
     */
    public Policy parse(final Reader reader) throws PolicyParseException {
        // The reader's characters are turned into bytes, Base64-decoded, then parsed as a
        // PolicyBlock; try-with-resources closes the chain and with it the caller's reader.
        try (InputStream in = new Base64InputStream(new ReaderInputStream(reader))) {
            // Any bytes left over after the message are consumed by the proto parser as part of
            // the message.
            return new Policy(Balsa.PolicyBlock.parseFrom(in));
        } catch (InvalidProtocolBufferException e) {
            throw new PolicyParseException("Invalid proto serialization", e);
        } catch (NullPointerException e) {
            // Malformed encoded input is reported as a parse error instead of escaping as a
            // NullPointerException.
            throw new PolicyParseException("Invalid encoding", e);
        } catch (IOException e) {
            // Read and close failures are wrapped so callers handle only PolicyParseException.
            throw new PolicyParseException("IOException parsing stream", e);
        }
    }

    /**
     * Parses protobuf data from a byte array to a policy document.
     * 
     * @param data Protobuf data as array of bytes
     * @return Policy object built from protobuf data
     * @throws PolicyParseException Parsing error
     */
    public Policy parse(final byte[] data) throws PolicyParseException {
        try {
            // Raw proto bytes, with no Base64 decoding, unlike the Reader overload.
            return new Policy(Balsa.PolicyBlock.parseFrom(data));
        } catch (InvalidProtocolBufferException e) {
            throw new PolicyParseException("Invalid proto serialization", e);
        }
    }

    /**
     * Parses protobuf data from a ByteString to a policy document.
     * 
     * @param data Protobuf data as ByteString
     * @return Policy object built from protobuf data
     * @throws PolicyParseException Parsing error
     */
    public Policy parse(final ByteString data) throws PolicyParseException {
        try {
            // Same as the byte array overload, avoiding a copy when the caller already holds a
            // ByteString.
            return new Policy(Balsa.PolicyBlock.parseFrom(data));
        } catch (InvalidProtocolBufferException e) {
            throw new PolicyParseException("Invalid proto serialization", e);
        }
    }
}
