// Stand-in for google cameraview's CameraChecker (not rebuilt): answers from the device's declared
// features whether it has a flash and a front camera.
package com.google.android.cameraview;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraChecker {

    public static boolean isSupportFlashLight(Context context) {
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static boolean isHaveCameraFront(Context context) {
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }
}
