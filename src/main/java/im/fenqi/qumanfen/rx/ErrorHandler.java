/*
 * Turns Rx errors and failed API results into user-facing toasts and error reports. The lazily
 * created singleton loads a list of status codes from resources, and show uses that list to decide
 * whether a Result's message is displayed with or without its code. handleException sorts a
 * throwable into timeout, connect, unknown-host, SSL, HTTP or other. The first four only log and,
 * unless quiet, toast the generic network text with a tag. HTTP and other errors are also sent to
 * ServiceBootstrap.onError, and HTTP ones are wrapped with a dump of the request and response.
 */
package im.fenqi.qumanfen.rx;

import android.text.TextUtils;

import com.alibaba.fastjson.util.IOUtils;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.api.exception.HttpClientException;
import im.fenqi.qumanfen.api.exception.HttpServerException;
import im.fenqi.qumanfen.api.interceptor.HttpLoggerInterceptor;
import im.fenqi.qumanfen.core.ServiceBootstrap;
import im.fenqi.qumanfen.util.ToastUtils;
import im.fenqi.qumanfen.model.Result;

import io.reactivex.exceptions.OnErrorNotImplementedException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Rx异常处理
 */
public final class ErrorHandler {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed handler,
     * so only one instance is built even under concurrent first calls.
     */
    private volatile static ErrorHandler INSTANCE = null;

