/*
 * Auto-advances a ViewPager of banners on a 3-second Rx interval until it is released, opened
 * again, or ended by the screen's lifecycle. open first places the pager near the middle of its
 * adapter, showing the first banner, and then each tick moves it one page forward, wrapping to 0
 * at the end.
 */
package im.fenqi.qumanfen.util;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.fenqi.qumanfen.rx.ProgressView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Turns a banner pager to its next page every few seconds while it shows more than one banner.
 * The turning stops with the screen's lifecycle, on release, or when it is opened again.
 */
public class ViewPagerCarousel {

    private static final long INTERVAL_MS = 3000;

    /**
     * Set only while a timer runs; release sets it back to null.
     */
    private Disposable disposable;

    /**
     * With more than one page the pager is first put on a multiple of count near the middle of
     * its (wrapping) adapter, so it can be swiped both ways from the first banner.
     */
    public void open(ViewPager pager, ProgressView lifecycle, int count) {
        // Stops any earlier timer, so opening again never runs two timers on one pager.
        release();
        // With 0 or 1 banners the pager is left alone, and the old timer is already stopped.
        if (count <= 1) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // The pager is only moved while it is still within the first count pages, so a reopen
        // keeps the current position. With 1000 adapter pages and 3 banners, middle is 500 and 500
        // - 500 % 3 = 498, a multiple of 3.
        if (adapter != null && pager.getCurrentItem() < count) {
            int middle = adapter.getCount() / 2;
            pager.setCurrentItem(middle - middle % count, false);
        }
        // The first tick comes after 3000 ms and then every 3000 ms; observeOn moves each tick to
        // the main thread, because setCurrentItem must run there.
        Observable<Long> ticks = Observable.interval(INTERVAL_MS, INTERVAL_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
        if (lifecycle != null) {
            ticks = ticks.compose(lifecycle.<Long>bindToLifecycle());
        }
        // Errors are printed, and the interval then stops.
        disposable = ticks.subscribe(tick -> showNext(pager), Throwable::printStackTrace);
    }

    private static void showNext(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = pager.getCurrentItem() + 1;
        // At the last page the pager jumps back to 0; for example, with 1000 pages it goes from
        // 999 to 0, otherwise one page forward with a smooth scroll.
        pager.setCurrentItem(next < adapter.getCount() ? next : 0, true);
    }

    public void release() {
        // Safe to call repeatedly; after the first call the field is null.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}
