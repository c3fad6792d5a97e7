// Stand-in for the LeanCloud SDK (not rebuilt): initialisation only records the settings; nothing
// is sent anywhere.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    private static Context appContext;
    private static String applicationId;
    private static boolean debugLogEnabled;

    public static void initialize(Context context, String appId, String appKey) {
        appContext = context == null ? null : context.getApplicationContext();
        applicationId = appId;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }
}
