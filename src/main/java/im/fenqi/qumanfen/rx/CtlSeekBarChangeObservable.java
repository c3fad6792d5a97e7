/*
 * Adapts a CtlSeekBar to an RxBinding observable of seek-bar events. Subscribing installs a
 * SeekBarChangeListener on the bar through setOnCtlSeekBarChangeListener. The listener turns
 * progress, start-touch and stop-touch callbacks into SeekBarChangeEvent items until it is
 * disposed, and then clears the bar's listener. Because the class extends InitialValueObservable,
 * a subscriber also receives the bar's current value from getInitialValue.
 */
package im.fenqi.qumanfen.rx;

import android.annotation.SuppressLint;
import android.widget.SeekBar;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.internal.Preconditions;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;

import im.fenqi.qumanfen.view.CtlSeekBar;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * A observable that when subscribed to pushes a {@link SeekBarChangeEvent}
 * when the {@link CtlSeekBar} changes value.
 */
public final class CtlSeekBarChangeObservable extends InitialValueObservable<SeekBarChangeEvent> {

    private final CtlSeekBar seekBar;

    public CtlSeekBarChangeObservable(CtlSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void subscribeListener(Observer<? super SeekBarChangeEvent> observer) {
        // RxBinding listeners must be attached on the main thread; when checkMainThread rejects
        // the call, no listener is installed.
        if (!Preconditions.checkMainThread(observer)) {
            return;
        }
        SeekBarChangeListener listener = new SeekBarChangeListener(seekBar, observer);
        observer.onSubscribe(listener);
    }

    @Override
    protected SeekBarChangeEvent getInitialValue() {
        // Reports getRealProgress rather than the SeekBar progress, with fromUser false because no
        // touch produced this value.
        return SeekBarProgressChangeEvent.create(seekBar, seekBar.getRealProgress(), false);
    }

    static final class SeekBarChangeListener extends MainThreadDisposable implements SeekBar.OnSeekBarChangeListener {
        private final CtlSeekBar seekBar;
        private final Observer<? super SeekBarChangeEvent> observer;

        SeekBarChangeListener(CtlSeekBar seekBar, Observer<? super SeekBarChangeEvent> observer) {
            this.seekBar = seekBar;
            // Registering in the constructor replaces any listener the bar already had, so each
            // subscription takes over the bar's single callback slot.
            seekBar.setOnCtlSeekBarChangeListener(this);
            this.observer = observer;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Callbacks that arrive after disposal are dropped instead of being sent to a finished
            // observer.
            if (!isDisposed()) {
                observer.onNext(SeekBarProgressChangeEvent.create(seekBar, progress, fromUser));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (!isDisposed()) {
                observer.onNext(SeekBarStartChangeEvent.create(seekBar));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!isDisposed()) {
                observer.onNext(SeekBarStopChangeEvent.create(seekBar));
            }
        }

        @Override
        protected void onDispose() {
            // MainThreadDisposable runs this on the main thread; it detaches the listener so the
            // bar no longer references the observer.
            seekBar.setOnCtlSeekBarChangeListener(null);
        }
    }
}
