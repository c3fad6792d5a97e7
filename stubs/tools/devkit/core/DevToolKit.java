// Stand-in for the DevToolKit debug tools (not rebuilt): the tools are not part of this build, so
// open() only logs that they are unavailable.
package tools.devkit.core;

import android.util.Log;

public class DevToolKit {

    private static final DevToolKit INSTANCE = new DevToolKit();

    private DevToolKit() {
    }

    public static DevToolKit get() {
        return INSTANCE;
    }

    public void open() {
        Log.i("DevToolKit", "debug tools are not available in this build");
    }
}
