/*
 * Keeps the full tile list and gives the inherited WebListAdapter display list either all of it or
 * a filtered subset; taps go through the inherited listener. Filtering follows
 * android.widget.Filter: performFiltering builds the matches off the main thread, and
 * publishResults hands them to updateList on the main thread.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelbeza.onesutherland.model.GridModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The search screen's tiles, shown as the dashboard's link tiles are. getFilter() narrows them to
 * the names that contain the typed text, ignoring case; empty text shows them all.
 */
public class SearchAdapter extends WebListAdapter implements Filterable {

    /**
     * Held by reference and never changed here; every query filters from it rather than from the
     * last result.
     */
    private final ArrayList<GridModel> allItems;

    public SearchAdapter(Activity activity, ArrayList<GridModel> items, ViewPagerAdapter.ItemListener listener) {
        super(activity, listener);
        this.allItems = items;
        updateList(items);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Null becomes empty text. Both sides are lowered with the device locale and the
                // query is trimmed, so "  PAY " matches "Payslip".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                ArrayList<GridModel> matches = new ArrayList<>();
                for (GridModel item : allItems) {
                    // A tile whose name is null never matches, even when the text is empty.
                    if (item.name != null && item.name.toLowerCase(Locale.getDefault()).contains(query)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // updateList copies the matches into the display list and notifies.
                updateList((ArrayList<GridModel>) results.values);
            }
        };
    }
}
