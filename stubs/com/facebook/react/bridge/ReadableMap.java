package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;

/**
 * Stand-in for React Native's ReadableMap: a map of bridge values (null, boolean, number, string,
 * map, array) read by key. A key the map lacks reads as null from isNull, getString, getArray and
 * getMap; the other getters throw NoSuchKeyException for it.
 */
public interface ReadableMap {
  boolean hasKey(String name);

  boolean isNull(String name);

  boolean getBoolean(String name);

  double getDouble(String name);

  int getInt(String name);

  @Nullable
  String getString(String name);

  @Nullable
  ReadableArray getArray(String name);

  @Nullable
  ReadableMap getMap(String name);

  ReadableType getType(String name);

  ReadableMapKeySetIterator keySetIterator();

  /** Plain Java values: numbers as Double, maps as HashMap, arrays as ArrayList. */
  HashMap<String, Object> toHashMap();
}
