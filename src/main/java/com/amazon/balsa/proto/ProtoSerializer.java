/*
 * Converts a Policy's protobuf PolicyBlock into one of three forms: a Base64 string, a raw byte
 * array or a ByteString. The Base64 string matches what ProtoParser's Reader overload decodes. The
 * bytes match its byte-array and ByteString overloads.
 */
package com.amazon.balsa.proto;

import balsa.internal.codec.binary.Base64;
import balsa.internal.protobuf.ByteString;

import com.amazon.balsa.engine.Policy;

/**
 * Utility class that serializes policies as protocol
 * buffer byte arrays.
 *
 */
public class ProtoSerializer {

	/**
	 * Only static methods are offered, so instantiation is blocked.
	 */
	private ProtoSerializer() {
		// Intentionally empty
	}

	public static String serialize(final Policy policy) {
		return Base64.encodeBase64String(policy.getPolicyBlock().toByteArray());
	}

	public static byte[] serializeBytes(final Policy policy) {
		return policy.getPolicyBlock().toByteArray();
	}

	public static ByteString serializeByteString(final Policy policy) {
		return policy.getPolicyBlock().toByteString();
	}
}
