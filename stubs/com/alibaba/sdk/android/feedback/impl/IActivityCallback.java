// Stand-in for the Alibaba feedback SDK (not rebuilt): told when a feedback screen is created.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;

public interface IActivityCallback {
    void onCreate(Activity activity);
}
