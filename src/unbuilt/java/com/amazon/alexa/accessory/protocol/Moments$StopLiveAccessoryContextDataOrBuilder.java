package com.amazon.alexa.accessory.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Each category is readable two ways. getCategory maps numbers with no known constant to
 * UNRECOGNIZED, while getCategoryValue returns the raw stored number.
 */
public interface Moments$StopLiveAccessoryContextDataOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  List<Moments$AccessoryContextCategory> getCategoryList();
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  int getCategoryCount();
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  Moments$AccessoryContextCategory getCategory(int index);
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  List<Integer>
  getCategoryValueList();
  /**
   * <pre>
   * repeated accessory context category
   * optional
   * </pre>
   *
   * <code>repeated .AccessoryContextCategory category = 1;</code>
   */
  int getCategoryValue(int index);
}
