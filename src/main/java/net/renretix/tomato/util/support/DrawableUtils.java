/*
 * Clears a drawable's state set so pressed or focused looks fall back to the default. A null
 * drawable is ignored.
 */
package net.renretix.tomato.util.support;

import android.graphics.drawable.Drawable;

/**
 * 去除Drawable效果的帮助类
 */
public class DrawableUtils {

    private static final int[] EMPTY_STATE = new int[]{};

    public static void setEmptyState(Drawable drawable) {
        if (null != drawable) {
            drawable.setState(EMPTY_STATE);
        }
    }
}
