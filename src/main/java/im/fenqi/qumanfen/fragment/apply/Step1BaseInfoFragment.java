/*
 * Runs the first step of a loan application form. It gathers company, job, entry month, marriage,
 * QQ, address, education and two emergency contacts into one UserInfo, which comes from saved
 * state or a DbStore draft. Chooser rows open activities whose results return through
 * onActivityResult by request code, or dialogs for the entry month and the province/city/district
 * address, fed by data from QumanfenApi. A combineLatest stream over the ten row texts copies each
 * valid value into userInfo, enables Next only when all pass, and saves the draft each time.
 * restoreUserInfo must run before fillFormFields and bindListeners, since both read userInfo.
 */
package im.fenqi.qumanfen.fragment.apply;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.DateUtils;
import im.fenqi.common.utils.KeyboardUtils;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.account.AccountManager;
import im.fenqi.qumanfen.account.DbStore;
import im.fenqi.qumanfen.activity.ContactInfoActivity;
import im.fenqi.qumanfen.activity.IndustrySelectActivity;
import im.fenqi.qumanfen.activity.SelectActivity;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.CityInfo;
import im.fenqi.qumanfen.model.Contact;
import im.fenqi.qumanfen.model.EnumType;
import im.fenqi.qumanfen.model.Industry;
import im.fenqi.qumanfen.model.PCDInfo;
import im.fenqi.qumanfen.model.ProvinceInfo;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.model.UserInfo;
import im.fenqi.qumanfen.rx.RxTransformers;
import im.fenqi.qumanfen.rx.RxUtils;
import im.fenqi.qumanfen.util.PermissionUtils;
import im.fenqi.qumanfen.view.CommonEditItemLayout;
import im.fenqi.qumanfen.view.CommonTextItemLayout;
import im.fenqi.qumanfen.view.ContactPicker;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnContactSelectListener so contactPicker can hand the picked phone contact back
 * through onContactSelect.
 */
public class Step1BaseInfoFragment extends BaseApplyFragment implements ContactPicker.OnContactSelectListener {

    private static final String TAG = Step1BaseInfoFragment.class.getSimpleName();

    @BindView(R.id.edit_company)
    CommonEditItemLayout mEditCompanyName;//公司名字
    @BindView(R.id.edit_companyphone)
    CommonEditItemLayout mEditCompanyphone;//公司电话
    @BindView(R.id.text_occupation)
    CommonTextItemLayout mTextOccupation;//职位类型
    @BindView(R.id.text_entrytime)
    CommonTextItemLayout mTextEntrytime;//入职时间
    @BindView(R.id.text_marriage)
    CommonTextItemLayout mTextMarriage;//婚姻状况
    @BindView(R.id.text_qq)
    CommonEditItemLayout mTextQq;//QQ账号
    @BindView(R.id.text_address)
    CommonTextItemLayout mTextAddress;//现居住地
    @BindView(R.id.edit_addressdetail)
    CommonEditItemLayout mEditAddressdetail;//详细地址
    @BindView(R.id.text_contacts)
    CommonTextItemLayout mTextContacts;//两个紧急联系人
    @BindView(R.id.btn_next)
    Button mBtnNext;//下一步
    @BindView(R.id.text_edu)
    CommonTextItemLayout mTextEdu; //学历
    private Unbinder unbinder;
    /**
     * Launched with request code 11; onActivityResult passes that result back to it, and it
     * answers through onContactSelect.
     */
    private ContactPicker contactPicker = new ContactPicker();

    /**
     * The form's model, null until restoreUserInfo runs; every handler dereferences it without a
     * check.
     */
    private UserInfo userInfo;
    /**
     * Raw server address data; null or empty means not loaded yet, which makes onAddressClick
     * reload instead of opening the chooser.
     */
    private ArrayList<ProvinceInfo> provinceList;

    /**
     * Chooser lists built by onAddressLoaded: provinces holds every province, cityLists one city
     * list per province that has cities, districtLists one district list per city that has
     * districts.
     */
    private ArrayList<PCDInfo> provinces = new ArrayList<>();
    private ArrayList<ArrayList<PCDInfo>> cityLists = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<PCDInfo>>> districtLists = new ArrayList<>();

    /**
     * Set when the address row is tapped before data has arrived, so onAddressLoadComplete opens
     * the chooser once loading finishes.
     */
    private boolean pendingAddressReload;

