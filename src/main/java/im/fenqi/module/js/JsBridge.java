/*
 * Connects page JavaScript in a WebView to native screen actions on a JsCallbackListener; the
 * @JavascriptInterface methods are the calls a page can make. The constructor builds one context
 * JSON object from an optional JSON string and merges the listener's user and app info into it
 * under "user" and "app". getContext returns that object serialized, and updateContext refreshes
 * only "user". Calls that carry JSON parse it on the calling thread and then post the decoded
 * model to the listener through executeRunnableOnUiThread. Parse failures go to showError, which
 * logs them and, in debug mode, also shows an error HUD.
 */
package im.fenqi.module.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

import im.fenqi.module.js.model.AppInfo;
import im.fenqi.module.js.model.DialogInfo;
import im.fenqi.module.js.model.HUDInfo;
import im.fenqi.module.js.model.ImageInfo;
import im.fenqi.module.js.model.ImagesChooserInfo;
import im.fenqi.module.js.model.LoginArgs;
import im.fenqi.module.js.model.RightMenuItem;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.module.js.model.UploadImagesInfo;
import im.fenqi.module.js.model.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    private static final String TAG = "JsInterface";
    /**
     * JsBridgeHelper passes this value to SafeWebView.getJsInterface to find the registered
     * object, so it must match the name used when the object is added.
     */
    public static final String NAME = "Android";

    protected Activity mActivity;
    protected JsCallbackListener mFragment;
    /**
     * Never null once the constructor returns: init falls back to an empty object on empty or
     * malformed input, so getContext and updateContext use it without checks.
     */
    protected JSONObject mContextJson;
    private boolean debug = false;

    public JsBridge(Activity mActivity, JsCallbackListener mFragment, String jsonStr) {
        this.mActivity = mActivity;
        this.mFragment = mFragment;
        // Debug must be set before init runs, because init logs the context and showError shows a
        // HUD only when debug is on; running init first would silence both during construction.
        setDebug(HybridWebManager.getInstance().isDebug());
        init(jsonStr);
    }

    // 更新mContextJson内部的用户信息
    public void updateContext() {
        try {
            // Only "user" is refreshed; "app" and keys from the constructor string keep their
            // values, and a null user leaves any earlier "user" entry in place.
            UserInfo user = mFragment.getUserInfo();
            if (user != null) {
                // The bean is serialized with fastjson and reparsed into org.json so it nests as
                // an object rather than a quoted string; put replaces an existing "user" key.
                mContextJson.put("user", new JSONObject(JSON.toJSONString(user)));
            }
        } catch (JSONException e) {
            showError("updateContext:" + e.toString());
        }
    }

    // 开启debug，在页面显示提示信息
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    // 用传入的json参数初始化上下文
    private void init(String jsonStr) {
        // Null or empty input gives an empty object; a malformed string such as "{bad" is logged
        // and also gives an empty object, so the context then holds only user and app.
        if (TextUtils.isEmpty(jsonStr)) {
            mContextJson = new JSONObject();
        } else {
            try {
                mContextJson = new JSONObject(jsonStr);
            } catch (JSONException e) {
                JsLog.e(TAG, e.toString());
                mContextJson = new JSONObject();
            }
        }

        // 合并用户信息和应用信息
        try {
            // Listener values overwrite same-named keys from jsonStr, e.g. a "user" key in the
            // page arguments is replaced whenever getUserInfo returns non-null.
            final UserInfo user = mFragment.getUserInfo();
            AppInfo app = mFragment.getAppInfo();
            if (user != null) {
                mContextJson.put("user", new JSONObject(JSON.toJSONString(user)));
            }
            if (app != null) {
                mContextJson.put("app", new JSONObject(JSON.toJSONString(app)));
            }
        } catch (JSONException e) {
            // A failure here can leave a partial merge: if "user" was put before the exception, it
            // stays and "app" is missing.
            showError("init:" + e.toString());
        }

        if (debug) {
            JsLog.d(TAG, getContext());
        }
    }

    /******************************NOTE : 以下API提供给H5调用，不可随意修改，勿要改变参数****************************************/

    // 登出，提供给H5
    @JavascriptInterface
    public void logout() {
        if (debug) {
            JsLog.d(TAG, "logout");
        }
        // Differs from relogin only in the first LoginArgs argument (false here, true there) and
        // in not setting refresh; unlike most entries, OAuthAccount is called on the calling
        // thread, not posted.
        mFragment.OAuthAccount(new LoginArgs(false, mFragment));
    }

    // 重新登录，提供给H5
    @JavascriptInterface
    public void relogin() {
        // Both the no-argument and the boolean overload are callable from script; this one fixes
        // refresh to false.
        relogin(false);
    }

    /**
     * 重新登录
     *
     * @param refresh 是否刷新，提供给H5调用
     */
    @JavascriptInterface
    public void relogin(boolean refresh) {
        if (debug) {
            JsLog.d(TAG, "relogin refresh:" + refresh);
        }
        LoginArgs args = new LoginArgs(true, mFragment);
        args.setRefresh(refresh);
        mFragment.OAuthAccount(args);
    }

    // 获取上下文，提供给H5
    @JavascriptInterface
    public String getContext() {
        if (debug) {
            JsLog.d(TAG, "getContext");
        }
        // Serializes on every call, so later updateContext changes appear in the next result but
        // not in strings already returned.
        return mContextJson.toString();
    }

    // 设置标题栏，提供给H5
    @JavascriptInterface
    public void setTitle(final String title) {
        if (debug) {
            JsLog.d(TAG, "setTitle:" + title);
        }
        // @JavascriptInterface methods run on a WebView background thread, so view changes are
        // posted through the listener; title is final so the Runnable can capture it.
        mFragment.executeRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.setTitle(title);
            }
        });
    }

    // 添加右上角菜单，提供给H5
    @JavascriptInterface
    public void addRightButtons(String jsonStr) {
        if (debug) {
            JsLog.d(TAG, "addRightButtons:" + jsonStr);
        }
        try {
            // Expects a JSON array of objects; a non-object element throws from getJSONObject and
            // aborts the whole call, so no menu is set. An empty array "[]" still posts
            // setupRightMenus with an empty list.
            JSONArray jsonArray = new JSONArray(jsonStr);
            final int len = jsonArray.length();
            final ArrayList<RightMenuItem> items = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                RightMenuItem item = RightMenuItem.DecodeFromJson(jsonArray.getJSONObject(i));
                items.add(item);
            }
            // The list is fully built before posting, so the UI thread gets a complete list that
            // this method no longer touches.
            mFragment.executeRunnableOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFragment.setupRightMenus(items);
                }
            });
        } catch (JSONException e) {
            showError("addRightButtons:" + e.toString());
        }
    }

    // 显示对话框，提供给H5
    @JavascriptInterface
    public void showDialog(String jsonStr) {
        if (debug) {
            JsLog.d(TAG, "showDialog:" + jsonStr);
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            DialogInfo info = DialogInfo.DecodeFromJson(jsonObj);
            // info is effectively final, which lets the lambda capture it.
            mFragment.executeRunnableOnUiThread(() -> mFragment.showDialog(info));
        } catch (JSONException e) {
            showError("showDialog:" + e.toString());
        }
    }

    // 打开HUD动画，提供给H5
    @JavascriptInterface
    public void showHUD(final String jsonStr) {
        if (debug) {
            JsLog.d(TAG, "showHUD:" + jsonStr);
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Delegates to the private overload, which showError also uses for debug error HUDs.
            showHUD(HUDInfo.DecodeFromJson(jsonObj));
        } catch (JSONException e) {
            showError("showHUD:" + e.toString());
        }
    }

    /**
     * Shared by the JSON entry point and showError; posting keeps HUD changes on the UI thread
     * even when showError is reached from a background call.
     */
    private void showHUD(final HUDInfo info) {
        mFragment.executeRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.showHUD(info);
            }
        });
    }

    // 关闭HUD动画，提供给H5
    @JavascriptInterface
    public void hideHUD() {
        if (debug) {
            JsLog.d(TAG, "hideHUD");
        }
        mFragment.executeRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.hideHUD();
            }
        });
    }

    // 打开下拉刷新动画，提供给H5
    @JavascriptInterface
    public void startRefresh() {
        if (debug) {
            JsLog.d(TAG, "startRefresh");
        }
        mFragment.executeRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both run in one Runnable, so the animation starts before the refresh callback
                // fires, in that order, on the UI thread.
                mFragment.startRefresh();
                mFragment.onRefresh();
            }
        });
    }

    // 关闭下拉刷新动画，提供给H5
    @JavascriptInterface
    public void stopRefresh() {
        if (debug) {
            JsLog.d(TAG, "stopRefresh");
        }
        mFragment.executeRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.stopRefresh();
            }
        });
    }

    // 开启手势，提供给H5
    @JavascriptInterface
    public void enableGesture(final String type) {
        if (debug) {
            JsLog.d(TAG, "enableGesture:" + type);
        }
        // Null or empty type is rejected before posting, so manageGesture never gets an empty type
        // from this path.
        if (TextUtils.isEmpty(type)) {
            showError("enableGesture:type is null!");
            return;
        }
        mFragment.executeRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.manageGesture(true, type);
            }
        });
    }

    // 关闭手势，提供给H5
    @JavascriptInterface
    public void disableGesture(final String type) {
        if (debug) {
            JsLog.d(TAG, "disableGesture:" + type);
        }
        if (TextUtils.isEmpty(type)) {
            showError("disableGesture:type is null!");
            return;
        }
        mFragment.executeRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.manageGesture(false, type);
            }
        });
    }

    // 入栈，提供给H5
    @JavascriptInterface
    public void pushStack(String jsonStr) {
        if (debug) {
            JsLog.d(TAG, "pushStack:" + jsonStr);
        }
        try {
            // A JSONException from parsing or decoding skips the post entirely, so no navigation
            // happens for bad input.
            final JSONObject jsonObj = new JSONObject(jsonStr);
            final StackInfo info = StackInfo.DecodeFromJson(jsonObj);
            mFragment.executeRunnableOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFragment.pushStack(info);
                }
            });
        } catch (JSONException e) {
            showError("pushStack:" + e.toString());
        }
    }

    // 出栈，提供给H5
    @JavascriptInterface
    public void popStack() {
        if (debug) {
            JsLog.d(TAG, "popStack");
        }
        mFragment.executeRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes a null groupId and refresh false; the three overloads differ only in
                // which of these the caller supplies.
                mFragment.popStack(null, false);
            }
        });
    }

    /**
     * 出栈
     *
     * @param refresh true表示重新加载，false表示不重新加载，提供给H5
     */
    @JavascriptInterface
    public void popStack(final boolean refresh) {
        if (debug) {
            JsLog.d(TAG, "popStack refresh:" + refresh);
        }
        mFragment.executeRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFragment.popStack(null, refresh);
            }
        });
    }

    // 出栈
    @JavascriptInterface
    public void popStack(final String groupId, final boolean refresh) {
        if (debug) {
            JsLog.d(TAG, "popStack groupId:" + groupId + " refresh:" + refresh);
        }
        mFragment.executeRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                // groupId is passed through unchecked and may be null, as with the shorter
                // overloads.
                mFragment.popStack(groupId, refresh);
            }
        });
    }

    // 显示图片，提供给H5
    @JavascriptInterface
    public void showImages(String jsonStr) {
        if (debug) {
            JsLog.d(TAG, "showImages:" + jsonStr);
        }
        try {
            // Same all-or-nothing decoding as addRightButtons: one bad element means showImages is
            // never called.
            JSONArray jsonArray = new JSONArray(jsonStr);
            final int len = jsonArray.length();
            final ArrayList<ImageInfo> images = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                ImageInfo item = ImageInfo.DecodeFromJson(jsonArray.getJSONObject(i));
                images.add(item);
            }
            mFragment.executeRunnableOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFragment.showImages(images);
                }
            });
        } catch (JSONException e) {
            showError("showImages:" + e.toString());
        }
    }

    // 打开图片选择器
    @JavascriptInterface
    public void openImagesChooser(String jsonStr) {
        if (debug) {
            JsLog.d(TAG, "openImagesChooser:" + jsonStr);
        }
        try {
            final JSONObject jsonObj = new JSONObject(jsonStr);
            final ImagesChooserInfo info = ImagesChooserInfo.DecodeFromJson(jsonObj);
            mFragment.executeRunnableOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFragment.openImagesChooser(info);
                }
            });
        } catch (JSONException e) {
            showError("pushStack:" + e.toString());
        }
    }

    /**
     * 上传图片
     *
     * @param json 上传图片的json
     */
    @JavascriptInterface
    public void uploadImages(String json) {
        if (debug) {
            // The single-argument JsLog.d takes its tag from the calling class name instead of
            // TAG.
            JsLog.d("uploadImages:" + json);
        }

        final UploadImagesInfo uploadInfo;
        try {
            // Parsed with fastjson into a bean rather than with org.json, so only fastjson's
            // JSONException is caught here; a null result is handled by the check below.
            uploadInfo = JSON.parseObject(json, UploadImagesInfo.class);
        } catch (com.alibaba.fastjson.JSONException e) {
            showError("uploadImages:" + e.toString());
            return;
        }

        // Requires a non-null bean with a non-null, non-empty images array; e.g. {"images":[]}
        // ends in showError instead of posting.
        if (uploadInfo != null && uploadInfo.getImages() != null && uploadInfo.getImages().length != 0) {
            mFragment.executeRunnableOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFragment.uploadImages(uploadInfo);
                }
            });
        } else {
            showError("UploadImages:images list is empty!");
        }
    }

    // 简单封装错误提示信息
    protected void showError(String error) {
        // Always logs; only in debug mode is the error also shown on screen, through a posted HUD.
        JsLog.e(TAG, error);
        if (debug) {
            showHUD(HUDInfo.Error(error));
        }
    }

    // 是否允许下拉刷新
    @JavascriptInterface
    public void setPullToRefreshStatus(boolean status) {
        // Unlike the other entries, this one logs nothing even in debug mode.
        mFragment.executeRunnableOnUiThread(() -> mFragment.setPullToRefreshStatus(status));
    }
}
