/*
 * Starts a payment authorization through the JDPayAuthor SDK for a page and relays the SDK's
 * answer back. exec reads the order fields, takes jd_pay_id from the stored meta values, and wraps
 * the SDK start in an Observable on the main thread. startJdPay hands that Observable's emitter to
 * MainActivity through setJdPayEmitter, so the page is answered only when a string is later pushed
 * into that emitter. sendSdkResult then calls the page by its action name rather than by a
 * callback id.
 */
package im.fenqi.qumanfen.h5.widget;

import static io.reactivex.android.schedulers.AndroidSchedulers.mainThread;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.jdpaysdk.author.JDPayAuthor;

import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.activity.MainActivity;
import im.fenqi.qumanfen.fragment.BasePageFragment;
import im.fenqi.qumanfen.h5.JsBridge;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.json.JSONException;
import org.json.JSONObject;

public class JdPayWidget extends BaseWidget {

    public JdPayWidget(JsBridge jsBridge) {
        super(jsBridge);
    }

    @Override
    public void exec(String args) {
        try {
            JSONObject params = new JSONObject(args);
            String orderId = params.getString("orderId");
            String merchant = params.getString("merchant");
            String signData = params.getString("signData");
            // extraInfo is optional and becomes an empty string when absent. Any other missing
            // field throws and ends exec with only a stack trace.
            String extraInfo = params.optString("extraInfo");
            String action = params.getString("action");
            String jdPayId = PrefsManager.getInstance().getMetaValue("jd_pay_id");
            // Both subscribeOn and observeOn are the main thread, so the SDK is started and its
            // result is delivered on the UI thread.
            Observable.create(emitter -> startJdPay(orderId, merchant, jdPayId, signData, extraInfo, emitter))
                    .subscribeOn(mainThread())
                    .observeOn(mainThread())
                    .subscribe(result -> sendSdkResult(action, (String) result), Throwable::printStackTrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No activity result is used here; the SDK answer arrives through the emitter.
     */
    @Override
    public void parseResult(int resultCode, Intent data) {
    }

    @Override
    public int requestCode() {
        return 0;
    }

    private void startJdPay(String orderId, String merchant, String jdPayId,
                            String signData, String extraInfo, ObservableEmitter emitter) {
        BasePageFragment fragment = getFragment();
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            // The emitter is registered only when the host is MainActivity, but the SDK is started
            // either way.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setJdPayEmitter(emitter);
            }
            new JDPayAuthor().author(activity, orderId, merchant, jdPayId, signData, extraInfo);
        }
    }

    private void sendSdkResult(String action, String result) {
        // result is inserted without quotes as raw JSON, so the page can parse the object only if
        // the SDK string is itself a JSON value.
        callJs(action, "{\"sdk_result\":" + result + "}");
    }

}
