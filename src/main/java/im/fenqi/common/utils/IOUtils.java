/*
 * Closes any number of Closeables in one call, skipping nulls and printing rather than rethrowing
 * close failures.
 */
package im.fenqi.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * 关闭 IO，忽略空对象和关闭时的异常
     */
    public static void closeIO(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        // Each close is tried separately, so one failure does not stop the rest from closing.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