    public static ErrorHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (ErrorHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ErrorHandler();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Needs App.getInstance() and its resources to be ready, so getInstance must not be called
     * before the application object exists.
     */
    private ErrorHandler() {
        int[] errors = App.getInstance().getResources().getIntArray(R.array.error_code);
        errorCodes = new ArrayList<>();
        for (int code : errors) {
            errorCodes.add(code);
        }
        // Code 1 is always treated as a plain-message code, whatever the resource array holds.
        errorCodes.add(1);
    }

    private final ArrayList<Integer> errorCodes;

    private boolean isErrorCode(int errCode) {
        return errorCodes.contains(errCode);
    }

    /**
     * 显示对应的错误信息
     *
     * @param result 结果数据
     */
    public void show(Result result) {
        // A status found in errorCodes shows getMsg alone, and any other status shows
        // getMsgWithCode; status 1, for example, always shows only the message.
        ToastUtils.show(isErrorCode(result.getStatus()) ? result.getMsg() : result.getMsgWithCode());
    }


    /**
     * Non-quiet form, so every branch also shows a toast.
     */
    public void handleException(Throwable throwable) {
        handleException(throwable, false);
    }

    public void handleException(Throwable throwable, boolean quiet) {
        // Same single-level unwrap as DefaultErrorConsumer, needed because Rx may deliver the real
        // network error as the cause.
        if (throwable instanceof OnErrorNotImplementedException) {
            throwable = throwable.getCause();
        }
        // Generic network text that each branch follows with a tag; a timeout, for example, toasts
        // this text followed by (TIMEOUT).
        String message = App.getInstance().getString(R.string.error_network);
        if (throwable instanceof SocketTimeoutException) {
            String errorDesc = "TIMEOUT";
            AppLogger.e("HttpErrors", "Network relative error: " + errorDesc);
            if (!quiet) {
                ToastUtils.show(message + "(" + errorDesc + ")");
            }
        } else if (throwable instanceof ConnectException) {
            String errorDesc = "INTERRUPTION";
            AppLogger.e("HttpErrors", "Network relative error: " + errorDesc);
            if (!quiet) {
                ToastUtils.show(message + "(" + errorDesc + ")");
            }
        } else if (throwable instanceof UnknownHostException || (!TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains("No address associated with hostname"))) {
            String errorDesc = "UNKNOWN_HOST";
            AppLogger.e("HttpErrors", "Network relative error: " + errorDesc);
            if (!quiet) {
                ToastUtils.show(message + "(" + errorDesc + ")");
            }
        } else if (throwable instanceof SSLException) {
            String errorDesc = "SSL";
            AppLogger.e("HttpErrors", "Network relative error: " + errorDesc);
            if (!quiet) {
                ToastUtils.show(message + "(" + errorDesc + ")");
            }
        } else if (throwable instanceof HttpException) {
            HttpException e = (HttpException) throwable;
            int status = e.code();
            String statusMessage = e.message();
            // 462: service not available for the current network area
            if (status == 462) {
                // Replaces the generic text with a fixed area-specific message, so a 462 toasts
                // that message followed by (HTTP 462).
                message = "无法在当前的运营商网络下提供服务，可更换为中国大陆地区移动、联通或电信等网络后再次尝试";
            }
            if (!quiet) {
                ToastUtils.show(message + "(HTTP " + status + ")");
            }
            String desc = "HTTP " + status + " " + statusMessage;
            okhttp3.Response httpResponse;
            Response<?> errorResponse = e.response();
            // Without a Retrofit response, the report carries only the status line, for example
            // HTTP 500 plus the status message.
            if (errorResponse != null) {
                httpResponse = errorResponse.raw();
                Protocol protocol = httpResponse.protocol();
                Headers responseHeaders = httpResponse.headers();
                Request networkRequest = httpResponse.request();
                Headers requestHeaders = networkRequest.headers();
                RequestBody requestBody = networkRequest.body();
                StringBuilder s = new StringBuilder();
                s.append(protocol);
                s.append(" ");
                s.append(status);
                s.append(" ");
                s.append(statusMessage);
                s.append("\n");
                s.append(networkRequest.method());
                s.append(" ");
                s.append(networkRequest.url());
                s.append("\n");
                s.append("requestHeaders: ");
                s.append(requestHeaders);
                s.append("\n");
                // The request body is copied into a buffer so it can be printed; a body that
                // HttpLoggerInterceptor.isPlaintext rejects is replaced by its byte length.
                if (requestBody != null) {
                    try {
                        Buffer buffer = new Buffer();
                        requestBody.writeTo(buffer);

                        Charset charset = IOUtils.UTF8;
                        MediaType contentType = requestBody.contentType();
                        if (contentType != null) {
                            // Uses the content type's charset when it names one, otherwise UTF-8.
                            charset = contentType.charset(IOUtils.UTF8);
                        }
                        if (HttpLoggerInterceptor.isPlaintext(buffer)) {
                            s.append(buffer.readString(charset));
                            s.append("\n");
                        } else {
                            s.append(" (binary ");
                            s.append(requestBody.contentLength());
                            s.append("-byte body omitted)");
                            s.append("\n");
                        }
                    } catch (IOException ex) {
                        //ignore
                    }
                }
                s.append("responseHeaders: ");
                s.append(responseHeaders);

                // The error body text is appended last, so a read failure leaves the dump without
                // it rather than losing the whole report.
                ResponseBody errorBody = errorResponse.errorBody();
                if (errorBody != null) {
                    try {
                        s.append("\n");
                        s.append(errorBody.string());
                    } catch (IOException e1) {
                        //ignored
                    }
                }
                desc = s.toString();
            }
            Throwable httpException;
            // Status ranges choose the wrapper: 404 becomes HttpClientException, 503 becomes
            // HttpServerException, and anything outside 400 to 599 becomes a plain
            // RuntimeException.
            if (status >= 400 && status < 500) {
                httpException = new HttpClientException(desc, e);
            } else if (status >= 500 && status < 600) {
                httpException = new HttpServerException(desc, e);
            } else {
                httpException = new RuntimeException(desc, e);
            }
            ServiceBootstrap.onError(httpException);
        } else {
            String errorDesc = "UNKNOWN";
            AppLogger.e("HttpErrors", "Network relative error: " + errorDesc);
            if (!quiet) {
                ToastUtils.show(message + "(" + errorDesc + ")");
            }
            // Unclassified errors are both toasted as UNKNOWN and reported unchanged.
            ServiceBootstrap.onError(throwable);
        }
    }
}
