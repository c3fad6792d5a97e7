/*
 * Reusable ObservableTransformer factories for API calls and screens. io_main moves subscription
 * to the IO scheduler and delivery to the main thread, and loading wraps a stream with a progress
 * display. doApi and doApiQuiet combine threading, lifecycle binding and error handling. doApi
 * also runs precheck, which inspects each emitted Result, or each Result in an emitted list or
 * array, and reacts to its status without altering the stream.
 */
package im.fenqi.qumanfen.rx;

import im.fenqi.qumanfen.util.ToastUtils;
import im.fenqi.qumanfen.model.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RxTransformers {
    public static <T> ObservableTransformer<T, T> io_main() {
        return upstream -> applyIoMain(upstream);
    }

    private static ObservableSource applyIoMain(Observable o) {
        return o
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> ObservableTransformer<T, T> empty() {
        return upstream -> identity(upstream);
    }

    private static ObservableSource identity(Observable o) {
        return o;
    }

    private static ObservableSource applyLoading(ProgressView progressView, Observable o) {
        // showProgress runs on subscribe and doFinally dismisses on completion, error or disposal,
        // so the indicator is taken down whichever way the stream ends.
        return o.doOnSubscribe((Consumer<Disposable>) disposable -> onLoadingSubscribe(progressView, disposable))
                .doFinally(progressView::dismissProgress);
    }

    public static <T> ObservableTransformer<T, T> loading(ProgressView progressView) {
        return upstream -> applyLoading(progressView, upstream);
    }

    private static void onLoadingSubscribe(ProgressView progressView, Disposable disposable) {
        progressView.showProgress();
    }

    public static <T> ObservableTransformer<T, T> doApiQuiet(ProgressView progressView) {
        return upstream -> applyQuietApi(progressView, upstream);
    }

    private static ObservableSource applyQuietApi(ProgressView progressView, Observable o) {
        // Unlike applyApi, this accepts a null progressView by falling back to the identity
        // transformer. It passes quiet true, so errors are logged and reported without toasts.
        return o.compose(io_main())
                .compose(progressView != null ? progressView.bindToLifecycle() : empty())
                .doOnError((Consumer<Throwable>) RxTransformers::handleQuietError);

    }

    private static void handleQuietError(Throwable throwable) {
        ErrorHandler.getInstance().handleException(throwable, true);
    }

    public static <T> ObservableTransformer<T, T> doApi(ProgressView progressView) {
        return upstream -> applyApi(progressView, upstream);
    }

    private static ObservableSource applyApi(ProgressView progressView, Observable o) {
        // Order matters: threading comes first, then lifecycle binding, error toasting and finally
        // precheck, which sees items on the main thread. progressView must be non-null here
        // because bindToLifecycle is called on it directly.
        return o.compose(RxTransformers.io_main())
                .compose(progressView.bindToLifecycle())
                .doOnError((Consumer<Throwable>) RxTransformers::handleError)
                .compose(precheck(progressView));
    }

    private static void handleError(Throwable throwable) {
        ErrorHandler.getInstance().handleException(throwable);
    }


    /**
     * precheck response and show error if needed
     * @param upstream upstream
     * @return new observer
     */
    private static ObservableSource applyPrecheck(ProgressView progressView, Observable upstream) {
        return upstream.doOnNext(object -> checkResult(progressView, object));
    }

    public static <T> ObservableTransformer<T, T> precheck(ProgressView progressView) {
        return upstream -> applyPrecheck(progressView, upstream);
    }

    private static void checkResult(ProgressView progressView, Object object) {
        // A list or array scan stops at the first Result whose check returns true, which only a
        // token-invalid status accepted by onTokenInvalid produces. For items with status 0, 5
        // (accepted) and 7, the 7 is never shown. Other emitted types pass unchecked.
        if (object instanceof Result) {
            checkResultStatus(progressView, (Result) object);
        } else if (object instanceof List) {
            for (Object obj : (List) object) {
                if (obj != null && obj instanceof Result && checkResultStatus(progressView, (Result) obj)) {
                    return;
                }
            }
        } else if (object instanceof Object[]) {
            for (Object obj : (Object[]) object) {
                if (obj != null && obj instanceof Result && checkResultStatus(progressView, (Result) obj)) {
                    return;
                }
            }
        }
    }

    private static boolean checkResultStatus(ProgressView progressView, Result apiResult) {
        int status = apiResult.getStatus();
        // Statuses 0 and 2 pass silently, 5 means the token has expired, and any other status
        // shows the Result's message through ErrorHandler.show.
        switch (status) {
            case 0:
            case 2:
                break;
            case 5:
                //token失效
                String msg = apiResult.getMsg();
                // Without a view, the token message is only toasted, and returning false lets a
                // list scan continue.
                if (progressView != null) {
                    return progressView.onTokenInvalid(msg);
                } else {
                    ToastUtils.show(msg);
                    return false;
                }
            default:
                ErrorHandler.getInstance().show(apiResult);
                break;

        }
        return false;
    }
}
