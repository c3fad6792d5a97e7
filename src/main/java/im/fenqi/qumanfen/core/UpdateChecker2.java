/*
 * Drives one screen's update prompt. checkUpdate asks the checker, which calls back
 * showDevNoticeDialog with the newer version. The dialog's buttons then either open the download
 * address or mark the offer as put off. Once destroyComponent has cleared the screen reference,
 * checkUpdate and openDownloadPage return without doing anything.
 */
package im.fenqi.qumanfen.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.fragment.dialog.CommonDialogFragment;
import im.fenqi.qumanfen.model.AppUpdateInfo;

/**
 * Offers a newer app version on a screen: the online config names it (AppUpdateChecker), a dialog
 * shows its notes, and "update" opens its download address. A forced update can't be put off: the
 * dialog has no cancel button and comes back each time the screen resumes. A normal one that the
 * user puts off is not offered again on this screen.
 */
public class UpdateChecker2 {

    private static final String DIALOG_TAG = "update";

    private FragmentActivity activity;
    private final UpdateChecker checker = new AppUpdateChecker();
    private CommonDialogFragment dialog;
    /**
     * Set only by the put-off button and never cleared, so it lasts as long as this object.
     */
    private boolean putOff;

    public UpdateChecker2(FragmentActivity activity) {
        this.activity = activity;
    }

    public void checkUpdate() {
        // Skipped while the dialog is up, so resuming with a forced update's dialog still showing
        // doesn't stack a second one.
        if (activity == null || putOff || isDialogShowing()) {
            return;
        }
        checker.checkNewApp(this);
    }

    /**
     * Called by the checker when the config names a newer version.
     */
    public void showDevNoticeDialog(AppUpdateInfo appInfo) {
        if (ActivityUtils.hasDestroyed(activity) || isDialogShowing()) {
            return;
        }
        AppLogger.i("UpdateChecker", "new version: " + appInfo);
        boolean force = checker.appForceUpdate();
        // A missing version leaves the version part of the title empty.
        String version = appInfo.getAppVersion() == null ? "" : appInfo.getAppVersion();
        String notes = appInfo.getAppUpdateDescription();
        dialog = new CommonDialogFragment.Builder()
                .setTitle("发现新版本 " + version)
                .setContent(TextUtils.isEmpty(notes) ? null : TextUtils.htmlEncode(notes).replace("\n", "<br>"))
                .setCancelable(!force)
                .setShowCancelBtn(!force)
                .setPositiveButton("立即更新", this::openDownloadPage)
                .setNegativeButton("以后再说", this::onPutOff)
                .create();
        dialog.show(activity, DIALOG_TAG);
    }

    private void openDownloadPage() {
        String uri = checker.getNewAppUri();
        // Nothing happens when the config gave no address or the screen is gone.
        if (activity == null || TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            AppLogger.e("UpdateChecker", "no app opens " + uri, e);
        }
    }

    private void onPutOff() {
        putOff = true;
    }

    private boolean isDialogShowing() {
        // isAdded turns false once the dialog fragment is removed, so a dialog the user closed
        // counts as not showing.
        return dialog != null && dialog.isAdded();
    }

    public void cancelCheckUpdate() {
        checker.cancelCheck();
    }

    /**
     * Closes the dialog and lets go of the screen.
     */
    public void destroyComponent() {
        if (isDialogShowing()) {
            // dismissAllowingStateLoss avoids an IllegalStateException when this runs after the
            // activity has saved its state.
            dialog.dismissAllowingStateLoss();
        }
        dialog = null;
        // Dropping the reference lets the screen be collected.
        activity = null;
    }
}
