package me.renrofen.libdata.error;

import android.content.Context;

/**
 * A failed local or remote call: code -1 when the server could not be reached, the server's own
 * code otherwise.
 */
public class ApiError extends Exception {
    public static final int CODE_NETWORK = -1;

    private final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The text a screen shows for this error.
     */
    public String getMessage(Context context) {
        return getMessage();
    }
}
