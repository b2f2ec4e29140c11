/*
 * Shows submitted bills in a RecyclerView, one row each, with bill number, date, amount, a preview
 * and a status line. A row gets the phone icon and a real preview only when EntryFrom is "MOBILE"
 * and bill bytes are present. That preview is a PDF icon or the bytes decoded as a bitmap. Any
 * other row gets the web icon and a hidden-view icon. ProcessStatus picks the status colour and
 * decides whether remarks and a partial-approval amount appear. The list given to the constructor
 * is kept by reference, so getItemCount follows its current size.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.FullScreenImageView;
import com.pelbeza.onesutherland.activities.PDFViewer;
import com.pelbeza.onesutherland.model.SubmittedBills;
import com.pelbeza.onesutherland.utils.Utils;

import java.util.List;

public class GetBillValuesAdapter extends RecyclerView.Adapter<GetBillValuesAdapter.ViewHolder> {

    private List<SubmittedBills> items;
    private Activity activity;
    /**
     * Prefix for every amount shown; the constructor always replaces this default with the
     * R.string.rs text plus a space.
     */
    String rupee = "Rs ";

    /**
     * Looks up the row's views once from get_bill_list_item so each bind can set them directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView diffIcon;
        public TextView title;
        public TextView subTitle;
        public TextView rightText;
        public TextView remarks;
        public TextView processStatus;
        public View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
            image = (ImageView) v.findViewById(R.id.scannedImage);
            diffIcon = (ImageView) v.findViewById(R.id.diffIcon);
            subTitle = (TextView) v.findViewById(R.id.list_description);
            rightText = (TextView) v.findViewById(R.id.list_price);
            title = (TextView) v.findViewById(R.id.list_title);
            remarks = (TextView) v.findViewById(R.id.remarks);
            processStatus = (TextView) v.findViewById(R.id.process_status);
        }
    }

    public GetBillValuesAdapter(Activity activity, List<SubmittedBills> items) {
        this.items = items;
        this.activity = activity;
        rupee = activity.getResources().getString(R.string.rs) + " ";
    }

    @Override
    public GetBillValuesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_bill_list_item, parent, false);
        return new GetBillValuesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GetBillValuesAdapter.ViewHolder holder, int position) {
        final SubmittedBills item = items.get(position);
        holder.title.setText(item.BillNo);
        holder.subTitle.setText(item.Billdate);
        holder.rightText.setText(rupee + item.Amount);
        holder.image.setImageBitmap(null);

        // EntryFrom must be non-null, or equalsIgnoreCase throws; the match ignores case, so
        // "mobile" also counts as a mobile entry.
        if (item.EntryFrom.equalsIgnoreCase("MOBILE") && item.BillCopy != null) {
            holder.diffIcon.setImageResource(R.drawable.ic_phone_android_black_24dp);
            if (item.FileType != null && item.FileType.equalsIgnoreCase(".pdf"))
                holder.image.setImageResource(R.drawable.pdf_icon);
            else {

                // BitmapFactory returns null when the bytes are not a decodable image, and the
                // preview is then left blank.
                Bitmap bitmap = BitmapFactory.decodeByteArray(item.BillCopy, 0, item.BillCopy.length);
                holder.image.setImageBitmap(bitmap);
            }

        } else {
            holder.diffIcon.setImageResource(R.drawable.ic_web_black_24dp);
            holder.image.setImageResource(R.drawable.ic_visibility_off_black_24dp);
        }
        holder.processStatus.setText(item.ProcessStatus);

        // ProcessStatus must be non-null, and it is compared ignoring case. "pending" and
        // "approved" each have their own branch, and every other value takes the accent-coloured
        // branch, which shows remarks when there are any.
        if (item.ProcessStatus.equalsIgnoreCase("pending")) {
            holder.processStatus.setTextColor(Color.parseColor("#5a959a"));
            holder.remarks.setVisibility(View.GONE);
        } else if (item.ProcessStatus.equalsIgnoreCase("approved")) {

            holder.processStatus.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_green_dark));
            holder.remarks.setVisibility(View.GONE);

            // Amounts are compared as text, so "500" and "500.00" count as different. When they
            // match, remarks stay hidden from the step above. For example, Amount "500.00" with
            // approvedAmount "300.00" shows "Partially approved : " + rupee + "300.00".
            if (!item.Amount.equalsIgnoreCase(item.approvedAmount)) {
                // A null or empty value, the literal "null" or "0.00" counts as no approved amount, and
                // the status keeps the plain ProcessStatus text.
                if (item.approvedAmount != null && !item.approvedAmount.equals("") && !item.approvedAmount.equalsIgnoreCase("null") && !item.approvedAmount.equalsIgnoreCase("0.00")) {
                    holder.processStatus.setText("Partially approved : " + rupee + item.approvedAmount);
                }

                // Remarks must be non-null here; an empty value or the literal "null" keeps the
                // remarks line hidden.
                if (!item.Remarks.equalsIgnoreCase("") && !item.Remarks.equalsIgnoreCase("null")) {
                    holder.remarks.setVisibility(View.VISIBLE);
                    holder.remarks.setText("Remarks : " + item.Remarks);
                } else {
                    holder.remarks.setVisibility(View.GONE);
                }
            }
        } else {
            // Used for every status that is neither pending nor approved.
            holder.processStatus.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
            if (!item.Remarks.equalsIgnoreCase("") && !item.Remarks.equalsIgnoreCase("null")) {
                holder.remarks.setVisibility(View.VISIBLE);
                holder.remarks.setText("Remarks : " + item.Remarks);
            } else {
                holder.remarks.setVisibility(View.GONE);
            }
        }


        // Keeps the bound bill on the row view so code that holds only the view can read it back
        // with getTag.
        holder.itemView.setTag(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Tapping the preview passes the copy as a file in the cache folder, named after the bill,
        // since in an intent extra its bytes could pass the binder's limit of about 1 MB. PDFs go
        // to PDFViewer under "file_path", and everything else goes to FullScreenImageView under
        // "url" with an empty message.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the bind-time test, so a row that shows the web icon only raises a toast
                // when tapped.
                if (item.EntryFrom.equalsIgnoreCase("MOBILE") && item.BillCopy != null) {
                    if (item.FileType != null && item.FileType.equalsIgnoreCase(".pdf")) {
                        Intent intent = new Intent(activity, PDFViewer.class);
                        // The cache file is named from SlNo, so a bill with SlNo 7 is written as
                        // "bill_7".
                        intent.putExtra("file_path", Utils.saveBytes(activity, item.BillCopy, "bill_" + item.SlNo));
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, FullScreenImageView.class);
                        intent.putExtra("message", "");
                        intent.putExtra("url", Utils.saveBytes(activity, item.BillCopy, "bill_" + item.SlNo));
                        activity.startActivity(intent);
                    }
                } else {
                    Toast.makeText(activity, "Not able to view this file", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is read from the shared list on each call, so the caller must notify the
        // adapter after changing that list.
        return items.size();
    }

}
