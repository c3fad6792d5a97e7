/*
 * Lets a page pick one contact. exec requests contact permission, rechecks it, stores the JS
 * callback name from "action" and, if access is granted, launches the ContactPicker with this
 * widget's request code. The activity result comes back through parseResult to the same picker,
 * which calls onContactPicked with the contact and a state. The widget builds {name, mobile},
 * strips single quotes and sends the result to the callback.
 */
package im.fenqi.qumanfen.h5.widget;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.h5.JsBridge;
import im.fenqi.qumanfen.model.Contact;
import im.fenqi.qumanfen.util.PermissionUtils;
import im.fenqi.qumanfen.util.ToastUtils;
import im.fenqi.qumanfen.view.ContactPicker;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactWidget extends AbstractWidget {

    /**
     * Created on first use by getPicker, so the launch and the later result share one instance
     * while the widget lives.
     */
    private ContactPicker contactPicker;

    public ContactWidget(JsBridge host) {
        super(host);
    }

    @Override
    public int requestCode() {
        return 2008;
    }

    @Override
    public void parseResult(int resultCode, Intent data) {
        getPicker().onPickResult(this::onContactPicked, requestCode(), data);
    }

    private void onContactPicked(Contact contact, int state) {
        // State -1 shows a read-failure toast, but processing continues, so the callback still
        // receives whatever the contact holds.
        if (state == -1) {
            ToastUtils.show(R.string.error_read_contact_failed);
        }

        JSONObject result = new JSONObject();
        try {
            result.put("name", contact.getName());
            result.put("mobile", contact.getMobile());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String resultJson = result.toString();
        if (!TextUtils.isEmpty(resultJson)) {
            // Single quotes are removed from the whole JSON text, so a name written with an
            // apostrophe arrives without it.
            resultJson = resultJson.replace("'", "");
        }
        AppLogger.json("contacts for H5", resultJson);
        // A missing name or mobile is reported through ServiceBootstrap.onError but is still sent
        // to JS.
        if (TextUtils.isEmpty(contact.getName()) || TextUtils.isEmpty(contact.getMobile())) {
            ServiceBootstrap.onError(new Throwable("pick contact back " + resultJson));
        }

        String callback = getCallbackName();
        if (!TextUtils.isEmpty(callback)) {
            executeJs(callback, resultJson);
        }
    }

    @Override
    public void exec(String data) {

        FragmentActivity activity = getFragment().getActivity();

        // Any error in permission handling, JSON parsing or picker launch reaches logError, which
        // shows a toast and logs it.
        PermissionUtils.handle(activity, new String[]{Manifest.permission.READ_CONTACTS})
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(result -> checkPermission(activity, Manifest.permission.READ_CONTACTS, result))
                .subscribe(granted -> onPermissionResult(data, granted), this::logError);

    }

    private static Boolean checkPermission(FragmentActivity activity, String permission, Integer result) {
        return PermissionUtils.recheck(activity, permission, result);
    }

    private void onPermissionResult(String data, Boolean granted) throws JSONException {
        JSONObject json = new JSONObject(data);
        // The callback name is stored even when permission is denied; if "action" is absent,
        // getString throws and the flow ends in logError.
        setCallbackName(json.getString("action"));
        if (granted) {
            getPicker().launchPick(getFragment(), requestCode());
        }
    }

    private void logError(Throwable throwable) {
        showToast("getContactUserInfo:" + throwable.toString());
        Log.e("CONTACT", "getContactUserInfo:" + throwable.toString(), throwable);
    }

    private ContactPicker getPicker() {
        if (contactPicker == null) {
            contactPicker = new ContactPicker();
        }
        return contactPicker;
    }
}
