/*
 * Lets a screen pick a phone contact and turns the result into a Contact with a name and one
 * mobile number. A caller first runs launchPick, which records the BaseActivity and starts the
 * system picker for a result; the caller then hands the returned Intent to onPickResult. That
 * method reads the name and numbers through the ContentResolver and reports them to the listener.
 * When the contact has several numbers, it shows a choice dialog instead, and the report comes
 * later from onItemSelect. The activity, listener and contact fields carry that state from one
 * call to the next.
 */
package im.fenqi.qumanfen.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.activity.BaseActivity;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.fragment.BaseFragment;
import im.fenqi.qumanfen.fragment.dialog.ChooseDialogFragment;
import im.fenqi.qumanfen.model.Contact;
import im.fenqi.qumanfen.util.PhoneUtils;

import java.util.ArrayList;

public class ContactPicker implements ChooseDialogFragment.ItemSelectListener {

    /**
     * Set by onPickResult and kept so that onItemSelect can report a number chosen later in the
     * dialog.
     */
    private OnContactSelectListener listener;
    private BaseActivity activity;
    /**
     * Built fresh on each onPickResult, so a dialog selection fills in the mobile of the latest
     * pick.
     */
    private Contact contact;

    @Override
    public void onItemSelect(TextView view) {
        // Called by the choice dialog with the tapped row, whose text is taken as the number;
        // empty text reports state 0, anything else state 1.
        String number = view.getText().toString();
        contact.setMobile(number);
        boolean hasPhone = !TextUtils.isEmpty(number);
        if (listener != null) {
            listener.onContactSelect(contact, hasPhone ? 1 : 0);
        }
    }

    public interface OnContactSelectListener {
        /**
         * @param contact 联系人
         * @param state   -1 发生错误，0 联系人没有电话号码，1 联系人有电话号码（正常选择），联系人拥有多个电话号码且未选择则不回调
         */
        void onContactSelect(Contact contact, int state);
    }

    /**
     * Starts the picker from the fragment, so the result returns to that fragment's
     * onActivityResult. ACTION_PICK on the contacts URI is tried first, then GET_CONTENT with the
     * contact item type, and a message is shown only if neither has a handling activity.
     */
    public void launchPick(BaseFragment fm, int requestCode) {
        AppLogger.d("--launchPick--");
        activity = fm.getBaseActivity();
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            fm.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                fm.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e2) {
                activity.showMessage(R.string.error_not_contact_activity);
            }
        }
    }

    /**
     * Same fallback chain as the fragment overload, but the result returns to the activity itself.
     */
    public void launchPick(BaseActivity activity, int requestCode) {
        AppLogger.d("--launchPick--");
        this.activity = activity;
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            activity.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e2) {
                activity.showMessage(R.string.error_not_contact_activity);
            }
        }
    }

    /**
     * The state argument only picks the person type: 11 sets type 2, 21 sets type 1, and any other
     * value leaves it unset. Returns without calling any listener when no launchPick has run or
     * data is null.
     */
    public void onPickResult(OnContactSelectListener listener, int state, Intent data) {
        if (activity == null || data == null) {
            return;
        }
        this.listener = listener;
        contact = new Contact();
        if (state == 11) {
            contact.setContactPersonType(2);
        } else if (state == 21) {
            contact.setContactPersonType(1);
        }
        Cursor cursor = null;
        int returnState = -1;// -1，error; 0，联系人没有电话号码; 1，成功获得联系人AND电话
        Uri contactData = data.getData();
        if (contactData != null) {
            try {
                ContentResolver cr = activity.getContentResolver();
                // The picked URI gives one row with the id, display name and has-phone count; only
                // the first row is read.
                cursor = cr.query(
                        contactData,
                        new String[] {
                                ContactsContract.Contacts._ID,
                                Phone.DISPLAY_NAME,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER
                        }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String contactId = cursor.getString(0);
                    String name = cursor.getString(1);
                    name = name == null ? "" : name;
                    int phoneCount = cursor.getInt(2);
                    contact.setName(name);
                    if (phoneCount > 0) {
                        String number = "";
                        // Reads every phone row for this contact id, stripping blanks from each
                        // number with PhoneUtils.replaceBlank.
                        Cursor phone = activity.getContentResolver().query(
                                Phone.CONTENT_URI, null,
                                Phone.CONTACT_ID + "=" + contactId, null, null);
                        // If this query returns null, returnState stays -1 although the name is
                        // already set.
                        if (phone != null) {
                            ArrayList<String> contactNumbers = new ArrayList<>(phone.getCount());
                            int phoneDataIndex = phone.getColumnIndex(Phone.NUMBER);
                            while (phone.moveToNext()) {
                                number = phone.getString(phoneDataIndex);
                                number = PhoneUtils.replaceBlank(number);
                                contactNumbers.add(number);
                            }
                            // One number reports state 1 at once. Several numbers open the dialog
                            // and return early with no callback, while the outer finally still
                            // closes the contact cursor. No rows report state 0.
                            if (contactNumbers.size() == 1) {
                                returnState = 1;
                                contact.setMobile(number);
                            } else if (contactNumbers.size() > 1) {
                                // 多个电话，弹出选择对话框
                                showPickDialog(contactNumbers, true);
                                phone.close();
                                return;
                            } else {
                                returnState = 0;
                                contact.setMobile("");
                            }
                            phone.close();
                        }
                    } else {
                        // 联系人可以无电话
                        returnState = 0;
                        contact.setMobile("");
                    }
                } else {
                    if (cursor == null) {
                        AppLogger.e("ContactsInfo", "cursor is null");
                    }
                }
            } catch (RuntimeException re) {
                re.printStackTrace();
                ServiceBootstrap.onError(re, 40817);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached on every path except the several-numbers branch.
        if (listener != null) {
            listener.onContactSelect(contact, returnState);
        }
    }

    /**
     * Queries the fixed content URI below with no projection and logs the _id, name and number
     * columns of each row under the tag 1023; nothing is returned or stored.
     */
    public void querySim(Activity act) {
        Uri simUri = Uri.parse("content://icc/adn");
        ContentResolver cr = act.getContentResolver();
        Cursor c = cr.query(simUri, null, null, null, null);
        Log.d("1023", ">>>>>>" + c.getCount());
        while (c.moveToNext()) {
            int idColumnIndex = c.getColumnIndex("_id");
            String idValue = c.getString(idColumnIndex);
            int nameColumnIndex = c.getColumnIndex("name");
            String nameValue = c.getString(nameColumnIndex);
            int indexPhoneNumber = c.getColumnIndex("number");
            String phoneNumberValue = c.getString(indexPhoneNumber);

            Log.d("1023", ">>>>>>" + "_id, " + idValue);
            Log.d("1023", ">>>>>>" + "name, " + nameValue);
            Log.d("1023", ">>>>>>" + "phone number, " + phoneNumberValue);
        }
        c.close();
    }

    /**
     * With bShow true, any earlier dialog under the same tag is removed first, so one choice
     * dialog shows at a time, with this object as its listener. With false, the tagged dialog is
     * dismissed if found.
     */
    private void showPickDialog(ArrayList<String> numbers, boolean bShow) {
        if (bShow) {
            activity.removeOldDialogByTag("ContactPickDialog");
            ChooseDialogFragment.newInstance(numbers, null, this).show(activity.getSupportFragmentManager(),
                                                                       "ContactPickDialog");
        } else {
            DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
                    "ContactPickDialog");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
    }

}
