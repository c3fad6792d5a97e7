/*
 * Opens a camera page for a page's JS and sends the captured image back. exec parses a
 * CameraConfigInfo, defaults the facing from the type and asks for camera permission. Once
 * permission is granted it pushes a card camera page for type "card" or a general camera page
 * otherwise, tagged with the current stack's group id. The image path returns through parseResult,
 * matched by requestCode, and is turned into image data for the stored callback. The callback name
 * is read here but never set, so it must already be set, for example through restoreState.
 */
package im.fenqi.qumanfen.h5.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.fragment.BasePageFragment;
import im.fenqi.qumanfen.fragment.CameraFragment;
import im.fenqi.qumanfen.fragment.CardCameraFragment;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.model.CameraConfigInfo;
import im.fenqi.qumanfen.util.GsonUtils;
import im.fenqi.qumanfen.util.ImageUtils;
import im.fenqi.qumanfen.util.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraWidget extends AbstractWidget {

    public CameraWidget(JsBridge host) {
        super(host);
    }

    @Override
    public int requestCode() {
        return 2007;
    }

    @Override
    public void parseResult(int resultCode, Intent data) {

        String callback = getCallbackName();
        // A cancelled result, a missing intent or an unset callback sends nothing to JS, but the
        // host is released in every case.
        if (resultCode == Activity.RESULT_OK && data != null && !TextUtils.isEmpty(callback)) {

            String path = data.getStringExtra("img_path");

            JSONObject result = new JSONObject();
            try {
                // A JSONException leaves "image" out, so the callback still runs, receiving {}.
                result.put("image", ImageUtils.getImageData(true, path));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String resultJson = result.toString();
            AppLogger.json("camera for H5: ", resultJson);
            AppLogger.d("CameraWidget", "length: " + resultJson.length());
            executeJs(callback, resultJson);
        }
        // release clears the host reference, so this widget can send no further callbacks after
        // its first result.
        release();
    }

    @Override
    public void exec(String data) {
        CameraConfigInfo info = GsonUtils.fromJson(data, CameraConfigInfo.class);
        if (info == null) {
            return;

        }

        if (TextUtils.isEmpty(info.getFacing())) {
            // Only type "self" defaults to the front camera; any other type, such as "card",
            // defaults to back.
            switch (info.getType()) {
                case "self":
                    info.setFacing("front");
                    break;
                default:
                    info.setFacing("back");
            }
        }

        PermissionUtils.handle(getFragment().getActivity(), new String[]{Manifest.permission.CAMERA}).subscribe(
                result -> pushCameraPage(info, result), Throwable::printStackTrace);
    }

    private void pushCameraPage(CameraConfigInfo info, Integer result) {
        // Denied permission does nothing, and JS gets no callback.
        if (result == PackageManager.PERMISSION_GRANTED) {
            BasePageFragment fragment = getFragment();
            StackInfo stackInfo = fragment.getStackInfo();
            String groupId = null;
            if (stackInfo != null) {
                groupId = stackInfo.getGroupId();
            }

            switch (info.getType()) {
                case "card":
                    fragment.pushStack(CardCameraFragment.PageBundle(info, groupId));
                    break;
                default:
                    fragment.pushStack(CameraFragment.PageBundle(info, groupId));
            }
        }
    }
}
