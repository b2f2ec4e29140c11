/*
 * Builds each page in code as a vertical LinearLayout of rows. Each row is a horizontal
 * LinearLayout with weight sum COLUMNS, filled with item_app_tile views that bindTile fills in.
 * updateList copies the pages and notifies, and POSITION_NONE from getItemPosition makes the
 * ViewPager rebuild every page. WebListAdapter calls bindTile too, so tiles look the same in both
 * lists.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.model.GridModel;
import com.pelbeza.onesutherland.model.PagerModel;

import java.util.ArrayList;

/**
 * The dashboard's app tiles, one page per PagerModel, laid out three by three. A tap hands the
 * tile's name, code and type to the hosting BaseActivity's navigateItem.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Tiles per row; also the weight sum of each row.
     */
    private static final int COLUMNS = 3;

    private final Activity activity;
    /**
     * Own copy of the page list, which updateList clears and refills.
     */
    private final ArrayList<PagerModel> pages = new ArrayList<>();

    /**
     * Receives a tapped tile's name, code (screen key or URL) and type ("APP" or "API").
     */
    public interface ItemListener {
        void onItemClick(String name, String code, String type);
    }

    public ViewPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void updateList(ArrayList<PagerModel> list) {
        pages.clear();
        pages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Shows a tile's name and loads its icon; shared by the tile lists.
     */
    static void bindTile(Activity activity, View tile, GridModel item) {
        ((TextView) tile.findViewById(R.id.tileName)).setText(item.name);
        // The placeholder is shown while the icon loads and again if the load fails.
        Glide.with(activity).load(item.url).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).into((ImageView) tile.findViewById(R.id.tileIcon));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        ArrayList<GridModel> tiles = pages.get(position).gridList;
        // A new row starts at every multiple of COLUMNS, and since i begins at 0 a row exists
        // before the first tile is added. Seven tiles start rows at 0, 3 and 6: two full rows and
        // one holding a single tile.
        LinearLayout row = null;
        for (int i = 0; i < tiles.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                row.setWeightSum(COLUMNS);
                page.addView(row);
            }
            final GridModel item = tiles.get(i);
            // Inflated against the row to get its layout params but not attached; it is added
            // below with explicit params.
            View tile = LayoutInflater.from(activity).inflate(R.layout.item_app_tile, row, false);
            bindTile(activity, tile, item);
            // The tap needs the hosting activity to be a BaseActivity, and it passes the tile's
            // uniqueCode as the code.
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) activity).navigateItem(activity, item.name, item.uniqueCode, item.type);
                }
            });
            // Width 0 with weight 1 out of a sum of 3 gives each tile a third of the row. A short
            // last row therefore keeps its tiles the same width instead of stretching them.
            row.addView(tile, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Rebuilds every page after updateList.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
