/*
 * Screen hooks for API calls: progress display, token-invalid handling, upgrade prompts and
 * lifecycle binding.
 */
package im.fenqi.qumanfen.rx;

public interface ProgressView extends LifecycleProvider {

    void showProgress();

    void dismissProgress();

    boolean onTokenInvalid(String msg);

    void lowerVersion(String remindUpgradeMsg);
}
