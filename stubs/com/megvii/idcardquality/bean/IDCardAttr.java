// Stand-in for the Megvii ID-card quality SDK (not rebuilt): the side of an ID card.
package com.megvii.idcardquality.bean;

public class IDCardAttr {

    public enum IDCardSide {
        IDCARD_SIDE_FRONT,
        IDCARD_SIDE_BACK
    }
}
