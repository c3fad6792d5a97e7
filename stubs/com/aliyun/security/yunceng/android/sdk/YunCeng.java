// Stand-in for the Aliyun security (YunCeng) SDK (not rebuilt): initialisation is local and
// succeeds (0), but the security service is out of reach, so no session token can be had:
// GetSession leaves the buffer empty and answers a non-zero code.
package com.aliyun.security.yunceng.android.sdk;

public class YunCeng {

    /** Answer of GetSession: the service could not be reached. */
    public static final int CODE_SERVICE_UNAVAILABLE = -1;

    public static int initEx(String appKey, String token) {
        return 0;
    }

    public static int GetSession(StringBuffer session) {
        return CODE_SERVICE_UNAVAILABLE;
    }
}
