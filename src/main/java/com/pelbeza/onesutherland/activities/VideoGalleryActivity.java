/*
 * Shows a list of videos fetched from a server and opens a player for the tapped one. onCreate
 * sets the action-bar title from the "title" extra, then initializeView wires the list, its
 * adapter and its click listener to albumsSorted before loadVideoFiles posts the request. The
 * success callback refills albumsSorted and notifies the adapter, which reads that list by
 * position for both row count and row contents. A tap passes that row's video URL to VideoPlayer,
 * and a failed request leaves the list as it was.
 */
package com.pelbeza.onesutherland.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.gallery.Gallery;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoGalleryActivity extends BaseActivity {
    private ListView listView;
    private ListAdapter listAdapter;
    private TextView emptyView;
    /**
     * Each instance has its own list, so a request of another instance cannot change it.
     * initializeView replaces it, and both the adapter and the click listener read it by list
     * position.
     */
    public ArrayList<Gallery> albumsSorted;

    public VideoGalleryActivity() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);
        try {
            // getExtras() returns null when the intent carries no extras; the resulting
            // NullPointerException is caught below and logged, the title stays unset, and the view
            // is still built.
            String title = getIntent().getExtras().getString("title");


            ActionBar actionBar = getSupportActionBar();
            // getSupportActionBar() is null when the theme has no action bar, so the up button and
            // title are skipped in that case.
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
        } catch (Exception exc) {
            FirebaseCrashlytics.getInstance().log(exc.toString());
        }
        initializeView();

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The up arrow closes this screen, but the item still goes on to the base class, whose
        // result is returned.
        if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeView() {
        albumsSorted = new ArrayList<Gallery>();
        listView = (ListView) findViewById(R.id.listView);

        emptyView = (TextView) findViewById(R.id.searchEmptyView);
        // Returning true consumes every touch on the empty-state text, so touches do not pass
        // through to views beneath it.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        emptyView.setText("No Videos");
        listAdapter = new ListAdapter(this);
        listView.setAdapter(listAdapter);

        int position = listView.getFirstVisiblePosition();
        listAdapter.notifyDataSetChanged();
        listView.setSelection(position);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes albumsSorted directly, the same list the adapter draws rows from,
            // so the URL sent matches the tapped row.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent nextIntent = new Intent(VideoGalleryActivity.this, VideoPlayer.class);

                nextIntent.putExtra("video_url", albumsSorted.get(position).videoUrl);
                startActivity(nextIntent);
            }
        });
        // Runs last so the adapter and listener already exist when a response arrives and notifies
        // them.
        loadVideoFiles();
    }

    private void loadVideoFiles() {
        try {

            // The body has one field, GeoID, holding Utility.getCountryCode(this); JSONObject.put
            // can throw JSONException, which the outer catch logs.
            JSONObject obj = new JSONObject();
            obj.put("GeoID", Utility.getCountryCode(this));

            Network.postWithDialog(this,
                    "https://transport.corp.example/portal/api/EncryptAPIController/GetVideos",
                    obj, new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        Log.d("response", response.toString());
                        // A response that is not a JSONObject, or one without statusCode, throws
                        // here; the catch below logs it and still notifies the adapter.
                        JSONObject object = (JSONObject) response;
                        String statusCode = object.getString("statusCode");
                        if (statusCode.equalsIgnoreCase("1")) {
                            // The list is cleared only when statusCode equals "1", so any other
                            // status keeps the entries already shown and just re-notifies.
                            albumsSorted.clear();
                            JSONObject result = object.getJSONObject("result");
                            JSONArray array = result.getJSONArray("Videos");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject video = array.getJSONObject(i);
                                Gallery gallery = new Gallery();
                                // getString throws when a field is missing. Parsing then stops:
                                // entries added before that point stay in the list, the exception
                                // is logged, and the adapter is notified of them.
                                gallery.galleryName = video.getString("FileName");
                                gallery.videoUrl = video.getString("Path");
                                gallery.videoThumbnail = video.getString("ImagePath");
                                gallery.authorName = video.getString("Author");
                                albumsSorted.add(gallery);
                            }

                        }
                        // Notified on every path through this callback, including the catch, so
                        // the ListView's row count matches albumsSorted after each response.
                        listAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                        listAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void fail(String message) {

                }
            });
        } catch (Exception e) {
            // Reached if building the body or starting the request throws; nothing is loaded, so
            // the list stays empty.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Reads the activity's albumsSorted list directly and holds no copy of the data.
     */
    private class ListAdapter extends BaseAdapter {
        private Context mContext;


        public ListAdapter(Context context) {
            mContext = context;
        }

        public int getCount() {
            return albumsSorted != null ? albumsSorted.size() : 0;
        }

        /**
         * Anything calling getItem, such as AdapterView.getItemAtPosition, receives null; getView
         * and the click listener index albumsSorted instead.
         */
        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View view, ViewGroup viewGroup) {
            View localView = view;
            // A recycled row is reused when the ListView supplies one; otherwise a new row is
            // inflated with the parent given only for layout params (attachToRoot false), since
            // the ListView adds the row itself.
            if (localView == null) {
                LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                localView = li.inflate(R.layout.video_galley_item, viewGroup, false);
            }
            ImageView imageView = (ImageView) localView.findViewById(R.id.media_photo_image);
            // Glide loads the thumbnail URL asynchronously into the ImageView with centerCrop
            // scaling; a null URL gets the placeholder background instead.
            if (albumsSorted.get(position).videoThumbnail != null) {
                Glide
                        .with(mContext)
                        .load(albumsSorted.get(position).videoThumbnail)
                        .apply(new RequestOptions()
                                .centerCrop()).into(imageView);
            } else {
                imageView.setBackgroundResource(R.drawable.nophotos);
            }

            TextView albumname = (TextView) localView.findViewById(R.id.album_name);
            TextView authorName = (TextView) localView.findViewById(R.id.authorName);

            albumname.setText(albumsSorted.get(position).galleryName);
            authorName.setText(albumsSorted.get(position).authorName);
            return localView;
        }

        public boolean hasStableIds() {
            return true;
        }

        public int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int i) {
            return 0;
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
        public boolean isEmpty() {
            return albumsSorted == null || albumsSorted.isEmpty();
        }
    }


}
