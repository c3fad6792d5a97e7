/*
 * Fills Step1BaseInfoFragment's view fields from the inflated layout and clears them again.
 * ButterKnife.bind in onCreateView creates this binding and returns it as the Unbinder, and
 * onDestroyView calls unbind, so the fields are set only between those two calls.
 */
package im.fenqi.qumanfen.fragment.apply;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.view.CommonEditItemLayout;
import im.fenqi.qumanfen.view.CommonTextItemLayout;

public class Step1BaseInfoFragment_ViewBinding implements Unbinder {
    private Step1BaseInfoFragment target;

    /**
     * Each lookup throws if the id is missing or the view has another type, naming the field in
     * the message.
     */
    public Step1BaseInfoFragment_ViewBinding(Step1BaseInfoFragment target, View source) {
        this.target = target;

        target.mEditCompanyName = Utils.findRequiredViewAsType(source, R.id.edit_company, "field 'mEditCompanyName'", CommonEditItemLayout.class);
        target.mEditCompanyphone = Utils.findRequiredViewAsType(source, R.id.edit_companyphone, "field 'mEditCompanyphone'", CommonEditItemLayout.class);
        target.mTextOccupation = Utils.findRequiredViewAsType(source, R.id.text_occupation, "field 'mTextOccupation'", CommonTextItemLayout.class);
        target.mTextEntrytime = Utils.findRequiredViewAsType(source, R.id.text_entrytime, "field 'mTextEntrytime'", CommonTextItemLayout.class);
        target.mTextMarriage = Utils.findRequiredViewAsType(source, R.id.text_marriage, "field 'mTextMarriage'", CommonTextItemLayout.class);
        target.mTextQq = Utils.findRequiredViewAsType(source, R.id.text_qq, "field 'mTextQq'", CommonEditItemLayout.class);
        target.mTextAddress = Utils.findRequiredViewAsType(source, R.id.text_address, "field 'mTextAddress'", CommonTextItemLayout.class);
        target.mEditAddressdetail = Utils.findRequiredViewAsType(source, R.id.edit_addressdetail, "field 'mEditAddressdetail'", CommonEditItemLayout.class);
        target.mTextContacts = Utils.findRequiredViewAsType(source, R.id.text_contacts, "field 'mTextContacts'", CommonTextItemLayout.class);
        target.mBtnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'mBtnNext'", Button.class);
        target.mTextEdu = Utils.findRequiredViewAsType(source, R.id.text_edu, "field 'mTextEdu'", CommonTextItemLayout.class);
    }

    @Override
    public void unbind() {
        Step1BaseInfoFragment target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so the binding stops holding the fragment before the fields are
        // nulled.
        this.target = null;

        // Nulling every field lets the destroyed view hierarchy be released while the fragment
        // lives on.
        target.mEditCompanyName = null;
        target.mEditCompanyphone = null;
        target.mTextOccupation = null;
        target.mTextEntrytime = null;
        target.mTextMarriage = null;
        target.mTextQq = null;
        target.mTextAddress = null;
        target.mEditAddressdetail = null;
        target.mTextContacts = null;
        target.mBtnNext = null;
        target.mTextEdu = null;
    }
}
