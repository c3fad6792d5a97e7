/*
 * Records timestamped trace strings for crash reports: add posts each one to a dedicated handler
 * thread, handleMessage keeps up to 40 in memory and appends the full batch to ubt.trace before
 * starting a new one, and getCache joins the file and the memory buffer into one numbered text.
 * init must run first, since add and release throw UnsupportedOperationException while the
 * singleton is null, and init deletes any earlier ubt.trace so the file holds only this process's
 * entries.
 */
package im.fenqi.qumanfen.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.DateUtils;
import im.fenqi.common.utils.DiskCacheUtils;
import im.fenqi.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Keeps a trace of user actions in memory on a background thread, spilling
 * older entries to a cache file once the in-memory buffer is full.
 */
public class UserBehaviorTracer extends Handler {
    /**
     * Written only on the handler thread but read by getCache from whichever thread calls it, so
     * every access holds this list's monitor.
     */
    private final ArrayList<String> traceBuffer = new ArrayList<>();
    private static UserBehaviorTracer instance;

    public UserBehaviorTracer(Looper looper) {
        super(looper);
    }

    public static void init() {
        File file = new File(DiskCacheUtils.getDiskCacheDir(), "ubt.trace");
        AppLogger.d("UbtHandler", "init cachedFilePath = " + file.getAbsolutePath());

        if (file.exists()) {
            file.delete();
        }

        HandlerThread handlerThread = new HandlerThread("UserBehaviorTracer");
        handlerThread.start();
        instance = new UserBehaviorTracer(handlerThread.getLooper());
    }

    public static void release() {
        ensureInitialized();
        // Stops the handler thread; queued messages are dropped and later add calls are not
        // processed, though they no longer throw.
        instance.getLooper().quit();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1:
                String message = (String) msg.obj;
                // Buffer holds at most 40 entries before being flushed to disk. getCache reads it
                // from another thread, so both hold its lock.
                synchronized (traceBuffer) {
                    // Example: with 40 entries held, the 41st message writes those 40 to the file,
                    // clears the list and leaves it holding only the new entry.
                    if (traceBuffer.size() + 1 > 40) {
                        dumpToDisk();
                        traceBuffer.clear();
                    }
                    traceBuffer.add(message);

                    AppLogger.d("UbtHandler", message + ", " + traceBuffer.size());
                }
                break;
        }
    }

    public static void add(String trace) {
        ensureInitialized();
        // The date pattern is joined to the trace with no separator.
        trace = DateUtils.getDateStr(new Date(), "yyyy-MM-dd_HH:mm:ss")
                + trace;
        Message msg = instance.obtainMessage();
        msg.what = 1;
        msg.obj = trace;
        instance.sendMessage(msg);
    }

    private static void ensureInitialized() {
        if (instance == null) {
            throw new UnsupportedOperationException("UbtHandler should be init first!");
        }
    }

    /**
     * Opened in append mode, so each flush adds to lines written by earlier flushes in this
     * process; runs inside handleMessage's lock on traceBuffer.
     */
    private void dumpToDisk() {
        AppLogger.d("UbtHandler",
                "dumpToDisk");

        File file = new File(DiskCacheUtils.getDiskCacheDir(), "ubt.trace");
        BufferedSink sink = null;

        try {
            sink = Okio.buffer(Okio.sink(new FileOutputStream(file, true)));
            for (String line : traceBuffer) {
                sink.writeUtf8(line)
                        .writeUtf8("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeIO(sink);
        }
    }

    private ArrayList<String> getBuffer() {
        return traceBuffer;
    }

    public static String getCache() {
        AppLogger.d("UbtHandler",
                "CurrentThread: " +
                        Thread.currentThread().getName() +
                        ", " + Thread.currentThread().getId());

        StringBuilder buffer = new StringBuilder();

        int index = 0;
        File file = new File(DiskCacheUtils.getDiskCacheDir(), "ubt.trace");

        // File lines come first since they are older; index carries on into the memory entries, so
        // with 40 file lines the first buffered entry is numbered 40.
        if (file.exists()) {
            BufferedSource source = null;

            try {
                source = Okio.buffer(Okio.source(file));

                String line;
                while ((line = source.readUtf8Line()) != null) {
                    buffer.append(index).append(").").append(line).append("\n");
                    index++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeIO(source);
            }
        }

        // No ensureInitialized here, so before init the result is just the file's contents, or an
        // empty string if there is no file.
        if (instance != null) {
            ArrayList<String> cache = instance.getBuffer();
            synchronized (cache) {
                if (!cache.isEmpty()) {
                    for (String s : cache) {
                        buffer.append(index).append(").").append(s).append("\n");
                        index++;
                    }
                }
            }
        }

        return buffer.toString();
    }
}
