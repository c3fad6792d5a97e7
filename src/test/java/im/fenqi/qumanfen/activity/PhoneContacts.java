/*
 * Registered under the contacts authority by install, so the app's contact lookups reach query.
 * query answers two kinds of request: phone rows, filled only for an exact CONTACT_ID=1 or
 * CONTACT_ID=2 selection, and one contact row built from whatever projection is asked for. Each
 * phone cursor handed out is also kept in lastPhones so tests can inspect it. Inserts, updates and
 * deletes change nothing.
 */
package im.fenqi.qumanfen.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** Test support: the phone's contacts store with a contact of one number (id 1) and one of two (id 2), as the system picker's answer reads it. */
public class PhoneContacts extends ContentProvider {
    static final String NAME = "王晓明";
    static final String NUMBER = "021 6888 1234";
    static final String[] TWO_NUMBERS = {"021 6888 1111", "021 6888 2222"};
    /** The last phone numbers handed out. */
    static Cursor lastPhones;

    /** Installs the store; returns the URI the system picker answers with. */
    static Uri install() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // The picker's answer points at contact 1, whose single number is NUMBER.
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Any URI that begins with the phone-data URI counts, including ones with an appended path
        // or query.
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The selection must match exactly, with no spaces; any other selection gives an empty
            // cursor, and selection args are never read.
            if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=1").equals(selection)) {
                phones.addRow(new Object[]{1, NUMBER});
            } else if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=2").equals(selection)) {
                for (String number : TWO_NUMBERS) {
                    phones.addRow(new Object[]{2, number});
                }
            }
            lastPhones = phones;
            return phones;
        }
        // With no projection only the _ID column is returned.
        String[] columns = projection != null ? projection : new String[]{ContactsContract.Contacts._ID};
        MatrixCursor contacts = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String c = columns[i];
            // _ID comes from the URI's last segment, so .../contacts/1 yields "1" as a string; the
            // name column gives NAME, the has-number column 1, and any other column null.
            row[i] = c.equals(ContactsContract.Contacts._ID) ? uri.getLastPathSegment()
                    : c.equals(ContactsContract.Contacts.DISPLAY_NAME) ? NAME
                    : c.equals(ContactsContract.Contacts.HAS_PHONE_NUMBER) ? 1 : null;
        }
        // Exactly one row is returned for every contact URI, even for an id with no phone rows.
        contacts.addRow(row);
        return contacts;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
