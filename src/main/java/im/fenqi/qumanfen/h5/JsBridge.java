/*
 * The operations a web page bridge gives widgets: launching activities, saving and restoring
 * state, registering for results and calling JavaScript functions.
 */
package im.fenqi.qumanfen.h5;

import android.content.Intent;
import android.os.Bundle;

import im.fenqi.qumanfen.h5.widget.Widget;

public interface JsBridge {

  void startActivityForResult(Intent intent, int requestCode);

  void startActivity(Intent intent);

  void restoreState(Bundle savedInstanceState);

  void saveState(Bundle savedInstanceState);

  void addWidget(Widget widget);

  void executeJs(String functionCall, String callBackParam);
}
