/*
 * Carries flags and the requesting page for a login request, and answers for each page whether
 * that page must refresh afterwards.
 */
package im.fenqi.module.js.model;

import im.fenqi.module.js.JsCallbackListener;

/**
 * 登出/重新登录的参数：是否重新登录、登录后是否刷新，以及发起请求的页面
 */
public class LoginArgs {
    private boolean relogin;
    private boolean refresh;
    private JsCallbackListener listener;

    public LoginArgs(boolean relogin) {
        this(relogin, null);
    }

    public LoginArgs(boolean relogin, JsCallbackListener listener) {
        this.relogin = relogin;
        this.listener = listener;
    }

    public void setRelogin(boolean relogin) {
        this.relogin = relogin;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    /**
     * 重新登录并要求刷新时，发起请求的页面刷新；没有发起页面时每个页面都刷新
     */
    public boolean needUpdateUi(JsCallbackListener page) {
        // refresh starts false, so without setRefresh(true) no page updates; e.g. with relogin and
        // refresh true and listener A, page A gets true and page B gets false.
        return relogin && refresh && (listener == null || listener == page);
    }
}
