/*
 * Holds integer ids for bindable property names. Each value must match the id-to-name table in
 * DataBinderMapperImpl, which turns ids back into names. Zero, named _all, is the data binding id
 * that stands for all properties at once.
 */
package com.amazon.wellness.playback.rnjwplayer;

public class BR {
  public static final int _all = 0;

  public static final int background = 12;

  public static final int batteryStatus = 11;

  public static final int connectionOverlayState = 15;

  public static final int connectionStatus = 13;

  public static final int connectionText = 16;

  public static final int description = 7;

  public static final int deviceIcon = 6;

  public static final int imageSrc = 8;

  public static final int label = 9;

  public static final int overlaysContainerViewModel = 5;

  public static final int progressBarMax = 3;

  public static final int progressCount = 2;

  public static final int text = 14;

  public static final int title = 10;

  public static final int warningType = 4;

  public static final int workoutOverlayViewModel = 1;
}
