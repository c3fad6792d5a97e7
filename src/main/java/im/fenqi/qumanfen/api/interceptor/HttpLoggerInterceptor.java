/*
 * Writes a debug log of each HTTP exchange through AppLogger, with detail chosen by the current
 * level, and passes the request and response on unchanged. The request is logged before it is sent
 * and the response after it arrives, with the round-trip time measured around chain.proceed.
 * Bodies are logged as text only when isPlaintext finds their first characters to be text. The
 * response body is read from a peeked copy, so the caller can still consume it.
 */
package im.fenqi.qumanfen.api.interceptor;

import im.fenqi.common.utils.AppLogger;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Logs requests and responses under its tag. NONE logs nothing, BASIC the request and response
 * lines, HEADERS adds the headers, BODY adds text bodies (binary bodies are logged by size only).
 */
public class HttpLoggerInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Response bodies are peeked up to this many bytes, so the caller still reads the whole body.
     */
    private static final long MAX_PEEK_BYTES = 1024 * 1024;

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    private volatile Level level = Level.NONE;

    private String tag = "HttpLogger";

    public HttpLoggerInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    public HttpLoggerInterceptor setTag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once into a local, so a setLevel call from another thread can't change the detail
        // halfway through one exchange.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        RequestBody requestBody = request.body();
        log("--> " + request.method() + " " + request.url());
        if (logHeaders) {
            logHeaders(request.headers());
        }
        if (logBody && requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            // The charset comes from the content type, or UTF-8 when the type is missing or names
            // none.
            Charset charset = charsetOf(requestBody.contentType());
            if (isPlaintext(buffer)) {
                log(buffer.readString(charset));
            } else {
                // contentLength() is -1 when the length is unknown, and that value then shows in
                // the message.
                log("(binary " + requestBody.contentLength() + "-byte body omitted)");
            }
        }
        log("--> END " + request.method());

        // Timing starts after the request is logged, so the logging cost is not counted.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // Logged and rethrown unchanged, so callers see the same exception.
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) {
            logHeaders(response.headers());
        }
        if (logBody && response.body() != null) {
            // peekBody copies at most MAX_PEEK_BYTES, so larger bodies are logged cut off, while
            // the response keeps its full, unread body.
            ResponseBody peeked = response.peekBody(MAX_PEEK_BYTES);
            Buffer buffer = new Buffer();
            buffer.writeAll(peeked.source());
            if (isPlaintext(buffer)) {
                log(buffer.readString(charsetOf(peeked.contentType())));
            } else {
                // This is the peeked byte count, at most 1 MiB, not the full body length.
                log("(binary " + buffer.size() + "-byte body omitted)");
            }
        }
        log("<-- END HTTP");
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            log(headers.name(i) + ": " + headers.value(i));
        }
    }

    private void log(String message) {
        AppLogger.d(tag, message);
    }

    private static Charset charsetOf(MediaType contentType) {
        return contentType != null ? contentType.charset(UTF8) : UTF8;
    }

    /**
     * True when the first 16 code points of the buffer (or fewer, if it is shorter) are text:
     * no control characters other than whitespace. The buffer itself is not consumed.
     */
    public static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // 64 bytes hold at least 16 code points, since a UTF-8 code point takes at most 4
            // bytes.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                // A short or empty buffer stops early and counts as text.
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tab, newline and carriage return pass as whitespace; a NUL byte fails on the
                // first code point.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // A truncated multi-byte sequence is not text.
            return false;
        }
    }
}
