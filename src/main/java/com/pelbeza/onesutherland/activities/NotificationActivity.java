/*
 * Lists notifications grouped into dated sections and fetches new ones from the server, both at
 * startup and on swipe-to-refresh. onCreate may first wipe the stored notifications once, then
 * setUpRecyclerView builds sections from the Realm copy and binds the adapter. After that, the
 * refresh listener calls getNotifications. Each fetched item is saved to Realm and shown under a
 * "Now" section at the top. The newest createdTime from each batch is stored through Utility and
 * sent on the next refresh, so later fetches ask only for newer items. The section list and the
 * adapter are shared state, and getNotifications depends on both already existing.
 */
package com.pelbeza.onesutherland.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.NotificationCategorizedAdapter;
import com.pelbeza.onesutherland.database.RealmDatabase;
import com.pelbeza.onesutherland.model.Notification;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {


    private RecyclerView recyclerView;
    private NotificationCategorizedAdapter adapter;
    /**
     * Sections shown by the adapter. setUpRecyclerView creates this list and hands the same object
     * to the adapter, and getNotifications later inserts a "Now" section into it before calling
     * adapter.notifyDataChanged.
     */
    private ArrayList<NotificationCategorizedAdapter.SectionHeader> notifications;
    /**
     * Kept as a Context for the anonymous refresh and network callbacks, where "this" would be the
     * inner class.
     */
    private Activity activity;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout noItems;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar up arrow is handled; it closes the screen. Every item, this one
        // included, still goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification);
        activity = this;
        try {
            // If the activity was started without extras, this throws; the catch below logs it and
            // the action bar keeps its default title.
            String value = getIntent().getExtras().getString("title");
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(value);
            }
        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(e.toString());

        }
        try {
            recyclerView = findViewById(R.id.recyclerView);
            noItems = findViewById(R.id.empty);

            // One-time wipe of all stored notifications, guarded by a flag kept in Utility. The
            // flag is set only when the delete succeeds, so a failed delete is tried again on the
            // next launch.
            if (!Utility.IsDatabaseCleared(activity)) {
                try {
                    RealmDatabase.getInstance().deleteAllNotification();
                    Utility.setIsDatabaseCleared(activity);
                } catch (Exception e) {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.log(e.toString());
                }
            }
            // Must run before the refresh listener fires, because onRefresh reads
            // adapter.getItemCount() and getNotifications writes into the notifications list.
            setUpRecyclerView();

            mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
            SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A non-empty list means a full fetch was done before, so only items after the
                    // stored last time are requested. An empty list requests everything with an
                    // empty DateTime.
                    if (adapter.getItemCount() > 0) {

                        String lastTime = Utility.getLastNotificationTime(activity);
                        // If the list has items but no usable last time is stored (null, empty or
                        // the text "null"), no request is made at all.
                        if (lastTime != null && !lastTime.equalsIgnoreCase("")
                                && !lastTime.equalsIgnoreCase("null"))
                            getNotifications(lastTime);
                    } else
                        getNotifications("");
                    // This runs as soon as getNotifications returns, not from the response
                    // callback, so the spinner stops while the request may still be running.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            };
            mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
            // Called by hand once, so the first fetch happens on open without a swipe.
            onRefreshListener.onRefresh();
        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(e.toString());

        }
    }

    /**
     * Builds the sections from Realm and attaches the adapter, a linear layout and dividers. It
     * then switches to the empty view when there are no sections.
     */
    private void setUpRecyclerView() {
        RealmResults<Notification> notificationsFromDatabase = getDataFromDatabase();
        notifications = new ArrayList<>();

        if (!notificationsFromDatabase.isEmpty()) {


            // Keyed by the formatted date string, so notifications whose dateTime formats to the
            // same text land in one section.
            HashMap<String, List<Notification>> groupsByDate = new HashMap();


            for (int i = 0; i < notificationsFromDatabase.size(); i++) {
                Notification notification = notificationsFromDatabase.get(i);
                String date = IOUtils.getNotificationFormattedDate(activity, Objects.requireNonNull(notification).realmGet$dateTime());
                if (groupsByDate.containsKey(date)) {
                    List<Notification> group = groupsByDate.get(date);
                    // Later items go to the front, so each group ends in the reverse of the
                    // database order. For example, rows r1, r2, r3 on one date give [r3, r2, r1].
                    group.add(0, notification);
                    groupsByDate.put(date, group);
                } else {
                    List<Notification> newGroup = new ArrayList<>();
                    newGroup.add(notification);
                    groupsByDate.put(date, newGroup);
                }


            }


            // The TreeMap orders the keys as ascending strings, and each header is inserted at
            // index 0, so the final list runs in descending key order. For example, keys a, b, c
            // give sections [c, b, a]. The shown text comes from getDayHeader, not from the key
            // itself.
            Map<String, List<Notification>> sortedGroups = new TreeMap<>();
            sortedGroups.putAll(groupsByDate);
            for (Map.Entry<String, List<Notification>> item : sortedGroups.entrySet()) {
                String date = IOUtils.getDayHeader(Objects.requireNonNull(item.getKey()));
                notifications.add(0, new NotificationCategorizedAdapter.SectionHeader(item.getValue(),date, 0));


            }


        }

        adapter = new NotificationCategorizedAdapter(activity, notifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(adapter);
        showVisibility();
    }

    /**
     * Any Realm error is logged and turned into a null result.
     */
    private RealmResults<Notification> getDataFromDatabase() {
        RealmResults<Notification> result;
        try {
            result = RealmDatabase.getInstance().getAllNotifications();
        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(e.toString());

            result = null;
        }
        return result;
    }

    /**
     * Shows either the list or the empty-state view, never both, based on the adapter's item
     * count.
     */
    private void showVisibility() {
        if (adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noItems.setVisibility(View.GONE);
        } else {
            noItems.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the employee id, device id and lastTime (empty string for a full fetch). Each parsed
     * result is saved to Realm, then merged into the "Now" section.
     */
    private void getNotifications(String lastTime) {
            try {
                String URL = "https://transport.company.example/portal/api/NotificationAPI/GetNotification";

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("EmployeeID", Utility.getEmpID(activity));
                jsonObject.put("DeviceID", IOUtils.getDeviceId(activity));
                jsonObject.put("DateTime", lastTime);

                Network.postWithDialog(activity, URL, jsonObject, new INetwork() {
                    @Override
                    public void success(Object data) {
                        try {
                            JSONObject responseObj = (JSONObject) data;
                            String statusCode = responseObj.getString("statusCode");
                            String statusMessage = responseObj.getString("statusMessage");

                            // Anything else, or a zero-length result, ends in a "No new
                            // notifications" toast.
                            if (statusCode.equalsIgnoreCase("1") || statusMessage.equalsIgnoreCase("statusMessage")) {
                                ArrayList<Notification> list = new ArrayList<>();
                                JSONArray jsonArray = responseObj.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Notification notification = new Notification();
                                        // The id arrives as a string. A non-numeric value throws,
                                        // and the catch below then logs it and skips only this
                                        // item.
                                        notification.realmSet$id(Integer.valueOf(jsonObject.getString("id")));
                                        notification.realmSet$title(jsonObject.getString("title"));
                                        notification.realmSet$content(jsonObject.getString("message"));
                                        notification.realmSet$originalTime(jsonObject.getString("createdTime"));
                                        // originalTime keeps the raw createdTime text, used for
                                        // sorting and as the next request's DateTime. dateTime
                                        // holds the parsed value used for grouping.
                                        notification.realmSet$dateTime(IOUtils.getDate(jsonObject.getString("createdTime")));

                                        // Maps the type to one of four stored values, ignoring
                                        // case; anything unrecognised becomes "text".
                                        String type = jsonObject.getString("type");
                                        if (type.equalsIgnoreCase("image"))
                                            notification.realmSet$type("image");
                                        else if (type.equalsIgnoreCase("video"))
                                            notification.realmSet$type("video");
                                        else if (type.equalsIgnoreCase("document"))
                                            notification.realmSet$type("document");
                                        else
                                            notification.realmSet$type("text");

                                        notification.realmSet$url(jsonObject.getString("imageURL"));

                                        // optString lets videoURL be absent. imageURL above uses
                                        // getString, so a missing imageURL drops the whole item.
                                        notification.realmSet$videoUrl(jsonObject.optString("videoURL"));

                                        list.add(notification);
                                        // Saved as each item is parsed, so items before a failing
                                        // one are kept even if later items are skipped.
                                        RealmDatabase.getInstance().insertNotification(notification);
                                    } catch (Exception e) {
                                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                                        crashlytics.log(e.toString());
                                    }
                                }
                                if (!list.isEmpty()) {
                                    // Newest first by comparing the raw createdTime strings. This
                                    // ordering is lexical, so it matches time order only where
                                    // that string format sorts that way.
                                    Collections.sort(list, new Comparator<Notification>() {
                                        @Override
                                        public int compare(Notification o1, Notification o2) {
                                            return o2.realmGet$originalTime().compareTo(o1.realmGet$originalTime());
                                        }
                                    });

                                    // After the sort, index 0 holds the largest createdTime, and
                                    // it becomes the starting point for the next incremental
                                    // refresh.
                                    Utility.setLastNotificationTime(activity, list.get(0).realmGet$originalTime());
                                    boolean shouldAddToList = true;
                                    // Looks for an existing section titled "now" (any case) so
                                    // that new items join it instead of adding a second one.
                                    for (int i = 0; i < notifications.size(); i++) {
                                        String date = notifications.get(i).getSectionText();
                                        if (date.equalsIgnoreCase("now")) {

                                            // Turns newest-first into oldest-first before
                                            // inserting each at child position 0, so the newest
                                            // ends on top. For example, [t3, t2, t1] becomes [t1,
                                            // t2, t3], and three inserts give t3, t2, t1.
                                            Collections.reverse(list);
                                            for (Notification notification : list) {
                                                adapter.insertNewChild(notification, i,0);
                                                shouldAddToList = false;
                                            }
                                            break;
                                        }


                                    }
                                    // With no existing "Now" section, the whole newest-first batch
                                    // becomes a new section at the top.
                                    if (notifications.size() == 0 || shouldAddToList) {
                                        notifications.add(0, new NotificationCategorizedAdapter.SectionHeader(list, "Now", 0));
                                        adapter.notifyDataChanged(notifications);
                                    }
                                    showVisibility();

                                }else
                                    Toast.makeText(activity, "No new notifications", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "No new notifications", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.log(e.toString());
                        }
                    }

                    // Empty, so a failed request changes nothing on screen.
                    @Override
                    public void fail(String error) {
                    }
                });
            } catch (Exception e) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log(e.toString());
            }
    }
}
