package im.fenqi.qumanfen.model;

public class WxBindResp {
}
