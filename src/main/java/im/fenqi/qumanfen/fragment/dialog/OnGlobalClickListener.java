/*
 * Receives a dialog's click with its name, a message and the view.
 */
package im.fenqi.qumanfen.fragment.dialog;

import android.view.View;

public interface OnGlobalClickListener {
    void onClick(String dialogName, String msg, View v);
}
