/*
 * Flattens a list of sections into one row index. flatten builds rows as pairs of section and
 * child indexes, and getItemCount, getItemViewType and onBindViewHolder all resolve a position
 * through it before calling the subclass's section or child hooks. rows must be rebuilt whenever
 * the sections or their children change; insertNewChild and notifyDataChanged do so before
 * notifying. The section list is kept by reference.
 */
package com.pelbeza.onesutherland.categorizedrecyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.model.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each section as a header row followed by one row per child. Headers have view type
 * VIEW_TYPE_SECTION; a notification child gets the type of its kind (2 text, 3 image, 4 button or
 * document, 5 video) and any other child VIEW_TYPE_CHILD.
 */
public abstract class SectionRecyclerViewAdapter<S extends Section<C>, C, SVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_SECTION = 1;
    /**
     * Also the type given to notification children of any unlisted kind, "text" included, so
     * subclasses get 2 for both.
     */
    public static final int VIEW_TYPE_CHILD = 2;

    protected Context context;
    /**
     * Not final, because notifyDataChanged swaps it.
     */
    private List<S> sectionItemList;

    /**
     * One entry per row: {section position, child position}, the child position -1 for a header.
     */
    private final List<int[]> rows = new ArrayList<>();

    public SectionRecyclerViewAdapter(Context context, List<S> sectionItemList) {
        this.context = context;
        this.sectionItemList = sectionItemList;
        flatten();
    }

    /**
     * For section A with two children and section B with none (or a null child list), rows become
     * {0,-1}, {0,0}, {0,1}, {1,-1}: four positions.
     */
    private void flatten() {
        rows.clear();
        for (int s = 0; s < sectionItemList.size(); s++) {
            rows.add(new int[]{s, -1});
            List<C> children = sectionItemList.get(s).getChildItems();
            for (int c = 0; children != null && c < children.size(); c++) {
                rows.add(new int[]{s, c});
            }
        }
    }

    public abstract SVH onCreateSectionViewHolder(ViewGroup sectionViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindSectionViewHolder(SVH sectionViewHolder, int sectionPosition, S section);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int sectionPosition, int childPosition, C child);

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = rows.get(position);
        // A negative child index marks a header row.
        if (row[1] < 0) {
            return VIEW_TYPE_SECTION;
        }
        return getChildViewType(sectionItemList.get(row[0]).getChildItems().get(row[1]));
    }

    private int getChildViewType(C child) {
        if (!(child instanceof Notification) || ((Notification) child).realmGet$type() == null) {
            return VIEW_TYPE_CHILD;
        }
        // Case is ignored, so "Image" and "IMAGE" both give 3.
        switch (((Notification) child).realmGet$type().toLowerCase()) {
            case "image":
                return 3;
            case "button":
            case "document":
                return 4;
            case "video":
                return 5;
            default:
                return VIEW_TYPE_CHILD;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type other than VIEW_TYPE_SECTION, including 3 to 5, goes to
        // onCreateChildViewHolder, which has to tell the kinds apart by viewType itself.
        if (viewType == VIEW_TYPE_SECTION) {
            return onCreateSectionViewHolder(parent, viewType);
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts below hold only when the subclass's create hooks return SVH for headers and
        // CVH for children.
        int[] row = rows.get(position);
        S section = sectionItemList.get(row[0]);
        if (row[1] < 0) {
            onBindSectionViewHolder((SVH) holder, row[0], section);
        } else {
            onBindChildViewHolder((CVH) holder, row[0], row[1], section.getChildItems().get(row[1]));
        }
    }

    /**
     * Adds child to the section's own child list at childPosition and shows it.
     */
    public void insertNewChild(C child, int sectionPosition, int childPosition) {
        // The section's child list must accept add, and childPosition must lie between 0 and its
        // current size.
        sectionItemList.get(sectionPosition).getChildItems().add(childPosition, child);
        flatten();
        int header = indexOf(sectionPosition, -1);
        // If section 1's header sits at row 3, a child inserted at position 0 becomes row 4.
        notifyItemInserted(header + 1 + childPosition);
        // The header shows the section's size.
        notifyItemChanged(header);
    }

    /**
     * Shows sectionItemList in place of the current sections.
     */
    public void notifyDataChanged(List<S> sectionItemList) {
        // Rows are rebuilt before notifyDataSetChanged, because the RecyclerView reads
        // getItemCount during the relayout that follows.
        this.sectionItemList = sectionItemList;
        flatten();
        notifyDataSetChanged();
    }

    /**
     * Linear scan over rows; returns -1 when the pair is absent.
     */
    private int indexOf(int sectionPosition, int childPosition) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0] == sectionPosition && rows.get(i)[1] == childPosition) {
                return i;
            }
        }
        return -1;
    }
}
