/*
 * Form for two emergency contacts. On a fresh start the fields come from the Contacts in the
 * launch intent; after recreation only the relation values and labels come back from the saved
 * state, while the EditTexts restore their own text. Relations are picked in SelectActivity and
 * come back as an EnumType, and names and mobiles may come from ContactPicker once the contacts
 * permission is granted. Saving checks each contact, then checks the two mobiles against each
 * other, the account's own mobile and the company phone, and returns both as new Contacts.
 */
package im.fenqi.qumanfen.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ArrayRes;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.model.Contact;
import im.fenqi.qumanfen.model.EnumType;
import im.fenqi.qumanfen.util.PermissionUtils;
import im.fenqi.qumanfen.util.PhoneUtils;
import im.fenqi.qumanfen.view.ContactPicker;

/**
 * Two emergency contacts: relationship (SelectActivity types 30 and 40), name and mobile, typed or
 * picked from the system contacts. Saving answers RESULT_OK with "contacts_first" and
 * "contacts_second".
 */
public class ContactInfoActivity extends ToolBarActivity implements ContactPicker.OnContactSelectListener {

    /**
     * Equal to the SelectActivity types passed in onFirstRelationClick and onSecondRelationClick.
     */
    private static final int REQUEST_FIRST_RELATION = 30;
    private static final int REQUEST_SECOND_RELATION = 40;
    // ContactPicker marks a contact picked under 21 as person type 1, under 11 as person type 2.
    private static final int REQUEST_FIRST_CONTACT = 21;
    private static final int REQUEST_SECOND_CONTACT = 11;

    private TextView firstRelationView;
    private EditText firstNameEdit;
    private EditText firstMobileEdit;
    private TextView secondRelationView;
    private EditText secondNameEdit;
    private EditText secondMobileEdit;

    /**
     * -1 means no relationship has been chosen; checkContact refuses to save while either value is
     * still -1.
     */
    private int firstRelation = -1;
    private int secondRelation = -1;
    /**
     * Read once from the intent and may be null, in which case no mobile matches it in
     * onSaveClick.
     */
    private String companyPhone;

