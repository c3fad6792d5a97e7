/*
 * Pairs a picture URL with an integer type code and serves as an item for HeaderFooterAdapter. The
 * type codes come from the constants below, and getPicDescription maps some of them to Chinese
 * captions.
 */
package im.fenqi.qumanfen.model;

import im.fenqi.qumanfen.adapter.HeaderFooterAdapter;

public class PicInfo implements HeaderFooterAdapter.Item {
    /**
     * Has the value 10, the same as INVITE_BASE_LOAN_INFO_PIC below, so the description lookup
     * cannot tell the two apart.
     */
    public static final int WORKCARD = 10;
    public static final int ID_FRONT = 101;
    public static final int ID_BACK = 1310;
    public static final int SELF_PIC = 100;
    public static final int BANKCARD_FRONT = 102;
    public static final int BANKCARD_BACK = 1320;
    //查看借款信息的时候的缩略图，基础贷款信息图片
    public static final int INVITE_BASE_LOAN_INFO_PIC = 10;
    //查看借款信息时候的缩略图，还款记录图片
    public static final int INVITE_REPAYMENT_LIST_PIC = 20;
    //查看借款信息时候的缩略图，其他证明图片
    public static final int INVITE_OTHER_EVIDENCE_PIC = 30;
    //查看工作证明界面，集体活动图片
    public static final int GROUP_PIC = 114;
    //查看工作证明界面，工作证明
    public static final int WORKCARD_UNIFORM = 116;

    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getItemType() {
        // Every PicInfo reports item type 2, whatever its picture type.
        return 2;
    }

    public String getPicDescription(){
        String des = "";
        // Codes without a case, such as GROUP_PIC (114), WORKCARD_UNIFORM (116), 20 or 30, return
        // the empty string. The code 10 always yields the work-proof caption.
        switch (type){
            case SELF_PIC :
                des = "自拍照";
                break;
            case WORKCARD :
                des = "工作证明";
                break;
            case ID_FRONT :
                des = "身份证正面扫描";
                break;
            case ID_BACK:
                des = "身份证背面扫描";
                break;
            case BANKCARD_FRONT:
                des = "银行卡正面照";
                break;
            case BANKCARD_BACK:
                des = "银行卡背面照";
                break;
            default:
                break;
        }
        return des;

    }
}
