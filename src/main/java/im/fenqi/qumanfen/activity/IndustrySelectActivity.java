/*
 * Loads the industry list from the API, shows it in a SlideListView with an industry and job
 * preselected from the launching intent, and returns the user's pick to the caller. Callers build
 * the launch intent with getNewIntent and read the result extras under the same "industry" and
 * "job" keys. Those keys carry ints on the way in but Industry objects on the way out. The
 * listener is set right after the load starts, so a selection can arrive while the list is still
 * loading.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.Industry;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.rx.EmptyOnError;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.view.SlideListView;

import java.util.ArrayList;

public class IndustrySelectActivity extends ToolBarActivity {

    @BindView(R.id.slideLv)
    SlideListView mSlideLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_select);
        ButterKnife.bind(this);

        loadIndustryInfo();

        setupListeners();
    }

    private void loadIndustryInfo() {
        // A missing extra defaults to -1, and that value is still passed to the list as the
        // preselection.
        final int industry = getIntent().getIntExtra("industry", -1);
        final int job = getIntent().getIntExtra("job", -1);

        // Errors go to EmptyOnError.INSTANCE instead of onIndustriesLoaded, so a failed load never
        // fills the list.
        QumanfenApi.getIndustryInfo()
                .compose(RxTransformers.doApi(this))
                .compose(RxTransformers.loading(this))
                .subscribe(result -> onIndustriesLoaded(industry, job, result), EmptyOnError.INSTANCE);
    }

    private void onIndustriesLoaded(int industry, int job, Result<ArrayList<Industry>> result) {
        // The list is filled only when the status is 0 and the data is non-null; any other status,
        // or null data, leaves it as it was.
        if (result.getStatus() == 0) {
            ArrayList<Industry> data = result.getData();
            if (data == null) return;
            mSlideLv.setListData(data, industry, job);
        }
    }

    private void setupListeners() {
        mSlideLv.setOnItemSelectListener((father, son) -> {
            returnSelection(father, son);
        });
    }

    private void returnSelection(Industry father, Industry son) {
        Intent intent = new Intent();
        intent.putExtra("industry", father);
        intent.putExtra("job", son);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String initTitle() {
        return getString(R.string.job);
    }


    /**
     * Uses the application context, so a caller needs no Activity context to build the intent.
     */
    public static Intent getNewIntent(int industry, int job) {
        Intent intent = new Intent(App.getInstance(), IndustrySelectActivity.class);
        intent.putExtra("industry", industry);
        intent.putExtra("job", job);
        return intent;
    }
}
