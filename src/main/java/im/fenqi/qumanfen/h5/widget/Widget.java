/*
 * A page-callable native feature: exec starts it with data, requestCode matches activity results
 * to parseResult, and saveState/restoreState carry its state.
 */
package im.fenqi.qumanfen.h5.widget;

import android.content.Intent;
import android.os.Bundle;

public interface Widget {
    void exec(String data);

    int requestCode();

    void parseResult(int resultCode, Intent data);

    void saveState(Bundle state);

    void restoreState(Bundle state);
}
