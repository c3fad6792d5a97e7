/*
 * Picks the card side to scan from the launch intent, shows the matching tip, and sets a cancelled
 * answer as soon as the screen opens.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import im.fenqi.qumanfen.R;

/**
 * The ID card scan screen, started only after the SDK licence check has passed. Extras: "side" (0
 * the portrait side, 1 the emblem side) and "isvertical". The answer its callers read is
 * RESULT_OK with "isValid", "isFront", "cropIdcardImg" and "portraitImg" (image paths); leaving
 * the screen answers RESULT_CANCELED with "isFront", which they take as a failed scan.
 */
public class IDCardScanActivity extends ToolBarActivity {

    private boolean isFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_scan);

        // A missing "side" extra counts as 0, the front; every other value, not only 1, means the
        // back.
        isFront = getIntent().getIntExtra("side", 0) == 0;
        TextView tipsView = findViewById(R.id.text_idcard_tips);
        tipsView.setText(isFront ? R.string.idcard_scan_front_tips : R.string.idcard_scan_back_tips);

        // Set up front so leaving the screen early still tells the caller which side failed; a
        // successful scan has to replace it with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("isFront", isFront);
        setResult(RESULT_CANCELED, data);
    }

    @Override
    protected String initTitle() {
        return getString(R.string.idcard_scan_title);
    }
}
