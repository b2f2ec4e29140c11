/*
 * Feeds a sectioned RecyclerView of submitted bills, where each SectionHeader holds one group of
 * bills. The header row shows the section text and a total, and each child row shows one bill's
 * number, date, amount, source icon, preview and status. Header totals skip rejected bills and use
 * a usable approved amount in place of the claimed one. Child rows colour the status, show partial
 * approvals and remarks, open the stored bill copy on tap, and pass the bill to
 * BillExtractActivity from the edit button. Sections sort by descending index through
 * SectionHeader.compareTo.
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
import com.pelbeza.onesutherland.categorizedrecyclerview.BillSummarySectionRecyclerViewAdapter;
import com.pelbeza.onesutherland.categorizedrecyclerview.Section;
import com.pelbeza.onesutherland.choicepay.BillExtractActivity;
import com.pelbeza.onesutherland.choicepay.ScannerConstants;
import com.pelbeza.onesutherland.model.SubmittedBills;
import com.pelbeza.onesutherland.utils.Utils;

import java.util.List;

public class BillSummaryCategorizedAdapter extends BillSummarySectionRecyclerViewAdapter<BillSummaryCategorizedAdapter.SectionHeader,
        SubmittedBills, BillSummaryCategorizedAdapter.SectionViewHolder,
        BillSummaryCategorizedAdapter.ChildViewHolder> {
    Activity activity;
    String rupee;

    public BillSummaryCategorizedAdapter(Activity activity, List<SectionHeader> sectionItemList) {
        super(activity, sectionItemList);
        this.activity = activity;
        // Padded with a space on each side so it can sit between a label and an amount, as in
        // "Partially approved :" + rupee + "400.00".
        rupee = " "+activity.getResources().getString(R.string.rs)+" ";

    }

    @Override
    public SectionViewHolder onCreateSectionViewHolder(ViewGroup sectionViewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.bill_summary_section_item, sectionViewGroup, false);
        return new SectionViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View view = LayoutInflater.from(childViewGroup.getContext()).inflate(R.layout.bill_summary_list_item, childViewGroup, false);
        // Every child row is a TextViewHolder, which onBindChildViewHolder checks for before
        // calling init.
        return new TextViewHolder(view);
    }


    @Override
    public void onBindSectionViewHolder(SectionViewHolder sectionViewHolder, int sectionPosition, SectionHeader section) {

        sectionViewHolder.name.setText(section.sectionText);

        // Sums each bill that is not rejected, using approvedAmount when it is set and not "",
        // "null" or "0.00", and Amount otherwise. For example, Amount 500 with approvedAmount
        // "400.00", Amount 300 with "0.00", and a rejected 200 give 400 + 300 = 700.
        // Double.parseDouble throws NumberFormatException on text that is not a number, and
        // ProcessStatus must not be null.
        double totalAmount = 0f;

        for(int i =0; i< section.childList.size(); i++){
            SubmittedBills bill = section.childList.get(i);
            if(!bill.ProcessStatus.equalsIgnoreCase("rejected")){
                 double billAmount =0f;
                if(bill.approvedAmount != null && !bill.approvedAmount.equals("")
                        && !bill.approvedAmount.equalsIgnoreCase("null")
                && !bill.approvedAmount.equalsIgnoreCase("0.00")){
                    billAmount = Double.parseDouble(bill.approvedAmount);
                }else{
                    billAmount = Double.parseDouble(bill.Amount);
                }
                totalAmount += billAmount;
            }

        }
        // %s formats the double, rounded to cents, with Double.toString, so 700 is shown as
        // "700.0", not "700.00".
        sectionViewHolder.listSize.setText(String.format(rupee+"%s",Math.round(totalAmount * 100) / 100.0));
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int sectionPosition, int childPosition, SubmittedBills child) {

        if (childViewHolder instanceof TextViewHolder) {
            ((TextViewHolder) childViewHolder).init(child);
        }
    }

    class TextViewHolder extends ChildViewHolder {
        TextViewHolder(View view) {
            super(view);
        }

        void init(SubmittedBills item) {
            rootInit(item);
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView processStatus;
        public TextView subTitle;
        public TextView rightText;
        public ImageView image;
        public ImageView diffIcon;
        public ImageView editButton;
        TextView remarks;
        Bitmap bitmap;

        ChildViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.scannedImage);
            diffIcon = (ImageView) view.findViewById(R.id.diffIcon);
            subTitle = (TextView) view.findViewById(R.id.list_description);
            rightText = (TextView) view.findViewById(R.id.list_price);
            title = (TextView) view.findViewById(R.id.list_title);
            processStatus = (TextView) view.findViewById(R.id.process_status);
            editButton = (ImageView) view.findViewById(R.id.editButton);
            remarks = (TextView) view.findViewById(R.id.remarks);
        }

        /**
         * Clearing the image first keeps an earlier bill's picture from staying on a recycled row
         * when this bill shows only an icon.
         */
        void rootInit(final SubmittedBills item) {
            title.setText(item.BillNo);
            subTitle.setText(item.Billdate);
            rightText.setText(rupee+item.Amount);
            image.setImageBitmap(null);
            // Only bills entered from "MOBILE" that carry BillCopy bytes get a preview. A PDF gets
            // the PDF icon; anything else is decoded with BitmapFactory, which returns null for
            // bytes it cannot decode, and is kept in bitmap for the edit button. All other bills
            // show the web and hidden-content icons.
            if(item.EntryFrom.equalsIgnoreCase("MOBILE") && item.BillCopy !=null) {
                diffIcon.setImageResource(R.drawable.ic_phone_android_black_24dp);
                if(item.FileType != null && item.FileType.equalsIgnoreCase(".pdf")){
                    image.setImageResource(R.drawable.pdf_icon);
                }else{
                     bitmap = BitmapFactory.decodeByteArray(item.BillCopy, 0, item.BillCopy.length);
                    image.setImageBitmap(bitmap);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

            } else {
                diffIcon.setImageResource(R.drawable.ic_web_black_24dp);

                image.setImageResource(R.drawable.ic_visibility_off_black_24dp);
            }
            processStatus.setText(item.ProcessStatus);

            // The status picks the colour: "pending" is teal, "approved" is green, and any other
            // value, such as rejected, uses the accent colour and shows remarks when present. The
            // edit button is set to GONE in every branch.
            if(item.ProcessStatus.equalsIgnoreCase("pending")){
                processStatus.setTextColor(Color.parseColor("#5a959a"));
                editButton.setVisibility(View.GONE);
                remarks.setVisibility(View.GONE);
            }else if(item.ProcessStatus.equalsIgnoreCase("approved")){
                processStatus.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_green_dark));
                editButton.setVisibility(View.GONE);
                remarks.setVisibility(View.GONE);
                // Amounts are compared as text, so "500" and "500.00" count as different. For
                // example, Amount "500" with approvedAmount "400.00" shows "Partially approved :"
                // plus rupee plus "400.00". An approvedAmount of "", "null" or "0.00" keeps the
                // plain status text, but remarks can still show.
                if(!item.Amount.equalsIgnoreCase(item.approvedAmount)) {
                    if(item.approvedAmount != null && !item.approvedAmount.equals("") && !item.approvedAmount.equalsIgnoreCase("null")
                    && !item.approvedAmount.equalsIgnoreCase("0.00")){
                        processStatus.setText("Partially approved : " +rupee + item.approvedAmount);
                    }
                    // Remarks show only when they are not "" or "null"; Remarks must be non-null
                    // here, or equalsIgnoreCase throws.
                    if (!item.Remarks.equalsIgnoreCase("") && !item.Remarks.equalsIgnoreCase("null")) {
                        remarks.setVisibility(View.VISIBLE);
                        remarks.setText("Remarks : " + item.Remarks);
                    } else {
                        remarks.setVisibility(View.GONE);
                    }
                }
            }else{
                processStatus.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));

                editButton.setVisibility(View.GONE);
                if (!item.Remarks.equalsIgnoreCase("") && !item.Remarks.equalsIgnoreCase("null")) {
                    remarks.setVisibility(View.VISIBLE);
                    remarks.setText("Remarks : " + item.Remarks);
                }else{
                    remarks.setVisibility(View.GONE);
                }
            }

            // The BillCopy bytes go as a file in the cache folder, named after the bill, since in
            // an intent extra they could pass the binder's limit of about 1 MB: to PDFViewer for
            // ".pdf" files, and to FullScreenImageView for anything else.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bind-time condition is checked again on tap, so bills with no mobile
                    // copy show a toast instead of opening a viewer.
                    if(item.EntryFrom.equalsIgnoreCase("MOBILE") && item.BillCopy != null){
                        if(item.FileType != null && item.FileType.equalsIgnoreCase(".pdf")){
                            Intent intent1 = new Intent(activity, PDFViewer.class);
                            intent1.putExtra("file_path", Utils.saveBytes(activity, item.BillCopy, "bill_" + item.SlNo));
                            activity.startActivity(intent1);

                        }else{
                            Intent intent  = new Intent(activity, FullScreenImageView.class);
                            intent.putExtra("message", "");
                            intent.putExtra("url", Utils.saveBytes(activity, item.BillCopy, "bill_" + item.SlNo));
                            activity.startActivity(intent);
                        }
                    }else {
                        Toast.makeText(activity, "Not able to view this file", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The decoded bitmap travels through the static ScannerConstants field rather than the
            // intent. The bill goes as an extra, so SubmittedBills must be Serializable or
            // Parcelable, and request code 5002 routes the result to the activity's
            // onActivityResult.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //open image in bill entry form..
                    ScannerConstants.selectedImageBitmap = bitmap;
                    Intent intent  = new Intent(activity, BillExtractActivity.class);
                    intent.putExtra("submittedBillDetail", item);
                    activity.startActivityForResult(intent,5002);
                }
            });

        }
    }

    /**
     * SectionHeader POJO class.
     */
    public static class SectionHeader
            implements Section<SubmittedBills>, Comparable<SectionHeader> {
        /**
         * Bills shown under this section.
         */
        List<SubmittedBills>childList;
        /**
         * Text shown in the section header.
         */
        String sectionText;
        /**
         * Read only by compareTo to order sections.
         */
        int index;


        /**
         * SectionHeader constructor.
         * @param childList - List of SubmittedBills in this section.
         * @param sectionText - Text to be shown in TextView.
         * @param index - Sort position; higher values come first.
         */
        public SectionHeader(List<SubmittedBills>childList,
                             String sectionText, int index) {
            this.childList = childList;
            this.sectionText = sectionText;
            this.index = index;
        }

        @Override
        public List<SubmittedBills> getChildItems() {
            return childList;
        }

        public String getSectionText() {
            return sectionText;
        }

        @Override
        public int compareTo(SectionHeader sectionHeader) {

            // Explicit comparisons order by descending index and, unlike subtraction, cannot
            // overflow at extreme int values. For example, indexes 3 and 1 give -1, so 3 sorts
            // first, and equal indexes tie at 0.
            if(index > sectionHeader.index){
                return -1;
            }
            else if(index == sectionHeader.index){
                return 0;
            }
            else{
                return 1;
            }

        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Section title and total amount.
         */
        TextView name, listSize;

        public SectionViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.sectionHeader);
            listSize = (TextView) itemView.findViewById(R.id.listSize);
        }
    }
}
