/*
 * Turns an Android permission string into the icon resource, title and description shown when
 * asking the user for that permission. The read and write variants of storage and of contacts
 * share one entry each.
 */
package im.fenqi.qumanfen.model;

import android.Manifest;

import im.fenqi.qumanfen.R;

public class PermissionInfo {
    /**
     * Public and mutable; within this class only create assigns them.
     */
    public int icon;
    public String title;
    public String desc;

    /**
     * A permission not listed here returns an object with icon 0 and null title and desc, so the
     * caller gets no text for it. A null item throws NullPointerException, because a Java switch
     * on a String calls hashCode on it.
     */
    public static PermissionInfo create(String item) {
        PermissionInfo info = new PermissionInfo();
        switch (item) {
            // Both storage permissions fall through to the same texts, so a request for either one
            // shows an identical entry.
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                info.icon = R.mipmap.ic_permission_rw_storage;
                info.title = "存储权限";
                info.desc = "禁用会影响APP正常使用，导致无法提供相应服务";
                break;
            }
            case Manifest.permission.READ_PHONE_STATE: {
                info.icon = R.mipmap.ic_permission_phone_state;
                info.title = "手机识别码";
                info.desc = "校验IMEI & IMSI码，保障您的账户和资金安全";
                break;
            }
            case Manifest.permission.ACCESS_FINE_LOCATION: {
                info.icon = R.mipmap.ic_permission_geography;
                info.title = "访问地理位置";
                info.desc = "启用可以为您更好地提供审核服务，禁用会影响审核速度和通过率";
                break;
            }
            case Manifest.permission.READ_SMS: {
                info.icon = R.mipmap.ic_permission_sms;
                info.title = "短信";
                info.desc = "禁用会导致您无法接受验证短信和其他消息通知，影响正常放款";
                break;
            }
            case Manifest.permission.READ_CALL_LOG: {
                info.icon = R.mipmap.ic_permission_call_log;
                info.title = "通话列表";
                info.desc = "禁用会影响您的提现审核和通过率，致使无法放款";
                break;
            }
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS: {
                info.icon = R.mipmap.ic_permission_contact;
                info.title = "联系人";
                info.desc = "禁用会影响您的额度判断和提现审核，导致无法放款";
                break;
            }
            case Manifest.permission.CAMERA: {
                info.icon = R.mipmap.ic_permission_camera;
                info.title = "摄像头";
                info.desc = "放款审核验证您本人身份时使用，禁用会导致无法放款";
                break;
            }
        }
        return info;
    }
}
