/*
 * Maps layout resources to binding objects for the playback overlay views. A layout resource id is
 * first turned into a small internal code through a static table. The root view's tag is then
 * checked against the tag expected for that layout, and the matching binding class is built on the
 * view. Reverse tables turn a tag string into its layout resource id and a property id into its
 * name. One dependency mapper is reported for bindings this class does not supply.
 */
package com.amazon.wellness.playback.rnjwplayer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackBatteryStatusBindingImpl;
import com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayBiometricBindingImpl;
import com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayConnectionStatusBindingImpl;
import com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayContainerBindingImpl;
import com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrAndPointsBindingImpl;
import com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayHrZoneBindingImpl;
import com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningContainerBindingImpl;
import com.amazon.wellness.playback.rnjwplayer.databinding.PlaybackOverlayWarningTemplateBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; its static tables are filled once in static initializers and only read
 * afterwards.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 must
   * stay free to mean the layout is not handled here.
   */
  private static final int LAYOUT_PLAYBACKBATTERYSTATUS = 1;

  private static final int LAYOUT_PLAYBACKOVERLAYBIOMETRIC = 2;

  private static final int LAYOUT_PLAYBACKOVERLAYCONNECTIONSTATUS = 3;

  private static final int LAYOUT_PLAYBACKOVERLAYCONTAINER = 4;

  private static final int LAYOUT_PLAYBACKOVERLAYHRANDPOINTS = 5;

  private static final int LAYOUT_PLAYBACKOVERLAYHRZONE = 6;

  private static final int LAYOUT_PLAYBACKOVERLAYWARNINGCONTAINER = 7;

  private static final int LAYOUT_PLAYBACKOVERLAYWARNINGTEMPLATE = 8;

  /**
   * Keys are layout resource ids and values are the internal codes; the capacity of 8 matches the
   * eight entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.playback_battery_status, LAYOUT_PLAYBACKBATTERYSTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.playback_overlay_biometric, LAYOUT_PLAYBACKOVERLAYBIOMETRIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.playback_overlay_connection_status, LAYOUT_PLAYBACKOVERLAYCONNECTIONSTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.playback_overlay_container, LAYOUT_PLAYBACKOVERLAYCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.playback_overlay_hr_and_points, LAYOUT_PLAYBACKOVERLAYHRANDPOINTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.playback_overlay_hr_zone, LAYOUT_PLAYBACKOVERLAYHRZONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.playback_overlay_warning_container, LAYOUT_PLAYBACKOVERLAYWARNINGCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.playback_overlay_warning_template, LAYOUT_PLAYBACKOVERLAYWARNINGTEMPLATE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that is not in the table yields 0, which skips the whole block and ends at the
    // null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is what ties the view to its layout file, so a view without one cannot be matched
      // and fails loudly rather than returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // For example, R.layout.playback_overlay_hr_zone maps to code 6, so the view's tag must
      // equal "layout/playback_overlay_hr_zone_0"; any other tag throws IllegalArgumentException
      // naming the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_PLAYBACKBATTERYSTATUS: {
          if ("layout/playback_battery_status_0".equals(tag)) {
            return new PlaybackBatteryStatusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playback_battery_status is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYBACKOVERLAYBIOMETRIC: {
          if ("layout/playback_overlay_biometric_0".equals(tag)) {
            return new PlaybackOverlayBiometricBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playback_overlay_biometric is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYBACKOVERLAYCONNECTIONSTATUS: {
          if ("layout/playback_overlay_connection_status_0".equals(tag)) {
            return new PlaybackOverlayConnectionStatusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playback_overlay_connection_status is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYBACKOVERLAYCONTAINER: {
          if ("layout/playback_overlay_container_0".equals(tag)) {
            return new PlaybackOverlayContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playback_overlay_container is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYBACKOVERLAYHRANDPOINTS: {
          if ("layout/playback_overlay_hr_and_points_0".equals(tag)) {
            return new PlaybackOverlayHrAndPointsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playback_overlay_hr_and_points is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYBACKOVERLAYHRZONE: {
          if ("layout/playback_overlay_hr_zone_0".equals(tag)) {
            return new PlaybackOverlayHrZoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playback_overlay_hr_zone is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYBACKOVERLAYWARNINGCONTAINER: {
          if ("layout/playback_overlay_warning_container_0".equals(tag)) {
            return new PlaybackOverlayWarningContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playback_overlay_warning_container is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYBACKOVERLAYWARNINGTEMPLATE: {
          if ("layout/playback_overlay_warning_template_0".equals(tag)) {
            return new PlaybackOverlayWarningTemplateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playback_overlay_warning_template is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper has no binding for the given layout.
    return null;
  }

  /**
   * Variant for a layout with several root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked; even when it is present no binding
    // is built, and null is returned.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Inverse of the tag check: "layout/playback_overlay_container_0" yields
   * R.layout.playback_overlay_container, while a null or unknown tag yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test comes before unboxing, because unboxing a missing entry would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so any id outside 0 to 16 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper is the only dependency reported, so lookups can also reach the
    // bindings it provides.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Id-to-name table for convertBrIdToString; each entry must agree with the BR constant of the
   * same name, for example 11 is batteryStatus in both.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(18);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "workoutOverlayViewModel");
      sKeys.put(2, "progressCount");
      sKeys.put(3, "progressBarMax");
      sKeys.put(4, "warningType");
      sKeys.put(5, "overlaysContainerViewModel");
      sKeys.put(6, "deviceIcon");
      sKeys.put(7, "description");
      sKeys.put(8, "imageSrc");
      sKeys.put(9, "label");
      sKeys.put(10, "title");
      sKeys.put(11, "batteryStatus");
      sKeys.put(12, "background");
      sKeys.put(13, "connectionStatus");
      sKeys.put(14, "text");
      sKeys.put(15, "connectionOverlayState");
      sKeys.put(16, "connectionText");
    }
  }

  /**
   * Tag-to-layout table for getLayoutId; its keys are the same tag strings that getDataBinder
   * compares against, so the two must change together.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/playback_battery_status_0", R.layout.playback_battery_status);
      sKeys.put("layout/playback_overlay_biometric_0", R.layout.playback_overlay_biometric);
      sKeys.put("layout/playback_overlay_connection_status_0", R.layout.playback_overlay_connection_status);
      sKeys.put("layout/playback_overlay_container_0", R.layout.playback_overlay_container);
      sKeys.put("layout/playback_overlay_hr_and_points_0", R.layout.playback_overlay_hr_and_points);
      sKeys.put("layout/playback_overlay_hr_zone_0", R.layout.playback_overlay_hr_zone);
      sKeys.put("layout/playback_overlay_warning_container_0", R.layout.playback_overlay_warning_container);
      sKeys.put("layout/playback_overlay_warning_template_0", R.layout.playback_overlay_warning_template);
    }
  }
}
