package com.amazon.alexa.accessory.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Read access shared by the message and its builder; the value accessors return raw numbers,
 * including ones with no matching category.
 */
public interface Moments$StartLiveAccessoryContextDataOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  List<Moments$AccessoryContextCategory> getCategoryList();
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  int getCategoryCount();
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  Moments$AccessoryContextCategory getCategory(int index);
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  List<Integer>
  getCategoryValueList();
  /**
   * <code>repeated AccessoryContextCategory category = 1;</code>
   */
  int getCategoryValue(int index);
}
