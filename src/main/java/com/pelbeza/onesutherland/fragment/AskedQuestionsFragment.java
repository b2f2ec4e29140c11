/*
 * Shows the current employee's submitted questions with their replies in a swipe-to-refresh list.
 * onCreateView wires the views and adapter, then getAskedQuestions posts the employee and device
 * IDs, parses the response into questionList, reverses it and notifies the adapter. showVisibility
 * then swaps between the list and the empty-state text. The same request runs again on each swipe
 * refresh.
 */
package com.pelbeza.onesutherland.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.AskedQuesAdapter;
import com.pelbeza.onesutherland.model.Answer;
import com.pelbeza.onesutherland.model.Questions;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskedQuestionsFragment extends Fragment {

    // class variable declaration
    private Activity activity;
    public RecyclerView recyclerView;
    AskedQuesAdapter adapter;
    /**
     * Backing list owned by this fragment and shared by reference with the adapter; it is mutated
     * only inside getAskedQuestions.
     */
    List<Questions> questionList;
    SwipeRefreshLayout mSwipeRefreshLayout;

    public static Fragment newInstance() {
        return new AskedQuestionsFragment();
    }

    /**
     * Empty-state text shown in place of the list when no questions were parsed.
     */
    TextView empty;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because the network callbacks and the adapter use it after this method
        // returns.
        activity = getActivity();

        View rootView = null;

        // Any failure while building the view is only logged; if inflation itself fails, null is
        // returned.
        try {
            rootView = inflater.inflate(R.layout.fragment_asked_questions, container, false);

            empty = rootView.findViewById(R.id.empty);

            mSwipeRefreshLayout = rootView.findViewById(R.id.swipeToRefresh);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    getAskedQuestions();
                    // Turns the spinner off right after getAskedQuestions returns, not from the
                    // response callback.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });

            // The adapter is built once over this list. Reloads clear and refill it in place and
            // then call notifyDataSetChanged.
            questionList = new ArrayList<>();
            adapter = new AskedQuesAdapter(activity, questionList);
            recyclerView = rootView.findViewById(R.id.recview);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            // Loads the list once on creation; later loads come only from swipe refresh.
            getAskedQuestions();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        return rootView;
    }


    /**
     * Posts EmployeeID and DeviceID and, on an accepted response, rebuilds questionList from its
     * result array. A failed request leaves the list and views as they were.
     */
    private void getAskedQuestions() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("EmployeeID", Utility.getEmpID(activity));
            postData.put("DeviceID", IOUtils.getDeviceId(activity));
            Network.postWithDialog(activity, "https://transport.company.example/app/api/NotificationAPI/GetMultipleReply", postData,
                    new INetwork() {
                        @Override
                        public void success(Object result) {

                            try {
                                JSONObject jsonObject = (JSONObject) result;

                                String statusCode = jsonObject.getString("statusCode");
                                String statusMessage = jsonObject.getString("statusMessage");
                                // The response counts as accepted when statusCode is "1" or
                                // statusMessage equals the literal text "statusMessage", both
                                // ignoring case; otherwise the server's message is toasted.
                                if (statusCode.equalsIgnoreCase("1") || statusMessage.equalsIgnoreCase("statusMessage")) {
                                    try {
                                        // Cleared before parsing so a reload replaces rather than
                                        // appends; the adapter shares this list.
                                        questionList.clear();
                                        JSONArray results = jsonObject.getJSONArray("result");
                                        for (int i = 0; i < results.length(); i++) {
                                            // Each entry is parsed in its own try, so one
                                            // malformed question is logged and skipped while the
                                            // rest are kept.
                                            try {
                                                JSONObject object = results.getJSONObject(i);
                                                JSONObject dQstn = object.getJSONObject("dQstn");
                                                JSONArray answerArray = object.getJSONArray("Answer");
                                                Questions question = new Questions();
                                                question.id = dQstn.getString("ID");
                                                question.empID = dQstn.getString("EMPID");
                                                question.subject = dQstn.getString("Title");
                                                question.description = dQstn.getString("Question");
                                                question.dateTime = IOUtils.getDate(dQstn.getString("CreatedOn"));
                                                question.answers = new ArrayList<>();
                                                // Every reply object must carry Answer, UserTpe,
                                                // RepliedBy and RepliedOn; a missing key throws and
                                                // drops the whole question.
                                                for (int j = 0; j < answerArray.length(); j++) {
                                                    Answer answer = new Answer();
                                                    answer.answer = answerArray.getJSONObject(j).getString("Answer");
                                                    answer.userType = answerArray.getJSONObject(j).getString("UserTpe");
                                                    answer.repliedBy = answerArray.getJSONObject(j).getString("RepliedBy");
                                                    answer.repliedOn = IOUtils.getDate(answerArray.getJSONObject(j).getString("RepliedOn"));
                                                    question.answers.add(answer);
                                                }
                                                // Flips the reply order from the server's, so
                                                // replies [r1, r2, r3] are shown as [r3, r2, r1].
                                                Collections.reverse(question.answers);
                                                questionList.add(question);
                                            } catch (Exception e) {
                                                FirebaseCrashlytics.getInstance().log(e.toString());
                                            }
                                        }
                                        // Questions are reversed the same way after all entries
                                        // are added, so the last entry in the response appears
                                        // first.
                                        Collections.reverse(questionList);
                                        // A full refresh is signalled because the list was cleared
                                        // and refilled rather than changed item by item.
                                        adapter.notifyDataSetChanged();
                                        // Runs after each successful parse, including when no
                                        // question survived, which shows the empty text.
                                        showVisibility(questionList);
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().log(e.toString());
                                    }

                                } else {
                                    Toast.makeText(activity, statusMessage, Toast.LENGTH_SHORT).show();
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


    /**
     * Shows exactly one of the empty text and the list, depending on whether any question was
     * parsed.
     */
    private void showVisibility(List<Questions> questions) {

        if (questions.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }
}
