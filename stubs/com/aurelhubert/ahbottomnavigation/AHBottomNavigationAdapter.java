/*
 * Stand-in for AHBottomNavigation's menu adapter (com.aurelhubert:ahbottomnavigation): reads a
 * menu resource and adds one tab for each of its items, with the item's title and icon, to an
 * AHBottomNavigation.
 */
package com.aurelhubert.ahbottomnavigation;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

public class AHBottomNavigationAdapter {

    private final Menu menu;

    public AHBottomNavigationAdapter(Activity activity, int menuRes) {
        menu = new PopupMenu(activity, null).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
    }

    /** Adds the menu's items to the bar, in order. */
    public void setupWithBottomNavigation(AHBottomNavigation bottomNavigation) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            bottomNavigation.addItem(item.getTitle(), item.getIcon());
        }
    }
}
