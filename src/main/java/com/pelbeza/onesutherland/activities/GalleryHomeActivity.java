/*
 * Hosts a two-tab gallery of photos and videos, with an AHBottomNavigation bar driving a view
 * pager, and fills both tabs from a single POST request. onCreate marks the window secure, sets
 * the title from the "title" extra, then calls initUI, init and loadVideoFiles in that order.
 * initUI creates bottomNavigation and the pager adapter, and the other two depend on both. The
 * response's "Videos" array becomes a flat list, sorted by CreatedTime descending, for
 * VideosFragment. The "image" array is grouped by author into an insertion-ordered map, with each
 * group sorted the same way, for PhotosFragment. A non-"1" status or a failed request gives each
 * fragment an empty collection.
 */
package com.pelbeza.onesutherland.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.GalleryViewPagerAdapter;
import com.pelbeza.onesutherland.fragment.PhotosFragment;
import com.pelbeza.onesutherland.fragment.VideosFragment;
import com.pelbeza.onesutherland.gallery.Gallery;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryHomeActivity extends BaseActivity {

    private AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;
    /**
     * Created in initUI and read by the tab listener and the request callbacks; page 0 is cast to
     * PhotosFragment and page 1 to VideosFragment.
     */
    public GalleryViewPagerAdapter adapter;
    /**
     * Filled from adapter.getCurrentFragment in initUI; the tab listener fills it if it is still
     * null and refreshes it after a page change.
     */
    private Fragment currentFragment;
    /**
     * Nothing is posted in this class; onDestroy removes any pending callbacks and messages.
     */
    private final Handler handler = new Handler();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prevent app screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_gallery_home);

        try {
            Bundle bundle = getIntent().getExtras();
            // All setup shares this try block, so an exception here, such as missing extras, also
            // skips initUI, init and loadVideoFiles.
            String title = bundle.getString("title");

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }

            initUI();
            init();
            loadVideoFiles();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void init() {
        updateBottomNavigationColor();
        updateBottomNavigationItems();
        showOrHideBottomNavigation();
        updateSelectedBackgroundVisibility();
        setTitleAlwaysShown();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, not just one
        // token.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Forwards permission results to the PermissionsManager singleton; any exception it
            // raises is only logged.
            PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    private void initUI() {

        try {
            bottomNavigation = findViewById(R.id.bottom_navigation);
            viewPager = findViewById(R.id.view_pager);

            bottomNavigation.setTranslucentNavigationEnabled(true);
            bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    //Prevent keyboard popup
                    View view = getWindow().getCurrentFocus();
                    // Hides the keyboard of any focused view before switching tabs, so it does not
                    // stay open over the new page.
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }

                    // Covers the case where no current fragment was available when initUI ran.
                    if (currentFragment == null) {
                        currentFragment = adapter.getCurrentFragment();
                    }

                    // false switches pages without the smooth-scroll animation.
                    viewPager.setCurrentItem(position, false);
                    String title = "";

                    // Position 0 is titled "Images" and 1 "Videos"; any other position leaves the
                    // title as "".
                    switch (position) {
                        case 0:
                            title = "Images";
                            break;
                        case 1:
                            title = "Videos";
                            break;
                    }

                    try {
                        // requireNonNull throws when there is no action bar; the catch logs it and
                        // the tab switch still completes.
                        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                    if (currentFragment == null) {
                        return true;
                    }

                    currentFragment = adapter.getCurrentFragment();
                    return true;
                }
            });

            // With a limit of 2 and only two tabs, both pages stay alive when switching between
            // them.
            viewPager.setOffscreenPageLimit(2);
            adapter = new GalleryViewPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            currentFragment = adapter.getCurrentFragment();

            // Title for the initially shown photos tab
            try {
                // The pager opens on page 0, so the title starts as "Images" before any tab is
                // tapped.
                Objects.requireNonNull(getSupportActionBar()).setTitle("Images");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.toString());
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    private void updateBottomNavigationColor() {
        // setColored(false) keeps the bar in its plain, non-colored style.
        bottomNavigation.setColored(false);
    }

    private void updateBottomNavigationItems() {
        AHBottomNavigationAdapter navigationAdapter = new AHBottomNavigationAdapter(this,
                R.menu.gallery_menu);
        // The tabs come from the gallery_menu resource, in its order, which must match the pager
        // positions used above.
        navigationAdapter.setupWithBottomNavigation(bottomNavigation);
    }

    private void showOrHideBottomNavigation() {
        // true restores the bar with an animation.
        bottomNavigation.restoreBottomNavigation(true);
    }

    private void updateSelectedBackgroundVisibility() {
        bottomNavigation.setSelectedBackgroundVisible(true);
    }

    private void setTitleAlwaysShown() {
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
    }

    private void loadVideoFiles(){
        try {

            JSONObject jsonObject = new JSONObject();
            // The request body carries the country code and the login name, both read through
            // Utility.
            jsonObject.put("GeoID", Utility.getCountryCode(this));
            jsonObject.put("NTID", Utility.getNTLogin(this));

            Network.postWithDialog(this,
                    "https://transport.corp.example/app/api/EncryptAPIController/GetVideos",
                    jsonObject, new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        // Logs the whole response at debug level before parsing.
                        Log.d("response", response.toString());
                        JSONObject object = (JSONObject) response;
                        String statusCode = object.getString("statusCode");
                        // Any statusCode other than "1" gives both tabs empty data and stops
                        // before any parsing.
                        if (!statusCode.equalsIgnoreCase("1")){
                            ((PhotosFragment) adapter.getItem(0)).showVisibility(new HashMap<>());
                            ((VideosFragment) adapter.getItem(1)).showVisibility(new ArrayList<>());
                            return;
                        }

                        // LinkedHashMap keeps authors in the order they first appear in the
                        // "image" array, so the photo groups follow the server's order.
                        HashMap<String, ArrayList<Gallery>> galleryListAuthor = new LinkedHashMap<>();
                        ArrayList<Gallery> galleryList = new ArrayList<>();
                        JSONObject objectResult = object.getJSONObject("result");
                        JSONArray videoArray = objectResult.getJSONArray("Videos");

                        for (int i=0 ; i<videoArray.length() ; i++){
                            JSONObject galleryObject = videoArray.getJSONObject(i);
                            Gallery gallery = new Gallery();
                            // For videos, the "Description" field is stored in authorName; image
                            // entries below use "Author" for authorName and keep "Description" in
                            // description.
                            gallery.galleryName = galleryObject.optString("FileName");
                            gallery.videoUrl = galleryObject.optString("Path");
                            gallery.videoThumbnail = galleryObject.optString("ImagePath");
                            gallery.authorName = galleryObject.optString("Description");
                            gallery.createdTime = galleryObject.optString("CreatedTime");
                            galleryList.add(gallery);
                        }

                        try {
                            // Compares CreatedTime strings in reverse, so ordering is lexical, not
                            // by parsed time. optString never returns null, so compareTo cannot
                            // hit a null.
                            Collections.sort(galleryList, new Comparator<Gallery>() {
                                @Override
                                public int compare(Gallery one, Gallery two) {
                                    // Highest to lowest
                                    return two.createdTime.compareTo(one.createdTime);
                                }
                            });
                        }catch (Exception e){
                            FirebaseCrashlytics.getInstance().log(e.toString());
                        }

                        JSONArray imageArray = objectResult.getJSONArray("image");

                        for (int i=0 ; i<imageArray.length() ; i++){
                            JSONObject galleryObject = imageArray.getJSONObject(i);
                            Gallery gallery = new Gallery();
                            gallery.galleryName = galleryObject.optString("FileName");
                            gallery.videoUrl = galleryObject.optString("Path");
                            gallery.authorName = galleryObject.optString("Author");
                            gallery.description = galleryObject.optString("Description");
                            gallery.createdTime = galleryObject.optString("CreatedTime");

                            // Adds to an existing author group and re-sorts the whole group on
                            // each insert; the put re-stores the same list, and re-putting a key
                            // does not move it in a LinkedHashMap.
                            if (galleryListAuthor.containsKey(gallery.authorName)){
                                ArrayList<Gallery> galleryList1 = galleryListAuthor.get(gallery.authorName);
                                galleryList1.add(gallery);

                                try {
                                    Collections.sort(galleryList1, new Comparator<Gallery>() {
                                        @Override
                                        public int compare(Gallery one, Gallery two) {
                                            return two.createdTime.compareTo(one.createdTime);
                                        }
                                    });
                                }catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().log(e.toString());
                                }

                                galleryListAuthor.put(gallery.authorName, galleryList1);
                            }else {
                                // The first image by a new author starts a group of one.
                                ArrayList<Gallery> galleryList1 = new ArrayList<>();
                                galleryList1.add(gallery);
                                galleryListAuthor.put(gallery.authorName, galleryList1);
                            }
                        }

                        ((PhotosFragment) adapter.getItem(0)).showVisibility(galleryListAuthor);
                        ((VideosFragment) adapter.getItem(1)).showVisibility(galleryList);

                    }catch (Exception e){
                        // A missing "result", "Videos" or "image" key lands here, so the error is
                        // only logged and neither fragment is updated.
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {
                    // A failed request shows both empty states, as an unsuccessful status does.
                    try {
                        ((PhotosFragment) adapter.getItem(0)).showVisibility(new HashMap<>());
                        ((VideosFragment) adapter.getItem(1)).showVisibility(new ArrayList<>());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }
            });
        }catch (Exception e){
            // Errors while building the body or starting the request are logged, and neither tab
            // is filled.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

}
