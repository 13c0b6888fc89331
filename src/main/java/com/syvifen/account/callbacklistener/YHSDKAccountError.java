/*
 * Mutable holder pairing an int code with a message, with public fields and plain accessors that
 * do no checks.
 */
package com.syvifen.account.callbacklistener;

/**
 * Error code and message handed to onFailed.
 */
public class YHSDKAccountError {
    /**
     * Stays 0 until setErrorCode is called.
     */
    public int errorCode;
    public String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
