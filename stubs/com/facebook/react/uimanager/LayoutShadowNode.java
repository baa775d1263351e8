package com.facebook.react.uimanager;

/** Stand-in for React Native's LayoutShadowNode: the plain layout node of most views. */
public class LayoutShadowNode implements ReactShadowNode<LayoutShadowNode> {}
