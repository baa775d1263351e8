package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native's UIManagerModule, which the host part
 * (com.facebook.react.host.BridgeHost) adds to every instance: it creates views with the packages'
 * view managers by component name, sets their properties, passes commands on, and finds a view by
 * its tag.
 */
public class UIManagerModule extends ReactContextBaseJavaModule {
  private final Map<String, ViewManager> mViewManagers = new HashMap<>();
  private final Map<Integer, View> mViews = new HashMap<>();
  private final Map<Integer, ViewManager> mViewManagerOfTag = new HashMap<>();

  public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
    super(reactContext);
    for (ViewManager viewManager : viewManagers) {
      mViewManagers.put(viewManager.getName(), viewManager);
    }
  }

  @Override
  public String getName() {
    return "UIManager";
  }

  @ReactMethod
  public void createView(int tag, String className, int rootViewTag, @Nullable ReadableMap props) {
    ViewManager viewManager = mViewManagers.get(className);
    if (viewManager == null) {
      throw new IllegalViewOperationException("No view manager named " + className);
    }
    Activity activity = getCurrentActivity();
    ThemedReactContext themedContext =
        new ThemedReactContext(
            getReactApplicationContext(),
            activity != null ? activity : getReactApplicationContext());
    mViews.put(tag, viewManager.createView(tag, themedContext));
    mViewManagerOfTag.put(tag, viewManager);
    if (props != null) {
      viewManager.updateProperties(mViews.get(tag), props);
    }
  }

  @ReactMethod
  public void updateView(int tag, String className, ReadableMap props) {
    viewManagerOf(tag).updateProperties(resolveView(tag), props);
  }

  @ReactMethod
  public void dispatchViewManagerCommand(int reactTag, int commandId, @Nullable ReadableArray args) {
    viewManagerOf(reactTag).receiveCommand(resolveView(reactTag), commandId, args);
  }

  public View resolveView(int tag) {
    View view = mViews.get(tag);
    if (view == null) {
      throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
    }
    return view;
  }

  private ViewManager viewManagerOf(int tag) {
    resolveView(tag);
    return mViewManagerOfTag.get(tag);
  }
}
