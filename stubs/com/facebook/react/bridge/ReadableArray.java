package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;

/** Stand-in for React Native's ReadableArray: an array of bridge values read by index. */
public interface ReadableArray {
  int size();

  boolean isNull(int index);

  boolean getBoolean(int index);

  double getDouble(int index);

  int getInt(int index);

  @Nullable
  String getString(int index);

  @Nullable
  ReadableArray getArray(int index);

  @Nullable
  ReadableMap getMap(int index);

  Dynamic getDynamic(int index);

  ReadableType getType(int index);

  /** Plain Java values: numbers as Double, maps as HashMap, arrays as ArrayList. */
  ArrayList<Object> toArrayList();
}
