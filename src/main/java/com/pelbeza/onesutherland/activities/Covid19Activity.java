/*
 * Shows a swipeable gallery of images whose URLs are downloaded as JSON when the screen opens.
 * onCreate titles the action bar from the "title" extra, sets context, creates an empty photos
 * list, then calls loadFiles. loadFiles shows a spinner dialog and requests the file through
 * Network. On success, the URLs from the first CovidImages entry fill photos. Only if at least one
 * URL was found is the ViewPager given mPagerAdapter and this activity as its page listener. After
 * that, each page change stores the index in current and rewrites the title as position over
 * total.
 */
package com.pelbeza.onesutherland.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.views.TouchImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Covid19Activity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Set in onCreate before loadFiles; the pager adapter uses it to get the inflater and as the
     * Glide context.
     */
    protected Context context;
    ActionBar actionBar;
    protected List<String> photos;
    /**
     * Zero-based index of the shown page, kept up to date by onPageSelected and shown one-based in
     * the title.
     */
    protected int current = 0;
    private ViewPager mViewPager;
    private LayoutInflater layoutInflater;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title;
        setContentView(R.layout.activity_photo_preview);
        try
        {
            Bundle bundle = getIntent().getExtras();
            title = bundle.getString("title");
            actionBar = getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
        } catch(Exception e) {
            // A missing extras bundle or title lands here and is only logged; the images still
            // load.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        Covid19Activity.this.context = this;
        photos = new ArrayList<>();
        loadFiles();
    }
    /**
     * Home falls through to the superclass call, so its result is returned after onBackPressed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Needs mViewPager set and the adapter attached, so it is called only after setAdapter in
     * loadFiles. With 5 photos and current 0, the title becomes "1/5".
     */
    protected void bindData() {
        if(mPagerAdapter.getCount() > 0) {
            mViewPager.setCurrentItem(current);
            actionBar.setTitle((current + 1) + "/" + photos.size());
        }
    }

    public void onPageScrolled(int i, float v, int i2) {

    }

    public void onPageSelected(int i) {
        this.current = i;
        updatePercent();
    }

    public void onPageScrollStateChanged(int i) {

    }

    protected void updatePercent() {
        actionBar.setTitle((current + 1) + "/" + photos.size());
    }

    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        public int getCount() {
            // photos is null only before onCreate assigns it; counting zero then keeps the pager
            // empty.
            if(photos == null) {
                return 0;
            }
            return photos.size();
        }

        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == o;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and added to the container by hand below; destroyItem
            // later removes it again.
            View mView = layoutInflater.inflate(R.layout.activity_image_view, null);
            TouchImageView imageView = mView.findViewById(R.id.touchScreen);

            // The placeholder drawable shows until Glide finishes loading the URL for this
            // position.
            Glide.with(context).load(photos.get(position)).
                    apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(imageView);
            container.addView(mView);
            return mView;
        }
    };
    private void loadFiles() {

        final ProgressDialog progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Please wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        Network.getStringRequest(this, "https://files.example/app/HSE/covid19.txt", new INetwork() {
            @Override
            public void success(Object response) {
                try {
                    // Dismissed first so that a parse error below still closes the dialog.
                    progressBar.dismiss();
                    Log.d("response", response.toString());
                    // The response is cast to String; any other type throws and ends in the
                    // failure toast.
                    JSONObject object = new JSONObject((String) response);

                    // Any other status leaves photos unchanged, so on a first load nothing is
                    // shown and no toast appears.
                    if (object.getString("statusCode").equalsIgnoreCase("1")) {
                        photos.clear();
                        JSONArray arr = object.getJSONObject("result").getJSONArray("CovidImages");
                        // Only the first CovidImages entry is read. An empty array throws here,
                        // and the failure toast is shown.
                        JSONObject covidJSon = (JSONObject) arr.get(0);
                        JSONArray images = covidJSon.getJSONArray("Images");
                        for(int i=0; i< images.length(); i++) {
                            String url = images.getString(i);
                            photos.add(url);
                        }
                    }
                    // With no URLs the pager is never given an adapter or listener.
                    if(photos.size() > 0) {
                        mViewPager = findViewById(R.id.vp_base_app);
                        mViewPager.addOnPageChangeListener(Covid19Activity.this);
                        overridePendingTransition(R.anim.activity_alpha_action_in, 0);
                        mViewPager.setAdapter(mPagerAdapter);
                        bindData();
                    }
                    // Tells any pager attached to the adapter that photos changed.
                    mPagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            @Override
            public void fail(String message) {
                // Only the dialog is closed; no message is shown and photos stays empty.
                progressBar.dismiss();
            }
        });
    }
}
