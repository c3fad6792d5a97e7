/*
 * Unchecked, so callers need not declare it; the underlying failure stays reachable as the cause.
 */
package im.fenqi.qumanfen.api.exception;

/**
 * An HTTP 4xx (client error) answer, carrying the request and response dump as its message.
 */
public class HttpClientException extends RuntimeException {

    public HttpClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
