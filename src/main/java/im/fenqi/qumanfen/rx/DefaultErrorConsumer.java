/*
 * Default Rx error consumer that sends each error to one of three places by type. Wrapper
 * exceptions are unwrapped first. Programming errors then go to the current thread's
 * uncaught-exception handler, IO and Retrofit HTTP errors go to ErrorHandler, and all others are
 * reported through ServiceBootstrap.onError.
 */
package im.fenqi.qumanfen.rx;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

import java.io.IOException;

import im.fenqi.qumanfen.core.ServiceBootstrap;

import retrofit2.HttpException;

public class DefaultErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable e) {
        // Only one level is unwrapped: an UndeliverableException around a SocketTimeoutException
        // becomes the timeout, which then takes the network branch.
        if (isSilentError(e)) {
            e = e.getCause();
        }

        if (isUnrecoverable(e)) {
            // errors that point to bugs go to the thread's uncaught exception handler
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            return;
        }

        // Network errors are not also sent to ServiceBootstrap here; ErrorHandler decides which of
        // them to report.
        if (isNetworkError(e)) {
            ErrorHandler.getInstance().handleException(e);
            return;
        }

        if (e instanceof InterruptedException) {
            // Thread.interrupt() is not called here
        }
        ServiceBootstrap.onError(e);
    }

    private boolean isSilentError(Throwable e) {
        if (e instanceof OnErrorNotImplementedException) {
            return true;
        }
        if (e instanceof UndeliverableException) {
            return true;
        }
        return false;
    }

    private boolean isUnrecoverable(Throwable e) {
        if (e instanceof MissingBackpressureException) {
            return true;
        }
        if (e instanceof IllegalStateException) {
            return true;
        }
        if (e instanceof NullPointerException) {
            return true;
        }
        if (e instanceof IllegalArgumentException) {
            return true;
        }
        // A CompositeException is treated as a bug as a whole; its inner errors are not examined.
        if (e instanceof CompositeException) {
            return true;
        }
        return false;
    }

    private boolean isNetworkError(Throwable e) {
        if (e instanceof IOException) {
            return true;
        }
        if (e instanceof HttpException) {
            return true;
        }
        return false;
    }
}
