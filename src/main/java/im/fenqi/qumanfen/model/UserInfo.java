/*
 * Collects a user's profile: ids, coded marital, education, job and industry values with their
 * display text, address parts, employer data, a join date and contacts. It copies all of it
 * through a Parcel. Each numeric code and its text are separate fields with no link between them.
 * The Parcel constructor depends on reading fields in exactly the order writeToParcel writes them.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class UserInfo implements Parcelable {
    private String appId;
    private String userId;

    /**
     * Unlike education, the marriageStatus, jobPositionType and industryCode fields start at 0, so
     * an unset value cannot be told apart from a real 0.
     */
    private int marriageStatus;
    private int education = -1;//未设置时为-1

    private String province;
    private String city;
    private String area;
    private String detailedAddress;

    private String qqNumber;

    private String companyName;
    private String companyTel;

    private long dateJoined;
    private int jobPositionType;
    private int industryCode;

    private List<Contact> contactPersonList;

    /**
     * These text fields sit alongside the numeric codes. Setting a code leaves its text unchanged,
     * and setting the text leaves the code unchanged.
     */
    private String _jobDesc;
    private String _marriageDesc;
    private String _educationDesc;

    public UserInfo() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyTel() {
        return companyTel;
    }

    public void setCompanyTel(String companyTel) {
        this.companyTel = companyTel;
    }

    public int getJobPositionType() {
        return jobPositionType;
    }

    public void setJobPositionType(int jobPositionType) {
        this.jobPositionType = jobPositionType;
    }

    public long getDateJoined() {
        return dateJoined;
    }

    public void setDateJoined(long dateJoined) {
        this.dateJoined = dateJoined;
    }

    public int getMarriageStatus() {
        return marriageStatus;
    }

    public void setMarriageStatus(int marriageStatus) {
        this.marriageStatus = marriageStatus;
    }

    public String getQqNumber() {
        return qqNumber;
    }

    public void setQqNumber(String qqNumber) {
        this.qqNumber = qqNumber;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public void setDetailedAddress(String detailedAddress) {
        this.detailedAddress = detailedAddress;
    }

    /**
     * getJob/setJob and get_jobDesc/set_jobDesc read and write the same _jobDesc field, so each
     * pair sees changes made through the other.
     */
    public String getJob() {
        return _jobDesc;
    }

    public void setJob(String job) {
        this._jobDesc = job;
    }

    public String getMarriage() {
        return _marriageDesc;
    }

    public void setMarriage(String marriage) {
        this._marriageDesc = marriage;
    }

    public String get_jobDesc() {
        return _jobDesc;
    }

    public void set_jobDesc(String _jobDesc) {
        this._jobDesc = _jobDesc;
    }

    public List<Contact> getContactPersonList() {
        return contactPersonList;
    }

    public void setContactPersonList(List<Contact> contactPersonList) {
        this.contactPersonList = contactPersonList;
    }

    /**
     * Wraps the given contacts with Arrays.asList, which gives a fixed-size list backed by the
     * array, so add or remove on it throws. Calling with no arguments stores an empty list. An
     * explicit null array leaves the current list unchanged.
     */
    public void buildContactPersonList(Contact... contactPersonList) {
        if (contactPersonList != null) {
            this.contactPersonList = Arrays.asList(contactPersonList);
        }
    }

    public int getIndustryCode() {
        return industryCode;
    }

    public void setIndustryCode(int industryCode) {
        this.industryCode = industryCode;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public String getEducationDesc() {
        return _educationDesc;
    }

    public void setEducationDesc(String educationDesc) {
        this._educationDesc = educationDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.userId);
        dest.writeInt(this.marriageStatus);
        dest.writeInt(this.education);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeString(this.detailedAddress);
        dest.writeString(this.qqNumber);
        dest.writeString(this.companyName);
        dest.writeString(this.companyTel);
        dest.writeLong(this.dateJoined);
        dest.writeInt(this.jobPositionType);
        dest.writeInt(this.industryCode);
        // Each Contact is written through its own writeToParcel. A null list is written as a
        // marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.contactPersonList);
        dest.writeString(this._jobDesc);
        dest.writeString(this._marriageDesc);
        dest.writeString(this._educationDesc);
    }

    /**
     * Because education is read from the Parcel, the -1 default only applies to objects built with
     * the no-arg constructor. The contact list comes back as a new ArrayList, so a fixed-size list
     * from buildContactPersonList becomes resizable after a round trip.
     */
    protected UserInfo(Parcel in) {
        this.appId = in.readString();
        this.userId = in.readString();
        this.marriageStatus = in.readInt();
        this.education = in.readInt();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
        this.detailedAddress = in.readString();
        this.qqNumber = in.readString();
        this.companyName = in.readString();
        this.companyTel = in.readString();
        this.dateJoined = in.readLong();
        this.jobPositionType = in.readInt();
        this.industryCode = in.readInt();
        this.contactPersonList = in.createTypedArrayList(Contact.CREATOR);
        this._jobDesc = in.readString();
        this._marriageDesc = in.readString();
        this._educationDesc = in.readString();
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
