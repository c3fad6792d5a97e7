/*
 * Keeps a static list of live activities in creation order, newest last, plus a started-activity
 * counter maintained by the lifecycle listener. Add, remove, snapshot and clear synchronize on the
 * class; the top and the entry below a given activity are found from this order.
 */
package im.fenqi.common.slideback;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Activity 栈式管理器
 */
public final class ActivityStack {

    private static LinkedList<Activity> stack = new LinkedList<>();
    /**
     * Written without synchronization by the start and stop callbacks; zero means no activity is
     * started.
     */
    public static int startedCount=0;

    public static boolean isAppInBackground(){
        return startedCount==0;
    }
    /**
     * 获取指定 Activity 的上一个实例
     */
    public static Activity getPreviousActivity(Activity activity) {
        // Entries are matched by identity; for a stack A, B, C, asking for C returns B, while the
        // bottom entry or an absent activity yields null.
        int activityIndex = stack.size() - 1;
        Activity previousActivity = null;

        // 遍历 Activity 栈
        for (int i = activityIndex; i >= 0; i--) {
            // 获取对应位置上的 Activity 对象
            Activity indexActivity = stack.get(i);
            if (indexActivity == activity) {
                if ((i - 1) >= 0) {
                    // 获取对应位置的前一个 Activity 对象
                    previousActivity = stack.get(i - 1);
                }
            }
        }
        return previousActivity;
    }
    /**
     * 从栈中移除 Activity
     */
    public synchronized static void removeFromStack(Activity activity) {
        stack.remove(activity);
        onStackChanged();
    }
    /**
     * 将 Activity 添加到栈中
     */
    public synchronized static void addToStack(Activity activity) {
        // 已在栈中则先移除，再加到栈顶
        if (stack.contains(activity)) {
            // Removing first moves an already present activity to the top instead of listing it
            // twice.
            stack.remove(activity);
        }
        stack.add(activity);
        onStackChanged();
    }
    /**
     * 清空整个 Activity 的堆栈
     */
    public static void clearTask() {
        synchronized (ActivityStack.class) {
            int size = stack.size();
            if (size > 0) {
                // Finishing works from a copied array, so removals the destroy callbacks make on
                // the list do not disturb the loop.
                Activity[] activities = new Activity[size];
                stack.toArray(activities);
                for (Activity activity : activities) {
                    activity.finish();
                }
            }
        }
    }

    public static int getActiveCount() {
        return stack.size();
    }

    /**
     * 获取Activity栈的副本
     */
    public synchronized static Activity[] getActivityStack() {
        Activity[] activities = new Activity[stack.size()];
        stack.toArray(activities);
        return activities;
    }
    public synchronized static Activity getCurrentActivity() {
        // 获取Activity栈列表
        Activity[] activities = getActivityStack();
        // On an empty stack the index is -1 and the array access throws
        // ArrayIndexOutOfBoundsException.
        return activities[activities.length - 1];
    }
    /**
     * 当 Activity 栈改变时会触发此方法
     */
    private static void onStackChanged() {
    }
}
