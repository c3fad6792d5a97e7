/*
 * Public mutable fields for one pay request's values. Nothing here fills or checks them.
 */
package im.fenqi.qumanfen.model;

public class WxPayInfo {
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
