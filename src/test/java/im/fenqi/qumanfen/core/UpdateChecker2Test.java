/*
 * Robolectric tests for the update offer on the main screen. The openWithConfig helper logs in,
 * waits for the online config to load and opens MainActivity. Each test then finds the dialog
 * under the "update" tag: one checks its texts and the download it opens, the other checks how a
 * put-off stops the offer on later resumes of the same screen.
 */
package im.fenqi.qumanfen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;


import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.MainScreenDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateChecker2Test {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    /** Logs in and starts MainActivity once the online config (read at start by the splash) names version 1.0.5. */
    private static ActivityController<MainActivity> openWithConfig() {
        MainScreenDriver.login();
        // Waits at most 50 × 100 ms = 5 s for the app info; if it is still null, the screen opens
        // anyway.
        for (int i = 0; i < 50 && OnlineConfigManager.get().getAppInfo() == null; i++) {
            AppDriver.idle(100);
        }
        return MainScreenDriver.open(null);
    }

    private static DialogFragment updateDialog(MainActivity main) {
        // Returns null when no dialog is shown under the "update" tag.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("update");
    }

    // on resume the main screen offers the configured new version, and "立即更新" opens its download address
    @Test
    public void resumeOffersTheNewVersionAndUpdateOpensItsDownload() throws Exception {
        MainActivity main = openWithConfig().get();
        List<String> texts = AppDriver.texts(updateDialog(main).getView());
        // The texts are used as the failure message, so a failure shows what the dialog held.
        assertTrue(texts.toString(), texts.contains("发现新版本 1.0.5") && texts.contains("以后再说"));
        assertTrue(texts.toString(), texts.toString().contains("优化首页加载速度"));

        // Clears earlier starts so startedUrl reflects only the click below.
        MainScreenDriver.clearStarted();
        updateDialog(main).getView().findViewById(R.id.btn_yes).performClick();
        AppDriver.idle(300);
        assertEquals(Intent.ACTION_VIEW + " https://web.example/download/qumanfen.apk", MainScreenDriver.startedUrl());
    }

    // the offer comes back on each resume until the user puts it off, then not again on that screen
    @Test
    public void putOffIsNotOfferedAgainOnResume() throws Exception {
        ActivityController<MainActivity> main = openWithConfig();
        // Dismissing without a button does not count as putting the offer off: the dialog found
        // after the resume shows it is offered again.
        updateDialog(main.get()).dismissAllowingStateLoss();
        AppDriver.idle(200);
        main.pause().resume();
        AppDriver.idle(300);
        DialogFragment dialog = updateDialog(main.get());
        dialog.getView().findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle(300);
        // The cancel button removes the dialog from the fragment manager.
        assertFalse(dialog.isAdded());

        main.pause().resume();
        AppDriver.idle(300);
        // After the put-off, resuming the same screen shows no dialog at all.
        assertNull(updateDialog(main.get()));
    }
}
