/*
 * Shows notifications grouped under section headers, built on SectionRecyclerViewAdapter. Each
 * header shows its text and the number of children under it. Every child row uses one shared
 * layout holding a title, expandable content, a time and a round letter badge. The view type picks
 * a holder subclass (text, image, button or video), and each subclass shows and wires its own part
 * of that layout. Image rows open full screen and video rows open a player when a video URL
 * exists. Button rows open PDF links in the document viewer. SectionHeader orders sections by
 * descending index.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.FullScreenImageView;
import com.pelbeza.onesutherland.activities.PDFViewer1;
import com.pelbeza.onesutherland.activities.VideoPlayer;
import com.pelbeza.onesutherland.categorizedrecyclerview.Section;
import com.pelbeza.onesutherland.categorizedrecyclerview.SectionRecyclerViewAdapter;
import com.pelbeza.onesutherland.model.Notification;
import com.pelbeza.onesutherland.utils.ColorGenerator;
import com.pelbeza.onesutherland.views.SeeMoreTextView;
import com.pelbeza.onesutherland.views.TextDrawable;

import java.util.List;
import java.util.Locale;

public class NotificationCategorizedAdapter extends SectionRecyclerViewAdapter<NotificationCategorizedAdapter.SectionHeader, Notification, NotificationCategorizedAdapter.SectionViewHolder, NotificationCategorizedAdapter.ChildViewHolder> {

    Activity activity;
    private TextDrawable.IBuilder mDrawableBuilder;

    public NotificationCategorizedAdapter(Activity activity, @NonNull List<SectionHeader> sectionItemList) {
        super(activity, sectionItemList);
        this.activity = activity;
        // One round builder is reused for every row's letter badge.
        mDrawableBuilder = TextDrawable.builder().round();
    }

    @Override
    public SectionViewHolder onCreateSectionViewHolder(ViewGroup sectionViewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.section_item, sectionViewGroup, false);
        return new SectionViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        // Every child type inflates the same layout and differs only in which parts its holder
        // shows and wires. View type VIEW_TYPE_CHILD (2) is text, 3 image, 4 button and 5 video.
        View root = LayoutInflater.from(childViewGroup.getContext()).inflate(R.layout.noti_text_list_item, childViewGroup, false);
        switch (viewType) {
            case VIEW_TYPE_CHILD:
                return new TextViewHolder(root);

            case 3:
                return new ImageViewHolder(root);

            case 4:
                return new ButtonViewHolder(root);

            case 5:
                return new VideoViewHolder(root);

            default:
                return null;
        }
    }

    @Override
    public void onBindSectionViewHolder(SectionViewHolder sectionViewHolder, int sectionPosition, SectionHeader section) {
        sectionViewHolder.name.setText(section.sectionText);
        // The count is formatted with the device locale.
        sectionViewHolder.listSize.setText(String.format(Locale.getDefault(), "%d", section.childList.size()));
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, int sectionPosition, int childPosition, Notification notification) {
        // Dispatches on the holder's runtime class; the four subclasses each extend
        // ChildViewHolder directly, so at most one test matches and their order does not matter.
        if (childViewHolder instanceof TextViewHolder) {
            ((TextViewHolder) childViewHolder).init(notification);
        } else if (childViewHolder instanceof ImageViewHolder) {
            ((ImageViewHolder) childViewHolder).init(notification);
        } else if (childViewHolder instanceof ButtonViewHolder) {
            ((ButtonViewHolder) childViewHolder).init(notification);
        } else if (childViewHolder instanceof VideoViewHolder) {
            ((VideoViewHolder) childViewHolder).init(notification);
        }
    }

    /**
     * The title must be non-empty, since charAt(0) throws on an empty string. A title such as
     * "holiday list" gives the badge "H", coloured by ColorGenerator from the whole title.
     */
    private void setTextDrawable(String title, ChildViewHolder thisRow) {
        String value = title.charAt(0) + "";
        TextDrawable drawable = mDrawableBuilder.build(value.toUpperCase(), ColorGenerator.MATERIAL.getColor(title));
        thisRow.textDrawable.setImageDrawable(drawable);
    }

    public static class SectionHeader implements Section<Notification>, Comparable<SectionHeader> {

        List<Notification> childList;
        String sectionText;
        int index;

        public SectionHeader(List<Notification> childList, String sectionText, int index) {
            this.childList = childList;
            this.sectionText = sectionText;
            this.index = index;
        }

        public List<Notification> getChildItems() {
            return childList;
        }

        public String getSectionText() {
            return sectionText;
        }

        /**
         * Sorts by index in descending order, so a header with index 3 comes before one with index
         * 1; equal indexes compare as equal.
         */
        @Override
        public int compareTo(SectionHeader o) {
            return Integer.compare(o.index, index);
        }
    }

    /**
     * Binds the parts every child type shares; subclasses call rootInit first and then add their
     * own views.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        SeeMoreTextView content;
        TextView date;
        ImageView textDrawable;

        ChildViewHolder(View itemView) {
            super(itemView);
            textDrawable = (ImageView) itemView.findViewById(R.id.imageView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (SeeMoreTextView) itemView.findViewById(R.id.desc);
            date = (TextView) itemView.findViewById(R.id.tv_date_time);
        }

        void rootInit(Notification notification) {
            title.setText(notification.realmGet$title());
            content.setContent(notification.realmGet$content());

            // Takes the second space-separated token as the time, so "<date> 10:30" shows "10:30".
            // With no space, parts has one element, parts[1] throws, and the row shows "00:00"
            // with the error logged to Crashlytics. A null dateTime throws here, before the try.
            String[] parts = notification.realmGet$dateTime().split(" ");

            try {
                date.setText(parts[1]);
            } catch (Exception e) {
                date.setText("00:00");
                FirebaseCrashlytics.getInstance().log(e.toString());
            }

            setTextDrawable(notification.realmGet$title(), this);
        }
    }

    class TextViewHolder extends ChildViewHolder {

        TextViewHolder(View itemView) {
            super(itemView);
        }

        void init(Notification notification) {
            rootInit(notification);
        }
    }

    class ImageViewHolder extends ChildViewHolder implements View.OnClickListener {
        ImageView imageView;
        ImageView playBtn;
        RelativeLayout imageViewContainer;
        /**
         * Set on each bind so onClick, which receives only the view, knows which notification the
         * row now shows.
         */
        Notification notification;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageContent);
            imageViewContainer = (RelativeLayout) itemView.findViewById(R.id.mediaContainer);
            playBtn = (ImageView) itemView.findViewById(R.id.playBtn);
        }

        void init(Notification notification) {
            rootInit(notification);
            this.notification = notification;
            // The layout is shared with the other types, so an image row must show the media
            // container itself and hide the play button that video rows turn on.
            imageViewContainer.setVisibility(View.VISIBLE);
            playBtn.setVisibility(View.GONE);

            Glide.with(activity).load(notification.realmGet$url())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop())
                    .into(imageView);

            imageView.setVisibility(View.VISIBLE);

            // The holder listens itself and routes by view id in onClick.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageContent:
                    Intent i = new Intent(activity, FullScreenImageView.class);
                    i.putExtra("message", notification.realmGet$title());
                    i.putExtra("url", notification.realmGet$url());
                    activity.startActivity(i);
                    break;
            }
        }
    }

    class VideoViewHolder extends ChildViewHolder implements View.OnClickListener {
        ImageView imageView;
        ImageView playBtn;
        RelativeLayout imageViewContainer;
        Notification notification;

        VideoViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageContent);
            imageViewContainer = (RelativeLayout) itemView.findViewById(R.id.mediaContainer);
            playBtn = (ImageView) itemView.findViewById(R.id.playBtn);

        }

        void init(Notification notification) {
            rootInit(notification);
            this.notification = notification;
            imageViewContainer.setVisibility(View.VISIBLE);
            // Unlike image rows, the play button is shown over the thumbnail loaded from the same
            // url field.
            playBtn.setVisibility(View.VISIBLE);

            Glide.with(activity).load(notification.realmGet$url())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop())
                    .into(imageView);

            imageView.setVisibility(View.VISIBLE);

            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageContent:
                    // A null or empty value, or the literal "null", counts as no video and gives a
                    // toast instead.
                    if (notification.realmGet$videoUrl() != null &&
                            !notification.realmGet$videoUrl().equalsIgnoreCase("") &&
                            !notification.realmGet$videoUrl().equalsIgnoreCase("null")) {
                        Intent i = new Intent(activity, VideoPlayer.class);
                        i.putExtra("video_url", notification.realmGet$videoUrl());
                        activity.startActivity(i);
                    } else
                        Toast.makeText(activity, "Video not available", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    class ButtonViewHolder extends ChildViewHolder implements View.OnClickListener {
        ImageButton send;
        Notification notification;

        ButtonViewHolder(View itemView) {
            super(itemView);
            send = (ImageButton) itemView.findViewById(R.id.btn_send);
        }

        void init(Notification notification) {
            this.notification = notification;
            rootInit(notification);
            // Only this type shows the send button, and tapping it is the row's way to open the
            // attachment.
            send.setVisibility(View.VISIBLE);
            send.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send:
                    // The extension runs from the last dot, so ".../guide.pdf" gives ".pdf". The
                    // check is case-sensitive, so ".PDF" is reported as unsupported. A URL with no
                    // dot makes lastIndexOf return -1, and substring then throws.
                    String fileExtension = notification.realmGet$url().substring(notification.realmGet$url().lastIndexOf("."));
                    if (fileExtension.contains("pdf")) {
                        Intent intent = new Intent(activity, PDFViewer1.class);
                        intent.putExtra("url", notification.realmGet$url());
                        intent.putExtra("title", "Document Viewer");
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, "Unsupported format", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Holds the header's title and child-count views.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView listSize;

        public SectionViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.sectionHeader);
            listSize = (TextView) itemView.findViewById(R.id.listSize);
        }
    }
}
