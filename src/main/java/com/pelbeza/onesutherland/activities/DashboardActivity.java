/*
 * Runs the main dashboard screen. It fills a greeting and the drawer header from stored user data,
 * subscribes to push topics, and shows shimmer placeholders until the app-settings request
 * returns. Loading waits on the force-update check: its callback onUpdateNeeded either shows an
 * update dialog or calls loadAfterPopup, which posts the settings request and may follow a
 * notification deep link. The settings response fills three shared lists (apps, API links,
 * banners). These feed the paged app grid, the bottom-sheet grid, the auto-scrolling banner and
 * the search screen. A broadcast receiver refreshes the unread badge, and the profile-picture flow
 * runs through a permission request, a pick-or-capture dialog and onActivityResult before
 * loadImage redraws both avatars.
 */
package com.pelbeza.onesutherland.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.TopBarViewPagerAdapter;
import com.pelbeza.onesutherland.adapter.ViewPagerAdapter;
import com.pelbeza.onesutherland.adapter.WebListAdapter;
import com.pelbeza.onesutherland.model.GridModel;
import com.pelbeza.onesutherland.model.PagerModel;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;
import com.pelbeza.onesutherland.permissionutils.PermissionsResultAction;
import com.pelbeza.onesutherland.scroll.AutoScrollViewPager;
import com.pelbeza.onesutherland.scroll.Partition;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.ForceUpdateChecker;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.SessionManager;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.views.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the avatars and the notification bell, the drawer menu listener,
 * and the receiver of the force-update result, so one instance handles all three kinds of
 * callback.
 */
