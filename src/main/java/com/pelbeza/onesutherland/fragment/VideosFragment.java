/*
 * Shows a list of videos held in the static albumsSorted and opens a player for the tapped one.
 * onCreateView inflates the layout, and initializeView resets albumsSorted to an empty list and
 * attaches ListAdapter, which reads that static list directly for counts and rows. Content arrives
 * only through showVisibility, which must run after onCreateView because it uses the list, the
 * empty text and the adapter. It swaps in the new list and refreshes, or shows "No Videos" when
 * given none. A row tap starts VideoPlayer with that item's videoUrl.
 */
package com.pelbeza.onesutherland.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.VideoPlayer;
import com.pelbeza.onesutherland.gallery.Gallery;

import java.util.ArrayList;

public class VideosFragment extends Fragment {
    private ListView mView;
    /**
     * Static, so it is shared by every instance. The adapter and the click handler both index it
     * by row position.
     */
    public static  ArrayList<Gallery> albumsSorted;
    Activity activity;
    private TextView emptyView;
    private ListAdapter listAdapter;

    public static Fragment newInstance(){
        return new VideosFragment();
    }
    public VideosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        View view = null;
        try {
            view = inflater.inflate(R.layout.activity_video_gallery, container, false);
            mView = view.findViewById(R.id.listView);
            emptyView = view.findViewById(R.id.searchEmptyView);
            initializeView();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        return view;
    }

    private void initializeView() {

        // Reset on each view creation, so a new view has no rows until showVisibility supplies
        // albums.
        albumsSorted = new ArrayList<>();
        emptyView.setText("No Videos");
        listAdapter = new ListAdapter(activity);
        mView.setAdapter(listAdapter);
        final int position = mView.getFirstVisiblePosition();
        listAdapter.notifyDataSetChanged();
        mView.setSelection(position);
        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent i = new Intent(activity, VideoPlayer.class);
                // Row positions map one to one onto albumsSorted because the list has no header
                // rows, so the tapped item's videoUrl goes to the player under "video_url".
                i.putExtra("video_url", albumsSorted.get(position).videoUrl);
                startActivity(i);
            }
        });
    }

    public void showVisibility(ArrayList<Gallery> albums){
        // An empty list only toggles visibility. albumsSorted keeps its previous contents, and the
        // list is just hidden.
        if(albums.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("No Videos");
            mView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);
            // The caller's list is held by reference, and the adapter redraws from it.
            albumsSorted = albums;
            listAdapter.notifyDataSetChanged();
        }
    }

    private class ListAdapter extends BaseAdapter {

        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            // Counts straight from the static list, treating null as empty.
            return albumsSorted != null ? albumsSorted.size() : 0;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEmpty() {
            return albumsSorted == null || albumsSorted.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public boolean hasStableIds() {
            return true;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {

            // A recycled row is reused when given, and a new one is inflated only otherwise.
            // Below, the image, title and author are all set again for position i, so content from
            // the row's earlier position does not remain.
            if (view == null) {
                LayoutInflater li = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.video_galley_item, viewGroup, false);
            }
            ImageView media_photo_image =  view
                    .findViewById(R.id.media_photo_image);

            if (albumsSorted.get(i).videoThumbnail != null) {
                Glide.with(mContext).load(albumsSorted.get(i).videoThumbnail)
                        .apply(new RequestOptions().centerCrop())
                        .into(media_photo_image);
            } else {
                // Without a thumbnail, a recycled row's image is cleared and the placeholder
                // drawable is set as the background instead of loading an image.
                Glide.with(mContext).clear(media_photo_image);
                media_photo_image.setBackgroundResource(R.drawable.nophotos);
            }


            TextView txtSection = view.findViewById(R.id.album_name);
            TextView authorName = view.findViewById(R.id.authorName);
            txtSection.setText(albumsSorted.get(i).galleryName);
            // The author label is hidden when the name is the text "null" in any letter case, and
            // shown otherwise. Its text is set either way.
            authorName.setVisibility(albumsSorted.get(i).authorName.equalsIgnoreCase("null")?View.GONE:View.VISIBLE);
            authorName.setText(albumsSorted.get(i).authorName);

            return view;
        }
    }
}
