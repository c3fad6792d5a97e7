// Working replacement of a screen-density adapter: sets the display density so that the screen is
// designWidthDp wide (dp values in layouts then follow the design), on the application's resources
// and on those of every activity created afterwards. Text keeps the user's font scale.
package com.density.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class ScreenDensityAdapter {

    private final Application application;
    private final int designWidthDp;
    private float systemDensity;
    private float systemScaledDensity;

    public ScreenDensityAdapter(Application application, int designWidthDp) {
        this.application = application;
        this.designWidthDp = designWidthDp;
    }

    public void activate() {
        if (application == null || designWidthDp <= 0) {
            return;
        }
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        systemDensity = appMetrics.density;
        systemScaledDensity = appMetrics.scaledDensity;

        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // A new font scale is taken from the system's values before they are adapted again.
                if (newConfig != null && newConfig.fontScale > 0) {
                    systemScaledDensity = newConfig.fontScale * systemDensity;
                }
                apply(application.getResources().getDisplayMetrics());
            }

            @Override
            public void onLowMemory() {
            }
        });

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                apply(activity.getResources().getDisplayMetrics());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        apply(appMetrics);
    }

    private void apply(DisplayMetrics metrics) {
        if (metrics == null || metrics.widthPixels <= 0 || systemDensity <= 0) {
            return;
        }
        float targetDensity = (float) metrics.widthPixels / designWidthDp;
        metrics.density = targetDensity;
        metrics.scaledDensity = targetDensity * (systemScaledDensity / systemDensity);
        metrics.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);
    }
}