public class DashboardActivity extends BaseActivity
        implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener, ForceUpdateChecker.OnUpdateNeededListener {
    /**
     * Request code checked in onRequestPermissionsResult. A result with this code resumes the
     * photo choice saved in userChoosenTask, and any other code goes to PermissionsManager. It
     * differs from SELECT_FILE (101) and REQUEST_CAMERA (102), which key onActivityResult instead.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 103;
    /**
     * Controller for the bottom sheet that holds the API-link grid, created in
     * setUpSnapRecyclerView from the bottom_sheet view.
     */
    public BottomSheetBehavior behavior;
    EditText topSearchView;
    /**
     * Unread badge label. It shows the stored count when that is above zero, is hidden otherwise,
     * and is hidden again when the notification bell is tapped.
     */
    TextView notificationCount;
    ImageView notificationIcon;
    /**
     * Adapter for the paged app grid. It starts empty and later receives one PagerModel per group
     * of apps from dashboardAPI.
     */
    ViewPagerAdapter viewPagerAdapter;
    WebListAdapter webListStartAdapter;
    TopBarViewPagerAdapter topViewPagerAdapter;
    ViewPager viewPager;
    /**
     * Update indicator in the screen, hidden together with the menu item's own indicator when the
     * update entry is chosen in the drawer.
     */
    public TextView indicatorIcon;
    View hView;
    private static final int SELECT_FILE = 101;
    private static final int REQUEST_CAMERA = 102;
    /**
     * Containers for the page-indicator dots of the app pager and of the banner pager. One
     * ImageView per page is added to each.
     */
    LinearLayout sliderDotspanel, topBarSliderDotsPanel;
    /**
     * Loading placeholders: the first two cover the app areas until the settings response arrives,
     * and the third covers the banner until setTopViewpager replaces it.
     */
    ShimmerFrameLayout mShimmerViewContainer1, mShimmerViewContainer2, bannerShimmer;
    RecyclerView recyclerView;
    LinearLayout viewPagerContainer;
    ImageView scroll;
    AutoScrollViewPager topViewPager;
    /**
     * Receiver created in onCreate, registered by registerReceiver and unregistered in onDestroy;
     * each broadcast it gets redraws the badge.
     */
    BroadcastReceiver notificationReceiver;
    CircleImageView drawerImage;
    int mFirst=0,mLast=0;
    /**
     * Last option picked in the photo dialog, either "Take Photo" or "Choose from Library". It
     * starts empty, so a permission result that arrives before any pick starts nothing.
     */
    private String userChoosenTask = "";
    public NavigationView navigationView;
    View viewBg;
    /**
     * Lists filled by the settings response: apps become pager pages, API entries feed the
     * bottom-sheet grid, and banners feed the top pager. The app and API items together are what
     * onSearchClick sends to search. Each list is cleared just before it is refilled, so a
     * repeated response replaces items rather than appending.
     */
    ArrayList<GridModel> apiModels, appModels, bannerModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_main);
        // Any exception below is only logged and skips the rest of setup. Order matters here:
        // notificationCount, viewPagerAdapter, drawerImage and notificationReceiver must be
        // assigned before setNotificationCount, dashboardAPI, loadImage and registerReceiver use
        // them.
        try {
            // Topic subscriptions run first and catch their own errors, so a messaging failure
            // does not stop the view setup that follows.
            listenFirebase();
            mShimmerViewContainer1 = findViewById(R.id.shimmer_view_container1);
            mShimmerViewContainer2 = findViewById(R.id.shimmer_view_container2);
            bannerShimmer = findViewById(R.id.banner_shimmer);
            viewPagerContainer = findViewById(R.id.viewPagerContainer);
            // The placeholders keep animating until a settings response succeeds; dashboardAPI
            // then stops and hides them.
            mShimmerViewContainer1.startShimmerAnimation();
            mShimmerViewContainer2.startShimmerAnimation();
            bannerShimmer.startShimmerAnimation();
            final DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ImageView menuIcon = findViewById(R.id.menu_icon);
            indicatorIcon = findViewById(R.id.indicatorIcon);
            scroll = findViewById(R.id.scroll);
            // Glide puts the arrow drawable into the scroll view; onSlide later rotates this view
            // as the bottom sheet moves.
            Glide.with(this).load(R.drawable.scroll1).into(scroll);
            viewBg = findViewById(R.id.bg);
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the drawer from the left edge. The drawer is closed later with
                    // GravityCompat.START in onNavigationItemSelected and onBackPressed.
                    drawer.openDrawer(Gravity.LEFT);
                }
            });
            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            // Header view 0 holds the full name, the designation and the drawer avatar that are
            // filled below.
            hView = navigationView.getHeaderView(0);
            appModels = new ArrayList<>();
            apiModels = new ArrayList<>();
            bannerModels = new ArrayList<>();
            String fullName = "";
            // The stored employee name is used unless it is empty or the literal text "null" in
            // any case; then the login id is used instead. For a name such as "first middle last",
            // the greeting shows "first !" and the drawer header shows the whole name.
            if (!Utility.getEmpName(this).equals("") && !Utility.getEmpName(this).equalsIgnoreCase("null")) {
                fullName = Utility.getEmpName(this);
            } else {
                fullName = Utility.getNTLogin(this);
            }
            String firstWord = fullName;
            // Splitting happens only when a space is present, so a single-word name or a login id
            // without spaces is used whole in the greeting.
            if (fullName.contains(" ")) {
                firstWord = fullName.split(" ")[0];
            }
            ((TextView) findViewById(R.id.userName)).setText(firstWord + " !");
            ((TextView) findViewById(R.id.timeInWords)).setText(IOUtils.getTimeInWords() + " ");
            ((TextView) hView.findViewById(R.id.nav_name)).setText(fullName);
            ((TextView) hView.findViewById(R.id.nav_email)).setText(Utility.getDesignation(this));
            ((TextView) findViewById(R.id.date)).setText(IOUtils.getCurrentDate(this));
            ((ImageView) findViewById(R.id.timeIcon)).setImageResource(IOUtils.getTimeInIcons());
            ((TextView) findViewById(R.id.countryName)).setText(Utility.getCountryName(this));
            // drawerImage must be assigned here, before loadImage, because loadImage draws the
            // stored photo into it as well as into the main avatar.
            drawerImage = hView.findViewById(R.id.imageView);
            drawerImage.setOnClickListener(this);

            // The receiver does not read the intent; on any broadcast it simply reads the stored
            // count again through setNotificationCount.
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    setNotificationCount();
                }
            };
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Tags the analytics user with the stored facility so events can be split by it.
            mFirebaseAnalytics.setUserProperty("facility_name", Utility.getFacility(this));
            notificationIcon = (ImageView) findViewById(R.id.notification_icon);
            notificationCount = (TextView) findViewById(R.id.notificationCount);
            notificationIcon.setOnClickListener(this);
            topSearchView = findViewById(R.id.topSearchView);
            topSearchView.clearFocus();
            viewPager = findViewById(R.id.viewPager);
            sliderDotspanel = findViewById(R.id.SliderDots);
            topBarSliderDotsPanel = findViewById(R.id.topSliderDots);
            // The app pager gets an empty adapter now. dashboardAPI fills it and then adds the
            // dots, so the pager exists before any data arrives.
            viewPagerAdapter = new ViewPagerAdapter(this);
            viewPager.setAdapter(viewPagerAdapter);
            // Draws the badge from storage now; the receiver registered two calls later keeps it
            // current after that.
            setNotificationCount();
            setUpSnapRecyclerView();
            registerReceiver();
            loadImage();
            hideEmergencyContactFromMenu();
            // The update check is the last step, and no other step here loads dashboard data. The
            // settings request starts only once ForceUpdateChecker calls onUpdateNeeded and that
            // callback reaches loadAfterPopup.
            ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Shows the emergency-contact menu entry only when the stored country code matches one of the
     * four listed codes, ignoring case. Any other code, including an empty one, hides it. The
     * nav_view lookup returns the same view that onCreate already stored.
     */
    private void hideEmergencyContactFromMenu() {
        String geoId = Utility.getCountryCode(this);
        navigationView = findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        if (geoId.equalsIgnoreCase("IND01") || geoId.equalsIgnoreCase("IND02") ||
                geoId.equalsIgnoreCase("IND03") || geoId.equalsIgnoreCase("JAM01")) {
            nav_Menu.findItem(R.id.nav_emergency_contact).setVisible(true);

        } else {
            nav_Menu.findItem(R.id.nav_emergency_contact).setVisible(false);
        }
    }

    /**
     * This callback decides whether dashboard data loads. When haveUpdate is false it goes
     * straight to loadAfterPopup. When an update exists, a dialog that back and outside taps
     * cannot dismiss offers the store link. Declining continues only when isCancel is true and
     * otherwise closes this screen, so a forced update gives no way onto the dashboard.
     */
    @Override
    public void onUpdateNeeded(final String updateUrl, boolean haveUpdate, boolean isCancel) {
        if (haveUpdate) {
            new AlertDialog.Builder(this)
                    .setTitle("New version available")
                    .setMessage("Please, update app to new version to continue.")
                    .setCancelable(false)
                    .setPositiveButton("Update",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the store link; the dashboard is not loaded on this
                                    // path.
                                    redirectStore(updateUrl);
                                }
                            }).setNegativeButton("No, thanks",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (isCancel) {
                                loadAfterPopup();
                            } else {
                                finish();
                            }
                        }
                    }).create().show();
        } else {
            loadAfterPopup();
        }
    }

    /**
     * Starts the settings request first, then follows any deep link in the launch intent's
     * navigateToNotification extra. The values question, survey, quiz and poll, in any case, open
     * their screens; only the question screen receives the extra again. Any other non-empty value
     * acts like a tap on the notification bell. An absent or empty extra does nothing more.
     */
    private void loadAfterPopup() {
        dashboardAPI();
        if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("navigateToNotification")
                && !getIntent().getExtras().getString("navigateToNotification").equalsIgnoreCase("")){
            if (getIntent().getExtras().getString("navigateToNotification").equalsIgnoreCase("question")){
                Intent intent = new Intent(this, QuestionActivity.class);
                intent.putExtra("title", "Ask question");
                intent.putExtra("navigateToNotification", "question");
                startActivity(intent);
            }else if (getIntent().getExtras().getString("navigateToNotification").equalsIgnoreCase("survey")){
                Intent intent = new Intent(this, SurveyMonkeyActivity.class);
                intent.putExtra("title", "Survey");
                startActivity(intent);
            }else if (getIntent().getExtras().getString("navigateToNotification").equalsIgnoreCase("quiz")){
                Intent intent = new Intent(this, QuizActivity.class);
                intent.putExtra("title", "Quiz");
                startActivity(intent);
            }else if (getIntent().getExtras().getString("navigateToNotification").equalsIgnoreCase("poll")){
                Intent intent = new Intent(this, QuickPollActivity.class);
                intent.putExtra("title", "Quick Poll");
                startActivity(intent);
            }else {
                // Goes through onClick, so the badge is cleared in storage and on the launcher
                // before the notification list opens.
                notificationIcon.performClick();
            }
        }

    }

    /**
     * Opens the update URL exactly as the update checker supplied it, with ACTION_VIEW in a new
     * task.
     */
    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Joins the apps, then the API items, into one list and opens search with it under key "list",
     * inside a Bundle stored as the extra "BUNDLE". Before the settings response arrives, both
     * lists are empty and the tap does nothing. putSerializable needs every GridModel in the list
     * to be serializable.
     */
    public void onSearchClick(View view){
        view.clearFocus();
        ArrayList<GridModel> lists = new ArrayList<>();
        lists.addAll(appModels);
        lists.addAll(apiModels);
        if (lists.size()>0){
            Intent intent = new Intent(this, SearchActivity.class);
            Bundle args = new Bundle();
            args.putSerializable("list",lists);
            intent.putExtra("BUNDLE",args);
            startActivity(intent);
        }
    }

    private void loadBanner() {
        Network.getStringRequest(this, "https://service.example/oneapp/uploadfiles/banner/banner.txt", new INetwork() {
            @Override
            public void success(Object result) {
                try {
                    bannerShimmer.stopShimmerAnimation();
                    ArrayList<GridModel> lists = new ArrayList<>();
                    Log.d("response",result.toString());
                    JSONObject jsonObject = new JSONObject((String) result);
                    String statusCode = jsonObject.getString("statusCode");
                    if (statusCode.equalsIgnoreCase("1")){
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("Banner");
                            for (int i = 0; i <jsonArray.length() ; i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                GridModel gridModel = new GridModel();
                                gridModel.name = item.getString("name");
                                gridModel.url = item.getString("ImagePath");
                                gridModel.uniqueCode = "";
                                gridModel.type = item.getString("redirect_url");
                                lists.add(gridModel);
                            }
                    }
                    setTopViewpager(lists);
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }

            }
            @Override
            public void fail(String result) {

            }
        });
    }
    /**
     * Subscribes to three fixed topics, plus one topic each for the facility, the country code and
     * the program when those stored values are non-empty. Each value is reduced to ASCII letters
     * and digits: for example "Site-01 (North)" becomes "Site01North", because the regex removes
     * every other character, including spaces.
     */
    private void listenFirebase() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("sutherland_AllSutherland");
            FirebaseMessaging.getInstance().subscribeToTopic("loa_employee");
            FirebaseMessaging.getInstance().subscribeToTopic("sso_employee");
            String facility = Utility.getFacility(this);
            String geoId = Utility.getCountryCode(this);
            String program = Utility.getProgram(this);
            if (!facility.isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(facility.replaceAll("[^a-zA-Z0-9]", ""));
            }
            if (!geoId.isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(geoId.replaceAll("[^a-zA-Z0-9]", ""));
            }
            if (!program.isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(program.replaceAll("[^a-zA-Z0-9]", ""));
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the receiver no longer holds on to this
        // activity.
        unRegisterReceiver();
    }

    /**
     * Reads the stored badge count. A count of 3 shows the label with "3", while 0 or a negative
     * count hides it with GONE, so it takes no space.
     */
    private void setNotificationCount() {
        try {
            int count = Utility.getBadgeCount(this);
            if (count > 0) {
                notificationCount.setVisibility(View.VISIBLE);
                notificationCount.setText(Utility.getBadgeCount(this) + "");
            } else {
                notificationCount.setVisibility(View.GONE);
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Looks up the banner pager again on each call, swaps the banner shimmer for it, and installs
     * a new adapter holding the given list. The pager is set with interval 3000, cycling on and
     * stop-on-touch off, as AutoScrollViewPager defines those settings.
     */
    private void setTopViewpager(ArrayList<GridModel> lists){
        topViewPager = findViewById(R.id.topViewPager);
        topViewPager.setVisibility(View.VISIBLE);
        bannerShimmer.setVisibility(View.GONE);
        topViewPager.startAutoScroll();
        topViewPager.setInterval(3000);
        topViewPager.setCycle(true);
        topViewPager.setStopScrollWhenTouch(false);
        topViewPagerAdapter = new TopBarViewPagerAdapter(this);
        topViewPagerAdapter.updateList(lists);
        topViewPager.setAdapter(topViewPagerAdapter);
    }

    private ArrayList<GridModel> getLists() {
        ArrayList<GridModel> lists = new ArrayList<>();
        lists.add(new GridModel("Information Security", "https://service.example/smarttravel/images/icons/" + "information_security.jpg",
                "Every employee is asked to complete a variety of InfoSec training courses on a regular basis. In addition, when you work from home, " +
                        "you will be asked to read and sign our InfoSec Attestation.", "https://intranet.example/SitePages/Information-Security---Protect-Sensitive-Information.aspx"));
        lists.add(new GridModel("Working together", "https://service.example/smarttravel/images/icons/" + "working_together.jpg",
                "Today we hosted an International Café session with Team Managers in our Americas region as part of our Working Together Wednesday series. " +
                        "Over coffee, tea and Juice, we talked about how things are going, what challenges we are facing,", "https://intranet.example/SitePages/Working-Together-Wednesdays--Virtual-Bootcamp-Week-2.aspx"));
        lists.add(new GridModel("My Career and Performance", "https://service.example/smarttravel/images/icons/" + "keyboard.jpg",
                "Please be advised that maintenance is scheduled for the My Career & Performance and My Compensation applications. The site will be unavailable " +
                        "between May 14 and May 19 (EST).", "https://intranet.example/SitePages/My-Career-&-Performance,-My-Compensation.aspx"));
        lists.add(new GridModel("Northwind App Quiz", "https://service.example/smarttravel/images/icons/" + "quiz.jpg",
                "Our One Northwind App enables you to get information about the company, your geo and your site, straight to your phone. You can also ask " +
                        "questions that relate to any communications you receive and get answers to those straight to your phone.", "https://intranet.example/SitePages/Take-the-One-Northwind-App-Quiz!.aspx"));
        lists.add(new GridModel("Innovations", "https://service.example/smarttravel/images/icons/" + "innovation.jpg",
                "Today Jane Doe, Chief Transformation and Innovation Officer and John Roe, Chief Operating Officer, shared an exciting new development " +
                        "as we drive to realize our vision for Northwind 2021 and beyond.", "https://intranet.example/SitePages/Announcement---Transformation-&-Innovation-Group.aspx"));
        return lists;
    }

    /**
     * Adds one dot per banner page to topBarSliderDotsPanel and marks the shown page pink. It
     * needs topViewPagerAdapter from setTopViewpager and at least one page for dots[0];
     * dashboardAPI calls it only right after setTopViewpager and only when banners exist.
     */
    public void setTopBarDotIndicator() {
        final int dotscount = topViewPagerAdapter.getCount();
        final ImageView[] dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // LayoutParams margins are in pixels, so neighbouring dots end up 16 px apart (8 on
            // each side).
            params.setMargins(8, 0, 8, 0);
            topBarSliderDotsPanel.addView(dots[i], params);

        }

        // Page 0 is shown first without a selection event, so its dot is marked here by hand.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_pink_dot));

        topViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Resets every dot, then marks the new page. For example, selecting page 2 of 4
                // leaves dots 0, 1 and 3 inactive and dot 2 pink.
                for (int i = 0; i < dotscount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_pink_dot));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * Adds one dot per app page to sliderDotspanel, using the plain active_dot rather than the
     * pink one. It counts pages from viewPagerAdapter, so it must run after updateList. The first
     * dot is marked by hand, which needs at least one page.
     */
    public void setDotIndicator() {
        int dotscount = viewPagerAdapter.getCount();
        ImageView[] dots = new ImageView[dotscount];

        for (int i = 0; i < dotscount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            sliderDotspanel.addView(dots[i], params);
        }

        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Repaints all dots on each selection, so only the selected position stays active.
                for (int i = 0; i < dotscount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the bottom-sheet grid of API links and connects the sheet's slide movement to the dim
     * background and the arrow.
     */
    private void setUpSnapRecyclerView() {
        webListStartAdapter = new WebListAdapter(this, new ViewPagerAdapter.ItemListener() {
            @Override
            public void onItemClick(String headLine, String url, String name) {
                // A tapped item hands its headline, url and name to navigateItem, with this
                // activity as the context.
                navigateItem(DashboardActivity.this,headLine,url,name);
            }
        });
        CoordinatorLayout coordinatorLayout = findViewById(R.id.mainContainer);
        View bottomSheet = coordinatorLayout.findViewById(R.id.bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED)
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                else if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                try {
                    // The dim view becomes visible once the sheet starts to rise, and its alpha
                    // follows slideOffset (0 when collapsed is transparent, 1 when expanded is
                    // opaque). The arrow turns by slideOffset × 180 degrees: 0.5 gives 90 and full
                    // expansion gives 180.
                    if (slideOffset > 0) {
                        viewBg.setVisibility(View.VISIBLE);
                    }
                    scroll.setRotation(slideOffset * 180);
                }catch (Exception e){
                    e.printStackTrace();
                }
                viewBg.setAlpha(slideOffset);
            }
        });

        recyclerView = findViewById(R.id.startSnapRecyclerView);
        recyclerView.setHasFixedSize(true);


        // Three columns, so the API items fill the rows three at a time in order.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(webListStartAdapter);
    }

    /**
     * Posts the country code and login id, each passed through IOUtils.encodeString, plus the app
     * version, without a progress dialog; the shimmers are already showing. An exception while
     * building the body is logged and nothing is sent.
     */
    private void dashboardAPI() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("GeoID", IOUtils.encodeString(Utility.getCountryCode(this)));
            jsonObject.put("NTID", IOUtils.encodeString(Utility.getNTLogin(this)));
            jsonObject.put("version", ForceUpdateChecker.getAppVersion(this));
            String employeeType = Utility.getEmployeeType(this);
            Network.postWithOutDialog(this, "https://service.example/oneapp/api/OneAppEncryptAPIController/AppSettings", jsonObject, new INetwork() {
                @Override
                public void success(Object result) {
                    try {
                        // The placeholders are swapped for the real views before the status is
                        // read, so a non-success status still reveals the grids, empty or holding
                        // earlier data.
                        mShimmerViewContainer1.stopShimmerAnimation();
                        mShimmerViewContainer2.stopShimmerAnimation();
                        mShimmerViewContainer2.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        mShimmerViewContainer1.setVisibility(View.GONE);
                        viewPagerContainer.setVisibility(View.VISIBLE);
                        // postWithOutDialog hands a parsed JSONObject to success here, and the
                        // cast depends on that.
                        JSONObject jsonObject = (JSONObject) result;
                        String statusCode = jsonObject.getString("statusCode");
                        String statusMessage = jsonObject.getString("statusMessage");
                        // Success is the text "1", compared ignoring case; any other code only
                        // shows statusMessage.
                        if (statusCode.equalsIgnoreCase("1")) {
                            JSONObject userObject = jsonObject.getJSONObject("result");
                            int isActive = userObject.getInt("IsActive");
                            // An inactive account gets a blocking dialog whose button closes this
                            // screen. Parsing still continues below while the dialog is showing.
                            if (isActive == 0) {
                                showAlertDailog();
                            }
                            String designation = userObject.optString("Designation");
                            // optString gives "" when Designation is absent, and then the stored
                            // designation and the header text stay as they were.
                            if (!designation.equalsIgnoreCase("")) {
                                Utility.setDesignation(DashboardActivity.this, designation);
                                ((TextView) hView.findViewById(R.id.nav_email)).setText(designation);
                            }



                            // Each AvailableApp entry's Text, ignoring case, picks the list its
                            // Items fill. App items keep Code as the third value with type "APP",
                            // and API items keep URL with type "API". Other Text values fill
                            // nothing. getString throws when a field is missing; the catch below
                            // then logs it, leaving earlier lists updated and skipping every later
                            // step.
                            JSONArray jsonarray = userObject.getJSONArray("AvailableApp");

                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject obj = jsonarray.getJSONObject(i);
                                if (obj.getString("Text").equalsIgnoreCase("App")) {
                                    JSONArray jsonarray2 = obj.getJSONArray("Items");
                                    appModels.clear();
                                    for (int j = 0; j < jsonarray2.length(); j++) {
                                        JSONObject item = jsonarray2.getJSONObject(j);
                                        appModels.add(new GridModel(item.getString("Name"), item.getString("ImagePath"), item.getString("Code"), "APP"));
                                    }

                                } else if (obj.getString("Text").equalsIgnoreCase("API")) {
                                    JSONArray jsonarray2 = obj.getJSONArray("Items");
                                    apiModels.clear();
                                    for (int j = 0; j < jsonarray2.length(); j++) {
                                        JSONObject item = jsonarray2.getJSONObject(j);
                                        apiModels.add(new GridModel(item.getString("Name"), item.getString("ImagePath"), item.getString("URL"), "API"));
                                    }
                                } else if (obj.getString("Text").equalsIgnoreCase("banner")) {
                                    bannerModels.clear();
                                }
                            }
                            // The Banner array is required, but its item fields use optString, so
                            // a missing name, ImagePath or redirect_url becomes "" instead of
                            // aborting.
                            JSONArray bannerArray = userObject.getJSONArray("Banner");
                            bannerModels.clear();
                            for (int i = 0; i < bannerArray.length(); i++) {
                                JSONObject item = bannerArray.getJSONObject(i);
                                GridModel gridModel = new GridModel();
                                gridModel.name = item.optString("name");
                                gridModel.url = item.optString("ImagePath");
                                gridModel.uniqueCode = "";
                                gridModel.type = item.optString("redirect_url");
                                bannerModels.add(gridModel);
                            }
                            // The banner pager and its dots are set up only when at least one
                            // banner arrived; otherwise the banner shimmer stays where it is.
                            if(bannerModels.size()>0){
                                setTopViewpager(bannerModels);
                                setTopBarDotIndicator();
                            }
                            if (appModels.size() > 0) {
                                // Splits the apps with Partition.ofSize and size 9. Each group
                                // becomes a PagerModel carrying its index, and the cast expects
                                // each group to be an ArrayList.
                                Partition partition = Partition.ofSize(appModels, 9);
                                ArrayList<PagerModel> models = new ArrayList<>();
                                for (int i = 0; i < partition.size(); i++) {
                                    models.add(new PagerModel(i, (ArrayList<GridModel>) partition.get(i)));
                                }

                                viewPagerAdapter.updateList(models);
                                // Dots are added only after updateList, because setDotIndicator
                                // counts the pages already in the adapter.
                                setDotIndicator();
                            }
                            if (apiModels.size() > 0) {
                                // An empty API list leaves the bottom-sheet adapter holding
                                // whatever it had before.
                                webListStartAdapter.updateList(apiModels);
                            }
                            // The arrow shows only with more than three apps: 3 apps leave it
                            // INVISIBLE, which keeps its layout space, and 4 make it visible.
                            if (appModels.size() > 3) {
                                scroll.setVisibility(View.VISIBLE);
                            } else {
                                scroll.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                // On failure nothing changes, so the shimmer placeholders keep showing.
                @Override
                public void fail(String result) {

                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Blocking notice: it cannot be cancelled, and its only button closes this screen.
     */
    private void showAlertDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your account has been disabled. please contact HR team.")
                .setTitle("Disabled!!!")
                .setCancelable(false)
                .setPositiveButton("ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Cuts a list into consecutive pages of chunkSize items, each wrapped in a PagerModel with its
     * index. A size of zero or less is rejected before any work. An empty list gives no pages.
     */
    public static <T> ArrayList<PagerModel> chunkList(List<T> list, int chunkSize) {
        if (chunkSize <= 0) {
            throw new IllegalArgumentException("Invalid chunk size: " + chunkSize);
        }
        ArrayList<PagerModel> pages = new ArrayList<>();
        // The capacity is only a hint. For 20 items and size 9 it is 2, while three chunks are
        // added.
        List<List<T>> chunkList = new ArrayList<>(list.size() / chunkSize);
        // Trace for 20 items and size 9: i=0 ends at 9, i=9 ends at 18, and i=18 ends at 20
        // because 27 ≥ 20. That gives chunks of 9, 9 and 2.
        for (int i = 0; i < list.size(); i += chunkSize) {
            int endIndex;
            if ((i + chunkSize) >= list.size()) {
                endIndex = list.size();
            } else {
                endIndex = i + chunkSize;
            }
            chunkList.add(list.subList(i, endIndex));
        }

        for (int i = 0; i < chunkList.size(); i++) {
            // Each subList view is copied into its own ArrayList, so a page does not change if the
            // source list is later changed. The unchecked cast means callers must pass GridModel
            // elements.
            pages.add(new PagerModel(i, new ArrayList<>((List<GridModel>) chunkList.get(i))));
        }

        return pages;
    }

    /**
     * For code 103, only grantResults[0] is checked. An empty array, as when the request is
     * interrupted, or a denial starts nothing. The action taken is the one recorded in
     * userChoosenTask when the dialog option was picked.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Library"))
                        galleryIntent();
                }
            } catch (Exception e) {
                try {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                } catch (Exception e2) {
                    FirebaseCrashlytics.getInstance().log(e2.toString());
                }
            }
        } else {
            try {
                // Every other request code is passed to PermissionsManager with the raw permission
                // and result arrays.
                PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.toString());
            }
        }
    }

    private void checkLoaction() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO};
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                TextView countryName = findViewById(R.id.countryName);
                countryName.setText(IOUtils.getCountryName(DashboardActivity.this));
            }

            @Override
            public void onDenied() {
                Toast.makeText(getApplicationContext(), "You must allow permission for update your app.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Both avatars, the main one and the drawer one, share the profile-photo branch.
        switch (v.getId()) {
            case R.id.userImage:
            case R.id.imageView: {
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Camera and both storage permissions are requested together. The photo dialog
                // opens only once they are granted, and a denial only shows a toast.
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        selectImage();
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(getApplicationContext(), "You must allow permission to set profile picture", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }
            case R.id.notification_icon: {
                try {
                    // Clears the badge in three places in order: stored count, launcher icon, then
                    // the label. The try covers only this clearing, so a failure here still opens
                    // the notification list.
                    Utility.setBadgeCount(this, 0);
                    ShortcutBadger.removeCount(this);
                    notificationCount.setVisibility(View.GONE);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
                Intent intent = new Intent(this, NotificationActivity.class);
                intent.putExtra("title", "Notifications");
                startActivity(intent);
                break;
            }
        }

    }

    /**
     * Every branch falls through to close the drawer and return true, which marks the item as
     * handled and shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_emergency_contact) {
            IOUtils.showEmergencyDialog(this);
        } else if (id == R.id.nav_feedback) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.nav_update) {
            try {
                // Hides the indicator inside the item's action view and the screen's indicator. A
                // missing action view is logged, and the update screen still opens.
                TextView view = (TextView) item.getActionView().findViewById(R.id.indicatorView);
                view.setVisibility(View.GONE);
                indicatorIcon.setVisibility(View.GONE);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.toString());
            }
            startActivity(new Intent(this, UpdateActivity.class));

        } else if (id == R.id.nav_logout) {
            new AlertBox(this)
                    .setMessage("Logout!!!", "Are you sure want to logout?")
                    .setConfirmText("Logout")
                    .setConfirmListener(new AlertBox.BoxInterface() {
                        @Override
                        public void clickListener(AlertBox alertBox) {
                            // Confirming ends the session through SessionManager and then closes
                            // this screen; the cancel listener does nothing more.
                            SessionManager session = new SessionManager(DashboardActivity.this);
                            session.logoutUser();
                            finish();

                        }
                    })
                    .setCancelText("Cancel")
                    .setCancelListener(new AlertBox.BoxInterface() {
                        @Override
                        public void clickListener(AlertBox alertBox) {
                        }
                    })
                    .show();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }

    private ArrayList<GridModel> dummyLists() {
        ArrayList<GridModel> lists = new ArrayList<>();
        lists.add(new GridModel("Dummy1", "https://service.example/oneappservices/ImagePath/" + "11.png",
                "Every employee is asked to complete a variety of InfoSec training courses on a regular basis. In addition, when you work from home, " +
                        "you will be asked to read and sign our InfoSec Attestation.", "APP"));
        lists.add(new GridModel("Dummy2", "https://service.example/oneappservices/ImagePath/" + "11.png",
                "Today we hosted an International Café session with Team Managers in our Americas region as part of our Working Together Wednesday series. " +
                        "Over coffee, tea and Juice, we talked about how things are going, what challenges we are facing,", "APP"));
        lists.add(new GridModel("Dummy3", "https://service.example/oneappservices/ImagePath/" + "11.png",
                "Please be advised that maintenance is scheduled for the My Career & Performance and My Compensation applications. The site will be unavailable " +
                        "between May 14 and May 19 (EST).", "APP"));
        lists.add(new GridModel("Dummy4", "https://service.example/oneappservices/ImagePath/" + "11.png",
                "Our One Northwind App enables you to get information about the company, your geo and your site, straight to your phone. You can also ask " +
                        "questions that relate to any communications you receive and get answers to those straight to your phone.", "APP"));
        lists.add(new GridModel("Dummy5", "https://service.example/oneappservices/ImagePath/" + "11.png",
                "Today Jane Doe, Chief Transformation and Innovation Officer and John Roe, Chief Operating Officer, shared an exciting new development " +
                        "as we drive to realize our vision for Northwind 2021 and beyond.", "APP"));
        lists.add(new GridModel("Dummy6", "https://service.example/oneappservices/ImagePath/" + "11.png",
                "Today Jane Doe, Chief Transformation and Innovation Officer and John Roe, Chief Operating Officer, shared an exciting new development " +
                        "as we drive to realize our vision for Northwind 2021 and beyond.", "APP"));
        lists.add(new GridModel("Dummy7", "https://service.example/oneappservices/ImagePath/" + "11.png",
                "Today Jane Doe, Chief Transformation and Innovation Officer and John Roe, Chief Operating Officer, shared an exciting new development " +
                        "as we drive to realize our vision for Northwind 2021 and beyond.", "APP"));
        lists.add(new GridModel("Dummy8", "https://service.example/oneappservices/ImagePath/" + "11.png",
                "Today Jane Doe, Chief Transformation and Innovation Officer and John Roe, Chief Operating Officer, shared an exciting new development " +
                        "as we drive to realize our vision for Northwind 2021 and beyond.", "APP"));
        lists.add(new GridModel("Dummy9", "https://service.example/oneappservices/ImagePath/" + "11.png",
                "Today Jane Doe, Chief Transformation and Innovation Officer and John Roe, Chief Operating Officer, shared an exciting new development " +
                        "as we drive to realize our vision for Northwind 2021 and beyond.", "APP"));
        lists.add(new GridModel("Dummy10", "https://service.example/oneappservices/ImagePath/" + "11.png",
                "Today Jane Doe, Chief Transformation and Innovation Officer and John Roe, Chief Operating Officer, shared an exciting new development " +
                        "as we drive to realize our vision for Northwind 2021 and beyond.", "APP"));

        return lists;
    }

    public void registerReceiver() {
        // Listens for the badge-count action; the receiver redraws the badge for every matching
        // broadcast.
        registerReceiver(notificationReceiver, new IntentFilter("com.pelbeza.onesutherland.BADGE_COUNT_FILTER"));
    }

    public void unRegisterReceiver() {
        unregisterReceiver(notificationReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled pick or capture leaves the stored photo
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {

            try {
                if (requestCode == SELECT_FILE)
                    onSelectFromGalleryResult(data);
                else if (requestCode == REQUEST_CAMERA)
                    onCaptureImageResult(data);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.toString());
            }
        }
    }

    /**
     * Stores the file path that IOUtils.getPath resolves from the returned content Uri. loadImage
     * runs even when data is null, which simply redraws the current photo.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                Utility.setUserPhoto(this, IOUtils.getPath(this, data.getData()));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    FirebaseCrashlytics.getInstance().log(e2.toString());
                    return;
                }
            }
        }
        try {
            loadImage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    private void onCaptureImageResult(Intent data) {
        try {
            // The "data" extra is the small bitmap a capture activity returns when no output Uri
            // is given. A null intent or extras throws here and is logged by the outer catch.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 90 in memory before writing the file.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

            // The file is named from the current time in milliseconds plus ".jpg" and placed in
            // the external storage root.
            File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

            FileOutputStream fo;
            try {
                destination.createNewFile();
                fo = new FileOutputStream(destination);
                fo.write(bytes.toByteArray());
                fo.close();
                // The photo path is stored only after the write succeeds. An IOException is
                // printed and the old path is kept, yet loadImage below still runs.
                Utility.setUserPhoto(this, destination.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
            }

            loadImage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

    }

    /**
     * Reads the stored photo path and draws it into both the main avatar and the drawer avatar
     * with the same placeholder and a centre crop. It also sets this activity as the main avatar's
     * click listener, which leads into the photo flow in onClick.
     */
    private void loadImage() {
        try {
            CircleImageView imageView = findViewById(R.id.userImage);
            imageView.setOnClickListener(this);
            String photo = Utility.getUserPhoto(this);
            Glide.with(this).load(photo).apply(new RequestOptions().placeholder(R.drawable.avatar2).centerCrop()).into(imageView);
            Glide.with(this).load(photo).apply(new RequestOptions().placeholder(R.drawable.avatar2).centerCrop()).into(drawerImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profile.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mypath.getAbsolutePath();
    }

    private void loadImageFromStorage(String path) {
        try {
            File f = new File(path, "profile.jpg");
            Bitmap b = BitmapFactory.decodeStream(new FileInputStream(f));
            loadImage();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The result comes back to onActivityResult under REQUEST_CAMERA and is handled by
        // onCaptureImageResult.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Offers any image picker through a chooser; the result returns under SELECT_FILE and is
        // handled by onSelectFromGalleryResult.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Offers three options. Each choice first records userChoosenTask and then starts its intent
     * only if IOUtils.checkPermission returned true. When it returned false nothing starts here,
     * and onRequestPermissionsResult can resume the recorded choice when a granted result for code
     * 103 arrives.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The check runs for every option, Cancel included, although Cancel ignores the
                // result and only dismisses the dialog.
                boolean result = IOUtils.checkPermission(DashboardActivity.this);
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result)
                        cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (result)
                        galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

}
