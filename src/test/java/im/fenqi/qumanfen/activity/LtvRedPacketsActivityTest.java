/*
 * Feeds red packets parsed from a JSON literal into the chooser and checks the listing, the
 * selection rules and the returned list. Two packets are plain and one is marked cpIsAdd. Clicking
 * all three rows in order shows that choosing a second plain packet drops the first while the
 * add-on stays chosen, and the finish button returns every packet with its selection flag. An
 * empty list shows only the empty notice.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.ClRedPacket;

@RunWith(RobolectricTestRunner.class)
public class LtvRedPacketsActivityTest {

    /**
     * The unquoted keys and single quotes are accepted because Gson parses leniently. The second
     * packet has equal minimum and maximum loan, which the list renders as one minimum amount
     * instead of a range.
     */
    private static final String PACKETS = "["
            + "{cpName:'新人红包',cpAmount:20,cpMinLoan:500,cpMaxLoan:3000,cpDesc:'首借可用',cpStartDate:1546344000000,cpEndDate:1577793600000,cpStatus:10},"
            + "{cpName:'免息券',cpAmount:15,cpMinLoan:1000,cpMaxLoan:1000,cpDesc:'按期还款可用',cpStartDate:1546344000000,cpEndDate:1577793600000,cpStatus:10},"
            + "{cpName:'叠加红包',cpAmount:5,cpMinLoan:500,cpMaxLoan:5000,cpDesc:'可与其他红包同用',cpStartDate:1546344000000,cpEndDate:1577793600000,cpStatus:10,cpIsAdd:true}]";

    /**
     * Every test builds the chooser here, so both start from the packets they pass and a short
     * wait for the list to fill.
     */
    private static LtvRedPacketsActivity open(ArrayList<ClRedPacket> packets) {
        LtvRedPacketsActivity chooser = Robolectric.buildActivity(LtvRedPacketsActivity.class,
                LtvRedPacketsActivity.getNewIntent(packets)).setup().get();
        AppDriver.idle(100);
        return chooser;
    }

    // red packets are listed; one plain packet at a time plus any add-on packets are chosen; Finish answers the choice
    @Test
    public void onePlainPacketAndAnyAddOnAreChosenAndFinishAnswersThem() throws Exception {
        // The parsed array is copied into an ArrayList because the intent builder takes an
        // ArrayList.
        ArrayList<ClRedPacket> packets = new ArrayList<>(Arrays.asList(new Gson().fromJson(PACKETS, ClRedPacket[].class)));
        LtvRedPacketsActivity chooser = open(packets);
        ListView list = chooser.findViewById(R.id.lv);
        List<String> shown = AppDriver.texts(list);
        // The shown texts are the failure message, so a mismatch prints what the list actually
        // held.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("新人红包", "20", "借款500-3000元可用", "免息券", "借款满1000元可用",
                "有效期：2019.01.01-2019.12.31", "叠加红包")));

        // Rows are clicked in order: the first plain packet, the second plain packet, then the
        // add-on.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        AppDriver.idle(100);
        // Choosing the second plain packet cleared the first; the add-on's row is not checked here
        // but appears in the result below.
        assertFalse(list.getChildAt(0).findViewById(R.id.iv_check).isSelected());
        assertTrue(list.getChildAt(1).findViewById(R.id.iv_check).isSelected());

        Applicant.tap(chooser, "完成");
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        List<ClRedPacket> chosen = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("result_value");
        boolean[] selected = new boolean[chosen.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = chosen.get(i).isSelect();
        }
        // The result keeps all three packets in input order, and the flags false, true, true match
        // the click sequence.
        assertTrue(Arrays.equals(new boolean[]{false, true, true}, selected));
    }

    // with no packets the empty notice shows
    @Test
    public void noPacketsShowsTheEmptyNotice() {
        // An empty list, not null, is passed so the empty notice is what the chooser shows.
        LtvRedPacketsActivity chooser = open(new ArrayList<ClRedPacket>());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.layout_empty).getVisibility());
        assertTrue(AppDriver.texts(chooser.getWindow().getDecorView()).contains("暂无可用红包"));
    }
}
