/*
 * Requests runtime permissions behind an explanation dialog and, once the system will no longer
 * ask, offers a way to the app's permission settings. handle drops permissions already granted,
 * shows the explanation dialog, passes the user's choice to the system request and maps the
 * outcome to 0 (all granted), 120 (user chose settings) or -1 (denied). The other helpers show
 * error dialogs for single permissions and confirm grants by reading data where the system answer
 * is not relied on. They also open a settings screen, choosing a manufacturer-specific one below
 * Android 6.0.
 */
package im.fenqi.qumanfen.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.fragment.BaseFragment;
import im.fenqi.qumanfen.fragment.dialog.CommonDialogFragment;
import im.fenqi.qumanfen.fragment.dialog.PermissionDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {

    /**
     * Each step feeds the next: the explanation dialog emits whether the user agreed,
     * requestPermissions turns that into one Permission, and requestGoSettings turns that into the
     * final code. When nonCancelable is true, both dialogs are shown as not cancelable.
     */
    public static Observable<Integer> handle(final FragmentActivity activity, final boolean nonCancelable, final String... perms){
        final boolean cancelable = !nonCancelable;
        final RxPermissions rxPermissions = new RxPermissions(activity);
        // Only permissions not yet held are asked for; asking for camera and contacts while camera
        // is already granted puts contacts alone in the dialog.
        final String[] requestPerms = checkPermissions(activity, perms);
        if (requestPerms.length == 0) {
            //没有任何需要申请的权限,直接走completion的action 不需要进入之后的回调中
            return Observable.just(0);
        }
        PermissionDialog dialog = new PermissionDialog.PermissionBuilder()
                .setType(0)
                .setPermissions(requestPerms)
                .setCancelable(cancelable)
                .create();
        return dialog.asObservable(activity, "PermissionDialog")
                .flatMap(isAgree -> requestPermissions(rxPermissions, requestPerms, isAgree))
                .flatMap(permResult -> requestGoSettings(activity, requestPerms, perms, cancelable, permResult));
    }

    /**
     * On agreement the system request runs and its answers are combined into one Permission,
     * granted only if every requested permission was granted. On refusal, a denied Permission with
     * a null name is emitted without asking the system.
     */
    private static ObservableSource<Permission> requestPermissions(RxPermissions rxPermissions, String[] requestPerms, Boolean isAgree) {
        if (isAgree) {
            //用户同意正式申请权限 弹出系统权限申请对话框
             return rxPermissions.requestEachCombined(requestPerms);
        }
        //弹框中用户选择拒绝正式申请权限 返回拒绝结果. 不进入权限对话框
        return Observable.just(new Permission(null, false, false));
    }

    /**
     * Emits 0 when granted, 120 when the user takes the settings button of the second dialog, and
     * -1 in every other case, including the other button of that dialog.
     */
    private static ObservableSource<Integer> requestGoSettings(FragmentActivity activity, String[] requestPerms, String[] perms, boolean cancelable, Permission permResult) {
        // A refusal in the first dialog also lands here, with no permission name: nothing was asked,
        // so it is not never-ask-again. Only the permissions still denied are checked for it.
        if (permResult.granted) {
            return Observable.just(0);
        } else {
            if (permResult.name != null
                    && PermissionUtils.isNeverAskAgain(activity, checkPermissions(activity, requestPerms))) {
                //用户已选择不再询问, 对仍未授予的权限弹出goTosetting dialog
                String[] requestAgainPermissions = checkPermissions(activity, perms);
                PermissionDialog againDialog = new PermissionDialog.PermissionBuilder()
                        .setType(1)
                        .setPermissions(requestAgainPermissions)
                        .setCancelable(cancelable)
                        .create();
                return againDialog.asObservable(activity, "PermissionDialog_go_setting")
                        .map(isClickGoSettings -> isClickGoSettings ? 120 : -1)
                        .doOnNext(resultCode -> gotoSettingsOnResult(activity, resultCode));
            } else {
                //用户拒绝但未选择不再询问. 直接拒绝：
                return Observable.just(-1);
            }
        }
    }

    /**
     * Only 120 opens the settings screen; -1 does nothing here.
     */
    private static void gotoSettingsOnResult(FragmentActivity activity, Integer resultCode) {
        if(resultCode == 120){
            gotoPermissionManager(activity);
        }
    }

    /**
     * 申请权限集合
     *
     * @param activity
     * @param perms   权限集合
     * @return 0 全部已授权, 120 前往设置, -1 未授权
     */
    public static Observable<Integer> handle(FragmentActivity activity, final String... perms){
        // Delegates with nonCancelable false, so both dialogs can be dismissed.
        return handle(activity, false, perms);
    }

    /**
     * Returns, in their original order, the given permissions that the context does not hold; null
     * or empty input gives an empty array.
     */
    public static String[] checkPermissions(Context context, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return new String[0];
        }

        List<String> needApplyPermissionList = new ArrayList<>(Arrays.asList(permissions));
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = needApplyPermissionList.size() - 1; i >= 0; i--) {
            if (ContextCompat.checkSelfPermission(context, needApplyPermissionList.get(i)) == PackageManager.PERMISSION_GRANTED) {
                needApplyPermissionList.remove(i);
            }
        }
        return needApplyPermissionList.toArray(new String[needApplyPermissionList.size()]);
    }

    /**
     * True as soon as any listed permission reports no rationale to show. For example, with
     * contacts still showing a rationale and SMS not, the answer is true. Null or empty input
     * gives false.
     */
    public static boolean isNeverAskAgain(Activity activity, String... perms) {
        if (perms == null || perms.length == 0) {
            return false;
        }
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }


    /**
     * If the activity is already destroyed, a toast replaces the dialog. Otherwise the settings
     * dialog is not cancelable, so the user must pick a button.
     */
    public static void showCameraPermissionErrorDialog(AppCompatActivity activity) {
        if (ActivityUtils.hasDestroyed(activity)) {
            ToastUtils.show(R.string.error_init_camera);
            return;
        }
        new PermissionDialog.PermissionBuilder()
            .setType(1)
            .setPermissions(Manifest.permission.CAMERA)
            .setCancelable(false)
            .create()
            .asObservable(activity, "PermissionDialog")
            .subscribe(isClickGoSettings -> gotoSettingsAndFinish(activity, isClickGoSettings));
    }

    /**
     * The activity is finished whichever button was chosen.
     */
    private static void gotoSettingsAndFinish(AppCompatActivity activity, Boolean isClickGoSettings) {
        if(isClickGoSettings){
            gotoPermissionManager(activity);
        }
        activity.finish();
    }

    /**
     * Same flow as the activity version, keyed on whether the fragment is attached.
     */
    public static void showCameraPermissionErrorDialogFragment(BaseFragment fragment) {
        if (!fragment.isAdded()) {
            ToastUtils.show(R.string.error_init_camera);
            return;
        }
        new PermissionDialog.PermissionBuilder()
            .setType(1)
            .setPermissions(Manifest.permission.CAMERA)
            .setCancelable(false)
            .create()
            .asObservable(fragment, "PermissionDialog")
            .subscribe(isClickGoSettings -> gotoSettingsAndPop(fragment, isClickGoSettings));
    }

    /**
     * The fragment is popped whichever button was chosen.
     */
    private static void gotoSettingsAndPop(BaseFragment fragment, Boolean isClickGoSettings) {
        if(isClickGoSettings){
            gotoPermissionManager(fragment.getContext());
        }
        fragment.popStack(null);
    }


    /**
     * Returns true without checking when the platform answer is relied on: API 23 or later on any
     * manufacturer other than the one named in the check. Otherwise the grant is confirmed by
     * reading data; for example, READ_SMS with a message count of 0 gives false and shows the
     * error dialog. Any requestCode other than 0 returns false.
     */
    public static boolean recheck(FragmentActivity activity, String perm, int requestCode) {
        boolean ret = false; //重新检查权限，vivo 及 android 6.0 以下的机型通过读取数据判断是否真正授权
        if(requestCode == 0) {
            // The manufacturer is compared in lowercase, so the reported name's case does not
            // matter.
            if(Build.VERSION.SDK_INT >= 23 && !Build.MANUFACTURER.toLowerCase().equals("vivo")) {
                ret = true;
            } else {
                switch(perm) {
                    case android.Manifest.permission.READ_CONTACTS:
                    case android.Manifest.permission.WRITE_CONTACTS:
                        ret = ContactNameValidator.getContactsAndCount(activity) > 0;
                        break;
                    case android.Manifest.permission.READ_SMS:
                        ret = PhoneUtils.getSmsCount(activity) > 0;
                        break;
                    case android.Manifest.permission.READ_CALL_LOG:
                        ret = PhoneUtils.getCallLogCount(activity) > 0;
                        break;
                    default:
                        // Permissions without a data probe are taken as granted.
                        ret = true;
                        break;
                }
                if(ret) {
                    AppLogger.i("CONTACT", perm + ": Granted");
                } else {
                    AppLogger.e("CONTACT",  perm + ": Deny");
                    showPermissionErrorDialog(activity, perm);
                }
            }
        }
        return ret;
    }

    /**
     * Reads the contacts directly; a count of exactly zero counts as no permission and shows the
     * READ_CONTACTS error dialog.
     */
    public static boolean checkContactPermission(final AppCompatActivity activity) {
        boolean ret = ContactNameValidator.getContactsAndCount(activity) != 0;
        if(ret) Log.d("CONTACT", "contact permission: Yes");
        else {
            Log.d("CONTACT", "contact permission: No");
            showPermissionErrorDialog(activity, Manifest.permission.READ_CONTACTS);
        }
        return ret;
    }

    /**
     * With a live activity, a cancelable settings dialog is shown. With a destroyed activity, only
     * a toast chosen by permission can be shown.
     */
    public static void showPermissionErrorDialog(final FragmentActivity activity, String permission) {
        if (ActivityUtils.hasDestroyed(activity)) {
            int strId = -1;
            switch (permission) {
                case Manifest.permission.CAMERA:
                    strId = R.string.error_init_camera;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    strId = R.string.error_external_storage_rw;
                    break;
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                    strId = R.string.error_cannot_read_contact;
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    strId = R.string.error_no_location_permission;
                    break;
                case Manifest.permission.READ_SMS:
                    strId = R.string.error_no_sms_permission;
                    break;
                case Manifest.permission.READ_CALL_LOG:
                    strId = R.string.error_no_call_log_permission;
                    break;
                default:
                    break;
            }
            // Permissions without a case leave strId at -1 and show nothing; generated resource
            // ids are positive, so this check separates the two.
            if(strId > 0) {
                ToastUtils.show(strId);
            }
            return;
        }
        new PermissionDialog.PermissionBuilder()
                .setType(1)
                .setPermissions(permission)
                .setCancelable(true)
                .create()
                .asObservable(activity, "PermissionDialog")
                .subscribe(isClickGoSettings -> gotoSettingsIfConfirmed(activity, isClickGoSettings));
    }

    /**
     * Dismissing or declining the dialog does nothing further.
     */
    private static void gotoSettingsIfConfirmed(FragmentActivity activity, Boolean isClickGoSettings) {
        if(isClickGoSettings){
            gotoPermissionManager(activity);
        }
    }

    /**
     * When the activity is gone, the toast is shown and the settings screen opened at once because
     * no dialog can ask first. Otherwise the screen opens only from the dialog's positive button.
     */
    public static void showDownloadManagerDisableErrorDialog(final AppCompatActivity activity) {
        if (ActivityUtils.hasDestroyed(activity)) {
            ToastUtils.show(R.string.error_download_manager_disable);
            openDownloadSettings();
            return;
        }
        new CommonDialogFragment.Builder()
            .setCancelable(true)
            .setShowCancelBtn(false)
            .setContent(R.string.error_download_manager_disable)
            .setPositiveButton(R.string.get_it, PermissionUtils::openDownloadSettings)
            .create()
            .show(activity, "ShowInfoDialog");
    }

    /**
     * Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is added; a
     * missing settings screen is only logged.
     */
    private static void openDownloadSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Targets the system download provider's package, not this app.
        intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            App.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * From API 23, the standard app-details settings page is opened. Earlier versions pick a
     * screen by lowercase manufacturer name; a manufacturer without a case opens nothing, and any
     * failure to start the screen is logged and swallowed.
     */
    public static void gotoPermissionManager(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                switch (Build.MANUFACTURER.toLowerCase()) {
                    case "huawei": {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("packageName", "im.fenqi.qumanfen");
                        ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                        intent.setComponent(comp);
                        context.startActivity(intent);
                        break;
                    }
                    case "oppo": {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("packageName", "im.fenqi.qumanfen");
                        ComponentName comp = new ComponentName("com.oppo.safe", "com.oppo.safe.permission.PermissionTopActivity");
                        intent.setComponent(comp);
                        context.startActivity(intent);
                        break;
                    }
                    case "xiaomi": {
                        String miuiVersion = ActivityUtils.getSystemProperty("ro.miui.ui.version.name");
                        // An empty UI version property skips this branch and nothing opens;
                        // otherwise the version name selects one of three intents.
                        if (!TextUtils.isEmpty(miuiVersion)){
                            Intent intent = null;
                            switch (miuiVersion.toLowerCase()) {
                                case "v5":
                                    Uri packageURI = Uri.parse("package:" + context.getApplicationInfo().packageName);
                                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    break;
                                case "v6":
                                case "v7":
                                    intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                                    intent.putExtra("extra_pkgname", context.getPackageName());
                                    break;
                                default:
                                    intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ComponentName comp = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                                    intent.setComponent(comp);
                                    break;
                            }
                            context.startActivity(intent);
                        }
                        break;
                    }
                    case "meizu": {
                        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("packageName", "im.fenqi.qumanfen");
                        context.startActivity(intent);
                        break;
                    }
                    case "sony": {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("packageName", "im.fenqi.qumanfen");
                        ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
                        intent.setComponent(comp);
                        context.startActivity(intent);
                        break;
                    }
                    case "lg": {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("packageName", "im.fenqi.qumanfen");
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
                        intent.setComponent(comp);
                        context.startActivity(intent);
                        break;
                    }
                    case "letv": {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("packageName", "im.fenqi.qumanfen");
                        ComponentName comp = new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps");
                        intent.setComponent(comp);
                        context.startActivity(intent);
                        break;
                    }
                    case "vivo": {
                        // Opens the security app only when the package manager has a launch intent
                        // for it.
                        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
                        if (appIntent != null) {
                            context.startActivity(appIntent);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                AppLogger.e("PermissionManager", "gotoPermissionManager", e);
            }
        }
    }
}
