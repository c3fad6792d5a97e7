/*
 * Shows a titled web page in a WebView, loading it once on the first resume. The page comes from a
 * remote address, from a bundled asset, or from an asset whose placeholders are filled from a map.
 * getNewIntent stores the title, the address and the optional map in the intent, onCreate installs
 * the clients, and onResume picks the load path. Tel links go to the dialer, SSL errors cancel the
 * load, and load progress drives the progress bar.
 */
package im.fenqi.qumanfen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ShowAgreementActivity extends ToolBarActivity {
    /**
     * Set on the first onResume, so later resumes, such as returning from the dialer, do not
     * reload the page.
     */
    private boolean loaded = false;

    @BindView(R.id.webview) WebView webView;
    @BindView(R.id.pb) ProgressBar mPb;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_agreement);
        ButterKnife.bind(this);

        setTitle(getIntent().getStringExtra("title"));

        // Fades the bar from half opacity to none over 250 ms when it hides at full progress.
        Animation animation = new AlphaAnimation(0.5f, 0.f);
        animation.setDuration(250);

        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link starting with "tel" opens the dialer, and returning true keeps the
                // WebView from navigating to it. Returning false lets the WebView load every other
                // link itself.
                if (url.startsWith("tel")) {
                    dialPhone(url);
                    return true;
                }
                return false;
            }

            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override public void onPageFinished(WebView view, String url) {

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                if (mPb != null) {
                    mPb.setProgress(newProgress);
                    // At 100 the bar fades out and hides, and above 90 it is dimmed to half
                    // opacity. At 90 or below, a hidden bar is shown again at full opacity, which
                    // covers a new load starting after a finished one.
                    if (newProgress == 100) {
                        mPb.setAnimation(animation);
                        mPb.setVisibility(View.GONE);
                    } else if (newProgress > 90) {
                        mPb.setAlpha(0.5f);
                    } else {
                        if (View.GONE == mPb.getVisibility()) {
                            mPb.setAlpha(1.0f);
                            mPb.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        if (webView == null) {
            return;
        }
        webView.onResume();

        if (!loaded) {
            loaded = true;
            boolean needLoadUrl = true;
            String url = getIntent().getStringExtra("url");
            // A null address, or one starting with "http", is loaded directly. Anything else is
            // treated as a path under the app's assets.
            if (url == null || url.startsWith("http")) {
                webView.loadUrl(url);
            } else {
                Serializable data = getIntent().getSerializableExtra("data");
                if (data != null) {
                    String html = readAsset(url);
                    if (html != null) {
                        // Every "{key}" in the asset text is replaced with that key's value, so
                        // "{name}" becomes the value stored under "name". An entry with a null
                        // value leaves its placeholder unchanged.
                        for (Map.Entry<String, String> entry : ((HashMap<String, String>) data).entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (value != null) {
                                html = html.replace("{" + key + "}", value);
                            }
                        }
                        needLoadUrl = false;
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    }
                }
                // Reached when no map was passed or the asset could not be read, so the asset is
                // loaded by its file URL.
                if (needLoadUrl) {
                    webView.loadUrl("file:///android_asset/" + url);
                }
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (webView == null) {
            return;
        }
        webView.onPause();
    }

    public static Intent getNewIntent(String url, String title) {
        Intent intent = new Intent(App.getInstance(), ShowAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent getNewIntent(String url, String title, HashMap<String, String> data) {
        Intent intent = new Intent(App.getInstance(), ShowAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * Returns the asset's text with the lines joined and no line breaks, because readLine strips
     * them. Returns null if opening or reading fails, and both readers are closed in finally.
     */
    private String readAsset(String asset) {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(getResources().getAssets().open(asset));
            bufReader = new BufferedReader(inputReader);
            String result = "";
            String line;
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dialPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNum));
        startActivity(intent);
    }

}
