/*
 * Describes how a camera screen is set up: its title, two tips, button text, photo type, facing,
 * action, push target, switch and flash flags, and an id. copy derives a configuration from an
 * EnumType by switching on its value. Builder sets the fields one at a time on a single instance.
 * The Parcel round trip writes eight strings, two flag bytes and an int, in a fixed order that the
 * Parcel constructor mirrors.
 */
package im.fenqi.qumanfen.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;

public class CameraConfigInfo implements Parcelable {
    /**
     * These are the values copy puts into the type field, one for each branch of its switch.
     */
    public static final String TYPE_SELF = "self";// 本人照
    public static final String TYPE_WORKCARD = "workcard";// 工牌
    public static final String TYPE_CARD = "card";// 银行卡
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_INVITE_BASE = "invite_base";
    public static final String TYPE_INVITE_LIST = "invite_list";
    public static final String TYPE_INVITE_OTHER = "invite_other";

    /**
     * These are the values of the facing field. copy sets front or back only for the self and
     * invite photos.
     */
    public static final String FACING_FRONT = "front";
    public static final String FACING_BACK = "back";

    private String title;
    private String tip1;
    private String tip2;
    private String button;
    private String type;
    private String facing;
    private String action;
    private String pushTo;
    private boolean switchCamera;
    private boolean flashLight;
    private int id;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTip1() {
        return tip1;
    }

    public void setTip1(String tip1) {
        this.tip1 = tip1;
    }

    public String getTip2() {
        return tip2;
    }

