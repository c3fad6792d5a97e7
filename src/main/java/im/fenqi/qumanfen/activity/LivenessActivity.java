/*
 * Hosts the liveness check screen and builds the intent that opens it with its parameters.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.os.Bundle;

import com.megvii.livenesslib.model.LivenessParams;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;

/**
 * The liveness check screen, started only after the SDK licence check has passed, with the
 * LivenessParams (action sequence, timeout in seconds) under "liveness_params". The answer its caller reads is RESULT_OK with a
 * LivenessResult under "liveness_result"; leaving the screen answers RESULT_CANCELED, which it
 * takes as a failed check.
 */
public class LivenessActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness);
        // Set at once, so any exit before a result is set reports a failed check.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected String initTitle() {
        return getString(R.string.liveness_title);
    }

    /**
     * Built on the application context from App.getInstance(), so no screen is needed to create
     * the intent.
     */
    public static Intent getNewIntent(LivenessParams params) {
        Intent intent = new Intent(App.getInstance(), LivenessActivity.class);
        intent.putExtra("liveness_params", params);
        return intent;
    }
}
