package im.fenqi.module.js;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * 页面引用本地图片：地址为 localimage://+文件的绝对路径，如 localimage:///data/.../a.jpg，
 * 拦截请求时用文件内容应答
 */
public class LocalImageHelper {
    public static final String SCHEME = "localimage";

    public static boolean isPrivateLocalImage(String url) {
        return url != null && url.startsWith(SCHEME + "://");
    }

    // 不是图片或文件不存在时返回null
    public static WebResourceResponse getImageFile(String url) {
        if (!isPrivateLocalImage(url)) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The type comes from the file name alone, e.g. a.jpg gives image/jpeg; names with unknown
        // or non-image extensions are refused before the disk is touched.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType == null || !mimeType.startsWith("image/")) {
            JsLog.e("LocalImageHelper", "not an image: " + url);
            return null;
        }
        File file = new File(path);
        // isFile also rejects directories, not only missing paths.
        if (!file.isFile()) {
            JsLog.e("LocalImageHelper", "file not found: " + url);
            return null;
        }
        try {
            // Encoding is null because image data is binary; the opened stream is handed to the
            // response rather than closed here.
            return new WebResourceResponse(mimeType, null, new FileInputStream(file));
        } catch (FileNotFoundException e) {
            JsLog.e("LocalImageHelper", "getImageFile: " + e.toString());
            return null;
        }
    }
}