    public void setTip2(String tip2) {
        this.tip2 = tip2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFacing() {
        return facing;
    }

    public void setFacing(String facing) {
        this.facing = facing;
    }

    public boolean isSwitchCamera() {
        return switchCamera;
    }

    public void setSwitchCamera(boolean switchCamera) {
        this.switchCamera = switchCamera;
    }

    public boolean isFlashLight() {
        return flashLight;
    }

    public void setFlashLight(boolean flashLight) {
        this.flashLight = flashLight;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    /**
     * A null type returns an instance left at its defaults: null strings, false flags and id 0.
     * Otherwise the title comes from the value description, the id from the value, and the flash
     * is turned on, before the switch picks the rest. For example, SELF_PIC gives type "self", the
     * front camera and switching allowed. The tip strings are read through App.getInstance(), so
     * the application instance must exist.
     */
    public static CameraConfigInfo copy(EnumType type) {
        CameraConfigInfo cameraConfigInfo = new CameraConfigInfo();
        if (type != null) {
            cameraConfigInfo.setTitle(type.getValueDescription());
            cameraConfigInfo.setId(type.getValue());
            cameraConfigInfo.setFlashLight(true);
            switch (type.getValue()) {
                // The three invite photos share the back camera, no switching and the same tip;
                // only their type differs.
                case PicInfo.INVITE_BASE_LOAN_INFO_PIC: {
                    cameraConfigInfo.setType(TYPE_INVITE_BASE);
                    cameraConfigInfo.setTip1(App.getInstance().getString(R.string.invite_camera_tips));
                    cameraConfigInfo.setFacing(FACING_BACK);
                    cameraConfigInfo.setSwitchCamera(false);
                    break;
                }
                case PicInfo.INVITE_REPAYMENT_LIST_PIC: {
                    cameraConfigInfo.setType(TYPE_INVITE_LIST);
                    cameraConfigInfo.setTip1(App.getInstance().getString(R.string.invite_camera_tips));
                    cameraConfigInfo.setFacing(FACING_BACK);
                    cameraConfigInfo.setSwitchCamera(false);
                    break;
                }
                case PicInfo.INVITE_OTHER_EVIDENCE_PIC: {
                    cameraConfigInfo.setType(TYPE_INVITE_OTHER);
                    cameraConfigInfo.setTip1(App.getInstance().getString(R.string.invite_camera_tips));
                    cameraConfigInfo.setFacing(FACING_BACK);
                    cameraConfigInfo.setSwitchCamera(false);
                    break;
                }
                case PicInfo.SELF_PIC: {
                    // the self photo uses the front camera and may switch
                    cameraConfigInfo.setType(TYPE_SELF);
                    cameraConfigInfo.setTip1(App.getInstance().getString(R.string.self_pic_info));
                    cameraConfigInfo.setFacing(FACING_FRONT);
                    cameraConfigInfo.setSwitchCamera(true);
                    break;
                }
                // All four ID and bank card values get TYPE_CARD and a tip built from the value
                // description. Their facing is never set, so it stays null.
                case PicInfo.ID_FRONT:
                case PicInfo.BANKCARD_FRONT:
                case PicInfo.ID_BACK:
                case PicInfo.BANKCARD_BACK: {
                    cameraConfigInfo.setType(TYPE_CARD);
                    cameraConfigInfo.setTip1(App.getInstance().getString(R.string.scan_bankcard_back_info, type.getValueDescription()));
                    cameraConfigInfo.setSwitchCamera(false);
                    break;
                }
                // Any value not listed above, including new ones, becomes TYPE_WORKCARD with its
                // facing left null.
                default: {
                    cameraConfigInfo.setType(TYPE_WORKCARD);
                    cameraConfigInfo.setTip1(App.getInstance().getString(R.string.upload_head_info1, type.getValueDescription()));
                    cameraConfigInfo.setSwitchCamera(false);
                    break;
                }
            }
        }
        return cameraConfigInfo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPushTo() {
        return pushTo;
    }

    public void setPushTo(String pushTo) {
        this.pushTo = pushTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is a contract with the Parcel constructor. A new field must be added at
     * the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.tip1);
        dest.writeString(this.tip2);
        dest.writeString(this.button);
        dest.writeString(this.type);
        dest.writeString(this.facing);
        dest.writeString(this.action);
        dest.writeString(this.pushTo);
        dest.writeByte(this.switchCamera ? (byte) 1 : (byte) 0);
        dest.writeByte(this.flashLight ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id);
    }

    public CameraConfigInfo() {
    }

    /**
     * Mirrors writeToParcel field by field: eight strings, then the two flag bytes (nonzero means
     * true), then the id.
     */
    protected CameraConfigInfo(Parcel in) {
        this.title = in.readString();
        this.tip1 = in.readString();
        this.tip2 = in.readString();
        this.button = in.readString();
        this.type = in.readString();
        this.facing = in.readString();
        this.action = in.readString();
        this.pushTo = in.readString();
        this.switchCamera = in.readByte() != 0;
        this.flashLight = in.readByte() != 0;
        this.id = in.readInt();
    }

    public static final Parcelable.Creator<CameraConfigInfo> CREATOR = new Parcelable.Creator<CameraConfigInfo>() {
        @Override
        public CameraConfigInfo createFromParcel(Parcel source) {
            return new CameraConfigInfo(source);
        }

        @Override
        public CameraConfigInfo[] newArray(int size) {
            return new CameraConfigInfo[size];
        }
    };

    /**
     * Each setter writes straight to the single mInfo and returns the builder so calls can be
     * chained. Fields that are never set keep their defaults, so flashLight stays false here,
     * whereas copy turns it on.
     */
    public static class Builder {

        private CameraConfigInfo mInfo;

        public Builder() {
            mInfo = new CameraConfigInfo();
        }

        public Builder setTitle(String title) {
            mInfo.setTitle(title);
            return this;
        }

        public Builder setTip1(String tip1) {
            mInfo.setTip1(tip1);
            return this;
        }

        public Builder setTip2(String tip2) {
            mInfo.setTip2(tip2);
            return this;
        }

        public Builder setType(String type) {
            mInfo.setType(type);
            return this;
        }

        public Builder setFacing(String facing) {
            mInfo.setFacing(facing);
            return this;
        }

        public Builder setSwitchCamera(boolean switchCamera) {
            mInfo.setSwitchCamera(switchCamera);
            return this;
        }

        public Builder setFlashLight(boolean flashLight) {
            mInfo.setFlashLight(flashLight);
            return this;
        }

        public Builder setAction(String action) {
            mInfo.setAction(action);
            return this;
        }

        public Builder setButton(String button) {
            mInfo.setButton(button);
            return this;
        }

        public Builder setId(int id) {
            mInfo.setId(id);
            return this;
        }

        public Builder setPushTo(String pushTo) {
            mInfo.setPushTo(pushTo);
            return this;
        }

        /**
         * Returns mInfo itself and not a copy, so every build call returns the same object, and
         * setter calls made after build still change it.
         */
        public CameraConfigInfo build() {
            return mInfo;
        }
    }
}
