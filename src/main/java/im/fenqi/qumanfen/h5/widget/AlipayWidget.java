/*
 * Runs an Alipay payment on behalf of a page. exec reads the JS callback name from "action" and
 * the order from "orderString". It runs PayTask.payV2 off the main thread through RxJava and
 * delivers the result on the main thread. The result map is serialized and passed to the callback
 * wrapped as {"sdk_result": ...}.
 */
package im.fenqi.qumanfen.h5.widget;

import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.util.GsonUtils;

import java.util.Map;

import org.json.JSONObject;

public class AlipayWidget extends AbstractWidget {

    public AlipayWidget(JsBridge host) {
        super(host);
    }

    @Override
    public int requestCode() {
        // No activity result is involved, so the request code is 0 and parseResult is empty.
        return 0;
    }

    @Override
    public void parseResult(int resultCode, Intent data) {

    }

    @Override
    public void exec(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // getString throws when action or orderString is missing; the exception is shown as a
            // toast and no payment starts.
            final String callback = json.getString("action");
            final String orderString = json.getString("orderString");
            Observable.create(emitter -> payAsync(orderString, emitter)).compose(RxTransformers.io_main()).subscribe(result -> onPayResult(callback, (Map<String, String>) result), Throwable::printStackTrace);
        } catch (Exception e) {
            showToast("callAlipay:" + e.toString());
        }
    }

    private void payAsync(String orderString, ObservableEmitter emitter) {

        // payV2 waits for the payment to finish, which is why payAsync runs on the IO scheduler;
        // getFragment must be non-null here.
        PayTask alipay = new PayTask(getFragment().getActivity());
        Map<String, String> result = alipay.payV2(orderString, true);

        emitter.onNext(result);
        emitter.onComplete();
    }

    private void onPayResult(String callback, Map<String, String> result) {
        if (result != null) {
            String resultStatus = result.get("resultStatus");
            // The status only picks the log message; the callback receives the full map either
            // way.
            if (TextUtils.equals(resultStatus, "9000")) {
                AppLogger.d("AlipayWidget", "alipay repayment successful!");
            } else {
                AppLogger.d("AlipayWidget", "alipay repayment failed!");
            }
            String resultJson = GsonUtils.toJson(result);
            AppLogger.json("AlipayWidget", resultJson);
            // A null map sends no callback at all.
            executeJs(callback, "{\"sdk_result\":" + resultJson + "}");
        }
    }
}
