/*
 * Generic envelope around every backend answer. Callers branch on the status and unwrap data, or
 * show the message when the call fails.
 */
package im.fenqi.qumanfen.model;

/**
 * The backend's answer wrapper {status, msg, data}. Status 0 is success, 2 no data and 5 an
 * invalid token; any other status is an error whose text is msg.
 */
public class Result<T> {

    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * Only status 0 gives true, so the "no data" and "invalid token" statuses also count as not
     * successful here.
     */
    public boolean isSuccess() {
        return status == 0;
    }

    /**
     * The message followed by its status in brackets.
     */
    public String getMsgWithCode() {
        // Plain concatenation: msg "failed" with status 5 gives "failed(5)", and a null msg gives
        // "null(5)".
        return msg + "(" + status + ")";
    }
}
