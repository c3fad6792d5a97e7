/*
 * Implements the bridge for a BasePageFragment. Activity launches and UI-thread work go through
 * the fragment only while it is added, and JavaScript calls are evaluated in its web view. Widgets
 * are registered by request code, so handleActivityResult can give each result to one widget and
 * then drop it. Across recreation, saveState records each widget's class name and state.
 * restoreState restores the web view, rebuilds widgets by reflection and switches loadState so
 * that JS calls queue until onJsLoadFinish replays them.
 */
package im.fenqi.qumanfen.h5;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.smtt.sdk.WebView;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.module.js.IWebView;
import im.fenqi.qumanfen.fragment.BasePageFragment;
import im.fenqi.qumanfen.h5.widget.Widget;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class JsBridgeHelper implements FragmentJsBridge {

  // 0: normal, 1: restoring state, 2: restored page finished loading
  private AtomicInteger loadState = new AtomicInteger(0);

  private BasePageFragment fragment;
  /**
   * Keyed by request code. An entry is removed once its result has been delivered.
   */
  private SparseArray<Widget> widgets;
  /**
   * Non-null only between restoreState and onJsLoadFinish.
   */
  private ArrayList<Runnable> pendingJs;

  public JsBridgeHelper(BasePageFragment fragment) {
    this.fragment = fragment;
    widgets = new SparseArray<>();
  }

  public BasePageFragment getFragment() {
    return fragment;
  }

  private boolean isFragmentAttached() {
    return fragment != null && fragment.isAdded();
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    if (isFragmentAttached()) {
      fragment.startActivityForResult(intent, requestCode);
    } else {
      AppLogger.debug("JsBridgeHelper", fragment.getFragmentName() + " not attached to Activity!");
    }
  }

  @Override
  public void startActivity(Intent intent) {
    if (isFragmentAttached()) {
      fragment.startActivity(intent);
    } else {
      AppLogger.debug("JsBridgeHelper", fragment.getFragmentName() + " not attached to Activity!");
    }
  }

  private void runOnUiThread(Runnable action) {
    if (isFragmentAttached()) {
      fragment.executeRunnableOnUiThread(action);
    } else {
      AppLogger.debug("JsBridgeHelper", fragment.getFragmentName() + " not attached to Activity!");
    }
  }

  private IWebView getWebView() {
    return fragment.getWebView();
  }

  @Override
  public void restoreState(Bundle savedInstanceState) {
    // Runs only from state 0 and only when a view exists. loadState is never set back to 0, so
    // later restores are ignored.
    if (loadState.get() == 0
        && getWebView() != null
        && getWebView().getView() != null) {
      // JS calls are queued until the restored page finishes loading
      loadState.set(1);
      pendingJs = new ArrayList<>();
      ((WebView) getWebView().getView()).restoreState(savedInstanceState);
      AppLogger.debug("JsBridgeHelper", "restore state:" + getWebView().getOriginalUrl());
      // Widgets are rebuilt from the names written by saveState, through a public constructor that
      // takes a JsBridge, and each gets its own saved state back.
      String[] widgetClasses = savedInstanceState.getStringArray("widgets");
      // Even without widget names, loadState stays at 1, so JS keeps queuing until the page
      // finishes.
      if (widgetClasses == null) {
        return;
      }
      for (String clsName : widgetClasses) {
        try {
          Class<?> cls = Class.forName(clsName);
          Constructor<?> cons = cls.getConstructor(JsBridge.class);
          Widget widget = (Widget) cons.newInstance(this);
          widget.restoreState(savedInstanceState);
        } catch (ClassNotFoundException e) {
          e.printStackTrace();
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (InstantiationException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void saveState(Bundle savedInstanceState) {
    if (widgets == null) {
      return;
    }
    // The array is sized to all entries, so a null widget leaves a null slot at its index.
    String[] widgetClasses = new String[widgets.size()];
    for (int i = 0; i < widgets.size(); i++) {
      Widget widget = widgets.valueAt(i);
      if (widget != null) {
        widgetClasses[i] = widget.getClass().getName();
        // All widgets write into the same Bundle, so each needs keys of its own.
        widget.saveState(savedInstanceState);
      }
    }
    savedInstanceState.putStringArray("widgets", widgetClasses);
  }

  public void onJsLoadFinish() {
    if (loadState.get() == 1) {
      // Moving to 2 first makes later executeJs calls run directly instead of queuing.
      loadState.set(2);
      // Run the JS calls queued while the state was being restored
      for (Runnable action : pendingJs) {
        runOnUiThread(action);
      }
      if (pendingJs != null) {
        pendingJs.clear();
        pendingJs = null;
      }
    }
  }

  public void executeJs(final String jsCallBack) {
    // Calls made while detached, or with an empty script, are dropped, not queued.
    if (!isFragmentAttached() || TextUtils.isEmpty(jsCallBack)) {
      return;
    }
    final Runnable action =
        new Runnable() {
          @Override
          public void run() {
            evaluateJs(jsCallBack);
          }
        };
    // For example, a call that arrives after restoreState but before the page finishes is held
    // here and evaluated from onJsLoadFinish.
    if (loadState.get() == 1 && pendingJs != null) {
      pendingJs.add(action);
    } else {
      runOnUiThread(action);
    }
  }

  private void evaluateJs(final String jsCallBack) {
    AppLogger.debug("JsBridgeHelper", "evaluateJavascript:" + jsCallBack);
    if (getWebView() != null) {
      getWebView()
          .evaluateJavascript(jsCallBack, JsBridgeHelper::logJsResult);
    }
  }

  private static void logJsResult(String value) {
    AppLogger.debug("JsBridgeHelper", "onReceiveValue:" + value);
  }

  @Override
  public void executeJs(String functionCall, String callBackParam) {
    final StringBuilder builder;
    // For example, function cb with param it's becomes cb('it\'s'), and an empty param gives cb().
    // The escaping stops backslashes, quotes, line breaks and U+2028/U+2029 from ending the
    // single-quoted literal.
    if (TextUtils.isEmpty(callBackParam)) {
      builder = new StringBuilder(functionCall);
      builder.append("()");
    } else {
      builder = new StringBuilder(functionCall);
      builder
          .append("('")
          .append(callBackParam.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
              .replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029"))
          .append("')");
    }
    executeJs(builder.toString());
  }

  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // The request code must match the one the widget registered with. Results for unknown codes
    // are ignored.
    Widget widget = widgets.get(requestCode);
    if (widget != null) {
      widget.parseResult(resultCode, data);
      widgets.remove(requestCode);
    }
  }

  @Override
  public void addWidget(Widget widget) {
    // A widget with request code 0 is never registered and never receives a result. A second
    // widget with the same code replaces the first.
    if (widget.requestCode() == 0) {
      return;
    }
    if (widgets == null) {
      widgets = new SparseArray<>();
    }
    widgets.put(widget.requestCode(), widget);
  }
}
