/*
 * Shows one album's photos as a two-column grid of square thumbnails in a window flagged
 * FLAG_SECURE, which keeps its content out of screenshots. onCreate reads the album name and a
 * serialized list of Gallery entries from the intent. It stores the list in the static
 * albumsSorted, which the inner adapter reads on every call. Each cell loads its entry's videoUrl
 * with Glide and falls back to a placeholder. Tapping a cell hands its position and the same list
 * to PhotoPreviewActivity.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;

import java.util.ArrayList;

public class AlbumActivity extends BaseActivity {

    ActionBar actionBar;
    private GridView mView;
    private ListAdapter listAdapter;
    private Context mContext;
    private int halfScreenWidth;

    /**
     * Static, so the inner adapter and the click listener share it. Each onCreate replaces it with
     * the list from the launching intent. It is a separate field from GalleryActivity's field of
     * the same name.
     */
    public static ArrayList<Gallery> albumsSorted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_album);
        try {
            this.actionBar = getSupportActionBar();
            if (this.actionBar != null) {
                this.actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        mContext = this;
        // initializeActionBar must run first: it uses the action bar fetched above and fills
        // albumsSorted, which the adapter attached in initializeView counts on its first layout.
        initializeActionBar();
        initializeView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate acts like back; the event still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeActionBar(){
        Bundle extras = getIntent().getExtras();
        String title = extras.getString("Key_Name");
        // An empty name falls back to a generic title, so a Key_Name of "" shows "Images" while
        // "Parties" is shown as is.
        if (title.equalsIgnoreCase("")){
            actionBar.setTitle("Images");
        }else {
            actionBar.setTitle(title);
        }
        albumsSorted = (ArrayList<Gallery>)extras.getSerializable("Key_list");
    }

    private void initializeView(){
        mView = (GridView) findViewById(R.id.grid_view);
        listAdapter = new ListAdapter(AlbumActivity.this);
        mView.setAdapter(listAdapter);
        // Read before the column count and width change, so the setSelection call below can return
        // the grid to the same first item after the refresh.
        int currentFirstVisPos = mView.getFirstVisiblePosition();
        mView.setNumColumns(2);
        Point point=new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int x = point.x;
        // Half the display width less 15 pixels, truncated: a 1080-pixel-wide screen gives 540 −
        // 15 = 525. The value is used both as the column width and as each cell's side.
        halfScreenWidth=(int) (x*0.5)-15;
        mView.setColumnWidth(halfScreenWidth);
        listAdapter.notifyDataSetChanged();
        // position appropriately the list view
        mView.setSelection(currentFirstVisPos);
        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent preIntent = new Intent(AlbumActivity.this,PhotoPreviewActivity.class);
                Bundle b=new Bundle();
                // The preview receives the tapped index and the whole list, so it can open on that
                // photo and swipe to the others.
                b.putInt("Key_ID",position);
                b.putSerializable("Key_list",albumsSorted);
                preIntent.putExtras(b);
                startActivity(preIntent);
            }
        });
        LoadAllAlbum();
    }

    private void LoadAllAlbum(){
        if (mView != null && mView.getEmptyView() == null) {
            mView.setEmptyView(null);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private class ListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater layoutInflater;
        public ListAdapter(Context context) {
            mContext = context;
            // Fetched once here and reused for every cell inflated in getView.
            layoutInflater= (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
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
            return 1;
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
             viewHolder holder;
            // Only a new cell gets a holder and its square size; a recycled cell already carries
            // both, so its holder is read back from the tag.
            if (convertView == null) {
                holder = new viewHolder();

                convertView = layoutInflater.inflate(R.layout.album_image, viewGroup, false);

                holder.imageView = (ImageView) convertView.findViewById(R.id.album_image);

                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.width = halfScreenWidth;
                layoutParams.height = halfScreenWidth;

                convertView.setLayoutParams(layoutParams);

                holder.imageView.setTag(i);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            String url = albumsSorted.get(i).videoUrl;
            // A null or empty URL shows the placeholder, also in a recycled cell.
            if (url != null && !url.equals("")) {
                Glide.with(mContext)
                        .load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop())
                        .into(holder.imageView);
            } else {
                // Clearing cancels any Glide request still bound to this recycled ImageView from
                // an earlier position, so a late load cannot replace the placeholder.
                Glide.with(mContext).clear(holder.imageView);
                holder.imageView.setImageResource(R.drawable.placeholder);
            }

            return convertView;
        }

        @Override
        public boolean isEmpty() {
            // Matches getCount: a null or empty list counts as empty, which AdapterView uses to
            // decide whether to show an empty view.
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

        class viewHolder {
            public ImageView imageView;
        }

    }

}
