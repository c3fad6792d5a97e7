// Stand-in for the Moxie SDK (not rebuilt): kinds of start-up error the SDK reports.
package com.moxie.client.exception;

public enum ExceptionType {
    SDK_HAS_STARTED,
    SDK_LACK_PARAMETERS,
    WRONG_PARAMETERS
}
