/*
 * Read-only login answer with user id, token, mobile and user tag. It has getters only, so unset
 * values read as null.
 */
package im.fenqi.qumanfen.model;

public class LoginResp {

    private String userId;
    private String token;
    private String mobile;
    private String userTag;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserTag() {
        return userTag;
    }
}
