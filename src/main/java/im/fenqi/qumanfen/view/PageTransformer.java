/*
 * A parallax page transform that offsets only the page sliding out to the left and resets every
 * other page.
 */
package im.fenqi.qumanfen.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stack transition of the page pager: the upper page slides over the one below, which moves at
 * less than a third of the speed.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float UNDER_PAGE_SPEED = 0.3f;

    @Override
    public void transformPage(View page, float position) {
        // Example: with a width of 1000 and a position of -0.5, the translation is 350 against the
        // pager's own -500 shift. The page has moved 150, which is 0.3 of the scroll.
        if (position > -1 && position < 0) {
            // Cancel most of the pager's own scroll for the page underneath.
            page.setTranslationX(-position * page.getWidth() * (1 - UNDER_PAGE_SPEED));
        } else {
            // The reset matters because a translation stays on the page view after the page leaves
            // the range.
            page.setTranslationX(0);
        }
    }
}
