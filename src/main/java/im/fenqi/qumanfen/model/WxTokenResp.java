/*
 * WeChat OAuth token answer, holding only the token and openid the app reads next.
 */
package im.fenqi.qumanfen.model;

/**
 * WeChat's answer to the OAuth access_token request; fields keep WeChat's JSON names.
 */
public class WxTokenResp {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
