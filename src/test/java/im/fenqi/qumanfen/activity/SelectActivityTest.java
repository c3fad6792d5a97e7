/*
 * Opens SelectActivity for four type codes with nothing chosen and compares the whole window text
 * with each title and its options. It then reopens the education type with a preselected value,
 * checks the highlighted row and taps another option to read the answer.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.model.EnumType;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    private static SelectActivity open(int type, int selected) {
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, SelectActivity.getNewIntent(type, selected)).setup().get();
        AppDriver.idle(100);
        return select;
    }

    // marriage, education and both contact relationships list their options under their titles; a tap answers the option
    @Test
    public void eachTypeListsItsOptionsAndATapAnswersTheOption() throws Exception {
        // Each row pairs a type code with the exact texts expected: the title first, then the
        // options in display order.
        Object[][] types = {
                {20, Arrays.asList("婚姻状况", "未婚", "已婚", "离异", "丧偶")},
                {70, Arrays.asList("学历", "硕士及以上", "本科", "大专", "高中/中专", "初中及以下")},
                {30, Arrays.asList("第一联系人关系", "父母", "配偶", "子女", "兄弟姐妹")},
                {40, Arrays.asList("第二联系人关系", "朋友", "同事", "同学", "其他")},
        };
        for (Object[] type : types) {
            // -1 opens the list with no option preselected.
            List<String> shown = AppDriver.texts(open((Integer) type[0], -1).getWindow().getDecorView());
            assertEquals("type " + type[0], type[1], shown);
        }

        // Values follow display order from 1, so value 2 marks the second education option and the
        // tapped fourth option answers 3.
        SelectActivity education = open(70, 2);
        assertTrue(Applicant.find(education.getWindow().getDecorView(), "本科").isSelected());
        Applicant.tap(education, "大专");
        // A tap finishes the picker immediately; there is no confirm step.
        assertTrue(education.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(education).getResultCode());
        EnumType answer = shadowOf(education).getResultIntent().getParcelableExtra("result_value");
        assertEquals(3, answer.getValue());
        assertEquals("大专", answer.getValueDescription());
    }
}
