/*
 * Singleton that downloads a file a web page offers. It fetches the file through QumanfenApi on an
 * IO thread and writes it through a ".part" file into the app's download folder. On the main
 * thread it then opens the file with an ACTION_VIEW intent through the app's FileProvider, or
 * shows a toast with the file path when no app can open it. Failures are logged and toasted.
 */
package im.fenqi.qumanfen.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.IOUtils;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.api.QumanfenApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Downloads a file a web page hands over (through the app's own client) into the app's download
 * folder, then offers it to the apps that can open it.
 */
public class DownloadHelper {

    /**
     * Volatile is needed for the double-checked locking in getInstance.
     */
    private static volatile DownloadHelper instance;

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * @param activity opens the file when it is still there; null opens it from the app context.
     */
    public void downloadFile(String url, String mimeType, long contentLength, AppCompatActivity activity) {
        // The file name comes from the URL, with the MIME type helping to choose an extension; no
        // Content-Disposition header is passed in.
        final String fileName = URLUtil.guessFileName(url, null, mimeType);
        // An empty MIME type from the page is replaced by one guessed from the file name.
        final String type = TextUtils.isEmpty(mimeType) ? guessMimeType(fileName) : mimeType;
        AppLogger.d("DownloadHelper", "download " + url + " (" + contentLength + " bytes) as " + fileName);
        ToastUtils.show("开始下载 " + fileName);
        // The request and save run on the IO scheduler, and opening the file and handling errors
        // run on the main thread. The subscription is not kept, so the download cannot be
        // cancelled from here.
        QumanfenApi.downloadFile(url)
                .subscribeOn(Schedulers.io())
                .map(body -> save(body, fileName))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> open(file, type, activity), this::onDownloadFailed);
    }

    private static File save(ResponseBody body, String fileName) throws IOException {
        // The external app folder is null when shared storage is not available; the internal files
        // folder is used instead.
        File dir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(App.getInstance().getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        // A later download with the same name replaces the earlier file.
        File file = new File(dir, fileName);
        save(body, file);
        return file;
    }

    /**
     * Writes the body to a ".part" file beside the target, then renames it over the target.
     */
    public static void save(ResponseBody body, File file) throws IOException {
        File dir = file.getParentFile();
        // A missing folder that cannot be created stops the save before any bytes are read.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        // For example, "a.pdf" is written as "a.pdf.part", so the target never holds a
        // half-written file.
        File part = new File(dir, file.getName() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = body.byteStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // Closes the stream, the file and the body whether the copy succeeded or threw.
            IOUtils.closeIO(in, out, body);
        }
        // && binds tighter than ||, so the code throws when an existing target cannot be deleted,
        // and otherwise throws when the rename fails. In both cases the .part file is removed
        // first.
        if (file.exists() && !file.delete() || !part.renameTo(file)) {
            part.delete();
            throw new IOException("can't write " + file);
        }
    }

    private static void open(File file, String mimeType, AppCompatActivity activity) {
        // As the parameter note says, a null or destroyed activity falls back to the app context.
        Context context = ActivityUtils.hasDestroyed(activity) ? App.getInstance() : activity;
        // The authority is the package name plus ".fileprovider" and must match a declared
        // provider whose paths cover the download folders.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Lets the receiving viewer app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // An Intent started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (context == App.getInstance()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("已下载到 " + file.getAbsolutePath());
        }
    }

    private void onDownloadFailed(Throwable throwable) {
        AppLogger.e("DownloadHelper", throwable);
        ToastUtils.show("下载失败");
    }

    private static String guessMimeType(String fileName) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String type = TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }
}
