package im.fenqi.qumanfen;

/**
 * Resource ids that the views read through this class instead of R. The styleable arrays are the
 * ones aapt builds from res/values/attrs.xml; the views read them by index, in the attribute order
 * of each declare-styleable.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class Styleable {

        private Styleable() {
        }

        public static final int[] AvatarProgressView = R.styleable.AvatarProgressView;
        public static final int[] CommonItemLayout = R.styleable.CommonItemLayout;
        public static final int[] SlidingBannerIndicator = R.styleable.SlidingBannerIndicator;
        public static final int[] SlidingTabStrip = R.styleable.SlidingTabStrip;
        public static final int[] StepIndicatorView = R.styleable.StepIndicatorView;
        public static final int[] StepTitleView = R.styleable.StepTitleView;
        public static final int[] UserLevelIndicatorView = R.styleable.UserLevelIndicatorView;
        public static final int[] verticaltextview = R.styleable.verticaltextview;
    }
}
