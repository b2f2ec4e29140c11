/*
 * Shows the user's notifications as dated sections in a RecyclerView and pulls newer ones from the
 * server. On view creation it first builds the sections from the notifications stored in Realm. It
 * then runs the refresh handler once, which posts the last stored notification time to the server.
 * Parsed results are saved to Realm and merged into a "Now" section at the top. The notifications
 * list is shared with NotificationCategorizedAdapter, which reads it from both the initial build
 * and the network callback.
 */
package com.pelbeza.onesutherland.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
    private RecyclerView recyclerView;
    private NotificationCategorizedAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Activity activity;
    /**
     * Section list handed to the adapter, so adding a header here and calling notifyDataChanged
     * changes what the adapter shows.
     */
    private ArrayList<NotificationCategorizedAdapter.SectionHeader> notifications;
    private LinearLayout noItems;

    public static Fragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        activity = getActivity();
        try {
            view = inflater.inflate(R.layout.fragment_notification, container, false);
            recyclerView = view.findViewById(R.id.recyclerView);
            noItems = view.findViewById(R.id.empty);
            // Stored notifications are wiped once and a flag is then set. If the delete throws,
            // the flag is not set and the wipe is retried on the next view creation.
            if (!Utility.IsDatabaseCleared(activity)) {
                try {
                    RealmDatabase.getInstance().deleteAllNotification();
                    Utility.setIsDatabaseCleared(activity);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }
            // Must run after recyclerView and noItems are bound, because it calls showVisibility,
            // which touches both views.
            setUpRecyclerView();

            mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
            SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // With items on screen it asks only for notifications newer than the stored
                    // time; a missing, empty or "null" time sends no request. With an empty list
                    // it sends an empty DateTime.
                    if (adapter.getItemCount() > 0) {
                        String latestTime = Utility.getLastNotificationTime(activity);
                        if (latestTime != null && !latestTime.equalsIgnoreCase("") && !latestTime.equalsIgnoreCase("null"))
                            getNotifications(latestTime);
                    } else
                        getNotifications("");

                    // The spinner is cleared as soon as the request call returns, not from the
                    // network callback.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            };
            mSwipeRefreshLayout.setOnRefreshListener(onRefresh);
            // Calls the listener directly so the first fetch happens when the view is created,
            // without a swipe.
            onRefresh.onRefresh();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        return view;
    }

    /**
     * Throws if the database read failed and returned null; the caller's try logs the exception.
     */
    private void setUpRecyclerView() {
        RealmResults<Notification> dataList = getDataFromDatabase();
        notifications = new ArrayList<>();
        if (!dataList.isEmpty()) {
            HashMap<String, ArrayList<Notification>> map = new HashMap<>();
            for (int i = 0; i < dataList.size(); i++) {
                Notification notification = dataList.get(i);
                // Notifications are grouped by their formatted date string. Each later
                // notification goes to index 0 of its group, so a group holds its notifications in
                // reverse of the query order.
                String date = IOUtils.getFormattedDate(activity, notification.realmGet$dateTime());
                if (map.containsKey(date)) {
                    ArrayList<Notification> group = map.get(date);
                    group.add(0, notification);
                    map.put(date, group);
                } else {
                    ArrayList<Notification> group = new ArrayList<>();
                    group.add(notification);
                    map.put(date, group);
                }
            }

            // The TreeMap walks keys in string order and each header goes to index 0, so sections
            // end up in reverse string order. For keys "a" and "b" the result is [b, a].
            Map<String, ArrayList<Notification>> treeMap = new TreeMap<>();
            treeMap.putAll(map);

            for (Map.Entry<String, ArrayList<Notification>> entry : treeMap.entrySet()) {
                String date = IOUtils.getDayHeader(entry.getKey());
                notifications.add(0, new NotificationCategorizedAdapter.SectionHeader(entry.getValue(), date, 0));
            }
        }
        adapter = new NotificationCategorizedAdapter(activity, notifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        showVisibility();
    }

    /**
     * Returns null when the Realm query throws; the exception is logged.
     */
    private RealmResults<Notification> getDataFromDatabase() {
        RealmResults<Notification> dataList = null;
        try {
            dataList = RealmDatabase.getInstance().getAllNotifications();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        return dataList;
    }

    /**
     * Shows the list or the empty view based only on the adapter's item count.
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

    private void getNotifications(String lastTime) {
        try {
            JSONObject params = new JSONObject();
            params.put("EmployeeID", Utility.getEmpID(activity));
            params.put("DeviceID", IOUtils.getDeviceId(activity));
            params.put("DateTime", lastTime);
            Network.postWithDialog(activity, "https://transport.example/portal/api/NotificationAPI/GetNotification", params, new INetwork() {
                @Override
                public void success(Object o) {
                    boolean hasElem = false;
                    try {
                        JSONObject response = (JSONObject) o;
                        String statusCode = response.getString("statusCode");
                        String statusMessage = response.getString("statusMessage");
                        // Items are parsed only when either status check matches; otherwise
                        // hasElem stays false and the toast is shown.
                        if (statusCode.equalsIgnoreCase("1") || statusMessage.equalsIgnoreCase("statusMessage")) {
                            ArrayList<Notification> newNotifications = new ArrayList<>();
                            JSONArray array = response.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                // Each item has its own try, so a malformed entry is logged and
                                // skipped while the rest are still processed. An item is added to
                                // newNotifications before it is inserted into Realm, so a failed
                                // insert still leaves it in the list.
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    Notification notification = new Notification();
                                    notification.realmSet$id(Integer.valueOf(object.getString("id")));
                                    notification.realmSet$title(object.getString("title"));
                                    notification.realmSet$content(object.getString("message"));
                                    notification.realmSet$originalTime(object.getString("createdTime"));
                                    notification.realmSet$dateTime(IOUtils.getDate(object.getString("createdTime")));
                                    String type = object.getString("type");
                                    // Any type other than "image" or "document" (ignoring case) is
                                    // stored as "text".
                                    if (type.equalsIgnoreCase("image"))
                                        notification.realmSet$type("image");
                                    else
                                        if (type.equalsIgnoreCase("document"))
                                        notification.realmSet$type("document");
                                    else
                                        notification.realmSet$type("text");
                                    notification.realmSet$url(object.getString("imageURL"));
                                    newNotifications.add(notification);
                                    RealmDatabase.getInstance().insertNotification(notification);
                                } catch (Exception e){
                                    FirebaseCrashlytics.getInstance().log(e.toString());
                                }
                            }

                            if (!newNotifications.isEmpty()) {
                                hasElem = true;
                                // Sorts newest first by comparing the raw createdTime strings as
                                // text, so index 0 holds the greatest string. That string becomes
                                // the DateTime sent on the next refresh.
                                Collections.sort(newNotifications, new Comparator<Notification>() {
                                    @Override
                                    public int compare(Notification o1, Notification o2) {
                                        return o2.realmGet$originalTime().compareTo(o1.realmGet$originalTime());
                                    }
                                });
                                Utility.setLastNotificationTime(activity, newNotifications.get(0).realmGet$originalTime());
                                boolean addedToNow = false;
                                for (int index = 0; index < notifications.size(); index++) {
                                    NotificationCategorizedAdapter.SectionHeader header = notifications.get(index);
                                    if (header.getSectionText().equalsIgnoreCase("now")) {
                                        // Reversing to oldest-first and inserting each one at
                                        // child 0 leaves the newest on top. Sorted [C, B, A]
                                        // becomes [A, B, C], and inserting builds A, then B A,
                                        // then C B A.
                                        Collections.reverse(newNotifications);
                                        for (Notification notification : newNotifications) {
                                            adapter.insertNewChild(notification, index, 0);
                                            addedToNow = true;
                                        }
                                        break;
                                    }
                                }
                                // With no existing "Now" section, a new one holding the
                                // newest-first list is put at the top and the adapter gets the
                                // whole section list again.
                                if (notifications.size() == 0 || !addedToNow) {
                                    notifications.add(0, new NotificationCategorizedAdapter.SectionHeader(newNotifications, "Now", 0));
                                    adapter.notifyDataChanged(notifications);
                                }
                                showVisibility();
                            }
                        }
                        // Shown when the status check fails or no item parsed; an exception while
                        // reading the response skips the toast.
                        if (!hasElem)
                                Toast.makeText(activity, "No new notifications", Toast.LENGTH_SHORT).show();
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
}
