/*
 * Launches a file chooser for a web page. exec(FileChooserHelper) keeps the helper, starts the
 * chooser intent that the helper creates with this widget's request code, and returns whether an
 * activity was found. The result returns through parseResult and goes to that same helper, while
 * the String form of exec does nothing.
 */
package im.fenqi.qumanfen.h5.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.module.js.FileChooserHelper;
import im.fenqi.qumanfen.h5.JsBridge;

public class FileChooserWidget extends AbstractWidget {

    private FileChooserHelper fileChooserHelper;

    public FileChooserWidget(JsBridge host) {
        super(host);
    }

    @Override
    public void exec(String data) {

    }

    @Override
    public int requestCode() {
        return 1999;
    }

    @Override
    public void parseResult(int resultCode, Intent data) {
        if (fileChooserHelper != null) {
            fileChooserHelper.parseResult(resultCode, data);
        } else {
            AppLogger.e("FileChooserWidget", "Choose file callback execute failed, cause 'fileChooserHelper' is null !");
        }
    }

    public boolean exec(FileChooserHelper fileChooserHelper) {
        // Stored before launching so parseResult can reach it; a later call replaces the earlier
        // helper.
        this.fileChooserHelper = fileChooserHelper;
        Intent intent = this.fileChooserHelper.createIntent();
        try {
            // Also returns true when the host is gone, because startActivityForResult then starts
            // nothing and raises nothing.
            startActivityForResult(intent, requestCode());
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
