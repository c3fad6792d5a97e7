/*
 * Takes a photo with the system camera for a page and returns the file contents through the
 * callback. exec requests the camera permission; only when it is granted does openCamera read the
 * action and facing, create a temporary file in the disk cache directory, and launch
 * ACTION_IMAGE_CAPTURE with that file as EXTRA_OUTPUT. createImageFile stores the file's path in
 * photoPath. saveState and restoreState carry that path across recreation of the host, so
 * parseResult can still read the photo when the result arrives.
 */
package im.fenqi.qumanfen.h5.widget;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.DateUtils;
import im.fenqi.common.utils.DiskCacheUtils;
import im.fenqi.common.utils.FileStrUtils;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.util.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemCameraWidget extends BaseWidget {

    /**
     * Absolute path of the file the camera writes into. It is set before the camera starts and
     * read in parseResult.
     */
    private String photoPath;

    public SystemCameraWidget(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    public void parseResult(int resultCode, Intent data) {
        String callbackId = getCallbackId();
        // Only RESULT_OK with a callback id sends the file; the returned intent is ignored because
        // the photo is written to photoPath. Read failures are logged, and finish still runs.
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(callbackId)) {
            try {
                callJs(callbackId, FileStrUtils.getFileStr(photoPath));
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.e("SystemCameraWidget", e);
            }
        }
        finish();
    }

    @Override
    public void exec(String args) {
        PermissionUtils
                .handle(getFragment().getActivity(), new String[]{Manifest.permission.CAMERA})
                .filter(SystemCameraWidget::isGranted)
                .subscribe(result -> openCamera(args, Manifest.permission.CAMERA, result),
                        Throwable::printStackTrace);
    }

    private static boolean isGranted(Integer permission) {
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera(String args, String permission, Integer result) throws JSONException {
        JSONObject params = new JSONObject(args);
        String action = params.getString("action");
        setAction(action);
        // facing is passed as the CAMERA_FACING extra and defaults to 2 when absent.
        int facing = params.optInt("facing", 2);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", facing);
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the file cannot be created, the camera is not started and the page is not answered.
        if (photoFile == null) {
            return;
        }
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // android 7.0，添加flag，获取临时拍照权限
            Context app = App.getInstance();
            // The authority is the package name plus ".fileprovider", and getUriForFile throws
            // unless a FileProvider with that authority is declared.
            photoUri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", photoFile);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        AppLogger.d("SystemCameraWidget", "getUri: " + photoUri.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // 启动拍照Activity
        try {
            startActivityForResult(intent, requestCode());
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            ServiceBootstrap.onError(e);
            PermissionUtils.showPermissionErrorDialog(getFragment().getActivity(), permission);
        }
    }

    /**
     * 用于拍照，保存图片的文件
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = DateUtils.getDateStr(new Date(), "yyyyMMdd_HHmmss");
        // The timestamp is only a prefix. createTempFile adds its own unique characters before
        // ".png", so two photos in the same second still get distinct files.
        String imageFileName = "camera_sys_" + timeStamp;
        File image = File.createTempFile(imageFileName, ".png", new File(DiskCacheUtils.getDiskCacheDir())); // 作为返回地址，解析图片需要文件的地址
        photoPath = image.getAbsolutePath(); // 这里是为了取到图片地址
        return image;
    }

    @Override
    public void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        // Reads the path back under the same "photoPath" key that saveState writes.
        photoPath = bundle.getString("photoPath");
    }

    @Override
    public void saveState(Bundle bundle) {
        super.saveState(bundle);
        bundle.putString("photoPath", photoPath);
    }

    @Override
    public int requestCode() {
        return 2007;
    }

}
