/*
 * Shows vaccination centres in a RecyclerView, one expandable card per Center. onCreateViewHolder
 * inflates the card, onBindViewHolder sets the card's expanded state and arrow icon, and
 * RecViewHolder.bind fills in the name, initial badge, address, fee, block, timing and one nested
 * row per session with its time slots. The expanded flag lives on each Center object, so a click
 * flips it and asks the RecyclerView to rebind that row. setValues swaps the whole list and
 * redraws every row.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.model.Center;
import com.pelbeza.onesutherland.model.Sessions;
import com.pelbeza.onesutherland.utils.ColorGenerator;
import com.pelbeza.onesutherland.views.TextDrawable;

import java.util.ArrayList;
import java.util.List;

public class CovidCenterAdapter extends RecyclerView.Adapter<CovidCenterAdapter.RecViewHolder> {

    /**
     * Held by reference, not copied. setValues replaces it and getItemCount reads its size, so it
     * must not be null.
     */
    private List<Center> centers;
    private Activity activity;

    /**
     * Built once in the constructor with a round shape and shared by every holder. bind calls
     * build on it for each row to make the initial badge.
     */
    private TextDrawable.IBuilder mDrawableBuilder;

    public CovidCenterAdapter(Activity activity, List<Center> centers) {
        this.activity = activity;
        this.centers = centers;
        mDrawableBuilder = TextDrawable.builder()
                .round();
    }

    @Override
    public CovidCenterAdapter.RecViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.covid_center_list_item, parent, false);
        return new CovidCenterAdapter.RecViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(final CovidCenterAdapter.RecViewHolder holder, final int position) {
        final Center center = centers.get(position);
        // Visibility comes from the model flag rather than the holder, so a recycled holder shows
        // the right state for whichever center it now displays.
        holder.sessionContainer.setVisibility(center.isExpanded ? View.VISIBLE : View.GONE);
        holder.bind(center, position);

        if (center.isExpanded) {
            holder.imageView1.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            holder.imageView1.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }

        // Flips the flag on the Center itself and asks for only this row to be rebound. That
        // reruns the visibility and arrow icon logic above, and no other row is redrawn.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                center.isExpanded = !center.isExpanded;
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return centers.size();
    }

    /**
     * Replaces the list reference and forces a full rebind, since no per-item change information
     * is given.
     */
    public void setValues(ArrayList<Center> values) {
        this.centers = values;
        notifyDataSetChanged();
    }

    public class RecViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout sessionContainer;
        private TextView placeName, fee, timing, blockName, address;
        private ImageView imageView1, locationPin;
        private ImageView initial;

        public RecViewHolder(View itemView) {
            super(itemView);
            placeName = (TextView) itemView.findViewById(R.id.placeName);
            address = (TextView) itemView.findViewById(R.id.placeHeader);
            fee = (TextView) itemView.findViewById(R.id.fee);
            blockName = (TextView) itemView.findViewById(R.id.blockName);
            imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
            locationPin = (ImageView) itemView.findViewById(R.id.locationPin);
            initial = (ImageView) itemView.findViewById(R.id.imageView);
            timing = (TextView) itemView.findViewById(R.id.timing);
            sessionContainer = (LinearLayout) itemView.findViewById(R.id.sessionContainer);
        }

        private void bind(final Center center, int position) {
            placeName.setText(center.name);
            // The round icon shows the name's first letter, in a colour chosen from the name.
            initial.setImageDrawable(mDrawableBuilder.build(center.name.substring(0, 1).toUpperCase(), ColorGenerator.MATERIAL.getColor(center.name)));
            address.setText(center.address.toLowerCase());
            // Prices are listed only when the fee type equals paid, ignoring case. Each vaccine's
            // fee gets the R.string.rs text in front and the entries are joined by slashes, so
            // fees 150 and 780 become that prefix plus 150, a slash, then the prefix plus 780. A
            // paid center with no vaccines, and every other fee type, shows the fee type text
            // itself.
            if (center.feeType.equalsIgnoreCase("paid")) {
                if (center.vaccineList != null && center.vaccineList.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < center.vaccineList.size(); i++) {
                        // The separator is added only when the builder already holds text, so
                        // there is no leading or trailing slash.
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append("/");
                        }
                        stringBuilder.append(activity.getString(R.string.rs) + center.vaccineList.get(i).fee);

                    }
                    fee.setText(stringBuilder.toString());
                } else {
                    fee.setText(center.feeType);
                }
            } else {
                fee.setText(center.feeType);
            }

            // Block name and pin code go on two lines. Timing reads as from and to joined by a
            // dash, e.g. 09:00 - 17:00.
            blockName.setText(center.blockName + "\n" + center.pinCode);
            timing.setText(center.from + " - " + center.to);

            // Opens a maps directions URL with the center's latLong as the destination through
            // ACTION_VIEW, leaving the choice of app to the system.
            locationPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + center.latLong));
                    activity.startActivity(intent);
                }
            });
            // Holders are recycled, so rows added for a previous center must be removed first.
            // Otherwise session rows would pile up across binds.
            sessionContainer.removeAllViews();
            //sessionsList
            for (int i = 0; i < center.sessionsList.size(); i++) {

                Sessions sessions = center.sessionsList.get(i);
                // Each session gets its own inflated row. The slot chips inside it are cleared and
                // rebuilt the same way.
                View gridView = activity.getLayoutInflater().inflate(R.layout.covid_center_sub_item, null);

                TextView dateTxt = gridView.findViewById(R.id.dateTxt);
                TextView vaccine = gridView.findViewById(R.id.vaccine);
                TextView ageLimit = gridView.findViewById(R.id.ageLimit);
                TextView capacity = gridView.findViewById(R.id.capacity);
                TextView dose1Capacity = gridView.findViewById(R.id.dose1Capacity);
                TextView dose2Capacity = gridView.findViewById(R.id.dose2Capacity);
                LinearLayout slots = gridView.findViewById(R.id.slots);

                dateTxt.setText(sessions.date);
                // OR-ing the flag adds the underline while keeping the text view's existing paint
                // flags.
                dateTxt.setPaintFlags(dateTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                vaccine.setText(sessions.vaccine);
                ageLimit.setText(sessions.minAgeLimit);
                capacity.setText(sessions.availableCapacity);
                dose1Capacity.setText(sessions.availableDose1);
                dose2Capacity.setText(sessions.availableDose2);

                // A failure while building slot chips shows the exception text in a toast and logs
                // it to Crashlytics. The session row is still added below with whatever chips were
                // built before the failure.
                try {
                    slots.removeAllViews();
                    for (int j = 0; j < sessions.slots.size(); j++) {
                        View rowView = activity.getLayoutInflater().inflate(R.layout.inflate_rounded_amount, null);
                        TextView amount = rowView.findViewById(R.id.amount);
                        amount.setText(sessions.slots.get(j));
                        ImageView cancelBtn = rowView.findViewById(R.id.cancelBtn);
                        // Slot chips reuse a layout that has a cancel button. It is hidden so the
                        // chip shows only the slot text.
                        cancelBtn.setVisibility(View.GONE);
                        slots.addView(rowView);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }

                sessionContainer.addView(gridView);
            }
        }
    }
}
