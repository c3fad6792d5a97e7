/*
 * Static RxJava helpers for views and timing: throttled click handling bound to a lifecycle, a
 * one-shot main-thread timer, text-change observables for several TextViews, a CtlSeekBar event
 * stream, and a shared background worker for posting runnables.
 */
package im.fenqi.qumanfen.rx;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.internal.Preconditions;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;

import im.fenqi.qumanfen.view.CtlSeekBar;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * RxJava工具类
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "unchecked"})
public class RxUtils {
    // One worker is created for the whole class, so every runnable passed to post runs in order on
    // the same background thread.
    private static Scheduler.Worker worker = Schedulers.newThread().createWorker();

    /**
     * 利用RxBinding, 限制了防止快速点击的功能
     *
     * @param view     View
     * @param lifecycle 用于绑定生命周期
     * @param onNext   Consumer
     */
    public static void clicks(View view, ProgressView lifecycle, Consumer<Object> onNext) {
        // throttleFirst keeps the first click and drops others for 500 ms, so clicks at 0, 200 and
        // 600 ms deliver the first and the last; errors are only printed.
        RxView.clicks(view)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(lifecycle.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, e -> e.printStackTrace());
    }

    /**
     * 延时执行
     *
     * @param delayMillis 延时时间
     * @param call     到时回调
     */
    public static void timer(long delayMillis, Consumer<Long> call) {
        // The callback runs once on the main thread, with the value 0, after delayMillis.
        Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(call, e -> e.printStackTrace());
    }

    /**
     * 创建TextView的Observable列表
     *
     * @param tvs 新进行观察的TextView
     */
    @SuppressWarnings("unchecked")
    public static List<Observable<CharSequence>> createTextObservableList(TextView... tvs) {
        List<Observable<CharSequence>> list = new ArrayList<>();
        // A null array gives an empty list rather than an exception.
        if (tvs != null) {
            for (TextView tv : tvs) {
                list.add(RxTextView.textChanges(tv));
            }
        }
        return list;
    }

    public static void post(Runnable runnable) {
        worker.schedule(runnable);
    }

    /**
     * 通过RxBinding将SeekBar转化成Observable流
     * @param view CtlSeekBar
     *
     * @return 进度变化事件流
     */
    @SuppressLint("RestrictedApi")
    public static InitialValueObservable<SeekBarChangeEvent> ctlSeekBarChangeEvents(CtlSeekBar view) {
        // Fails fast on a null view, before any subscription can try to attach a listener.
        Preconditions.checkNotNull(view, "view == null");
        return new CtlSeekBarChangeObservable(view);
    }


}
