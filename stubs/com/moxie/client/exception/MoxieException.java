// Stand-in for the Moxie SDK (not rebuilt): an error the SDK reports to its callback.
package com.moxie.client.exception;

public class MoxieException extends Exception {

    private final ExceptionType exceptionType;

    public MoxieException(ExceptionType exceptionType, String message) {
        super(message);
        this.exceptionType = exceptionType;
    }

    public ExceptionType getExceptionType() {
        return exceptionType;
    }
}
