/*
 * Counts the device's contacts through the contacts provider and turns any failure into 0, so
 * callers always get a number.
 */
package im.fenqi.qumanfen.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import im.fenqi.common.utils.AppLogger;

public class ContactNameValidator {

    /**
     * Number of contacts the app can read. 0 when the store is empty, unreadable or refused.
     */
    public static int getContactsAndCount(Context context) {
        Cursor cursor = null;
        try {
            // Only the _ID column is asked for, because only the row count is used.
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID}, null, null, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            AppLogger.e("ContactNameValidator", "read contacts", e);
            return 0;
        } finally {
            // Runs after the return value is computed, so the cursor is closed on both the success
            // and the failure path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
