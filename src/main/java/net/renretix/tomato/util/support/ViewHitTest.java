/*
 * Tests whether a point, in the parent's coordinates, lies inside a view's bounds shifted by its
 * translation, with every edge inclusive.
 */
package net.renretix.tomato.util.support;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewHitTest {
    public static boolean isPointInView(View view, int x, int y) {
        // Adding 0.5 before the cast rounds a positive translation to the nearest pixel: 2.6
        // becomes 3.
        int translationX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int translationY = (int) (ViewCompat.getTranslationY(view) + 0.5f);

        int left = view.getLeft() + translationX;
        int right = view.getRight() + translationX;

        int top = view.getTop() + translationY;
        int bottom = view.getBottom() + translationY;

        return (x >= left && x <= right && y >= top && y <= bottom);
    }
}
