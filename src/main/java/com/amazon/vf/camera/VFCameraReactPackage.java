/*
 * Registers the camera with React Native. Constructing the package hands the logger to
 * CameraComponentManager, then React asks the package for one CameraManager native module and one
 * CameraComponentManager view manager.
 */
package com.amazon.vf.camera;

import com.amazon.vf.camera.cameraManager.CameraComponentManager;
import com.amazon.vf.camera.cameraManager.CameraManager;
import com.amazon.vf.camera.logger.ICameraLogger;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class VFCameraReactPackage implements ReactPackage {

    /**
     * Parameterized constructor for initializing the logger
     * @param logger the logger used by the camera module
     */
    public VFCameraReactPackage(ICameraLogger logger) {
        // The logger is set on the companion object, before React requests any module or view
        // manager.
        CameraComponentManager.Companion.setModuleLogger(logger);
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new CameraManager bound to the given context and returns it in an
        // immutable one-element list.
        return Collections.<NativeModule>singletonList(new CameraManager(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new CameraComponentManager());
    }
}
