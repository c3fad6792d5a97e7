/*
 * Update checker that reads version data already fetched by OnlineConfigManager instead of
 * requesting it; the check is synchronous, so isCheckingNewApp is false and cancelCheck has
 * nothing to stop.
 */
package im.fenqi.qumanfen.core;

import im.fenqi.qumanfen.model.AppUpdateInfo;

public class AppUpdateChecker implements UpdateChecker {
    private AppUpdateInfo appInfo;

    @Override
    public String getNewAppUri() {
        return appInfo != null ? appInfo.getAppUrl() : null;
    }

    @Override
    public void checkNewApp(UpdateChecker2 callback) {
        appInfo = OnlineConfigManager.get().getAppInfo();
        if (appInfo == null) {
            return;
        }

        // For example version 1005 shows the dialog while 1004 or lower does nothing; a null
        // appInfo skips the callback entirely.
        if (appInfo.getAppVersionNo() > 1004) {
            callback.showDevNoticeDialog(appInfo);
        }
    }

    @Override
    public void cancelCheck() {

    }

    @Override
    public boolean isCheckingNewApp() {
        return false;
    }

    @Override
    public boolean appForceUpdate() {
        return appInfo != null && (appInfo.isAppForce() || appInfo.getMinVersionCode() > 1004);
    }

}
