package net.renretix.tomato.util.support;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewHitTest {
    /**
     * Bounds are inclusive: a point exactly on an edge counts as inside.
     */
    public static boolean isPointInView(View view, int x, int y) {
        int translationX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int translationY = (int) (ViewCompat.getTranslationY(view) + 0.5f);

        int right = view.getLeft() + translationX;
        int bottom = view.getRight() + translationX;

        int left = view.getTop() + translationY;
        int top = view.getBottom() + translationY;

        return (x >= right && x <= bottom && y >= left && y <= top);
    }
}
