/*
 * Drives the contacts form through its save checks in the order the form reports them, and fills
 * the first contact's name and mobile from a phone contact served by PhoneContacts. The save
 * helper presses the button and returns the newest toast, while the relation helper picks an
 * option in the SelectActivity the form launches and hands the answer back. Every refusal must
 * leave the activity open, so each check is read from a toast rather than a finish. The third
 * intent argument is a fixed phone number that the last step reuses as a mobile to reach the
 * company-phone check.
 */
package im.fenqi.qumanfen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import im.fenqi.qumanfen.SessionSteps;
import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    @After
    public void logOut() {
        AccountManager.logout();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Resets the toast record before clicking so the text returned belongs to this save and not an
     * earlier one; asserting the activity is not finishing proves the form refused the data.
     */
    private static String save(ContactInfoActivity a) {
        ShadowToast.reset();
        a.findViewById(R.id.btn_save).performClick();
        AppDriver.idle(100);
        assertFalse(a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static void relation(ContactInfoActivity a, int id, String option) throws Exception {
        a.findViewById(id).performClick();
        AppDriver.idle(100);
        // The relation field launches SelectActivity; the launched picker is taken, the option
        // tapped, and its answer passed back to the form before the next step.
        SelectActivity select = Applicant.open(a, SelectActivity.class);
        Applicant.tap(select, option);
        Applicant.answer(a, select);
    }

    // the contacts screen refuses a missing relation, name or mobile, equal mobiles, the user's own or the company phone; a phone contact fills a row
    @Test
    public void contactsAreCheckedBeforeTheyGoBackAndCanComeFromThePhone() throws Exception {
        Uri phoneContact = PhoneContacts.install();
        SessionSteps.logIn("13700137004");
        ContactInfoActivity contacts = Robolectric.buildActivity(ContactInfoActivity.class,
                ContactInfoActivity.getNewIntent(null, null, "13655556666")).setup().get();

        // No relation is chosen yet, so this check fires before any name or mobile is looked at.
        assertEquals("请选择第一联系人的关系", save(contacts));
        relation(contacts, R.id.text_first_relation, "配偶");
        relation(contacts, R.id.text_second_relation, "同事");
        assertEquals("请输入第一联系人的姓名", save(contacts));

        contacts.findViewById(R.id.btn_first_pick).performClick();
        AppDriver.allowPermissions(contacts);
        // Answers the contact-picker launch with the content URI from PhoneContacts.install, as
        // the system picker would once the permission prompt is allowed.
        shadowOf(contacts).receiveResult(shadowOf(contacts).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(phoneContact));
        AppDriver.idle(100);
        assertEquals(PhoneContacts.NAME, ((TextView) contacts.findViewById(R.id.edit_first_name)).getText().toString());
        // PhoneContacts hands out "021 6888 1234", and the field holds "02168881234", so the form
        // strips the spaces from a picked number.
        assertEquals("02168881234", ((TextView) contacts.findViewById(R.id.edit_first_mobile)).getText().toString());
        set(contacts, R.id.edit_second_name, "李四");
        set(contacts, R.id.edit_second_mobile, "13633334444");
        // The picked landline is eleven digits but fails the mobile format check, so only the
        // first contact's mobile is refused.
        assertEquals("请输入第一联系人正确的手机号", save(contacts));

        set(contacts, R.id.edit_first_mobile, "136 3333 4444");
        // Spaces are ignored when the mobiles are compared: "136 3333 4444" equals the second
        // contact's 13633334444.
        assertEquals("两位联系人的手机号不能相同", save(contacts));
        set(contacts, R.id.edit_first_mobile, "13700137004");
        // 13700137004 is the number logged in above, so the contact would be the user.
        assertEquals("联系人手机号不能是本人手机号", save(contacts));
        set(contacts, R.id.edit_first_mobile, "13655556666");
        // 13655556666 is the phone passed in the intent, which the form compares with the contact
        // mobiles last.
        assertEquals("单位电话不能与联系人手机号相同", save(contacts));
    }
}
