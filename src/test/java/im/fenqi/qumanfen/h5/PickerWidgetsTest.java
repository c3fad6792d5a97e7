/*
 * Drives an H5 page's native bridge through three features: picking a device contact, answering
 * the page's file chooser, and sending feedback. A fake contacts provider is registered under the
 * contacts authority to answer the bridge's lookups. pickContact sends the bridge call, catches
 * the pick intent the activity started, and answers it with a contact URI. It then returns the
 * last JavaScript the page ran, so each step can be checked by the callback the page received. The
 * class-wide backend must be running before any page is opened.
 */
package im.fenqi.qumanfen.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import im.fenqi.qumanfen.AppDriver;
import im.fenqi.qumanfen.activity.SingleActivity;
import im.fenqi.qumanfen.fragment.SalesPageFragment;

@RunWith(RobolectricTestRunner.class)
public class PickerWidgetsTest {

    /** The device's contacts: 7 张三 with one number, 8 李四 with two. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone queries are recognised by the Phone.CONTENT_URI prefix, and every other URI is
            // answered as a lookup of one contact by id.
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER});
                // The selection must be non-null and end in the contact id. "=7" answers one
                // number, and any other id answers "139-0013-9000" first. The assertions expect
                // numbers to reach the page without spaces or dashes, e.g. "138 0013 8000" becomes
                // "13800138000".
                phones.addRow(new Object[]{selection.endsWith("=7") ? "138 0013 8000" : "139-0013-9000"});
                // Only contact 8 gets a second row, which is what makes the app show its chooser
                // dialog instead of answering at once.
                if (selection.endsWith("=8")) {
                    phones.addRow(new Object[]{"137 0013 7000"});
                }
                return phones;
            }
            // The row below has three values, so the caller's projection must have exactly three
            // columns in the order id, name, third column. MatrixCursor rejects a row whose length
            // differs from its column count.
            MatrixCursor contact = new MatrixCursor(projection);
            String id = uri.getLastPathSegment();
            // Any id other than "7" is answered as 李四, including ids this provider does not
            // otherwise know.
            contact.addRow(new Object[]{id, "7".equals(id) ? "张三" : "李四", 1});
            return contact;
        }

        /**
         * Returning true marks the provider as created; the write methods change nothing and
         * report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @BeforeClass
    public static void startBackend() {
        AppDriver.backend();
    }

    private static String pickContact(SingleActivity activity, SalesPageFragment page, String id) {
        // The action value is the name of the JavaScript callback, which is why results are
        // asserted as onContact('...').
        H5Pages.bridge(page).getContactUserInfo("{\"action\":\"onContact\"}");
        AppDriver.idle(300);
        // getNextStartedActivityForResult takes the intent off the queue, so each call sees the
        // next started activity.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The contact id is appended as the last path segment, which is exactly what
        // DeviceContacts reads back with getLastPathSegment.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
        AppDriver.idle(300);
        // For a contact with several numbers the page has not been answered yet at this point, so
        // callers then ignore the returned script.
        return PageDriver.lastJs(page);
    }

    // a page picks a system contact (one number, or one chosen of several), gets a chosen file, and opens feedback
    @Test
    public void pagePicksAContactAFileAndOpensFeedback() throws Exception {
        // The provider must be registered before the page opens, or the bridge's queries would not
        // reach it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // Granting READ_CONTACTS up front keeps a permission request from standing between the
        // bridge call and the pick intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        SingleActivity activity = PageDriver.single("/h5/views/contacts.html");
        SalesPageFragment page = H5Pages.top(activity);

        assertEquals("onContact('{\"name\":\"张三\",\"mobile\":\"13800138000\"}')", pickContact(activity, page, "7"));
        pickContact(activity, page, "8");
        DialogFragment choose = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ContactPickDialog");
        // The chooser lists the numbers with separators already removed, so the match uses the
        // digits-only form.
        clickText(choose.getDialog().getWindow().getDecorView(), "13700137000");
        AppDriver.idle(300);
        assertEquals("onContact('{\"name\":\"李四\",\"mobile\":\"13700137000\"}')", PageDriver.lastJs(page));

        // A one-slot array gives the lambda a mutable holder for the URIs the chooser callback
        // receives.
        final Uri[][] chosen = new Uri[1][];
        WebChromeClient chrome = shadowOf(H5Pages.web(page)).getWebChromeClient();
        // A true return from onShowFileChooser means the client owns the callback and will call it
        // with the result.
        assertTrue(chrome.onShowFileChooser(H5Pages.web(page), value -> chosen[0] = value, new ImageChooserParams()));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/media/12");
        // The single data URI of the result intent is expected to arrive in the callback as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        // The backend offers no feedback service, so the call shows the error toast and still
        // answers the page with a callback that has no arguments.
        H5Pages.bridge(page).feedback("{\"action\":\"onFeedback\",\"mobile\":\"13800138000\"}");
        AppDriver.idle(300);
        assertEquals("ErrMsg is: feedback service unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals("onFeedback()", PageDriver.lastJs(page));
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the target.
     * Since the search continues through all children, duplicates are all clicked. A TextView that
     * does not match ends its branch.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** What the WebView hands over for <input type="file" accept="image/*">. */
    private static class ImageChooserParams extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        /**
         * The chooser the page starts is asserted to carry ACTION_GET_CONTENT, the same action
         * this intent is built with.
         */
        @Override public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
    }
}
