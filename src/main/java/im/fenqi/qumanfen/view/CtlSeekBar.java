/*
 * Forwards the bar's progress and touch-tracking callbacks to a single listener that can be
 * replaced at any time. Each constructor subscribes the bar to its own framework callbacks. Every
 * callback is then passed on only while a listener is set.
 */
package im.fenqi.qumanfen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that hands its changes to one listener set with setOnCtlSeekBarChangeListener
 * (the rx change stream uses it).
 */
public class CtlSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Each forwarding method checks this for null before calling it, so it can be cleared or
     * swapped between any two callbacks, even during a drag.
     */
    private OnSeekBarChangeListener ctlListener;

    public CtlSeekBar(Context context) {
        super(context);
        // All three constructors make the bar its own framework listener, and that registration
        // must stay. Callers therefore go through setOnCtlSeekBarChangeListener; calling
        // setOnSeekBarChangeListener would replace this bar as the listener, and ctlListener would
        // hear nothing more.
        super.setOnSeekBarChangeListener(this);
    }

    public CtlSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(this);
    }

    public CtlSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(this);
    }

    /**
     * null stops the callbacks.
     */
    public void setOnCtlSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.ctlListener = listener;
    }

    /**
     * The value the bar stands at.
     */
    public int getRealProgress() {
        return getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (ctlListener != null) {
            // Passes getRealProgress() instead of the progress argument, so listeners always see
            // the value that method reports.
            ctlListener.onProgressChanged(seekBar, getRealProgress(), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (ctlListener != null) {
            ctlListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (ctlListener != null) {
            ctlListener.onStopTrackingTouch(seekBar);
        }
    }
}
