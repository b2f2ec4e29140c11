/*
 * Converts a descendant view's bounds into the coordinate space of an ancestor ViewGroup,
 * delegating to one of two implementations picked once by API level.
 */
package com.pelbeza.onesutherland.fabbutton;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class ViewGroupUtils {

    ViewGroupUtils() {
    }

    static {
        // Runs once when the class loads; since IMPL is declared without an initializer, the value
        // assigned here is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new ViewGroupUtilsImplHoneycomb();
        } else {
            IMPL = new ViewGroupUtilsImplBase();
        }
    }

    private static interface ViewGroupUtilsImpl {

        public void offsetDescendantRect(ViewGroup parent, View descendant, Rect rect);
    }

    private static class ViewGroupUtilsImplBase implements ViewGroupUtilsImpl {

        @Override
        public void offsetDescendantRect(ViewGroup parent, View descendant, Rect rect) {
            parent.offsetDescendantRectToMyCoords(descendant, rect);
        }
    }

    private static class ViewGroupUtilsImplHoneycomb implements ViewGroupUtilsImpl {

        @Override
        public void offsetDescendantRect(ViewGroup parent, View child, Rect rect) {
            ViewGroupUtilsHoneycomb.offsetDescendantRect(parent, child, rect);
        }
    }

    private static ViewGroupUtilsImpl IMPL;

    public static void offsetDescendantRect(ViewGroup parent, View child, Rect rect) {
        IMPL.offsetDescendantRect(parent, child, rect);
    }

    public static void getDescendantRect(ViewGroup parent, View descendant, Rect out) {
        // Starts from the descendant's own bounds, e.g. (0, 0, 100, 40) for a 100 by 40 view, then
        // shifts them into parent coordinates in place.
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());
        offsetDescendantRect(parent, descendant, out);
    }
}
