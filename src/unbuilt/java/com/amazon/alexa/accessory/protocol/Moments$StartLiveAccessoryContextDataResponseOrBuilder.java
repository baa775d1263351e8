/*
 * Declares the read-only view shared by the message and its Builder: the accessory context data
 * list, one element by index, and the element count, so code can read either one without knowing
 * which it holds.
 */
package com.amazon.alexa.accessory.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface Moments$StartLiveAccessoryContextDataResponseOrBuilder extends
    // @@protoc_insertion_point(interface_extends:Moments.StartLiveAccessoryContextDataResponse)
    MessageLiteOrBuilder {

  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  List<Moments$AccessoryContextDataPoint> 
      getAccessoryContextDataList();
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  Moments$AccessoryContextDataPoint getAccessoryContextData(int index);
  /**
   * <code>repeated .Moments.AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  int getAccessoryContextDataCount();
}
