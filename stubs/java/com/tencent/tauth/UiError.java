// Stand-in for the QQ SDK (sign-in and share service, not served by any registry).
package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK: why a QQ call failed.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
