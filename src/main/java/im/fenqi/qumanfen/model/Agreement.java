/*
 * Holds an agreement as raw HTML or as a URL and shows it in a WebView. showAgreement loads a
 * bundled error page when the agreement or its content is null or empty. For an unknown type it
 * only logs and loads nothing.
 */
package im.fenqi.qumanfen.model;

import android.text.TextUtils;
import android.webkit.WebView;

import im.fenqi.common.utils.AppLogger;

public class Agreement {
    public static final int HTML = 0;
    public static final int URL = 1;
    private int type;
    private String content;

    private static final String TAG = "Agreement";

    /**
     * The type is fixed when the object is built and the content is set later. A type other than
     * HTML (0) or URL (1) is only caught when the agreement is shown.
     */
    public Agreement(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static void showAgreement(Agreement agreement, WebView agreementWv) {
        if (agreement == null || TextUtils.isEmpty(agreement.getContent())) {
            AppLogger.error(TAG, "agreement is null");
            agreementWv.loadUrl("file:///android_asset/error1.html");
        } else {
            switch (agreement.type) {
                case HTML:
                    // Renders the content string itself as an HTML page in UTF-8, without fetching
                    // anything.
                    agreementWv.loadData(agreement.content, "text/html", "UTF-8");
                    break;
                case URL:
                    agreementWv.loadUrl(agreement.content);
                    break;
                default:
                    AppLogger.error(TAG, "showAgreement error type:" + agreement.type);
                    break;
            }
        }
    }
}
