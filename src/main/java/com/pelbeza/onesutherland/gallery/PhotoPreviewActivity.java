/*
 * Shows a swipeable full-screen preview of a list of photos in a window flagged FLAG_SECURE.
 * onCreate reads the start index Key_ID and the Gallery list Key_list from the intent. bindData
 * then attaches the pager adapter, jumps to that index and titles the bar "n/total". The adapter
 * inflates one page per photo, loads its videoUrl into a TouchImageView and shows its description
 * only when one is present. The activity listens to its own pager, so each page selection updates
 * current and the title.
 */
package com.pelbeza.onesutherland.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.views.TouchImageView;

import java.util.ArrayList;

public class PhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    ActionBar actionBar;
    private ViewPager mViewPager;
    protected Context context;
    protected ArrayList<Gallery> photos;
    protected int current;
    private LayoutInflater layoutInflater;

    /**
     * Anonymous adapter over photos; getCount returns 0 while the list is null.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            if ( photos == null ) {
                return 0;
            }
            return photos.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and added to the container below; destroyItem removes the
            // same view, and isViewFromObject treats that view as the page's key.
            View view = layoutInflater.inflate(R.layout.activity_image_view, null);
            TouchImageView imageView = view.findViewById(R.id.touchScreen);
            TextView description = view.findViewById(R.id.description);
            Glide.with(context)
                    .load(photos.get(position).videoUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(imageView);
            // A null or empty description hides the caption with GONE, so it takes no space.
            if (photos.get(position).description != null &&
                    !photos.get(position).description.equalsIgnoreCase("")) {
                description.setVisibility(View.VISIBLE);
                description.setText(photos.get(position).description);
            }else {
                description.setVisibility(View.GONE);
            }
            container.addView(view);
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_photo_preview);
        try {
            this.actionBar = getSupportActionBar();
            if (this.actionBar != null) {
                this.actionBar.setTitle("Preview");
                this.actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        // context and photos are assigned before bindData, because the adapter needs both when the
        // pager lays out its first pages.
        context = this;
        Bundle extras = getIntent().getExtras();
        current = extras.getInt("Key_ID");
        photos = (ArrayList<Gallery>)extras.getSerializable("Key_list");
        mViewPager = (ViewPager) findViewById(R.id.vp_base_app);
        mViewPager.addOnPageChangeListener(this);
        // Plays the alpha enter animation for this screen and none for the screen being left.
        overridePendingTransition(R.anim.activity_alpha_action_in, 0);
        bindData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void bindData(){
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(current);
        // Sets the title for the starting page directly; current is zero-based, so a Key_ID of 2
        // with five photos reads "3/5".
        actionBar.setTitle(current +1+"/"+photos.size());
    }

    /**
     * Required by OnPageChangeListener; only page selection changes state here.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps current in step with swipes so updateTitle titles the visible page.
        current=i;
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    protected void updateTitle() {
        // Integer addition runs before concatenation, so current 6 of 7 photos gives "7/7" rather
        // than "61/7".
        actionBar.setTitle(current +1+"/"+photos.size());
    }
}
