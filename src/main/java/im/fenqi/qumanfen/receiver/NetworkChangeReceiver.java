/*
 * Logs whether the device is connected and the network type on each connectivity broadcast, then
 * asks IpUtils to refresh the remote IP only when a connection is present.
 */
package im.fenqi.qumanfen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.NetworkUtils;
import im.fenqi.qumanfen.util.IpUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        boolean isNetConnected = NetworkUtils.isConnected(context);
        String netWorkType = NetworkUtils.getNetWorkType(context);
        AppLogger.d("NetworkChangeReceiver", "netWork connected: %1$s, type: %2$s",
                isNetConnected, netWorkType);
        if (isNetConnected) {
            IpUtils.updateRemoteIp();
        }
    }
}
