/*
 * Shows photo albums as a two-column grid of square cells and opens AlbumActivity for a tapped
 * album. The albums live in the static albumsSorted map, which every instance shares and which
 * changes only through showVisibility. The adapter and the click handler both map a grid position
 * to an album by indexing the map's key array, so cells and clicks match while the map is
 * unchanged. showVisibility uses the views and adapter set in onCreateView and needs them to exist
 * first.
 */
package com.pelbeza.onesutherland.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.gallery.AlbumActivity;
import com.pelbeza.onesutherland.gallery.Gallery;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotosFragment extends Fragment {
    private GridView mView;
    TextView empty;
    private int halfScreenWidth;
    /**
     * Album name to its images. It is static, so it outlives the fragment and is seen by any new
     * instance.
     */
    public static HashMap<String, ArrayList<Gallery>> albumsSorted = null;
    private ListAdapter listAdapter;
    private Activity activity;

    public static Fragment newInstance() {
        return new PhotosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = null;
        try {
            view =  inflater.inflate(R.layout.activity_album, container, false);
            empty  = view.findViewById(R.id.searchEmptyView);
            mView = view.findViewById(R.id.grid_view);
            initializeView();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        return view;
    }

    private void initializeView() {
        listAdapter = new ListAdapter(activity);
        mView.setAdapter(listAdapter);
       // The first visible position is read before the column setup and restored afterwards with
       // setSelection.
       int position = mView.getFirstVisiblePosition();
       int columnCount = 2;
       mView.setNumColumns(columnCount);
       Point size = new Point();
       activity.getWindowManager().getDefaultDisplay().getSize(size);
       int screenWidth = size.x;
       // Column width is half the screen width minus 15 px. For a 1080 px wide screen that is 540
       // - 15 = 525.
       halfScreenWidth = (int) (screenWidth * .50) - 15;
       mView.setColumnWidth(halfScreenWidth);
       listAdapter.notifyDataSetChanged();
       mView.setSelection(position);
       mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The position is an index into the key array, in the same order getView uses to
               // draw the cells.
               ArrayList<Gallery> gallery = albumsSorted.get(albumsSorted.keySet().toArray()[position]);
               Intent intent = new Intent(activity, AlbumActivity.class);
               Bundle bundle  = new Bundle();
               bundle.putString("Key_Name", (String) albumsSorted.keySet().toArray()[position]);
               bundle.putSerializable("Key_list", gallery);
               intent.putExtras(bundle);
               startActivity(intent);
           }
       });
       LoadAllAlbum();
    }
    private void LoadAllAlbum() {
        if (mView != null && mView.getEmptyView() == null) {
            mView.setEmptyView(null);
        }
        // Redraws the grid from whatever albumsSorted holds now, which may have been set before
        // this view existed.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }
    public void showVisibility(HashMap<String, ArrayList<Gallery>> newAlbums){
        // An empty map only shows the "No Images" text and leaves albumsSorted unchanged. A
        // non-empty map replaces the shared map and refreshes the grid.
        if (newAlbums.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            empty.setText("No Images");
            mView.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            albumsSorted = newAlbums;
            listAdapter.notifyDataSetChanged();
        }
    }
    private class ListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater layoutInflater;

        public ListAdapter(Context context) {
            mContext = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Zero cells until showVisibility has stored a non-empty map.
            return albumsSorted != null ? albumsSorted.size() : 0;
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
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions themselves (getItemId returns i).
            return true;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            viewHolder holder;
            if (view == null) {
                holder = new viewHolder();

                view = layoutInflater.inflate(R.layout.photo_picker_album_layout, parent, false);
                holder.imageView = view.findViewById(R.id.media_photo_image);
                holder.name = view.findViewById(R.id.album_name);

                // Only newly inflated cells are resized into a halfScreenWidth square, and the tag
                // holds the position at inflation only. Recycled cells keep their size and their
                // old tag.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = halfScreenWidth;
                layoutParams.height = halfScreenWidth;
                view.setLayoutParams(layoutParams);
                holder.imageView.setTag(Integer.valueOf(i));
                view.setTag(holder);
            } else {
                holder = (viewHolder) view.getTag();
            }
            String key = (String) albumsSorted.keySet().toArray()[i];
            ArrayList<Gallery> imagesList = albumsSorted.get(key);
            // A recycled cell first gets this album's name and the placeholder, which a null or
            // empty album keeps.
            holder.name.setText(key);
            Glide.with(mContext).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.placeholder);
            if (imagesList != null && imagesList.size() > 0) {
                // A non-empty album is labelled with its first image's authorName instead of its
                // map key.
                holder.name.setText(imagesList.get(0).authorName);
                // A thumbnail is loaded from the first image's videoUrl only when it is not empty;
                // otherwise the placeholder stays.
                if (!imagesList.get(0).videoUrl.equals(""))
                    Glide.with(mContext)
                            .load(imagesList.get(0).videoUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.placeholder)
                                     .centerCrop())
                            .into(holder.imageView);
            }
            return view;
        }

        class viewHolder {
            public ImageView imageView;
            public TextView name;
        }
    }
}
