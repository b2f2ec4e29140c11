/*
 * Binds JobDetail rows and keeps each job's open or closed state on the JobDetail itself, so the
 * state survives recycling and rebinding. A row tap flips that flag and asks for the row to be
 * rebound; onBindViewHolder then shows or hides the details block. The Apply tap passes the job's
 * title and link to DocumentViewer. The constructor keeps the caller's list by reference, while
 * setValues swaps in a copy.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DocumentViewer;
import com.pelbeza.onesutherland.model.JobDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists job openings: title, location, level and job id. A tap expands a job to its (HTML)
 * description and an Apply button that opens the apply link in DocumentViewer; another tap
 * collapses it.
 */
public class TaleoAdapter extends RecyclerView.Adapter<TaleoAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * Not final, because setValues replaces it.
     */
    private List<JobDetail> items;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, location, level, description;
        public View details, apply;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.jobTitle);
            location = v.findViewById(R.id.jobLocation);
            level = v.findViewById(R.id.jobLevel);
            details = v.findViewById(R.id.jobDetails);
            description = v.findViewById(R.id.jobDescription);
            apply = v.findViewById(R.id.jobApply);
        }
    }

    public TaleoAdapter(Activity activity, List<JobDetail> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Shows these jobs instead of the current ones; the given list is copied.
     */
    public void setValues(ArrayList<JobDetail> values) {
        items = new ArrayList<>(values);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_taleo_job, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final JobDetail job = items.get(position);
        holder.title.setText(job.title);
        holder.location.setText(job.workLocation);
        // Level 3 and contest value 1042 give "Level: 3   Job ID: 1042". With no level only "Job
        // ID: 1042" remains, and with no contest value the text ends after "Job ID: ".
        String level = job.level != null ? "Level: " + job.level + "   " : "";
        holder.level.setText(level + "Job ID: " + (job.contestValue != null ? job.contestValue : ""));
        // The description is HTML, rendered in compact mode with less space between blocks; a null
        // description shows empty text.
        holder.description.setText(job.description != null
                ? HtmlCompat.fromHtml(job.description, HtmlCompat.FROM_HTML_MODE_COMPACT) : "");
        holder.details.setVisibility(job.isExpanded ? View.VISIBLE : View.GONE);
        // A link made only of spaces counts as missing, so the Apply button is hidden for it.
        boolean hasLink = job.applyLink != null && !job.applyLink.trim().isEmpty();
        holder.apply.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the model rather than the view keeps the state when the row is
                // recycled. notifyItemChanged makes onBindViewHolder reapply the details
                // visibility.
                job.isExpanded = !job.isExpanded;
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DocumentViewer.class);
                intent.putExtra("title", job.title);
                intent.putExtra("document_url", job.applyLink);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
