/*
 * Routes deep-link URIs of the app's own scheme to dialogs or pages. parseUri rejects other
 * schemes, then reads an optional Base64 payload from a query that starts with "data" and parses
 * it as JSON. The "alert" host shows a common alert or a level-up dialog built from that JSON. The
 * "me" and "cash" hosts reset MainActivity's stacks to a tab, optionally with a page on top, or
 * start MainActivity. The "h5" host pushes or opens a single page.
 */
package im.fenqi.qumanfen.h5;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.module.js.JsStackHost;
import im.fenqi.module.js.model.StackInfo;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.SalesPageFragment;
import im.fenqi.qumanfen.fragment.dialog.LevelUpDialogFragment;
import im.fenqi.qumanfen.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UriRouter {
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully built router
     * to other threads.
     */
    private volatile static UriRouter instance;
    private HashMap<String, Intent> intents;

    private UriRouter() {
        // Intents are prebuilt per name when the singleton is first created; the MainActivity one
        // is built with a null uri.
        intents = new HashMap<>();
        intents.put("main", MainActivity.getNewIntent(null));
        intents.put("login", LoginActivity.getNewIntent(App.getInstance()));
    }

    public static UriRouter getInstance() {

        // The second null check inside the lock stops two threads that both saw null from each
        // building a router.
        if (instance == null) {
            synchronized (UriRouter.class) {
                if (instance == null) {
                    instance = new UriRouter();
                }
            }
        }

        return instance;
    }

    public void parseUri(FragmentActivity activity, Uri uri) {

        if (uri == null) return;

        if (!App.getInstance().getString(R.string.scheme).equals(uri.getScheme())) return;

        AppLogger.d("Router", "uri: " + uri.toString());

        String query = null;

        String encodedQuery = uri.getEncodedQuery();
        // Everything after the first '=' is taken as the payload, so for "data=XYZ" the encoded
        // part is "XYZ".
        if (!TextUtils.isEmpty(encodedQuery) && encodedQuery.startsWith("data")) {
            String encodeData = encodedQuery.substring(encodedQuery.indexOf("=") + 1);
            if (!TextUtils.isEmpty(encodeData)) {
                AppLogger.d("Router", "query: " + encodeData);
                try {
                    // Input that is not valid Base64 throws; the trace is printed and query stays
                    // null, which the code below treats as no payload.
                    byte[] data = Base64.decode(encodeData, Base64.NO_WRAP);
                    query = new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // hasQuery is updated further down: it is cleared again when the JSON holds neither url
        // nor path.
        boolean hasQuery = !TextUtils.isEmpty(query);

        try {

            if ("alert".equals(uri.getHost())) {
                // Alert routes need a payload; without one nothing is shown.
                if (!hasQuery) return;
                JSONObject json = new JSONObject(query);
                String path = uri.getPath();
                if ("/common".equals(path)) {
                    String title = json.optString("title");
                    String message = json.optString("message");
                    String btn = json.optString("button");
                    // optString gives empty strings for missing fields, so the dialog still
                    // appears with a blank title, message or button.
                    new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(btn, (dialog, which) -> dismissDialog(dialog, which)).setCancelable(true).show();
                } else if ("/userLevelUpgrade".equals(path)) {
                    int level = json.optInt("level");
                    String title = json.optString("title");
                    String url = json.optString("url");

                    JSONArray jsonArray = json.optJSONArray("coupons");
                    // A missing coupons array becomes an empty one, giving a zero-length array
                    // rather than null.
                    if (jsonArray == null) jsonArray = new JSONArray();
                    String[] coupons = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        coupons[i] = jsonArray.getString(i);
                    }
                    // The dialog's button loads url in a SingleActivity only when url is
                    // non-empty, through loadPage.
                    new LevelUpDialogFragment.Builder().setLevel(level).setTitle(title).setCoupons(coupons).setPositiveButton(null, () -> loadPage(url, activity)).create().show(activity, "userLevelUpgrade");
                }
                return;
            }

            // Filled from the payload, where url takes precedence over path; for
            // {"url":"a","path":"b"} the stack gets "a".
            StackInfo stackInfo = new StackInfo();

            // 存在启动页面的数据
            if (hasQuery) {
                JSONObject json = new JSONObject(query);
                String url = json.optString("url");
                String path = json.optString("path");
                String page = json.optString("page");
                if (!TextUtils.isEmpty(url)) {
                    stackInfo.setUrl(url);
                } else if (!TextUtils.isEmpty(path)) {
                    stackInfo.setUrl(path);
                } else {
                    // 不存在启动数据
                    hasQuery = false;
                }
            }

            switch (uri.getHost()) {
                case "me":
                case "cash":
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;

                        // The tab entry carries only the host as its group id and goes first, so
                        // any payload page sits above it.
                        ArrayList<StackInfo> stackInfos = new ArrayList<>(2);

                        StackInfo tabStack = new StackInfo();
                        tabStack.setGroupId(uri.getHost());
                        stackInfos.add(tabStack);

                        if (hasQuery) {
                            stackInfos.add(stackInfo);
                        }

                        mainActivity.resetStacks(stackInfos);
                    } else {
                        // Outside MainActivity the whole uri is passed to a new MainActivity
                        // intent instead of building stacks here.
                        activity.startActivity(MainActivity.getNewIntent(uri));
                    }
                    break;
                case "h5":
                    // An h5 route without a usable url or path does nothing.
                    if (!hasQuery) return;
                    // Inside a JsStackHost the page is pushed onto the existing stack; otherwise
                    // it opens in a new SingleActivity.
                    if (activity instanceof JsStackHost) {
                        ((JsStackHost) activity).pushStack(SalesPageFragment.PageBundle(stackInfo));
                    } else {
                        activity.startActivity(SingleActivity.getNewIntent(stackInfo));
                    }
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            // A JSON error in any branch prints its trace and ends routing with nothing shown.
            e.printStackTrace();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void loadPage(String url, FragmentActivity activity) {
        if (!TextUtils.isEmpty(url)) {
            SingleActivity.load(activity, url);
        }
    }
}
