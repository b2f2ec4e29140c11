/*
 * Lists letters by title and date. Tapping a row opens the letter's PDF straight from the cache
 * when a copy is already there. Otherwise it asks the hosting IncrementLetterActivity to fetch the
 * file under the same name. The name is built from the record id, employee id and employee name,
 * so the cache lookup and the fetch agree on it.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.IncrementLetterActivity;
import com.pelbeza.onesutherland.activities.PDFViewer;
import com.pelbeza.onesutherland.model.Letter;

import java.io.File;
import java.util.List;

public class IncrementLetterAdapter extends RecyclerView.Adapter<IncrementLetterAdapter.ViewHolder> {

    private List<Letter> items;
    private Activity activity;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView subTitle;
        public View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            image = (ImageView) v.findViewById(R.id.scannedImage);
            subTitle = (TextView) v.findViewById(R.id.list_description);
            title = (TextView) v.findViewById(R.id.list_title);
        }
    }

    /**
     * The activity must be an IncrementLetterActivity, because tapping a letter that is not cached
     * casts it to that class and would throw ClassCastException otherwise.
     */
    public IncrementLetterAdapter(Activity activity, List<Letter> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public IncrementLetterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.increment_letter_list_item, parent, false);
        return new IncrementLetterAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IncrementLetterAdapter.ViewHolder holder, int position) {
        final Letter item = items.get(position);
        holder.title.setText(item.title);
        holder.subTitle.setText(item.date);

        holder.itemView.setTag(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, recordID 12, empID "E5" and empName "A B" give "12_E5_A_B"; spaces
                // become underscores so the file name has none.
                String fileName = item.recordID + "_" + item.empID + "_" + item.empName;
                fileName = fileName.replace(" ", "_");
                // File joins the leading-slash child onto the cache directory, so the copy is
                // looked for under cacheDir/temp/pdf.
                File mediaFile = new File(activity.getCacheDir(), "/temp/pdf/" + fileName + ".pdf");
                if (mediaFile.exists()) {
                    Intent intent = new Intent(activity, PDFViewer.class);
                    intent.putExtra("file_path", mediaFile.getAbsolutePath());
                    intent.putExtra("isDownloadOption", true);
                    activity.startActivity(intent);
                } else {
                    ((IncrementLetterActivity) activity).getFileContentUrl(item.url, fileName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the caller's list directly, so changes to that list need a notify call
        // to show.
        return items.size();
    }

}
