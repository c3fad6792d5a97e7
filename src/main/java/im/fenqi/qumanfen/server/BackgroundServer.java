/*
 * Sends work to an IntentService through two static entry points, and the service reads each
 * intent's action and flag on its worker thread. start sends the "im.fenqi.server" action with the
 * collect_contacts flag set, and it sends nothing more once a start has succeeded. startInsert
 * sends the "insertOrReplace" action on every call.
 */
package im.fenqi.qumanfen.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

@Deprecated
public class BackgroundServer extends IntentService {

    /**
     * Set to true only when startService returns a component. After that, later start calls skip
     * sending for the rest of the process. A null return leaves it false, so the next call tries
     * again.
     */
    private static boolean isStarted = false;

    public BackgroundServer() {
        super("BackgroundServer");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            boolean collectContacts = intent.getBooleanExtra("collect_contacts", false);
            if (action.equals("im.fenqi.server") && collectContacts) {
                // nothing
            } else if (action.equals("insertOrReplace")) {
                // nothing
            }
        }
    }

    public static void start(Context context) {
        if (!isStarted) {
            Intent intent = new Intent(context, BackgroundServer.class);
            intent.setAction("im.fenqi.server");
            intent.putExtra("collect_contacts", true);
            isStarted = context.startService(intent) != null;
        }
    }

    public static void startInsert(Context context) {
        Intent intent = new Intent(context, BackgroundServer.class);
        intent.setAction("insertOrReplace");
        context.startService(intent);
    }

}
