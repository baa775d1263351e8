package com.facebook.react.uimanager;

import android.view.ViewGroup;

/** Stand-in for React Native's ViewGroupManager: a view manager of views that hold children. */
public abstract class ViewGroupManager<T extends ViewGroup>
    extends ViewManager<T, LayoutShadowNode> {
  @Override
  public LayoutShadowNode createShadowNodeInstance() {
    return new LayoutShadowNode();
  }

  @Override
  public Class<LayoutShadowNode> getShadowNodeClass() {
    return LayoutShadowNode.class;
  }

  @Override
  public void updateExtraData(T root, Object extraData) {}
}
