// Stand-in for the Moxie SDK (not rebuilt): what the SDK tells its callback about a task.
package com.moxie.client.manager;

import org.json.JSONException;
import org.json.JSONObject;

public class MoxieCallBackData {

    /** Code of the stand-in's answer: the task was not done (the Moxie service is out of reach). */
    public static final int CODE_NOT_DONE = -1;

    private final int code;
    private final String taskType;
    private final boolean loginDone;
    private final String message;

    MoxieCallBackData(int code, String taskType, boolean loginDone, String message) {
        this.code = code;
        this.taskType = taskType;
        this.loginDone = loginDone;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public boolean isLoginDone() {
        return loginDone;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("taskType", taskType == null ? "" : taskType);
            json.put("loginDone", loginDone);
            json.put("message", message == null ? "" : message);
        } catch (JSONException e) {
            // keys and values are plain; nothing to report
        }
        return json;
    }

    @Override
    public String toString() {
        return "MoxieCallBackData" + toJSON();
    }
}
