/*
 * Connects a page's file input to an Android picker. One constructor takes the newer multi-file
 * callback with its parameters, the other the older single-file callback with an accept type.
 * createIntent builds the picker intent, and parseResult turns the activity result into URIs and
 * hands them to whichever callback is set, only once.
 */
package im.fenqi.module.js;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

/**
 * 页面的文件选择(input type=file)：生成选择文件的Intent，把选择结果交回页面
 */
public class FileChooserHelper {
    /**
     * Exactly one of the two callbacks is set, depending on the constructor; parseResult clears it
     * after use.
     */
    private ValueCallback<Uri[]> filesCallback;
    private ValueCallback<Uri> fileCallback;
    private WebChromeClient.FileChooserParams params;
    private String acceptType;

    public FileChooserHelper(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        this.filesCallback = callback;
        this.params = params;
    }

    // 旧内核的openFileChooser
    public FileChooserHelper(ValueCallback<Uri> callback, String acceptType) {
        this.fileCallback = callback;
        this.acceptType = acceptType;
    }

    // 页面允许的类型，至少有一项(可能为"")
    public String[] getAcceptTypes() {
        String[] types = params != null ? params.getAcceptTypes() : new String[]{acceptType};
        if (types == null || types.length == 0) {
            types = new String[]{""};
        }
        for (int i = 0; i < types.length; i++) {
            if (types[i] == null) {
                types[i] = "";
            }
        }
        return types;
    }

    public Intent createIntent() {
        if (params != null) {
            // The params' own intent is preferred; the hand-built one is the fallback when there
            // are no params or it returns null.
            Intent intent = params.createIntent();
            if (intent != null) {
                return intent;
            }
        }
        String type = getAcceptTypes()[0];
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(type) ? "*/*" : type);
        return intent;
    }

    // 结果必须交回页面，取消时交回null，否则页面不能再次选择
    public void parseResult(int resultCode, Intent data) {
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Multiple selections come in ClipData and take priority; otherwise a single result is
            // read from getData.
            if (clipData != null && clipData.getItemCount() > 0) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        if (filesCallback != null) {
            filesCallback.onReceiveValue(uris);
            // Clearing the callback makes any later parseResult do nothing, so the page gets
            // exactly one answer.
            filesCallback = null;
        } else if (fileCallback != null) {
            // The single-file callback gets only the first URI, or null on cancel or empty result.
            fileCallback.onReceiveValue(uris != null ? uris[0] : null);
            fileCallback = null;
        }
    }
}
