/*
 * Shows the list of red packets passed in the "data" extra, with an empty-state layout when the
 * adapter has no items. A "finish" action in the toolbar returns the same list object under
 * "result_value" with RESULT_OK and closes the screen. Callers build the launch intent with
 * getNewIntent and read the list back from the result.
 */
package im.fenqi.qumanfen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.adapter.RedPacketAdapter;
import im.fenqi.qumanfen.model.ClRedPacket;

import java.util.ArrayList;

public class LtvRedPacketsActivity extends ToolBarActivity {

    @BindView(R.id.lv)
    ListView mLv;
    @BindView(R.id.layout_empty)
    View mLayoutEmpty;
    private ArrayList<ClRedPacket> redPackets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packets);
        ButterKnife.bind(this);
        setTitle(R.string.red_packet);

        // The same list object is kept in this field and sent back on finish, so whatever it holds
        // at that moment is what the caller receives.
        redPackets = getIntent().getParcelableArrayListExtra("data");
        mLv.setAdapter(new RedPacketAdapter(redPackets));
        mLv.setEmptyView(mLayoutEmpty);
    }

    @SuppressLint("AlwaysShowAction")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item gets id 1, which onOptionsItemSelected checks to return the result.
        menu.add(1, 1, 0, getString(R.string.finish)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Any other item id only goes on to the superclass handler.
        if (itemId == 1) {
            Intent result = new Intent();
            result.putParcelableArrayListExtra("result_value", redPackets);
            setResult(RESULT_OK, result);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public static Intent getNewIntent(ArrayList<ClRedPacket> redPackets) {
        Intent i = new Intent(App.getInstance(), LtvRedPacketsActivity.class);
        i.putParcelableArrayListExtra("data", redPackets);
        return i;
    }
}
