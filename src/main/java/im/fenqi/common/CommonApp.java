/*
 * Keeps the process-wide Application and, once init runs, registers one lifecycle listener that
 * mirrors activity creation and destruction into ActivityStack, counts started activities, forces
 * the font scale back to 1 and closes AppLogger when the last tracked activity is gone. getApp
 * returns null until init has been called.
 */
package im.fenqi.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import im.fenqi.common.slideback.ActivityLifecycleListener;
import im.fenqi.common.slideback.ActivityStack;
import im.fenqi.common.utils.AppLogger;

public class CommonApp {

    private static Application application;

    public static void init(Application app) {
        CommonApp.application = app;
        registerLifecycleCallbacks();
    }

    public static Context getApp() {
        return application;
    }

    private static void registerLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // 将当前Activity压入栈
                ActivityStack.addToStack(activity);
                Resources resources = activity.getResources();
                // A user font setting such as 1.3 is reset to 1 in this activity's resources, so
                // text sized in sp renders as if the system scale were default.
                if (resources.getConfiguration().fontScale != 1) {
                    Configuration configuration = resources.getConfiguration();
                    configuration.fontScale = 1;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Start and stop events balance each other, so the count reaches 0 only when no
                // activity is started, which isAppInBackground reads.
                ActivityStack.startedCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityStack.startedCount--;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // 将当前Activity推出栈
                ActivityStack.removeFromStack(activity);
                // The count is read after removal, so 0 means the activity just destroyed was the
                // last one on the stack.
                if (ActivityStack.getActiveCount() == 0) {//退出所有页面则关闭日志
                    AppLogger.close();
                }
            }
        });
    }

    /**
     * app退出
     */
    public static void appExit() {
        // 清除任务栈
        ActivityStack.clearTask();
    }
}
