// Stand-in for the Moxie SDK (not rebuilt): how the SDK screen's title bar looks.
package com.moxie.client.model;

public class TitleParams {

    private final int leftNormalImgResId;
    private final int titleColor;
    private final int backgroundColor;
    private final boolean immersedEnable;
    private final int leftTextColor;
    private final String leftText;

    private TitleParams(Builder builder) {
        leftNormalImgResId = builder.leftNormalImgResId;
        titleColor = builder.titleColor;
        backgroundColor = builder.backgroundColor;
        immersedEnable = builder.immersedEnable;
        leftTextColor = builder.leftTextColor;
        leftText = builder.leftText;
    }

    public static class Builder {
        private int leftNormalImgResId;
        private int titleColor;
        private int backgroundColor;
        private boolean immersedEnable;
        private int leftTextColor;
        private String leftText;

        public Builder leftNormalImgResId(int resId) {
            this.leftNormalImgResId = resId;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder immersedEnable(boolean enable) {
            this.immersedEnable = enable;
            return this;
        }

        public Builder leftTextColor(int color) {
            this.leftTextColor = color;
            return this;
        }

        public Builder leftText(String text) {
            this.leftText = text;
            return this;
        }

        public TitleParams build() {
            return new TitleParams(this);
        }
    }
}
