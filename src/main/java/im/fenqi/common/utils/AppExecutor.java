/*
 * Shares one cached thread pool across the app: post hands each task to it, reusing idle threads
 * or creating new ones without a fixed limit.
 */
package im.fenqi.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务执行器
 */
public class AppExecutor {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 在后台线程执行任务
     */
    public static void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
