/*
 * Builds a ListView of guideline entries in which section headers and tappable items share one
 * list of Security records. Callers append rows in display order through addItem or
 * addSectionHeaderItem. The header method also records the new row's position in sectionHeader,
 * and getItemViewType reads that set to choose between two layouts. Tapping an item routes on its
 * pdfUrl. The two keywords open the vaccination centre or helpline screens, and a ".pdf" ending
 * opens the document viewer. Any other value does nothing.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.CovidCenterMainActivity;
import com.pelbeza.onesutherland.activities.CovidWebsites;
import com.pelbeza.onesutherland.activities.PDFViewer1;
import com.pelbeza.onesutherland.model.Security;

import java.util.ArrayList;
import java.util.TreeSet;

public class GuidelinesAdapter extends BaseAdapter {

    public Activity activity;
    private ArrayList<Security> mData = new ArrayList<>();
    /**
     * Holds the positions of header rows; since rows are only ever appended, a recorded position
     * keeps pointing at the same header.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();

    private LayoutInflater mInflater;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    public GuidelinesAdapter(Activity activity) {
        this.activity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final Security item) {
        mData.add(item);
        // Each append redraws the list at once, so adding many rows triggers one refresh per row.
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final Security item) {
        mData.add(item);
        // Records the index the header just took; after two items, for example, a header lands at
        // position 2.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView recycle header and item views apart, so a convertView handed back
        // always matches its position's type; the type values 0 and 1 fall inside the required
        // range below this count.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Security getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        // A header holder sets only textView and leaves icon and itemView null, which is why the
        // binding switch below touches those only for items.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.security_list_item, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.title);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.itemView = convertView.findViewById(R.id.view);
                    break;
                case TYPE_HEADER:
                    convertView = mInflater.inflate(R.layout.security_list_item_header, null);
                    holder.textView = (TextView) convertView.findViewById(R.id.textSeparator);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_ITEM:
                holder.textView.setText(mData.get(position).name);
                // Glide replaces any earlier load on this recycled ImageView, so an old icon does
                // not land in a reused row.
                Glide.with(activity).load(mData.get(position).icon).into(holder.icon);
                // The listener is set again on every bind so that a recycled view's click reads
                // the position it now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // pdfUrl must be non-null, and an empty value means the tap does nothing.
                        // The keyword checks ignore case, and the ending is lowercased first, so
                        // "GUIDE.PDF" also opens the viewer.
                        if (!mData.get(position).pdfUrl.equalsIgnoreCase("")) {
                            if (mData.get(position).pdfUrl.equalsIgnoreCase("covidCenter")) {
                                Intent intent = new Intent(activity, CovidCenterMainActivity.class);
                                intent.putExtra("title", "Vaccination center");
                                activity.startActivity(intent);
                            } else if (mData.get(position).pdfUrl.equalsIgnoreCase("covidURL")) {
                                Intent intent = new Intent(activity, CovidWebsites.class);
                                intent.putExtra("title", "Government helpline");
                                activity.startActivity(intent);
                            } else if (mData.get(position).pdfUrl.toLowerCase().endsWith(".pdf")) {
                                Intent intent = new Intent(activity, PDFViewer1.class);
                                intent.putExtra("url", mData.get(position).pdfUrl);
                                intent.putExtra("title", "Document Viewer");
                                activity.startActivity(intent);
                            }
                        }
                    }
                });
                break;
            case TYPE_HEADER:
                holder.textView.setText(mData.get(position).name);
                break;
        }
        return convertView;
    }

    /**
     * Kept as the row view's tag so a recycled view skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView textView;
        public ImageView icon;
        public View itemView;
    }
}
