/*
 * Shows a feed where each FeedItem is drawn as text, image or video. getItemViewType maps the
 * item's type string to 0, 1 or 2, onCreateViewHolder makes the matching holder, and
 * onBindViewHolder calls its init. Every holder extends ChildViewHolder, whose rootInit fills the
 * shared header, text, relative time, link and like state. The subclasses then show or hide the
 * media area and load images with Glide. Like taps flip isLiked on the FeedItem itself, so the
 * state survives recycling, and video taps start VideoPlayer.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.VideoPlayer;
import com.pelbeza.onesutherland.model.FeedItem;
import com.pelbeza.onesutherland.views.SeeMoreTextView;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FeedItem> items;
    private Activity activity;

    public FeedAdapter(Activity activity, List<FeedItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // All three view types inflate the same layout and differ only in what the holder shows or
        // hides in it.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_feed_image_view, parent, false);
            return new TextViewHolder(v);
        }
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_feed_image_view, parent, false);
            return new ImageViewHolder(v);
        }

        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_feed_image_view, parent, false);
            return new VideoViewHolder(v);
        }
        return new TextViewHolder(null);
    }

    @Override
    public int getItemViewType(int position) {
        // Type matching ignores case, so Image and IMAGE both give 1. Any other type falls back to
        // 0, the text holder.
        FeedItem item = getItem(position);
        if (item.type.equalsIgnoreCase("text")) {
            return 0;
        }
        if (item.type.equalsIgnoreCase("image")) {
            return 1;
        }
        if (item.type.equalsIgnoreCase("video")) {
            return 2;
        }
        return 0;
    }

    private FeedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FeedItem item = getItem(position);
        // Dispatches on the holder's class, which onCreateViewHolder chose from this position's
        // view type.
        if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).init(item);
        } else if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).init(item);
        } else if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).init(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TextViewHolder extends ChildViewHolder {
        RelativeLayout mediaContainer;
        /**
         * Shadows ChildViewHolder.feedItem. rootInit sets that field and init sets this one, both
         * to the same item.
         */
        FeedItem feedItem;

        TextViewHolder(View itemView) {
            super(itemView);
            mediaContainer = itemView.findViewById(R.id.mediaContainer);
        }

        void init(FeedItem item) {
            super.rootInit(item);
            feedItem = item;
            // Text posts hide the media area entirely, so no image is loaded.
            mediaContainer.setVisibility(View.GONE);
        }
    }

    class ImageViewHolder extends ChildViewHolder {
        RelativeLayout mediaContainer;
        ImageView imageView, playBtn;
        FeedItem feedItem;

        ImageViewHolder(View itemView) {
            super(itemView);
            mediaContainer = itemView.findViewById(R.id.mediaContainer);
            imageView = itemView.findViewById(R.id.feedImage1);
            playBtn = itemView.findViewById(R.id.feedPlayBtn);
        }

        void init(FeedItem item) {
            super.rootInit(item);
            feedItem = item;
            mediaContainer.setVisibility(View.VISIBLE);
            playBtn.setVisibility(View.GONE);
            // The image is center-cropped into the shared image view, and the play button stays
            // hidden for plain images.
            Glide.with(activity).load(item.image_url).apply(new RequestOptions().centerCrop()).into(imageView);
        }
    }

    class VideoViewHolder extends ChildViewHolder implements View.OnClickListener {
        RelativeLayout mediaContainer;
        ImageView imageView, playBtn;
        FeedItem feedItem;

        VideoViewHolder(View itemView) {
            super(itemView);
            mediaContainer = itemView.findViewById(R.id.mediaContainer);
            imageView = itemView.findViewById(R.id.feedImage1);
            // Both the thumbnail and the play button route to this holder's onClick, so either one
            // opens the video.
            imageView.setOnClickListener(this);
            playBtn = itemView.findViewById(R.id.feedPlayBtn);
            playBtn.setOnClickListener(this);
        }

        void init(FeedItem item) {
            super.rootInit(item);
            feedItem = item;
            mediaContainer.setVisibility(View.VISIBLE);
            playBtn.setVisibility(View.VISIBLE);
            Glide.with(activity).load(item.image_url).apply(new RequestOptions().centerCrop()).into(imageView);
        }

        @Override
        public void onClick(View v) {
            // play video
            int id = v.getId();
            // ChildViewHolder's constructor registered the like listener as this, so like taps
            // also arrive here and are passed on to super.onClick.
            if (id == R.id.feedPlayBtn || id == R.id.feedImage1) {
                Intent intent = new Intent(activity, VideoPlayer.class);
                // Uses the feedItem set in init, so the video opened is the one last bound to this
                // holder.
                intent.putExtra("video_url", feedItem.video_url);
                activity.startActivity(intent);
            } else {
                // like button and other shared views
                super.onClick(v);
            }
        }
    }

    /**
     * Base of all three holders. It binds the common header and content views and handles the like
     * button.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, date, txtUrl, viewsCount;
        TextView likeBtn;
        SeeMoreTextView content;
        ImageView profilePic;
        FeedItem feedItem;

        ChildViewHolder(View view) {
            super(view);
            profilePic = view.findViewById(R.id.profilePic);
            title = view.findViewById(R.id.name);
            content = view.findViewById(R.id.txtStatusMsg);
            date = view.findViewById(R.id.timestamp);
            txtUrl = view.findViewById(R.id.txtUrl);
            likeBtn = view.findViewById(R.id.likeBtn);
            likeBtn.setOnClickListener(this);
            viewsCount = view.findViewById(R.id.viewsCount);
        }

        void rootInit(FeedItem item) {
            feedItem = item;
            title.setText(item.name);
            content.setContent(item.status);
            // timeStamp must be a decimal string of epoch milliseconds, otherwise parseLong throws
            // NumberFormatException during binding. The result is relative to now at a resolution
            // of one second or coarser, e.g. 5 minutes ago.
            CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(
                    Long.parseLong(item.timeStamp), System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS);
            date.setText(timeAgo);
            txtUrl.setText(item.url);
            // The icon and colour are set in both branches on every bind, because a recycled
            // holder may still show the other state.
            if (item.isLiked) {
                likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_favorite_24, 0, 0, 0);
                likeBtn.setTextColor(ContextCompat.getColor(activity, R.color.red_color));
            } else {
                likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_favorite_border_24, 0, 0, 0);
                likeBtn.setTextColor(ContextCompat.getColor(activity, R.color.black));
            }

            Glide.with(activity).load(item.profilePic).apply(new RequestOptions().centerCrop()).into(profilePic);
        }

        @Override
        public void onClick(View v) {

            // Only the like button is handled. The toggle updates the model and the icon directly,
            // without notifying the adapter, and it uses the feedItem set by rootInit.
            if (v.getId() == R.id.likeBtn) {
                if (feedItem.isLiked) {
                    feedItem.isLiked = false;
                    likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_favorite_border_24, 0, 0, 0);
                    likeBtn.setTextColor(ContextCompat.getColor(activity, R.color.black));
                } else {
                    feedItem.isLiked = true;
                    likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_favorite_24, 0, 0, 0);
                    likeBtn.setTextColor(ContextCompat.getColor(activity, R.color.red_color));
                }
            }

        }
    }

}
