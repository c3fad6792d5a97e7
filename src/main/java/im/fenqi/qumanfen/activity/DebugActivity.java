/*
 * Builds one text block of "key: value" lines about the package, version, configured hosts, stored
 * debug URL, login state, user and device, and shows it in a single TextView. The values are read
 * once in onCreate, so changes made elsewhere appear only after the screen is opened again.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.PrefsManager;
import im.fenqi.qumanfen.fragment.dialog.HostDialogFragment;
import im.fenqi.qumanfen.util.DeviceUtils;

/**
 * The "Native" entry of the debug tools: the app's build, hosts, account and device at a glance.
 * It is reached only through BaseActivity.openDebugTool, which the prod gate keeps closed.
 */
public class DebugActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        TextView infoView = findViewById(R.id.text_debug_info);
        infoView.setText(collectInfo());
    }

    @Override
    protected String initTitle() {
        return getString(R.string.debug_title);
    }

    private String collectInfo() {
        StringBuilder builder = new StringBuilder();
        // These stay null and 0 when the package lookup fails, and are then printed as "null" and
        // "0".
        String versionName = null;
        long versionCode = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PrefsManager prefs = PrefsManager.getInstance();
        appendLine(builder, "package", getPackageName());
        appendLine(builder, "versionName", versionName);
        appendLine(builder, "versionCode", String.valueOf(versionCode));
        // Both hosts are build config values read through PrefsManager, while debug_url is the
        // value stored under the HostDialogFragment key.
        appendLine(builder, "host", prefs.getBuildConfigValue("host"));
        appendLine(builder, "host_web", prefs.getBuildConfigValue("host_web"));
        appendLine(builder, "debug_url", prefs.getStringValue(HostDialogFragment.class, "debug_url"));
        appendLine(builder, "login", String.valueOf(AccountManager.isLogin()));
        appendLine(builder, "userId", AccountManager.getUserId());
        appendLine(builder, "userTag", AccountManager.userTag());
        appendLine(builder, "deviceId", DeviceUtils.getDeviceId(App.getInstance()));
        appendLine(builder, "device", Build.MANUFACTURER + " " + Build.MODEL);
        appendLine(builder, "android", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
        return builder.toString();
    }

    private static void appendLine(StringBuilder builder, String key, String value) {
        // A null value is written as the text null, e.g. "versionName: null"; every entry ends
        // with a newline, including the last.
        builder.append(key).append(": ").append(value).append('\n');
    }

    public static Intent getNewIntent() {
        return new Intent(App.getInstance(), DebugActivity.class);
    }
}
