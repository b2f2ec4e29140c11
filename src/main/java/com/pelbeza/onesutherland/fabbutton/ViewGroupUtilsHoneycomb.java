/*
 * Holds one static helper that maps rectangles between view coordinate systems.
 */
package com.pelbeza.onesutherland.fabbutton;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Honeycomb-and-later implementation behind ViewGroupUtils.
 */
class ViewGroupUtilsHoneycomb {

    /**
     * Rewrites rect in place, from the child's coordinates into the group's.
     */
    static void offsetDescendantRect(ViewGroup group, View child, Rect rect) {
        group.offsetDescendantRectToMyCoords(child, rect);
    }
}
