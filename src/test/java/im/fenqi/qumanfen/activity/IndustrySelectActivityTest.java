/*
 * Opens the industry picker with industry 20 and job 2002 already chosen and walks it to a new
 * answer. Its SlideListView holds two ListViews, industries at child 0 and jobs at child 1; the
 * test checks the starting texts and panel layout, clicks an industry and then a job, and reads
 * the result intent.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.Industry;
import im.fenqi.qumanfen.view.SlideListView;

@RunWith(RobolectricTestRunner.class)
public class IndustrySelectActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    // the picker opens on the chosen industry's jobs; another industry, then a job, answers both
    @Test
    public void opensOnTheChosenIndustryAndAnswersTheNewIndustryAndJob() throws Exception {
        IndustrySelectActivity picker = Robolectric.buildActivity(IndustrySelectActivity.class,
                IndustrySelectActivity.getNewIntent(20, 2002)).setup().get();
        AppDriver.idle(1000);
        SlideListView slide = picker.findViewById(R.id.slideLv);
        ListView industries = (ListView) slide.getChildAt(0);
        ListView jobs = (ListView) slide.getChildAt(1);
        // The window text is the title, the five industries, then the jobs of industry 20, so the
        // chosen industry's jobs are loaded at start.
        assertEquals(Arrays.asList("选择职业", "制造业", "信息技术", "批发零售", "教育", "其他", "软件工程师", "产品经理", "运维"),
                AppDriver.texts(picker.getWindow().getDecorView()));
        // the industries fill the picker; the jobs panel has slid in over its right side
        assertEquals(0, industries.getTop());
        assertEquals(slide.getHeight(), industries.getBottom());
        // The jobs panel's right edge, counting its translation, meets the slide view's right
        // edge; a panel still off screen would end past it.
        assertEquals(slide.getWidth(), (int) (jobs.getLeft() + jobs.getTranslationX() + jobs.getWidth()));

        // Row 3 is the fourth industry, whose value the answer later carries as 40.
        industries.performItemClick(industries.getChildAt(3), 3, 3);
        // The longer wait lets the jobs of the newly clicked industry replace the old list before
        // they are read.
        AppDriver.idle(600);
        assertTrue(AppDriver.texts(jobs).containsAll(Arrays.asList("教师", "行政人员")));
        jobs.performItemClick(jobs.getChildAt(0), 0, 0);
        AppDriver.idle(100);

        // Tapping a job finishes the picker at once, answering the industry and the job together.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals(40, ((Industry) answer.getParcelableExtra("industry")).getValue());
        assertEquals("教师", ((Industry) answer.getParcelableExtra("job")).getValueDescription());
    }
}
