/*
 * An RxAppCompatActivity base that holds lifecycle callbacks set from outside and reports its own
 * destruction to them after the superclass teardown.
 */
package im.fenqi.common.slideback;

import android.app.Application;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class ActivityInterfaceImpl extends RxAppCompatActivity implements LifecycleCallbacksHolder {

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    @Override
    public void setActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks lifecycleCallbacks) {
        this.lifecycleCallbacks = lifecycleCallbacks;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When no callbacks were set, destruction proceeds without any notification.
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityDestroyed(this);
        }
    }
}
