/*
 * Activity-side contract for the page stack. Pages are pushed as Bundles, popped by group id, or
 * the whole stack is rebuilt from a StackInfo list. Login, image choosing and uploading are handed
 * the requesting Fragment along with their arguments.
 */
package im.fenqi.module.js;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import im.fenqi.module.js.model.ImagesChooserInfo;
import im.fenqi.module.js.model.LoginArgs;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.module.js.model.UploadImagesInfo;

import java.util.ArrayList;

/**
 * 管理页面栈的宿主(Activity)
 */
public interface JsStackHost {

    int getPagesCount();

    // 宿主处理手势时返回true，否则由页面自己处理
    boolean enableGesture(boolean enabled, String key);

    void pushStack(Bundle pageBundle);

    void pushStack(Bundle pageBundle, boolean replace);

    void popStack(String groupId, boolean refresh);

    void resetStacks(ArrayList<StackInfo> stackList);

    void OAuthAccount(LoginArgs args);

    void openImagesChooser(ImagesChooserInfo info, Fragment fragment);

    void uploadImages(UploadImagesInfo info, Fragment fragment);
}
