/*
 * Single-method contract for an object that accepts an Activity lifecycle callbacks instance to
 * hold.
 */
package im.fenqi.common.slideback;

import android.app.Application;

/**
 * 持有 Activity 生命周期回调的对象
 */
public interface LifecycleCallbacksHolder {

    void setActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks lifecycleCallbacks);
}
