/*
 * WeChat user profile answer, read after a token has been obtained.
 */
package im.fenqi.qumanfen.model;

/**
 * WeChat's answer to the userinfo request; fields keep WeChat's JSON names.
 */
public class WxBindResp {

    private String openid;
    private String nickname;
    private String headimgurl;
    /**
     * Stays null when WeChat's answer carries no unionid.
     */
    private String unionid;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
