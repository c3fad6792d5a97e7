/*
 * Builds the maintenance notice from a NoService end time and checks the sentence that says when
 * service resumes.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.model.NoService;

@RunWith(RobolectricTestRunner.class)
public class NoServiceActivityTest {

    // the notice names the time the service comes back
    @Test
    public void noticeNamesWhenTheServiceComesBack() {
        Calendar back = Calendar.getInstance();
        // Calendar months count from zero, so Calendar.MAY is index 4 yet the notice prints 05;
        // the hour uses a 24-hour clock and reads 18:30.
        back.set(2019, Calendar.MAY, 20, 18, 30, 0);
        NoService noService = new NoService();
        noService.setEndTime(back.getTimeInMillis());
        NoServiceActivity notice = Robolectric.buildActivity(NoServiceActivity.class,
                NoServiceActivity.getIntent(RuntimeEnvironment.getApplication(), noService)).setup().get();
        assertEquals("系统维护中，预计05月20日 18:30恢复服务，给您带来不便敬请谅解",
                ((TextView) notice.findViewById(R.id.tips)).getText().toString());
    }
}
