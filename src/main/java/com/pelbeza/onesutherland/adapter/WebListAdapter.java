/*
 * Renders a flat list of GridModel tiles with the shared item_app_tile layout, binding each
 * through ViewPagerAdapter.bindTile. Taps are reported to the ItemListener rather than to the
 * activity. SearchAdapter extends this class and feeds updateList with filtered results.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.model.GridModel;

import java.util.ArrayList;

/**
 * The dashboard's link tiles (icon and name). A tap hands the tile's name, code and type to the
 * listener.
 */
public class WebListAdapter extends RecyclerView.Adapter<WebListAdapter.ViewHolder> {

    private final Activity activity;
    private final ViewPagerAdapter.ItemListener listener;
    /**
     * Own copy: updateList clears and refills it, so later changes to the caller's list are not
     * seen.
     */
    private final ArrayList<GridModel> items = new ArrayList<>();

    /**
     * Holds no view references; bindTile looks the views up on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    public WebListAdapter(Activity activity, ViewPagerAdapter.ItemListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void updateList(ArrayList<GridModel> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GridModel item = items.get(position);
        ViewPagerAdapter.bindTile(activity, holder.itemView, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the tile's uniqueCode as the code.
                listener.onItemClick(item.name, item.uniqueCode, item.type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
