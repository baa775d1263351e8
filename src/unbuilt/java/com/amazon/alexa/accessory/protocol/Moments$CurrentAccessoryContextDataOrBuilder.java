/*
 * Declares the read-only accessors for the repeated AccessoryContextDataPoint list: the whole
 * list, one entry by index, and the count. Both the message and its Builder implement these, so
 * callers can read either one the same way.
 */
package com.amazon.alexa.accessory.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public  interface Moments$CurrentAccessoryContextDataOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  List<Moments$AccessoryContextDataPoint> 
      getAccessoryContextDataList();
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  Moments$AccessoryContextDataPoint getAccessoryContextData(int index);
  /**
   * <code>repeated AccessoryContextDataPoint accessory_context_data = 1;</code>
   */
  int getAccessoryContextDataCount();
}
