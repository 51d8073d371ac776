// Stand-in for the QQ SDK (sign-in and share service, not served by any registry).
package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK: the answer of a QQ call.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
