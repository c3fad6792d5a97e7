package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.os.Bundle;

import com.megvii.livenesslib.model.LivenessParams;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;

import java.util.ArrayList;

/**
 * The liveness check screen, started only after the SDK licence check has passed, with the
 * action sequence and the timeout in seconds. The answer its caller reads is RESULT_OK with a
 * LivenessResult under "liveness_result"; leaving the screen answers RESULT_CANCELED, which it
 * takes as a failed check.
 */
public class LivenessActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness);
        setResult(RESULT_CANCELED);
    }

    @Override
    protected String initTitle() {
        return getString(R.string.liveness_title);
    }

    public static Intent getNewIntent(LivenessParams params) {
        Intent intent = new Intent(App.getInstance(), LivenessActivity.class);
        if (params != null) {
            if (params.getActionSequence() != null) {
                intent.putIntegerArrayListExtra("action_sequence", new ArrayList<>(params.getActionSequence()));
            }
            intent.putExtra("timeout_seconds", params.getTimeoutSeconds());
        }
        return intent;
    }
}
