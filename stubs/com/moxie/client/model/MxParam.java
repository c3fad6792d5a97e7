// Stand-in for the Moxie SDK (not rebuilt): the parameters of one data-authorisation task.
package com.moxie.client.model;

public class MxParam {

    private String themeColor;
    private String loadingViewText;
    private TitleParams titleParams;
    private String userId;
    private String apiKey;
    private String taskType;
    private String phone;
    private String name;
    private String idcard;

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public void setLoadingViewText(String loadingViewText) {
        this.loadingViewText = loadingViewText;
    }

    public void setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}
