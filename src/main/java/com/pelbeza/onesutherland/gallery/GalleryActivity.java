/*
 * Lists photo albums as a two-column grid; each square cell shows the album's first image as its
 * cover, its name and its photo count. onCreate sets the title from the "title" extra, then
 * loadData builds three albums in memory in the static albumsSorted. initializeView then attaches
 * the adapter that reads that list. Tapping an album repacks its URL strings into Gallery entries
 * and opens AlbumActivity with them. callAPI posts the value of Utility.getCountryCode to a
 * gallery endpoint through Network.postWithDialog and checks the JSON status it returns.
 */
package com.pelbeza.onesutherland.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryActivity extends BaseActivity {

    private GridView mView;
    private TextView emptyView;
    private ListAdapter listAdapter;

    /**
     * Static and shared by the adapter and the click listener; loadData replaces it on every
     * onCreate.
     */
    public static ArrayList<Gallery> albumsSorted;
    /**
     * Side of each square cell in pixels, computed in initializeView before the adapter is
     * attached.
     */
    int halfScreenWidth;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        try {
            // A missing extras bundle makes b null, so getString throws inside the try. The error
            // is only logged, and the action bar keeps its default title and gets no up arrow.
            Bundle b = getIntent().getExtras();
            String title = b.getString("title");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        // loadData must come first so the grid's first layout already counts the three albums.
        loadData();
        initializeView();
    }

    private void loadData(){
        // A fresh list on each call, so running onCreate again never duplicates albums.
        albumsSorted = new ArrayList<>();

        ArrayList<String> list1 = new ArrayList<>();
        list1.add("https://www.announcingit.com/images/managed/business-awards-celebration-party-invitations.jpg");
        list1.add("https://www.webgentechnologies.com/blog/wp-content/uploads/2019/08/IMG_1562.jpg");
        list1.add("https://encrypted-tbn0.gstatic.com/images?q=tbn%3AANd9GcQYD3w9-Agt0fz9eD7fehW_CzDwpsDbbMLQ4LdFiUCcmp4efkP3&usqp=CAU");

        ArrayList<String> list2 = new ArrayList<>();
        list2.add("https://media.glassdoor.com/l/38/67/57/74/christmas-celebration-in-office.jpg");
        list2.add("https://www.greatbuyz.com/blog/wp-content/uploads/2018/07/office-party.jpg");
        list2.add("https://pbs.twimg.com/media/Du83UxPVAAAkYFj.jpg");
        list2.add("https://media.glassdoor.com/l/d7/34/87/ab/christmas-celebration.jpg");
        list2.add("https://i.ytimg.com/vi/fjyHshMGhxs/maxresdefault.jpg");
        list2.add("https://pbs.twimg.com/media/DRoYxDFU8AAC_GS.jpg");
        list2.add("https://pbs.twimg.com/media/DRoYzw0VQAAu_51.jpg");

        ArrayList<String> list3 = new ArrayList<>();
        list3.add("https://image.shutterstock.com/image-photo/super-party-best-friends-company-260nw-775768429.jpg");
        list3.add("https://media.glassdoor.com/l/4d/aa/bb/4a/company-monthly-birthday-celebration.jpg");
        list3.add("https://adasiaholdings.com/wp-content/uploads/2017/07/AdAsia-Holdings-Thai-Office-2-min-1024x683.jpg");
        list3.add("https://static.workventure.com/uploads/images/companies/gallery/original/image-adasia-holdings-20170410110002.jpg");
        list3.add("https://adasiaholdings.com/wp-content/uploads/2017/07/AdAsia-Holdings-Q2-2017-min.jpg");

        // Three albums with 3, 7 and 5 URLs, added in this order, which fixes their grid positions
        // at 0, 1 and 2.
        Gallery gallery1 = new Gallery();
        gallery1.galleryName = "Anniversary";
        gallery1.galleryList = list1;
        albumsSorted.add(gallery1);

        Gallery gallery2 = new Gallery();
        gallery2.galleryName = "Christmas celebration";
        gallery2.galleryList = list2;
        albumsSorted.add(gallery2);

        Gallery gallery3 = new Gallery();
        gallery3.galleryName = "Parties";
        gallery3.galleryList = list3;
        albumsSorted.add(gallery3);

    }

    private void initializeView(){
        Point point=new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int x = point.x;
        // Half the display width minus 15 pixels, truncated: a 720-pixel screen gives 360 − 15 =
        // 345. The value is used for the column width and for each cell's width and height.
        halfScreenWidth=(int) (x*0.5)-15;
        mView = (GridView) findViewById(R.id.grid_view);
        emptyView = (TextView) findViewById(R.id.searchEmptyView);
        emptyView.setText("No Photos");
        listAdapter = new ListAdapter(GalleryActivity.this);
        mView.setAdapter(listAdapter);
        // Read before the columns change, so the setSelection call below can restore the first
        // visible item.
        int currentFirstVisPos = mView.getFirstVisiblePosition();
        mView.setNumColumns(2);
        mView.setColumnWidth(halfScreenWidth);
        listAdapter.notifyDataSetChanged();
        // position appropriately the list view
        mView.setSelection(currentFirstVisPos);
        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent albumIntent = new Intent(GalleryActivity.this,AlbumActivity.class);
                Bundle b=new Bundle();
                // The album name becomes AlbumActivity's title; there an empty name is shown as
                // "Images".
                b.putString("Key_Name",albumsSorted.get(position).galleryName);
                // AlbumActivity expects Gallery entries whose videoUrl holds the image URL
                ArrayList<Gallery> photos = new ArrayList<>();
                // Each URL becomes one Gallery with only videoUrl set; tapping "Christmas
                // celebration" at position 1 sends seven entries in list order.
                for (String url : albumsSorted.get(position).galleryList) {
                    Gallery photo = new Gallery();
                    photo.videoUrl = url;
                    photos.add(photo);
                }
                b.putSerializable("Key_list",photos);
                albumIntent.putExtras(b);
                startActivity(albumIntent);
            }
        });
    }

    private void callAPI(){
        try {
            JSONObject object = new JSONObject();
            // The request body is a JSON object with a single GeoID field taken from
            // Utility.getCountryCode.
            object.put("GeoID", Utility.getCountryCode(this));
            Network.postWithDialog(this, "https://transport.example/app/api/AppAPIController/GetGallery", object, new INetwork() {
                @Override
                public void success(Object result) {
                    try {
                        JSONObject json = (JSONObject) result;
                        String statusCode = json.getString("statusCode");
                        String statusMessage = json.getString("statusMessage");
                        // Only a statusCode of "1" reads result.gallery; any other code shows the
                        // server's statusMessage as a short toast.
                        if (statusCode.equalsIgnoreCase("1")) {
                            JSONObject jsonResult = json.getJSONObject("result");
                            JSONArray jsonArray = jsonResult.getJSONArray("gallery");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonArray.getJSONObject(i);
                            }
                        } else {
                           Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    private class ListAdapter extends BaseAdapter {
        private Context mContext;
        public ListAdapter(Context context) {
            mContext = context;
        }
        @Override
        public int getCount() {
            return albumsSorted != null ? albumsSorted.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {

            // Only a new cell is inflated; a recycled one is reused, and its size, cover and
            // labels are all set again below on every call.
            if (convertView == null) {
                LayoutInflater layoutInflater= (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.photo_picker_album_layout, viewGroup, false);
            }

            // Forcing the width and height to halfScreenWidth keeps every cell square, whatever
            // the layout file declares.
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = halfScreenWidth;
            layoutParams.height = halfScreenWidth;
            convertView.setLayoutParams(layoutParams);

            final ImageView photoImage=convertView.findViewById(R.id.media_photo_image);

            // A non-empty album shows its first URL as its cover, loaded with Glide with a
            // placeholder shown meanwhile; an empty album shows the nophotos drawable.
            if(albumsSorted.get(i).galleryList.size() > 0) {
                Glide.with(mContext)
                        .load(albumsSorted.get(i).galleryList.get(0))
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop())
                        .into(photoImage);
            }else {
                photoImage.setImageResource(R.drawable.nophotos);
            }

            TextView album_name = (TextView) convertView.findViewById(R.id.album_name);
            album_name.setText(albumsSorted.get(i).galleryName);
            TextView album_count = (TextView) convertView.findViewById(R.id.album_count);
            // Concatenating with "" turns the count into text, e.g. "7" for the Christmas album;
            // passing the int itself would be read as a resource id.
            album_count.setText(albumsSorted.get(i).galleryList.size()+"");
            return convertView;
        }

        @Override
        public boolean isEmpty() {
            // A null or empty list reports the adapter as empty, matching getCount.
            return albumsSorted == null || albumsSorted.isEmpty();
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
    }
}
