package com.facebook.react;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for React Native's ReactActivity: an activity that, when created, has the application's
 * ReactNativeHost create the React context from its packages, and tells it when it resumes, pauses
 * and is destroyed.
 */
public abstract class ReactActivity extends AppCompatActivity {
  /** The name of the JavaScript component that the activity shows. */
  protected @Nullable String getMainComponentName() {
    return null;
  }

  protected final ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getApplication()).getReactNativeHost();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getReactNativeHost().getReactInstanceManager().createReactContextInBackground();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactNativeHost().getReactInstanceManager().onHostResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getReactNativeHost().getReactInstanceManager().onHostPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getReactNativeHost().getReactInstanceManager().onHostDestroy(this);
  }
}
