package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.model.GridModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The search screen's tiles. getFilter() narrows them to the names that contain the typed text,
 * ignoring case; empty text shows them all. A tap hands the tile's name, code and type to the
 * listener.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> implements Filterable {

    private final Activity activity;
    private final ArrayList<GridModel> allItems;
    private final ViewPagerAdapter.ItemListener listener;
    private ArrayList<GridModel> shownItems;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    public SearchAdapter(Activity activity, ArrayList<GridModel> items, ViewPagerAdapter.ItemListener listener) {
        this.activity = activity;
        this.allItems = items;
        this.listener = listener;
        this.shownItems = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GridModel item = shownItems.get(position);
        ViewPagerAdapter.bindTile(activity, holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item.name, item.uniqueCode, item.type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                ArrayList<GridModel> matches = new ArrayList<>();
                for (GridModel item : allItems) {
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
                shownItems = (ArrayList<GridModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
