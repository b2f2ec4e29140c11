/*
 * Binds each PaySlip to a row showing its display text and file name, reading the list directly in
 * getItemCount and onBindViewHolder. Nothing is copied or cached, so changes to the list show only
 * after its owner calls a notify method. A tap builds an Intent for PDFViewer that carries the
 * slip's bytes, its display text as the title, its file name without the ".pdf" ending, and the
 * download flag.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.PDFViewer;
import com.pelbeza.onesutherland.activities.PayslipActivity;

import java.util.List;

/**
 * Lists payslips by their display text and file name. The list is the caller's own, which it
 * fills and then notifies. A tap opens the payslip's bytes in PDFViewer, where it can be saved.
 */
public class PayslipAdapter extends RecyclerView.Adapter<PayslipAdapter.ViewHolder> {

    /**
     * The tap listener starts PDFViewer from this activity, so it must still be running when a row
     * is tapped.
     */
    private final Activity activity;
    private final List<PayslipActivity.PaySlip> items;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subTitle;

        /**
         * Looks up the two text views once per inflated row, so binding only sets text.
         */
        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.list_title);
            subTitle = v.findViewById(R.id.list_description);
        }
    }

    public PayslipAdapter(Activity activity, List<PayslipActivity.PaySlip> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the increment-letter row layout, which must contain the ids list_title and
        // list_description that the ViewHolder looks up.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.increment_letter_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PayslipActivity.PaySlip item = items.get(position);
        holder.title.setText(item.fileSubName);
        holder.subTitle.setText(item.fileName);
        // The listener captures this row's item, so each rebind replaces it and a recycled row
        // never opens a slip it showed earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PDFViewer.class);
                intent.putExtra("pdf_array", item.fileArray);
                intent.putExtra("title", item.fileSubName);
                // PDFViewer adds ".pdf" to the kept file's name.
                if (item.fileName != null && !item.fileName.isEmpty()) {
                    // Strips a trailing ".pdf" of any case: "Slip.PDF" becomes "Slip", while
                    // "slip.pdf.bak" is left unchanged. With a null or empty name, the file_name
                    // extra is left out entirely.
                    intent.putExtra("file_name", item.fileName.replaceAll("(?i)\\.pdf$", ""));
                }
                intent.putExtra("isDownloadOption", true);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
