/*
 * Shows a notice that service is unavailable, putting the end time of the NoService passed under
 * "noservice" (formatted by DateFormatUtils.timestampToMdHm) into the no_service string; getIntent
 * builds the matching intent.
 */
package im.fenqi.qumanfen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.NoService;
import im.fenqi.qumanfen.util.DateFormatUtils;

public class NoServiceActivity extends BaseActivity {

    @BindView(R.id.tips)
    TextView mTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noservice);
        ButterKnife.bind(this);
        NoService noService = getIntent().getParcelableExtra("noservice");
        // Without the extra, the tips view keeps the text from the layout.
        if(noService != null) {
            final String serviceEndTime = DateFormatUtils.timestampToMdHm(noService.getEndTime());
            mTips.setText(getString(R.string.no_service, serviceEndTime));
        }
    }

    public static Intent getIntent(Context context, NoService noService) {
        Intent intent = new Intent(context, NoServiceActivity.class);
        // The key must match the one onCreate reads.
        intent.putExtra("noservice", noService);
        return intent;
    }
}
