/*
 * Reads a whole file into memory and returns it as one Base64 string with no line breaks.
 */
package im.fenqi.common.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStrUtils {

    /**
     * 读取文件内容，返回其 Base64 编码（不换行，不带 data URI 前缀）
     */
    public static String getFileStr(String filePath) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks; the whole file, then its Base64 text, about four thirds as
            // long, are held in memory at once.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            // Runs even when opening or reading throws; that IOException still reaches the caller.
            IOUtils.closeIO(in);
        }
    }
}
