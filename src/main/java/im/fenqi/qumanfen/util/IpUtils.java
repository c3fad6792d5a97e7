/*
 * Keeps the device's public IP as reported by the server in a static field. It reads as an empty
 * string until updateRemoteIp has succeeded once, and a failed request keeps the last value.
 */
package im.fenqi.qumanfen.util;

import com.google.gson.JsonObject;

import im.fenqi.common.utils.AppLogger;
import im.fenqi.qumanfen.api.QumanfenApi;
import im.fenqi.qumanfen.model.Result;
import im.fenqi.qumanfen.rx.RxTransformers;

public class IpUtils {

    private static String remoteIp = "";

    public static String getRemoteIp(){
        return remoteIp;
    }

    public static void updateRemoteIp(){
        AppLogger.d("IpUtils", "updateRemoteIp");
        QumanfenApi.getRemoteIp().compose(RxTransformers.doApiQuiet(null)).subscribe(IpUtils::storeRemoteIp, IpUtils::ignoreError);
    }

    private static void storeRemoteIp(Result response){
        JsonObject object = (JsonObject) response.getData();
        // Expects the response data to be a JSON object with an "ip" member.
        remoteIp = object.get("ip").getAsString();
    }

    private static void ignoreError(Throwable err){
        // do nothing
    }

}
