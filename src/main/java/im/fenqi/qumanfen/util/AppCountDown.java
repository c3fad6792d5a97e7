/*
 * Base for the app's countdowns; subclasses supply onTick and onFinish.
 */
package im.fenqi.qumanfen.util;

import android.os.CountDownTimer;

/**
 * Countdown of the app: onTick every interval on the thread that started it, onFinish at the end.
 * cancel() stops it without calling onFinish.
 */
public abstract class AppCountDown extends CountDownTimer {

    /**
     * For example, (60000, 1000) counts down one minute and ticks about once a second.
     */
    public AppCountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
