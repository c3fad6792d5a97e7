/*
 * Shows a two-column grid of choices for one form field and returns the tapped choice to the
 * caller. The caller builds the intent with getNewIntent, passing a type code and the current
 * value. setupByType maps the type to a title and a pair of parallel resource arrays, one of
 * numbers and one of labels. loadOptions zips them into EnumType items, and setupList drops the
 * placeholder entry before handing the rest to EnumTabAdapter with the current value preselected.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ArrayRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.adapter.EnumTabAdapter;
import im.fenqi.qumanfen.model.EnumType;
import im.fenqi.qumanfen.view.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends ToolBarActivity implements EnumTabAdapter.OnItemClickListener {
    private static final String TAG = "SelectActivity";

    @BindView(R.id.recyclerview) RecyclerView mRecyclerview;

    private EnumTabAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        ButterKnife.bind(this);
        setupByType();
    }

    private void setupByType() {
        // This is -1 when the extra is missing. Any code other than 20, 70, 30 or 40 matches no
        // case, so no title is set and no list is built.
        int type = getIntent().getIntExtra("type", -1);
        switch (type) {
            case 20:
                //婚姻状态
                setTitle(R.string.marriage_status);
                // Types 20 and 70 go through onTypeSelected, while 30 and 40 load their arrays
                // directly. Both routes end in loadOptions.
                onTypeSelected(type);
                break;
            case 70:
                //教育程度
                setTitle(R.string.education);
                onTypeSelected(type);
                break;
            case 30:
                setTitle(R.string.first_contact_relationship);
                loadOptions(R.array.first_relationship_value, R.array.first_relationship_desc);
                break;
            case 40:
                setTitle(R.string.second_contact_relationship);
                loadOptions(R.array.second_relationship_value, R.array.second_relationship_desc);
                break;
        }
    }

    private void onTypeSelected(int type) {
        switch (type) {
            case 20:
                loadOptions(R.array.marriage_status_value, R.array.marriage_status_desc);
                break;
            case 70:
                loadOptions(R.array.education_value, R.array.education_desc);
                break;
            default:
                break;
        }
    }


    private void loadOptions(@ArrayRes int valueRes, @ArrayRes int descRes) {
        int[] values = getResources().getIntArray(valueRes);
        String[] descriptions = getResources().getStringArray(descRes);
        List<EnumType> enums = new ArrayList<>();
        // Index i of the value array pairs with index i of the label array. If the lengths differ,
        // nothing is built and setupList is never called, so the grid gets no adapter.
        if (values.length == descriptions.length) {
            for (int i = 0; i < values.length; i++) {
                enums.add(new EnumType(values[i], descriptions[i]));
            }
            setupList(enums);
        }
    }

    private void setupList(List<EnumType> enums) {
        for(EnumType enumType: enums) {
            // Removes the placeholder option, one whose value is -1 or whose label is the fixed
            // prompt text. Only the first match is removed, and breaking right after remove keeps
            // the for-each loop from advancing over the list it just changed.
            if(enumType.getValue()==-1 || enumType.getValueDescription().equals("请选择")) {
                enums.remove(enumType);
                break;
            }
        }
        mRecyclerview.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);
        mRecyclerview.addItemDecoration(new SpacingItemDecoration(this, 15, 20));
        mRecyclerview.setItemAnimator(new DefaultItemAnimator());
        // This is -1 when the caller passed no current value.
        int selectValue = getIntent().getIntExtra("select_item", -1);
        adapter = new EnumTabAdapter(this, selectValue, mRecyclerview, enums);
        mRecyclerview.setAdapter(adapter);
        adapter.setListener(this);
    }


    @Override public void onItemClick(View view, int position, EnumType item) {
        // The EnumType itself goes into the result under "result_value", with RESULT_OK.
        adapter.setSelection(item.getValue());
        Intent intent = new Intent();
        intent.putExtra("result_value", item);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * type picks the option set handled in setupByType, and selectValue is the value to show as
     * selected.
     */
    public static Intent getNewIntent(int type, int selectValue) {
        Intent intent = new Intent(App.getInstance(), SelectActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("select_item", selectValue);
        return intent;
    }
}
