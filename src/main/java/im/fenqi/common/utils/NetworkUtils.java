/*
 * Helpers that answer questions about the device network through Android system services: whether
 * a network is up, its kind, the Wi-Fi state, SSID, operator and cell data, and the device's IP
 * addresses. Reachability is checked by running a single ping through ShellUtils. The public IP
 * comes from fetching and cutting up a web page, and the local Wi-Fi IP from WifiInfo.
 * getIPAddress(Context) joins these: it picks an interface address or the fetched address
 * depending on the active network type. The mobile data getter and setter call hidden
 * TelephonyManager methods by reflection.
 */
package im.fenqi.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * 网络类工具类
 * <p>
 * 需要添加的权限
 *
 * <uses-permission android:name="android.permission.INTERNET"/>
 * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
 * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE"/>
 */
public class NetworkUtils {
    public static void openWirelessSettings(Context context) {
        // The new-task flag lets a non-Activity context start the settings screen.
        context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        return ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    /**
     * 判断网络是否连接
     * <p>
     * 需要在manifest中添加如下权限：
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
     *
     * @param context 上下文
     * @return true: 网络已连接<br>false: 网络未连接
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // There is no active network info when nothing is connected, so null counts as not
        // connected.
        return info != null && info.isConnected();
    }


    public static boolean isAvailableByPing() {
        return isAvailableByPing(null);
    }

    /**
     * check network availability, ping to be judge
     *
     * @param ip ipAddress
     * @return boolean
     */
    public static boolean isAvailableByPing(String ip) {

        // ping 的地址，可以换成任何一种可靠的外网
        if (ip == null || ip.length() <= 0) {
            // A null or empty ip falls back to a fixed default address.
            ip = "223.5.5.5";
        }

        // ping 的状态
        boolean result = false;
        // Sends one packet ("-c 1"), and a command result of 0 counts as reachable.
        ShellUtils.CommandResult commandResult = ShellUtils.execCmd(String.format("%s -c 1 %s", "ping", ip), false);
        result = commandResult.result == 0;

        if (commandResult.errorMsg != null) {
            Log.d("NetworkUtils", "isAvailableByPing() called" + commandResult.errorMsg);
        }
        if (commandResult.successMsg != null) {
            Log.d("NetworkUtils", "isAvailableByPing() called" + commandResult.successMsg);
        }
        return result;
    }

    /**
     * 判断移动数据是否打开
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean getDataEnabled(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethod only looks at methods declared by the runtime class, and a missing
            // method throws; any failure ends in the catch and returns false.
            Method method = tm.getClass().getDeclaredMethod("getDataEnabled");
            if (null != method) {
                return (Boolean) method.invoke(tm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 打开或关闭移动数据
     *
     * @param context   上下文
     * @param isEnabled boolean
     * @return whether the toggle was made; false without the system privilege it needs
     */
    public static boolean setDataEnabled(Context context, boolean isEnabled) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Method method = tm.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            if (null != method) {
                // Returns true as soon as invoke completes without an exception.
                method.invoke(tm, isEnabled);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断 wifi 是否打开
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean getWifiEnabled(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * 检测WIFI是否连接
     *
     * @return true, 连接正常; false, 连接断开
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The active network must be Wi-Fi and connected.
        NetworkInfo active = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean wifiConnected = active != null
                && ((active.getType() == ConnectivityManager.TYPE_WIFI))
                && active.isConnected();
        if (wifiConnected) {
            AppLogger.d("NetworkUtils", "wifi is connected!");
        } else {
            AppLogger.d("NetworkUtils", "wifi is not connected!");
        }
        return wifiConnected;
    }


    public static boolean isWifiAvailable(Context context) {
        // True when Wi-Fi is the connected active network and the ping succeeds, so the ping went
        // over Wi-Fi.
        return isWifiConnected(context) && isAvailableByPing();
    }

    /**
     * 静态方法获得网络运营商名称
     *
     * @param context 上下文
     * @return 网络运营商名称
     */
    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Returns null only when the telephony service is missing.
            return telephonyManager.getNetworkOperatorName();
        }
        return null;
    }

