/*
 * Lets the employee submit a question made of a title and a description. Taps on Send are checked
 * for blank fields before postQuestion posts them with the employee and device IDs; Clear and a
 * successful post both empty the two fields.
 */
package com.pelbeza.onesutherland.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import org.json.JSONObject;

public class ChatFragment extends Fragment implements View.OnClickListener {

    // class variable declaration
    private Activity activity;
    /**
     * Input fields read on each Send tap; both are read trimmed.
     */
    private EditText subject, description;
    private Button send, clear;

    public static Fragment newInstance() {
        return new ChatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored for the Toasts and the network call that run after this method returns.
        activity = getActivity();

        View rootView = null;

        // Setup failures are only logged; a failed inflation returns null.
        try {
            rootView = inflater.inflate(R.layout.fragment_chat, container, false);

            subject = rootView.findViewById(R.id.subject);
            description = rootView.findViewById(R.id.description);
            send = rootView.findViewById(R.id.send);
            send.setOnClickListener(this);
            clear = rootView.findViewById(R.id.clear);
            clear.setOnClickListener(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        return rootView;
    }


    /**
     * Called only from onClick after both fields passed the blank check.
     */
    private void postQuestion() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("EmployeeID", Utility.getEmpID(activity));
            postData.put("DeviceID", IOUtils.getDeviceId(activity));
            // Values are trimmed before sending, so a title of "  Leave  " is posted as "Leave".
            postData.put("Title", subject.getText().toString().trim());
            postData.put("Question", description.getText().toString().trim());

            Network.postWithDialog(activity, "https://transport.company.example/app/api/NotificationAPI/AskQuestions", postData,
                    new INetwork() {
                        @Override
                        public void success(Object result) {

                            try {
                                JSONObject jsonObject = (JSONObject) result;

                                String statusCode = jsonObject.getString("statusCode");
                                String statusMessage = jsonObject.getString("statusMessage");
                                // Accepted when statusCode is "1" or statusMessage equals the text
                                // "statusMessage", ignoring case.
                                if (statusCode.equalsIgnoreCase("1") || statusMessage.equalsIgnoreCase("statusMessage")) {
                                    Toast.makeText(activity, "Message posted successfully", Toast.LENGTH_SHORT).show();
                                    // The form is emptied only on an accepted post, so a rejected
                                    // one keeps the text for another try.
                                    subject.setText("");
                                    description.setText("");
                                } else {
                                    Toast.makeText(activity, statusMessage, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().log(e.toString());
                            }
                        }

                        // A failed request changes nothing on screen and keeps the typed text.
                        @Override
                        public void fail(String error) {

                        }
                    });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.send:
                // Title is checked first, so with both fields blank only the title message
                // appears; whitespace-only input counts as blank after trim.
                if (subject.getText().toString().trim().isEmpty()) {
                    Toast.makeText(activity, "Please enter title", Toast.LENGTH_SHORT).show();
                } else if (description.getText().toString().trim().isEmpty()) {
                    Toast.makeText(activity, "Please enter description", Toast.LENGTH_SHORT).show();
                } else {
                    postQuestion();
                }
                break;
            // Clears locally without any request.
            case R.id.clear:
                subject.setText("");
                description.setText("");
                break;
        }
    }
}
