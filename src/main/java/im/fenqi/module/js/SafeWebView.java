/*
 * WebView that mirrors every added JavaScript interface in a map keyed by name, so the object
 * bound under a name can be fetched back later. isSafe reports whether the device runs API level
 * 17 or above.
 */
package im.fenqi.module.js;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录已添加的js接口的系统WebView，JsBridgeHelper按名字取回接口对象
 */
public class SafeWebView extends WebView {
    private final Map<String, Object> jsInterfaces = new HashMap<>();

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 4.2起只有@JavascriptInterface标注的方法对页面可见，addJavascriptInterface才是安全的
    public boolean isSafe() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        // Adding under a name that is already used replaces the earlier entry in the map.
        jsInterfaces.put(name, object);
    }

    @Override
    public void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        jsInterfaces.remove(name);
    }

    /**
     * Null when nothing was added under the name, or when it has been removed.
     */
    public Object getJsInterface(String name) {
        return jsInterfaces.get(name);
    }
}
