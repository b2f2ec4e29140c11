/*
 * Shows a list of feed entries, downloaded as JSON, in a RecyclerView, with an empty-state layout
 * when there are none. onCreate first sets the action bar title from the "title" extra. It then
 * clears stored notifications once, binds FeedAdapter to the shared feedItems list and fires the
 * swipe-refresh listener by hand for the first load. getFeedList shows a modal spinner and
 * requests the feed. On success it appends parsed FeedItem objects to that same list, notifies the
 * adapter and re-runs showVisibility to swap between the list and the empty view.
 */
package com.pelbeza.onesutherland.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.FeedAdapter;
import com.pelbeza.onesutherland.database.RealmDatabase;
import com.pelbeza.onesutherland.model.FeedItem;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedActivity extends BaseActivity {

    /**
     * The same list instance is handed to FeedAdapter in setUpRecyclerView and later appended to
     * by getFeedList, so the adapter only sees new items if this field keeps pointing at that one
     * list.
     */
    private ArrayList<FeedItem> feedItems;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout noItems;
    /**
     * Holds this activity as the Context for Utility, the adapter and the layout helpers; it is
     * set at the top of onCreate, before any of them use it.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private FeedAdapter adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification);

        activity = this;

        try {
            // With no extras, bundle is null and getString throws; the catch below logs it, so the
            // default title stays and setup still continues in the next try block.
            Bundle bundle = getIntent().getExtras();
            String title = bundle.getString("title");

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(title);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        try {
            feedItems = new ArrayList<>();
            recyclerView = findViewById(R.id.recyclerView);
            noItems = findViewById(R.id.empty);

            // One-time cleanup guarded by a stored flag. If deleteAllNotification throws, the flag
            // is never set and the deletion is tried again on the next launch.
            if (!Utility.IsDatabaseCleared(activity)) {
                try {
                    RealmDatabase.getInstance().deleteAllNotification();
                    Utility.setIsDatabaseCleared(activity);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            // This has to run before the refresh listener fires, because getFeedList and its
            // callback use adapter.
            setUpRecyclerView();

            mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
            SwipeRefreshLayout.OnRefreshListener refreshListener =
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A fetch starts only while nothing is loaded, so pulling down on a
                            // filled list just clears the spinner. The request is asynchronous, so
                            // setRefreshing(false) runs at once and the ProgressDialog in
                            // getFeedList shows the wait instead.
                            if (feedItems.isEmpty()) {
                                getFeedList();
                            }
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    };
            // After registering the listener, the next statement calls onRefresh directly, so the
            // first load uses the same empty-list check as a manual pull.
            mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

            // Initial load
            refreshListener.onRefresh();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    private void setUpRecyclerView() {
        // The adapter wraps feedItems while it is still empty, so the showVisibility call at the
        // end first shows the empty layout.
        adapter = new FeedAdapter(activity, feedItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        showVisibility();
    }

    private void showVisibility(){
        // Decides from the adapter's count: with 0 items the empty layout is shown and the list
        // hidden; with 3 items the list is shown and the empty layout removed with GONE.
        if (adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noItems.setVisibility(View.GONE);
        } else {
            noItems.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void getFeedList() {
        try {

            // The dialog cannot be cancelled by back or by an outside touch; only the success or
            // fail callback closes it.
            ProgressDialog progressBar = new ProgressDialog(this);
            progressBar.setCancelable(false);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.setMessage("Please wait...");
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.show();

            Network.getRequest(this, "https://mapps.corp.example/apps/ios/choicepay/feed.json", new INetwork() {
                @Override
                public void success(Object data) {
                    try {
                        progressBar.dismiss();
                        // Expects a top-level object holding a "feed" array; if the key is
                        // missing, getJSONArray throws a JSONException, which the catch below
                        // prints.
                        JSONArray jsonArray = ((JSONObject) data).getJSONArray("feed");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            FeedItem feedItem = new FeedItem();

                            // optString yields "" for a missing key, so these fields are never
                            // null. image and url go through isNull instead, so that a JSON null
                            // or an absent key becomes a Java null rather than "".
                            feedItem.id = jsonObject.optString("id");
                            feedItem.name = jsonObject.optString("name");
                            feedItem.image_url = jsonObject.isNull("image") ? null : jsonObject.optString("image");
                            feedItem.status = jsonObject.optString("status");
                            feedItem.profilePic = jsonObject.optString("profilePic");
                            feedItem.timeStamp = jsonObject.optString("timeStamp");
                            feedItem.url = jsonObject.isNull("url") ? null : jsonObject.optString("url");
                            // Feed entries never carry a video; the field is always set to an
                            // empty string.
                            feedItem.video_url = "";
                            feedItem.type = jsonObject.optString("type");

                            feedItems.add(feedItem);
                        }

                        // The adapter is notified once, after the whole array has been added, and
                        // then the list and empty views are re-evaluated against the new count.
                        adapter.notifyDataSetChanged();
                        showVisibility();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String error) {
                    // On failure only the dialog is closed; the list stays empty, so a later swipe
                    // passes the isEmpty check and tries again.
                    progressBar.dismiss();
                }
            });

        } catch (Exception e) {
            // Errors while building the dialog or starting the request are only written to the
            // debug log, not to Crashlytics.
            Log.d("error", e.toString());
        }

    }

}
