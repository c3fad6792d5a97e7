/*
 * Runtime exception whose message is either a given text or derived from a code:
 * getApiExceptionMessage maps NO_DATA (2) to a fixed no-data text and every other code to "error".
 */
package im.fenqi.qumanfen.rx;

public class HttpTimeException extends RuntimeException {
    public static final int NO_DATA = 0x2;

    public HttpTimeException(int code) {
        this(getApiExceptionMessage(code));
    }

    public HttpTimeException(String detailMessage) {
        super(detailMessage);
    }

    private static String getApiExceptionMessage(int code) {
        String message;
        switch (code) {
            case NO_DATA:
                message = "无数据";
                break;
            default:
                message = "error";
                break;
        }
        return message;
    }

}
