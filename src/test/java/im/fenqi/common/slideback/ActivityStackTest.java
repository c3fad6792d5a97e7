/*
 * A Robolectric test of ActivityStack. It checks the order of added activities, that re-adding an
 * activity moves it to the top without duplicating it, and that clearTask finishes every activity.
 */
package im.fenqi.common.slideback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityStackTest {

    @Test
    public void stackKeepsOrderMovesReAddedToTopAndFinishesAllOnClear() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        ActivityStack.addToStack(first);
        ActivityStack.addToStack(second);
        assertSame(first, ActivityStack.getPreviousActivity(second));
        // The bottom activity has nothing before it, so the lookup returns null rather than
        // failing.
        assertNull(ActivityStack.getPreviousActivity(first));

        ActivityStack.addToStack(first);
        // Re-adding keeps the count at two, so an activity appears only once however often it is
        // added.
        assertEquals(2, ActivityStack.getActiveCount());
        assertSame(first, ActivityStack.getCurrentActivity());

        ActivityStack.clearTask();
        assertTrue(first.isFinishing() && second.isFinishing());
        // The test removes both activities itself so that the stack ends empty, which the count
        // check then confirms.
        ActivityStack.removeFromStack(first);
        ActivityStack.removeFromStack(second);
        assertEquals(0, ActivityStack.getActiveCount());
    }
}
