/*
 * Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation), a bottom navigation bar,
 * built in code: a row of tabs, one for each menu item that AHBottomNavigationAdapter adds, with
 * the item's icon above its title. Tapping a tab, or setCurrentItem, selects it and tells the
 * OnTabSelectedListener; the selected tab is drawn in the accent colour.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    private static final int ACCENT = 0xFF1565C0;
    private static final int INACTIVE = 0xFF616161;
    private static final int SELECTED_BACKGROUND = 0x261565C0;

    /** When the tab titles show: the bar always shows them. */
    public enum TitleState {
        ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        /** Called when a tab is chosen; wasSelected tells whether it was the current one already. */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<LinearLayout> tabs = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = 0;
    private boolean colored;
    private boolean selectedBackgroundVisible;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        refresh();
    }

    /** The bar is laid out above the system navigation bar, so there is nothing to change. */
    public void setTranslucentNavigationEnabled(boolean translucentNavigationEnabled) {
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    /** Colored: the bar takes the accent colour and its tabs are white; else a white bar. */
    public void setColored(boolean colored) {
        this.colored = colored;
        refresh();
    }

    /** Shows the bar again, sliding it back in when withAnimation is set. */
    public void restoreBottomNavigation(boolean withAnimation) {
        setVisibility(VISIBLE);
        if (withAnimation) {
            animate().translationY(0);
        } else {
            setTranslationY(0);
        }
    }

    /** Whether the selected tab gets a tinted background. */
    public void setSelectedBackgroundVisible(boolean selectedBackgroundVisible) {
        this.selectedBackgroundVisible = selectedBackgroundVisible;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
    }

    /** Selects the tab and tells the listener. */
    public void setCurrentItem(int position) {
        boolean wasSelected = position == currentItem;
        currentItem = position;
        refresh();
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(position, wasSelected);
        }
    }

    /** Adds a tab with the title and icon (may be null); the first tab starts selected. */
    void addItem(CharSequence title, Drawable icon) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int padding = dp(6);
        tab.setPadding(padding, padding, padding, padding);
        ImageView iconView = new ImageView(context);
        if (icon != null) {
            iconView.setImageDrawable(icon.mutate());
        }
        tab.addView(iconView, new LayoutParams(dp(24), dp(24)));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        tab.addView(titleView);
        final int position = tabs.size();
        tab.setOnClickListener(v -> setCurrentItem(position));
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        refresh();
    }

    private void refresh() {
        setBackgroundColor(colored ? ACCENT : Color.WHITE);
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout tab = tabs.get(i);
            boolean selected = i == currentItem;
            int color = colored ? (selected ? Color.WHITE : 0xB3FFFFFF) : (selected ? ACCENT : INACTIVE);
            Drawable icon = ((ImageView) tab.getChildAt(0)).getDrawable();
            if (icon != null) {
                icon.setTint(color);
            }
            TextView titleView = (TextView) tab.getChildAt(1);
            titleView.setTextColor(color);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 14 : 12);
            tab.setSelected(selected);
            tab.setBackgroundColor(selected && selectedBackgroundVisible
                    ? (colored ? 0x33FFFFFF : SELECTED_BACKGROUND) : Color.TRANSPARENT);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
