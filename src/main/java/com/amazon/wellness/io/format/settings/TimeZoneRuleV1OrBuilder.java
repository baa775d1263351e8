/*
 * Read-only access to the single string field, shared by the message and its builder, returning it
 * as text or as UTF-8 bytes.
 */
package com.amazon.wellness.io.format.settings;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface TimeZoneRuleV1OrBuilder extends
    // @@protoc_insertion_point(interface_extends:TimeZoneRuleV1)
    MessageOrBuilder {

  /**
   * <code>string specifier_string = 1;</code>
   */
  String getSpecifierString();
  /**
   * <code>string specifier_string = 1;</code>
   */
  ByteString
      getSpecifierStringBytes();
}
