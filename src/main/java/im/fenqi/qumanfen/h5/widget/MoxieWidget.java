/*
 * Launches the MoxieSDK authorization flow for a page and forwards each SDK event to it. exec
 * reads the action and the shared object, then fills an MxParam with the task type, user details,
 * the stored moxie_api_key and a title bar built from app colors and resources. It then starts the
 * SDK on the fragment's activity. The anonymous callback sends every callback payload and every
 * error to the page under the action name. No activity result is involved: parseResult is empty
 * and requestCode returns 0.
 */
package im.fenqi.qumanfen.h5.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.moxie.client.exception.ExceptionType;
import com.moxie.client.exception.MoxieException;
import com.moxie.client.manager.MoxieCallBack;
import com.moxie.client.manager.MoxieCallBackData;
import com.moxie.client.manager.MoxieContext;
import com.moxie.client.manager.MoxieSDK;
import com.moxie.client.model.MxParam;
import com.moxie.client.model.TitleParams;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MoxieWidget extends BaseWidget {

    public MoxieWidget(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    public void exec(String args) {
        try {
            JSONObject params = new JSONObject(args);
            final String action = params.getString("action");
            // shared and taskType are required. A missing one throws, and the outer catch only
            // prints it, with no answer to the page.
            JSONObject shared = params.getJSONObject("shared");
            String taskType = shared.getString("taskType");
            String userId = shared.optString("userId");
            // An empty or absent userId falls back to AccountManager.getUserId().
            if (TextUtils.isEmpty(userId)) {
                userId = AccountManager.getUserId();
            }
            // name, phone and idcard are optional and become empty strings when absent.
            String name = shared.optString("name");
            String phone = shared.optString("phone");
            String idcard = shared.optString("idcard");
            String apiKey = PrefsManager.getInstance().getMetaValue("moxie_api_key");
            MxParam mxParam = new MxParam();
            mxParam.setThemeColor("#CDA55C");
            mxParam.setLoadingViewText("验证过程中不会浪费您任何流量\n请稍等片刻");
            mxParam.setTitleParams(new TitleParams.Builder()
                    .leftNormalImgResId(R.mipmap.ic_arrow_back)
                    .titleColor(App.getInstance().getResources().getColor(R.color.toolBar_menu_text))
                    .backgroundColor(App.getInstance().getResources().getColor(R.color.toolBar_bg))
                    .immersedEnable(true)
                    .leftTextColor(App.getInstance().getResources().getColor(R.color.toolBar_menu_text))
                    .leftText("关闭").build());
            mxParam.setUserId(userId);
            mxParam.setApiKey(apiKey);
            mxParam.setTaskType(taskType);
            mxParam.setPhone(phone);
            mxParam.setName(name);
            mxParam.setIdcard(idcard);
            FragmentActivity activity = getFragment().getActivity();
            // A fragment with no activity ends the request without starting the SDK or answering
            // the page.
            if (activity == null) {
                return;
            }
            MoxieSDK.getInstance().start(activity, mxParam, new MoxieCallBack() {
                @Override
                public boolean callback(MoxieContext context, MoxieCallBackData callBackData) {
                    // The page is called before the code is examined, so it sees every callback,
                    // and a null callback arrives as {}.
                    callJs(action, callBackData == null ? "{}" : callBackData.toJSON().toString());
                    if (callBackData != null) {
                        Log.d("BigdataFragment", "MoxieSDK Callback Data : " + callBackData.toString());
                        // Code 1 finishes the SDK context and returns true. Code 2 reads
                        // isLoginDone without using the value. Every code other than 1 returns
                        // false.
                        switch (callBackData.getCode()) {
                            case 1: {
                                context.finish();
                                return true;
                            }
                            case 2: {
                                callBackData.isLoginDone();
                                break;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public void onError(MoxieContext context, MoxieException e) {
                    // The base handler runs first. Three exception types also show their message
                    // as a toast, and any non-null error is sent to the page as
                    // {"code":0,"message":...}.
                    super.onError(context, e);
                    AppLogger.d("BigdataFragment", "MoxieSDK onError : " + (e != null ? e.toString() : ""));
                    if (e != null) {
                        if (e.getExceptionType() == ExceptionType.SDK_HAS_STARTED) {
                            // SDK 已启动
                            ToastUtils.show(e.getMessage());
                        } else if (e.getExceptionType() == ExceptionType.SDK_LACK_PARAMETERS) {
                            // SDK 缺少必要的参数
                            ToastUtils.show(e.getMessage());
                        } else if (e.getExceptionType() == ExceptionType.WRONG_PARAMETERS) {
                            // SDK 可选参数错误
                            ToastUtils.show(e.getMessage());
                        }
                        JSONObject errorResult = new JSONObject();
                        try {
                            errorResult.put("code", 0);
                            errorResult.put("message", e.getMessage());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        callJs(action, errorResult.toString());
                    } else {
                        callJs(action, "{}");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseResult(int resultCode, Intent data) {
    }

    @Override
    public int requestCode() {
        return 0;
    }
}
