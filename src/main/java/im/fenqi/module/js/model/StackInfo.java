/*
 * One page entry, built from page JSON or through setters and passed between components as a
 * Parcelable. Every field may be null, since decoding treats all keys as optional and the parcel
 * writes nulls as they are.
 */
package im.fenqi.module.js.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面栈中的一页：地址、标题、传给页面的上下文(json字符串)和分组id
 */
public class StackInfo implements Parcelable {
    private String url;
    private String title;
    private String context;
    private String groupId;

    public StackInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them (url, title, context, groupId);
     * changing one order without the other mixes the fields up.
     */
    protected StackInfo(Parcel in) {
        url = in.readString();
        title = in.readString();
        context = in.readString();
        groupId = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * {"url":..., "title":..., "context":..., "groupId":...}，都可省略；context可以是json对象或字符串
     */
    public static StackInfo DecodeFromJson(JSONObject json) throws JSONException {
        StackInfo info = new StackInfo();
        info.setUrl(optString(json, "url"));
        info.setTitle(optString(json, "title"));
        info.setGroupId(optString(json, "groupId"));
        if (!json.isNull("context")) {
            // An object value such as {"a":1} is stored as its JSON text, so context always ends
            // up as a string; a string value is kept unchanged.
            Object context = json.get("context");
            info.setContext(context instanceof String ? (String) context : context.toString());
        }
        return info;
    }

    private static String optString(JSONObject json, String key) throws JSONException {
        // A missing key or a JSON null both give null here instead of throwing.
        return json.isNull(key) ? null : json.getString(key);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(context);
        dest.writeString(groupId);
    }

    /**
     * Lets the system rebuild StackInfo objects and arrays from a parcel.
     */
    public static final Creator<StackInfo> CREATOR = new Creator<StackInfo>() {
        @Override
        public StackInfo createFromParcel(Parcel in) {
            return new StackInfo(in);
        }

        @Override
        public StackInfo[] newArray(int size) {
            return new StackInfo[size];
        }
    };
}
