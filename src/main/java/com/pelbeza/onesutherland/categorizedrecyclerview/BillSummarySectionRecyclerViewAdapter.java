package com.pelbeza.onesutherland.categorizedrecyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The sectioned adapter of the bill summary; its children all have VIEW_TYPE_CHILD.
 */
public abstract class BillSummarySectionRecyclerViewAdapter<S extends Section<C>, C, SVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends SectionRecyclerViewAdapter<S, C, SVH, CVH> {

    public BillSummarySectionRecyclerViewAdapter(Context context, List<S> sectionItemList) {
        super(context, sectionItemList);
    }
}
