/*
 * Reports a sign-in step twice: progress when the step starts and result when it ends, both naming
 * the step.
 */
package me.renrofen.libdata.manager.common;

import me.renrofen.libdata.error.ApiError;

public interface LoginCallback<T> {
    void progress(String pageId);

    void result(String pageId, T object, ApiError apiError);
}