    /**
     * 获取网络类型
     *
     * @param context the context
     * @return String 网络类型
     */
    public static String getNetWorkType(Context context) {

        String type = "UNKNOWN";
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // A connecting network also counts, so it gets a type before it is fully connected.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return type;
        }

        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                type = "WIFI";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // The mobile subtype picks the label, for example NETWORK_TYPE_LTE gives "4G_LTE";
                // subtypes not listed here give "UNKNOWN".
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        type = "2G_GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        type = "2G_EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        type = "3G_UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        type = "3G_HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        type = "3G_HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        type = "2G_CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        type = "2G_1xRTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = "2G_IDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = "3G_HSPAP";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        type = "3G_EVDO_A";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        type = "3G_EHRPD";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        type = "3G_EVDO_0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        type = "3G_EVDO_B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        type = "3G_HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "4G_LTE";
                        break;
                    default:
                        type = "UNKNOWN";
                }
                break;
            // Active networks other than Wi-Fi or mobile are reported as "UNKNOWN".
            default:
                type = "UNKNOWN";
                break;
        }
        return type;
    }


    public static String getCellLocationInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String operator = telephonyManager.getNetworkOperator();
        CellLocation cellLocation = telephonyManager.getCellLocation();

        AppLogger.d("NetworkUtils", "networkOperator: " + operator);

        String cellLocationInfo = "";

        // The operator string starts with the three-digit MCC; with no location or a string
        // shorter than 4, the result is "". parseInt throws NumberFormatException if those digits
        // are not numeric.
        if (cellLocation != null && operator != null && operator.length() >= 4) {

            int mcc = Integer.parseInt(operator.substring(0, 3));

            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                // Values are joined with no separator: operator "46000", LAC 12 and CID 34 give
                // "460001234".
                cellLocationInfo = operator
                        + gsmCellLocation.getLac() + gsmCellLocation.getCid();
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                // Only the MCC is used for CDMA, followed by the system, network and base station
                // IDs, again with no separators.
                cellLocationInfo = "" + mcc
                        + cdmaCellLocation.getSystemId()
                        + cdmaCellLocation.getNetworkId()
                        + cdmaCellLocation.getBaseStationId();
            }
        }

        return cellLocationInfo;
    }


    public static WifiInfo getWifiInfo(Context context) {
        // Uses the application context to get WifiManager.
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiMgr.getConnectionInfo();
    }

    /**
     * 获取wifi SSID，去掉引号
     *
     * @param context 上下文
     * @return SSID
     */
    public static String getWifiSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        String wifiSSID = info.getSSID();

        if (!TextUtils.isEmpty(wifiSSID)) {
            // The SSID comes wrapped in double quotes, so "\"Home\"" becomes "Home"; null or empty
            // values are returned unchanged.
            wifiSSID = wifiSSID.replace("\"", "");
        }

        return wifiSSID;
    }


    /**
     * 获取设备IP
     *
     * @param useIPv4 true返回ipv4
     * @return ip
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Interfaces that are down are skipped; the first non-loopback address of the
                // requested family wins, in enumeration order.
                if (!intf.isUp()) continue;
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // A colon can only appear in an IPv6 literal.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // "fe80::1%wlan0" becomes "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Returns null when no address matches or the interfaces cannot be listed.
        return null;
    }

    /**
     * 获取设备IP
     *
     * @param context the context
     * @return IP 地址
     */
    public static String getIPAddress(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // On mobile, unlike getIPAddress(boolean), interfaces are not checked for being up,
            // and the first non-loopback IPv4 address is returned.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                            .hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> addresses = intf.getInetAddresses(); addresses.hasMoreElements(); ) {
                            InetAddress inetAddress = addresses.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    AppLogger.i("NetworkUtils", e.getMessage(), e);
                }

            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // On Wi-Fi, the address from the fetched page is used, and the Wi-Fi interface
                // address is the fallback when that is empty; this branch does blocking HTTP on
                // the calling thread.
                String[] addressInfo = getNetIp();
                String ip = addressInfo[0];
                return TextUtils.isEmpty(ip) ? getLocalIp(context) : ip;
            }
        } else {
            AppLogger.d("NetworkUtils", "Network is unavailable!");
        }
        // Also reached for other network types and when the mobile scan finds no address.
        return null;
    }

    /**
     *  网络IP 省市
     *
     * @return String []{ip, addressDetail}
     */
    public static String[] getNetIp() {
        // Slot 0 holds the IP and slot 1 the location text; each stays null if the request fails
        // or the response is not 200.
        String[] address = new String[2];

        InputStream in = null;
        HttpURLConnection connection = null;
        try {

            URL url = new URL("http://2019.ip138.com/ic.asp");
            connection = (HttpURLConnection) url.openConnection();
            // Waits at most 15 s to connect and 30 s per read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                in = connection.getInputStream();
                // The page is decoded as GBK.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "gbk"));
                StringBuilder builder = new StringBuilder();
                String temp;
                while ((temp = reader.readLine()) != null) {
                    builder.append(temp + "\n");
                }

                // The IP is the text between the first "[" and the next "]": "...[x]..." gives
                // "x".
                int start = builder.indexOf("[");
                int end = builder.indexOf("]", start + 1);
                String ip = builder.substring(start + 1, end);
                address[0] = ip;

                // The location starts after the first full-width colon that follows the "]" and
                // runs until the next "</". If the page lacks these markers, substring throws, the
                // catch takes it and the slots not yet filled stay null.
                start = builder.indexOf("：", end + 1) + 1;
                end = builder.indexOf("</", start);
                String addressDetail = builder.substring(start, end);

                address[1] = addressDetail;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether the fetch worked or not, so the stream is closed and the connection
            // dropped.
            IOUtils.closeIO(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return address;
    }

    public static String getLocalIp(Context context) {
        WifiInfo info = getWifiInfo(context);
        // WifiInfo gives the IPv4 address as an int with the first octet in the low byte.
        return formatIpv4(info.getIpAddress());
    }

    private static String formatIpv4(int ipv4) {
        return (ipv4 & 0xFF) + "." +
                (ipv4 >> 8 & 0xFF) + "." +
                (ipv4 >> 16 & 0xFF) + "." +
                (ipv4 >> 24 & 0xFF);
    }

}
