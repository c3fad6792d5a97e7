/*
 * Unchecked like the client error type, so a caller can tell 5xx from 4xx by catching each.
 */
package im.fenqi.qumanfen.api.exception;

/**
 * An HTTP 5xx (server error) answer, carrying the request and response dump as its message.
 */
public class HttpServerException extends RuntimeException {

    public HttpServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
