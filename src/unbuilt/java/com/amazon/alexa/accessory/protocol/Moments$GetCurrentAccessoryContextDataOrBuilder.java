/*
 * Read accessors shared by the category message and its builder: enum views map unknown numbers to
 * UNRECOGNIZED, and Value views return raw numbers.
 */
package com.amazon.alexa.accessory.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public  interface Moments$GetCurrentAccessoryContextDataOrBuilder extends
    MessageLiteOrBuilder {

  List<Moments$AccessoryContextCategory> getCategoryList();
  int getCategoryCount();
  Moments$AccessoryContextCategory getCategory(int index);
  List<Integer>
  getCategoryValueList();
  int getCategoryValue(int index);
}