    /**
     * The month the entry-month chooser opens on.
     */
    private Calendar entryMonth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_info, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When logged out, userInfo stays null and no listener is bound, so the form does nothing.
        if (!AccountManager.isLogin()) {return;}

        // Order matters: fillFormFields and bindListeners both read userInfo, which
        // restoreUserInfo creates.
        restoreUserInfo(savedInstanceState);
        fillFormFields();
        bindListeners();
        setStep(0);
    }

    // ---------------------- lifecycle / listeners ----------------------

    private void bindListeners() {
        // 职业选择
        RxUtils.clicks(mTextOccupation, this, unit -> openIndustrySelect(unit));
        // 公司电话 / 联系人弹窗
        RxUtils.clicks(mEditCompanyphone, this, unit -> requestContactPermission(unit));
        // 入职时间：键盘收起，选择年月
        RxUtils.clicks(mTextEntrytime, this, unit -> onEntryTimeClick(unit));
        // 婚姻状况
        RxUtils.clicks(mTextMarriage, this, unit -> openMarriageSelect(unit));
        // 学历
        RxUtils.clicks(mTextEdu, this, unit -> openEducationSelect(unit));
        // 地址选择
        RxUtils.clicks(mTextAddress, this, unit -> onAddressClick(unit));
        // 下一步
        RxUtils.clicks(mBtnNext, this, unit -> onNextClick(unit));
        //紧急联系人
        RxUtils.clicks(mTextContacts, this, unit -> openContactSelect(unit));
        //表单输入数据改变监听
        Observable.combineLatest(RxUtils.createTextObservableList(mEditCompanyName.getView(), mEditCompanyphone.getView(), mTextOccupation.getView(),
                mTextEntrytime.getView(), mTextMarriage.getView(), mTextQq.getView(),
                mTextAddress.getView(), mEditAddressdetail.getView(), mTextContacts.getView(), mTextEdu.getView()), args -> saveFormInput(args))
                .compose(bindToLifecycle())
                .subscribe(unit -> updateNextButton(unit));
    }

    /**
     * Request code 13; onActivityResult reads the "industry" and "job" extras back.
     */
    private void openIndustrySelect(Object v) {
        startActivityForResult(IndustrySelectActivity.getNewIntent(userInfo.getIndustryCode(), userInfo.getJobPositionType()), 13);
    }

    private void requestContactPermission(Object v) {
        // Asks for READ_CONTACTS; the emitted result code is handled in onContactPermissionResult.
        PermissionUtils.handle(getActivity(), new String[]{
                Manifest.permission.READ_CONTACTS
        }).subscribe(permissionResult -> onContactPermissionResult(permissionResult));
    }

    private void onContactPermissionResult(Integer permissionResult) {
        // Only result 0, confirmed by checkContactPermission, launches the picker; every other
        // value is ignored.
        switch (permissionResult) {
            case 0:
                if(PermissionUtils.checkContactPermission(activity)){
                    contactPicker.launchPick(this, 11);
                }
                break;
            default:
        }
    }

    private void hideKeyboard(Object v) {
        KeyboardUtils.hiddenIMM(getActivity());
    }

    private void onEntryTimeClick(Object v) {
        hideKeyboard(v);
        showEntryMonthChooser();
    }

    private void openMarriageSelect(Object v) {
        // Request code 12; the returned EnumType becomes the marriage status code and row text.
        startActivityForResult(SelectActivity.getNewIntent(20, userInfo.getMarriageStatus()), 12);
    }

    private void openEducationSelect(Object v) {
        // Request code 15, handled like marriage but stored as education.
        startActivityForResult(SelectActivity.getNewIntent(70, userInfo.getEducation()), 15);
    }

    private void onAddressClick(Object v) {
        KeyboardUtils.hiddenIMM(getActivity());
        // An empty list covers both "never loaded" and "last load failed or returned nothing", so
        // this retries the load.
        if (provinceList == null || provinceList.isEmpty()) {
            pendingAddressReload = true;
            loadAddressData();
        } else {
            showAddressChooser();
        }
    }

    private void onNextClick(Object v) {
        submit();
    }

    private void openContactSelect(Object v) {
        // Request code 14; the result carries two contacts as "contacts_first" and
        // "contacts_second".
        startActivityForResult(ContactInfoActivity.getNewIntent(null, null, mEditCompanyphone.getText()), 14);
    }

    // ---------------------- form & validation ----------------------

    private void fillFormFields() {
        // keyboard types
        mEditCompanyphone.setEditInputType(InputType.TYPE_CLASS_NUMBER);
        // Both the company phone and QQ fields take digits only.
        mTextQq.setEditInputType(InputType.TYPE_CLASS_NUMBER);

        // company
        mEditCompanyName.setText(userInfo.getCompanyName());

        String tel = userInfo.getCompanyTel();
        mEditCompanyphone.setText(tel);

        // occupation
        mTextOccupation.setText(userInfo.getJob());

        // entry time
        long joined = userInfo.getDateJoined();
        // A value of 0 or less means no saved date, so the row stays empty and the entry month
        // counts as missing.
        if (joined > 0) {
            mTextEntrytime.setText(DateUtils.getDateStr(joined, "yyyy年MM月"));
        }

        // marriage
        mTextMarriage.setText(userInfo.getMarriage());

        // QQ
        mTextQq.setText(userInfo.getQqNumber());

        // address
        String addr = userInfo.getDetailedAddress();
        if (!TextUtils.isEmpty(addr)) {
            // The stored form is "region detail" joined by one space. The region holds no space,
            // so a detail that contains one stays whole.
            String[] address = addr.split(" ", 2);
            // A value with no space, such as "广东省", gives one part, and both address rows stay
            // empty.
            if (address.length == 2) {
                mTextAddress.setText(address[0]);
                mEditAddressdetail.setText(address[1]);
            }
        }

        // contacts
        List<Contact> contacts = userInfo.getContactPersonList();
        // Only exactly two non-null contacts mark the row done; saveFormInput checks just this row
        // text.
        if (contacts != null && contacts.size() == 2 && contacts.get(0) != null && contacts.get(1) != null) {
            mTextContacts.setText(getStringSafe(R.string.contact_done));
        }

        // edu
        mTextEdu.setText(userInfo.getEducationDesc());

        // initSelectors sets entryMonth, which showEntryMonthChooser reads, so it must run before
        // any entry-time tap.
        initSelectors();
        initDisplayState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onContactSelect(Contact contact, int contactResult) {
        // Codes from ContactPicker: -1 is a pick error, 0 means nothing picked, 1 means a contact
        // was picked.
        switch (contactResult) {
            case -1:
                showMessage(getStringSafe(R.string.error_contact_pick));
                break;
            case 0:
                // not selected
                showMessage(getStringSafe(R.string.error_contact_pick_none));
                break;
            case 1:
                String phone = contact.getMobile();
                // The new text goes through the form stream, so checkCompanyPhone validates the
                // picked number like typed input.
                mEditCompanyphone.setText(phone);
                break;
            default:
        }
    }

    /**
     * Receives the ten row texts from combineLatest, in bind order: company, phone, occupation,
     * entry month, marriage, QQ, address, detail, contacts, education. Each valid value is written
     * to userInfo; an invalid one leaves the earlier value in place. Example: QQ "12345" has
     * length 5, so the old QQ stays and the result is false.
     */
    private Boolean saveFormInput(Object[] values) {
        String companyName = values[0].toString();
        boolean companyNameValid = !TextUtils.isEmpty(companyName);
        if(companyNameValid){
            userInfo.setCompanyName(companyName);
        }
        String companyTel = values[1].toString();
        boolean companyTelValid = checkCompanyPhone(companyTel);
        if(companyTelValid){
            userInfo.setCompanyTel(companyTel);
        }

        String position = values[2].toString();
        boolean jobValid = !TextUtils.isEmpty(position);
        if(jobValid){
            userInfo.setJob(position);
        }

        String dateJoin = values[3].toString();
        boolean dateJoinedValid = !TextUtils.isEmpty(dateJoin);
        if(dateJoinedValid){
            // Parses back the "yyyy年MM月" text that fillFormFields and onEntryMonthSet write, so
            // the stored millis come from the row text.
            userInfo.setDateJoined(DateUtils.getMillisecond(dateJoin, "yyyy年MM月"));
        }

        String marriageStatus = values[4].toString();
        boolean marriageValid = !TextUtils.isEmpty(marriageStatus);
        if(marriageValid){
            // Stores the shown description; the marriage code is set separately in
            // onActivityResult.
            userInfo.setMarriage(marriageStatus);
        }

        String qq = values[5].toString();
        // At least six characters with no upper bound; digits are enforced only by the input type.
        boolean qqValid = !TextUtils.isEmpty(qq) && qq.length() >= 6;
        if(qqValid){
            userInfo.setQqNumber(qq);
        }

        String address = values[6].toString();
        String addrDetail = values[7].toString();
        boolean addressValid = !TextUtils.isEmpty(address) && !TextUtils.isEmpty(addrDetail);
        if(addressValid){
            // Rebuilds the "region detail" form that fillFormFields splits on the first space.
            userInfo.setDetailedAddress(address + " " + addrDetail);
        }

        // Only the row text is checked; the contacts themselves are stored by onActivityResult.
        boolean contactsValid = !TextUtils.isEmpty(values[8].toString());

        //edu
        String eduDesc = values[9].toString();
        boolean educationValid = !TextUtils.isEmpty(eduDesc);
        if(educationValid){
            userInfo.setEducationDesc(eduDesc);
        }

        // All nine checks must pass for Next to be enabled; address and detail count as one.
        return companyNameValid && companyTelValid && jobValid && dateJoinedValid && marriageValid && qqValid && addressValid && contactsValid && educationValid;
    }

    private void updateNextButton(Boolean flag) {
        mBtnNext.setEnabled(flag);
        // Every text change that leaves the form valid writes the draft to DbStore again.
        if(flag){//表单都符合要求的时候才保存
            saveUserDraft();
        }
    }

    /**
     * Rules: at least 7 characters, not the logged-in user's own mobile, and not any emergency
     * contact's mobile. Example: "123456" fails silently on length. A duplicate shows a message,
     * and since this runs on each text change, the message repeats while the duplicate stays.
     */
    private boolean checkCompanyPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return false;
        }else if(phone.equals(AccountManager.getUser().getMobile())) {
            showMessage(getStringSafe(R.string.error_company_number_duplicate_with_self));
            return false;
        }
        // Contacts may be null before any were chosen; then only the length and own-mobile checks
        // apply.
        List<Contact> contactPersonList = userInfo.getContactPersonList();
        if (contactPersonList != null) {
            for (Contact contact : contactPersonList) {
                if (phone.equals(contact.getMobile())) {
                    showMessage(getStringSafe(R.string.error_mobile_num_duplicate_with_company));
                    return false;
                }
            }
        }
        return true;
    }

    // ---------------------- persistence ----------------------

    private void saveUserDraft() {
        // The same "user" key that restoreUserInfo loads from.
        DbStore.getInstance().save("user", userInfo);
    }

    private void restoreUserInfo(Bundle savedInstanceState) {
        if (!AccountManager.isLogin()) {return;}

        // A fresh start loads the DbStore draft; recreation uses the copy onSaveInstanceState
        // stored under "user_info".
        if (savedInstanceState == null) {
            userInfo = DbStore.getInstance().load("user", UserInfo.class);
        } else {
            userInfo = savedInstanceState.getParcelable("user_info");
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        // Ids are always overwritten from the current account, whatever the draft or bundle held.
        userInfo.setUserId(AccountManager.getUserId());
        userInfo.setAppId(AccountManager.getUser().getAppId());

        // Loading starts here so the data is usually ready before the address row is tapped.
        loadAddressData();
    }

    // ---------------------- address data ----------------------

    private void loadAddressData() {
        // Data goes to onAddressLoaded, errors to onAddressLoadError, and completion to
        // onAddressLoadComplete.
        QumanfenApi.getAddress()
                .compose(RxTransformers.doApi(this))
                .compose(RxTransformers.loading(this))
                .subscribe(result -> onAddressLoaded(result), error -> onAddressLoadError(error), () -> onAddressLoadComplete());
    }

    /**
     * Errors are dropped; provinceList keeps its earlier value, and if that is empty the next
     * address tap retries.
     */
    private static void onAddressLoadError(Throwable error) {
        // no-op
    }

    private void onAddressLoaded(Result<ArrayList<ProvinceInfo>> result) {
        // Replaced even when null or empty, so a failed payload makes the next tap reload.
        provinceList = result.getData();
        if (provinceList == null || provinceList.isEmpty()) {return;}

        // The lists are cleared first, so a reload does not repeat the entries.
        provinces.clear();
        cityLists.clear();
        districtLists.clear();
        // provinces holds the ProvinceInfo objects themselves, which getCities relies on when it
        // casts back.
        provinces.addAll(provinceList);

        for (ProvinceInfo provinceInfo : provinceList) {
            ArrayList<CityInfo> cityInfos = provinceInfo.getCity();
            // A skipped province makes cityLists shorter than provinces. Example: with three
            // provinces where the second has no cities, cityLists has size 2 and index 1 would
            // belong to the third, so getCities detects the size mismatch and falls back.
            if (cityInfos == null || cityInfos.isEmpty()) {continue;}

            // Stores getList(), the PCDInfo form of the cities, not the getCity() list iterated
            // below.
            cityLists.add(provinceInfo.getList());

            ArrayList<ArrayList<PCDInfo>> districtList = new ArrayList<>();
            for (CityInfo cityInfo : cityInfos) {
                ArrayList<PCDInfo> districts = cityInfo.getList();
                // A city without districts is skipped, so districtList can be shorter than its
                // city list; getDistricts compares the sizes.
                if (districts != null && !districts.isEmpty()) {
                    districtList.add(districts);
                }
            }

            districtLists.add(districtList);
        }
    }

    private void onAddressLoadComplete() {
        // clear the pending flag once the address data is present
        if (pendingAddressReload) {
            // If the load came back empty the flag stays set, so a later successful load still
            // opens the chooser.
            if (provinceList != null && !provinceList.isEmpty()) {
                pendingAddressReload = false;
                // the address row was tapped while the data was loading
                showAddressChooser();
            }
        }
    }

    // ---------------------- results / activity -> fragment callbacks ----------------------


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d(TAG, "onActivityResult, requestCode:" + requestCode);
        // A null intent returns even before the result code is read, so empty results never reach
        // the switch.
        if(data == null){
            return;
        }
        if (resultCode != Activity.RESULT_OK) {return;}
        // Request codes: 11 phone contact pick, 12 marriage, 13 industry and job, 14 emergency
        // contacts, 15 education.
        switch (requestCode) {
            case 13:
                Industry industry = data.getParcelableExtra("industry");
                Industry jobPos = data.getParcelableExtra("job");
                if(industry != null && jobPos != null){
                    userInfo.setJobPositionType(jobPos.getValue());
                    userInfo.setIndustryCode(industry.getValue());
                    // The new row text reaches saveFormInput, which also stores it through setJob.
                    mTextOccupation.setText(jobPos.getValueDescription());
                }
                break;
            case 12:
                EnumType marriage = data.getParcelableExtra("result_value");
                if(marriage != null){
                    userInfo.setMarriageStatus(marriage.getValue());
                    mTextMarriage.setText(marriage.getValueDescription());
                }
                break;
            case 14:
                Contact first = data.getParcelableExtra("contacts_first");
                Contact second = data.getParcelableExtra("contacts_second");
                if (first != null && second != null) {
                    // Both contacts are required; the row text change then makes the contacts
                    // check pass.
                    userInfo.buildContactPersonList(first, second);
                    mTextContacts.setText(getStringSafe(R.string.contact_done));
                }
                break;
            case 11:
                // contactPicker reads the picked contact and answers through onContactSelect.
                contactPicker.onPickResult(this, requestCode, data);
                break;
            case 15:
                EnumType edu = data.getParcelableExtra("result_value");
                if(edu != null){
                    userInfo.setEducation(edu.getValue());
                    mTextEdu.setText(edu.getValueDescription());
                }
                break;
            default:
                break;
        }
    }

    // ---------------------- itemlayouts / selection initialization ----------------------

    private void initSelectors() {
        // The entry-month chooser opens on the saved month, or on this month.
        entryMonth = Calendar.getInstance();
        long joined = userInfo.getDateJoined();
        // Without a saved date the chooser opens on the current month.
        if (joined > 0) {
            entryMonth.setTimeInMillis(joined);
        }
    }

    private void initDisplayState() {
        // Entry month and address are chosen, not typed: their rows show the chooser arrow.
        mTextEntrytime.setArrowVisible(true);
        mTextAddress.setArrowVisible(true);
    }

    private void showEntryMonthChooser() {
        // The dialog needs the attached activity.
        if (!isAdded()) {
            return;
        }
        // The day is fixed to 1, since only year and month reach the row.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this::onEntryMonthSet,
                entryMonth.get(Calendar.YEAR), entryMonth.get(Calendar.MONTH), 1);
        // 入职时间不晚于今天
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private void onEntryMonthSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Setting the date keeps the time of day, but only year and month reach the row text.
        entryMonth.set(year, month, 1);
        // saveFormInput parses this text back into userInfo.
        mTextEntrytime.setText(DateUtils.getDateStr(entryMonth.getTimeInMillis(), "yyyy年MM月"));
    }

    /**
     * Province, then city, then district, each in its own list; a level without entries ends the
     * choice there.
     */
    private void showAddressChooser() {
        // An empty provinces list means no usable data has been loaded; the tap then does nothing
        // here.
        if (!isAdded() || provinces.isEmpty()) {
            return;
        }
        // The first level has no title; each later level is titled with the names chosen so far.
        showAddressLevel(null, provinces, (dialog, which) -> onProvinceChosen(which));
    }

    private void onProvinceChosen(int provinceIndex) {
        PCDInfo province = provinces.get(provinceIndex);
        ArrayList<PCDInfo> cities = getCities(provinceIndex);
        // A province without cities ends the choice at that level, with city and district left
        // null.
        if (cities == null || cities.isEmpty()) {
            setAddress(province, null, null);
            return;
        }
        showAddressLevel(province.getName(), cities,
                (dialog, which) -> onCityChosen(provinceIndex, which));
    }

    private void onCityChosen(int provinceIndex, int cityIndex) {
        PCDInfo province = provinces.get(provinceIndex);
        // getCities returns the same list the city dialog showed, so cityIndex matches it.
        PCDInfo city = getCities(provinceIndex).get(cityIndex);
        ArrayList<PCDInfo> districts = getDistricts(provinceIndex, cityIndex, city);
        if (districts == null || districts.isEmpty()) {
            setAddress(province, city, null);
            return;
        }
        showAddressLevel(province.getName() + city.getName(), districts,
                (dialog, which) -> setAddress(province, city, districts.get(which)));
    }

    /**
     * cityLists and districtLists line up with provinces and cities only when no entry was
     * skipped; otherwise the chosen entry's own list is used.
     */
    private ArrayList<PCDInfo> getCities(int provinceIndex) {
        // Equal sizes mean no province was skipped, so index i in cityLists belongs to
        // provinces[i].
        if (cityLists.size() == provinces.size()) {
            return cityLists.get(provinceIndex);
        }
        // The cast holds because provinces is filled from the ProvinceInfo list.
        return ((ProvinceInfo) provinces.get(provinceIndex)).getList();
    }

    private ArrayList<PCDInfo> getDistricts(int provinceIndex, int cityIndex, PCDInfo city) {
        // Both outer sizes must match provinces, and that province's district count must match its
        // city count; a skipped city breaks the last check.
        if (cityLists.size() == provinces.size()
                && districtLists.size() == provinces.size()
                && districtLists.get(provinceIndex).size() == cityLists.get(provinceIndex).size()) {
            return districtLists.get(provinceIndex).get(cityIndex);
        }
        // The fallback casts the chosen city back to CityInfo to read its own districts.
        return ((CityInfo) city).getList();
    }

    private void showAddressLevel(String title, ArrayList<PCDInfo> items,
                                  DialogInterface.OnClickListener listener) {
        if (!isAdded()) {
            return;
        }
        // Names keep the item order, so the dialog's which index maps straight back to items.
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(names, listener)
                .show();
    }

    /**
     * The row shows the names joined with no separator, as PCDInfo.getAddressByCode does; the
     * codes are kept in userInfo.
     */
    private void setAddress(PCDInfo province, PCDInfo city, PCDInfo district) {
        // Missing levels are stored as null, so a shorter choice clears the previous city or area.
        // Example: a province with no cities stores only the province code, and the row shows just
        // its name.
        StringBuilder name = new StringBuilder(province.getName());
        userInfo.setProvince(String.valueOf(province.getCode()));
        userInfo.setCity(city == null ? null : String.valueOf(city.getCode()));
        userInfo.setArea(district == null ? null : String.valueOf(district.getCode()));
        if (city != null) {
            name.append(city.getName());
        }
        if (district != null) {
            name.append(district.getName());
        }
        // The row text goes through the form stream, which stores it with the detail as "region
        // detail".
        mTextAddress.setText(name.toString());
    }

    // ---------------------- lifecycle utilities ----------------------

    @Override
    public boolean handleBackKey() {
        // Saves the draft whether or not the form is valid; returning false does not consume the
        // back key.
        saveUserDraft();
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key "user_info" matches what restoreUserInfo reads on recreation.
        outState.putParcelable("user_info", userInfo);
        super.onSaveInstanceState(outState);
    }

    private void submit() {
        // Next is enabled only while the whole form is valid; the draft keeps the form for the
        // later steps.
        saveUserDraft();
        next(null);
    }
}