    /**
     * Reports picks back through onContactSelect; pickRequestCode records which slot the latest
     * pick belongs to.
     */
    private ContactPicker contactPicker = new ContactPicker();
    private int pickRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);

        firstRelationView = findViewById(R.id.text_first_relation);
        firstNameEdit = findViewById(R.id.edit_first_name);
        firstMobileEdit = findViewById(R.id.edit_first_mobile);
        secondRelationView = findViewById(R.id.text_second_relation);
        secondNameEdit = findViewById(R.id.edit_second_name);
        secondMobileEdit = findViewById(R.id.edit_second_mobile);

        firstRelationView.setOnClickListener(this::onFirstRelationClick);
        secondRelationView.setOnClickListener(this::onSecondRelationClick);
        findViewById(R.id.btn_first_pick).setOnClickListener(this::onFirstPickClick);
        findViewById(R.id.btn_second_pick).setOnClickListener(this::onSecondPickClick);
        findViewById(R.id.btn_save).setOnClickListener(this::onSaveClick);

        Intent intent = getIntent();
        companyPhone = intent.getStringExtra("company_phone");
        // Saved state takes priority over the intent, so choices made before rotation are not
        // reset to the contacts passed in.
        if (savedInstanceState != null) {
            firstRelation = savedInstanceState.getInt("first_relation", -1);
            secondRelation = savedInstanceState.getInt("second_relation", -1);
            // Labels are restored as the saved text rather than being looked up again in the
            // resource arrays.
            firstRelationView.setText(savedInstanceState.getString("first_relation_desc"));
            secondRelationView.setText(savedInstanceState.getString("second_relation_desc"));
        } else {
            Contact first = intent.getParcelableExtra("contacts_first");
            Contact second = intent.getParcelableExtra("contacts_second");
            if (first != null) {
                firstRelation = first.getRelationship();
                // The label is found in the resource arrays; a value that is not listed leaves the
                // view with null text.
                firstRelationView.setText(getRelationDesc(firstRelation,
                        R.array.first_relationship_value, R.array.first_relationship_desc));
                firstNameEdit.setText(first.getName());
                firstMobileEdit.setText(first.getMobile());
            }
            if (second != null) {
                secondRelation = second.getRelationship();
                secondRelationView.setText(getRelationDesc(secondRelation,
                        R.array.second_relationship_value, R.array.second_relationship_desc));
                secondNameEdit.setText(second.getName());
                secondMobileEdit.setText(second.getMobile());
            }
        }
    }

    @Override
    protected String initTitle() {
        return getString(R.string.contact_info_title);
    }

    /**
     * Walks the paired arrays together and returns the description at the first index whose value
     * matches; e.g. values {1,2} and descriptions {"A","B"} give "B" for 2. It stops at the
     * shorter array, so a value without a description yields null rather than an exception.
     */
    private String getRelationDesc(int value, @ArrayRes int valueRes, @ArrayRes int descRes) {
        int[] values = getResources().getIntArray(valueRes);
        String[] descriptions = getResources().getStringArray(descRes);
        for (int i = 0; i < values.length && i < descriptions.length; i++) {
            if (values[i] == value) {
                return descriptions[i];
            }
        }
        return null;
    }

    private void onFirstRelationClick(View v) {
        // Passes the current value, which is -1 when nothing has been chosen yet.
        startActivityForResult(SelectActivity.getNewIntent(30, firstRelation), REQUEST_FIRST_RELATION);
    }

    private void onSecondRelationClick(View v) {
        startActivityForResult(SelectActivity.getNewIntent(40, secondRelation), REQUEST_SECOND_RELATION);
    }

    private void onFirstPickClick(View v) {
        requestContactPick(REQUEST_FIRST_CONTACT);
    }

    private void onSecondPickClick(View v) {
        requestContactPick(REQUEST_SECOND_CONTACT);
    }

    private void requestContactPick(int requestCode) {
        // The permission request comes first; the pick opens only from its callback, with the
        // slot's request code carried along.
        PermissionUtils.handle(this, Manifest.permission.READ_CONTACTS)
                .subscribe(result -> onContactPermissionResult(requestCode, result), Throwable::printStackTrace);
    }

    private void onContactPermissionResult(int requestCode, Integer result) {
        // The result must be 0 and a fresh permission check must pass; otherwise the tap has no
        // visible effect.
        if (result == 0 && PermissionUtils.checkContactPermission(this)) {
            contactPicker.launchPick(this, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_FIRST_RELATION: {
                // Value and label are replaced together, so they stay in step for
                // onSaveInstanceState.
                EnumType relation = data.getParcelableExtra("result_value");
                if (relation != null) {
                    firstRelation = relation.getValue();
                    firstRelationView.setText(relation.getValueDescription());
                }
                break;
            }
            case REQUEST_SECOND_RELATION: {
                EnumType relation = data.getParcelableExtra("result_value");
                if (relation != null) {
                    secondRelation = relation.getValue();
                    secondRelationView.setText(relation.getValueDescription());
                }
                break;
            }
            case REQUEST_FIRST_CONTACT:
            case REQUEST_SECOND_CONTACT:
                // A contact with several numbers answers later, through the number dialog.
                pickRequestCode = requestCode;
                contactPicker.onPickResult(this, requestCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onContactSelect(Contact contact, int state) {
        switch (state) {
            // States -1 and 0 only show a message and leave the fields as they were.
            case -1:
                showMessage(R.string.error_contact_pick);
                break;
            case 0:
                showMessage(R.string.error_contact_pick_none);
                break;
            case 1:
                // Fills the slot of the latest pick request; the relation chosen for that slot is
                // left as it is.
                if (pickRequestCode == REQUEST_FIRST_CONTACT) {
                    firstNameEdit.setText(contact.getName());
                    firstMobileEdit.setText(contact.getMobile());
                } else if (pickRequestCode == REQUEST_SECOND_CONTACT) {
                    secondNameEdit.setText(contact.getName());
                    secondMobileEdit.setText(contact.getMobile());
                }
                break;
            default:
                break;
        }
    }

    private void onSaveClick(View v) {
        String firstLabel = getString(R.string.contact_info_first);
        String secondLabel = getString(R.string.contact_info_second);
        String firstName = firstNameEdit.getText().toString().trim();
        // Mobiles go through PhoneUtils.replaceBlank before they are checked, compared or saved,
        // while names are only trimmed.
        String firstMobile = PhoneUtils.replaceBlank(firstMobileEdit.getText().toString());
        String secondName = secondNameEdit.getText().toString().trim();
        String secondMobile = PhoneUtils.replaceBlank(secondMobileEdit.getText().toString());

        // The first contact is checked before the second and the first failure stops the save, so
        // only one message shows at a time.
        if (!checkContact(firstLabel, firstRelation, firstName, firstMobile)
                || !checkContact(secondLabel, secondRelation, secondName, secondMobile)) {
            return;
        }
        // Runs only after both mobiles have passed checkContact, so the comparisons are between
        // numbers that are already valid.
        if (firstMobile.equals(secondMobile)) {
            showMessage(R.string.error_contact_mobile_same);
            return;
        }
        // Neither contact may use the account user's own mobile.
        String selfMobile = AccountManager.getUser().getMobile();
        if (firstMobile.equals(selfMobile) || secondMobile.equals(selfMobile)) {
            showMessage(R.string.error_contact_mobile_self);
            return;
        }
        if (firstMobile.equals(companyPhone) || secondMobile.equals(companyPhone)) {
            showMessage(R.string.error_mobile_num_duplicate_with_company);
            return;
        }

        Intent intent = new Intent();
        // Fresh Contact objects are built, so the result holds only person type, relation, name
        // and mobile, whatever else the incoming Contacts carried.
        intent.putExtra("contacts_first", createContact(1, firstRelation, firstName, firstMobile));
        intent.putExtra("contacts_second", createContact(2, secondRelation, secondName, secondMobile));
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean checkContact(String label, int relation, String name, String mobile) {
        // Checks run in the order relation, name, mobile, and each message is formatted with the
        // slot's label so the user sees which contact is wrong.
        if (relation == -1) {
            showMessage(getString(R.string.error_contact_relation_empty, label));
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            showMessage(getString(R.string.error_contact_name_empty, label));
            return false;
        }
        if (!PhoneUtils.isMobileNum(mobile)) {
            showMessage(getString(R.string.error_contact_mobile_invalid, label));
            return false;
        }
        return true;
    }

    /**
     * Called with 1 for the first slot and 2 for the second.
     */
    private static Contact createContact(int personType, int relation, String name, String mobile) {
        Contact contact = new Contact();
        contact.setContactPersonType(personType);
        contact.setRelationship(relation);
        contact.setName(name);
        contact.setMobile(mobile);
        return contact;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the relations are saved by hand, because the label views are not restored the way
        // the EditTexts are.
        outState.putInt("first_relation", firstRelation);
        outState.putInt("second_relation", secondRelation);
        outState.putString("first_relation_desc", firstRelationView.getText().toString());
        outState.putString("second_relation_desc", secondRelationView.getText().toString());
    }

    /**
     * Contacts already chosen are shown again; the company phone may not be used as a contact's
     * mobile.
     */
    public static Intent getNewIntent(Contact first, Contact second, String companyPhone) {
        // Extras are left out for absent contacts, so onCreate reads null for them and leaves that
        // slot empty.
        Intent intent = new Intent(App.getInstance(), ContactInfoActivity.class);
        if (first != null) {
            intent.putExtra("contacts_first", first);
        }
        if (second != null) {
            intent.putExtra("contacts_second", second);
        }
        intent.putExtra("company_phone", companyPhone);
        return intent;
    }
}
