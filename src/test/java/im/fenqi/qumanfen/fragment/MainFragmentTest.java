/*
 * Robolectric test for the home promotion popup: it logs in, opens the main screen and waits for
 * the "PromotionDialog". It checks that the served image is loaded and that tapping it opens the
 * promotion's page and closes the dialog.
 */
package im.fenqi.qumanfen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.MainScreenDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    // the home's promotion pops up with the served image, and tapping it opens the promotion's page
    @Test
    public void promotionPopsUpAndItsImageOpensThePage() throws Exception {
        MainScreenDriver.login();
        MainActivity main = MainScreenDriver.open(null).get();
        // 3 s lets the promotion and its image arrive from the backend before the dialog is looked
        // up.
        AppDriver.idle(3000);
        DialogFragment promotion = (DialogFragment) MainScreenDriver.tagged(main, "PromotionDialog");
        assertNotNull(promotion);
        ImageView image = promotion.getView().findViewById(R.id.iv);
        // A non-null drawable shows the served image was loaded into the view.
        assertNotNull(image.getDrawable());

        // Clears earlier starts so the URL read below comes only from the tap.
        MainScreenDriver.clearStarted();
        image.performClick();
        AppDriver.idle(300);
        assertEquals("/h5/views/cash.html", MainScreenDriver.startedUrl());
        // Tapping the image also closes the dialog.
        assertFalse(promotion.isAdded());
    }
}
