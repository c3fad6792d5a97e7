// Stand-in for the Alibaba feedback SDK (not rebuilt): why the feedback screen could not be used.
package com.alibaba.sdk.android.feedback.util;

public enum ErrorCode {
    /** The feedback service is out of reach. */
    SERVICE_UNAVAILABLE
}
