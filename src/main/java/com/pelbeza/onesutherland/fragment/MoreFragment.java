/*
 * Builds a menu screen whose entries each open something on tap through one shared click handler.
 * Most entries launch DocumentViewer with a title and a document_url extra, one opens JoeActivity,
 * and logout asks for confirmation first. The footer text is set in code.
 */
package com.pelbeza.onesutherland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DocumentViewer;
import com.pelbeza.onesutherland.joe.JoeActivity;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.SessionManager;

public class MoreFragment extends Fragment implements View.OnClickListener {

    // class variable declaration
    private Activity activity;

    public static Fragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Held for the dialog, the session manager and the intents built in onClick.
        activity = getActivity();

        View rootView = null;

        // Errors while binding views are printed rather than reported; a failed inflation returns
        // null.
        try {
            rootView = inflater.inflate(R.layout.fragment_more, container, false);

            // Every tappable entry is routed to onClick below, which tells them apart by view ID.
            TextView logout = rootView.findViewById(R.id.tv_logout);
            logout.setOnClickListener(this);

            View people = rootView.findViewById(R.id.tv_people_portal);
            people.setOnClickListener(this);

            View service_now = rootView.findViewById(R.id.tv_service_now);
            service_now.setOnClickListener(this);

            View frontpage = rootView.findViewById(R.id.tv_front_page);
            frontpage.setOnClickListener(this);

            View joe = rootView.findViewById(R.id.joe_bot);
            joe.setOnClickListener(this);

            View aoe = rootView.findViewById(R.id.aoe);
            aoe.setOnClickListener(this);

            View pass = rootView.findViewById(R.id.password_page);
            pass.setOnClickListener(this);

            // The footer text is fixed here and replaces whatever the layout declares.
            TextView version = rootView.findViewById(R.id.version);
            version.setText("Powered by PSG - Mobility");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Each case matches a view registered in onCreateView; taps on other views fall through
        // without effect.
        switch (view.getId()) {
            case R.id.tv_logout:
                // Builds a two-button dialog; nothing happens until the user confirms.
                AlertBox alertBox = new AlertBox(activity);
                alertBox.setMessage("Logout!!!", "Are you sure want to logout?")
                        .setConfirmText("Logout")
                        .setConfirmListener(new AlertBox.BoxInterface() {
                            @Override
                            public void clickListener(AlertBox alertBox) {
                                // Clears the session through SessionManager and then finishes the
                                // host activity, closing the screen this fragment sits in.
                                SessionManager sessionManager = new SessionManager(activity);
                                sessionManager.logoutUser();
                                activity.finish();
                            }
                        })
                        .setCancelText("Cancel")
                        .setCancelListener(new AlertBox.BoxInterface() {
                            @Override
                            public void clickListener(AlertBox alertBox) {
                            }
                        })
                        .show();

                break;
            case R.id.tv_people_portal:
                // Declared here, intent stays in scope for the later cases of the switch, which is
                // why they assign it without a type; each must assign before use since this case's
                // value is not carried over.
                Intent intent = new Intent(activity, DocumentViewer.class);
                // Every DocumentViewer launch passes the same two extras, title and document_url,
                // with a different title and link.
                intent.putExtra("title", "People Portal");
                intent.putExtra("document_url", "https://peopleportal.ehr.com/gbl/en/Pages/default.aspx");
                startActivity(intent);
                break;
            case R.id.tv_service_now:
                intent = new Intent(activity, DocumentViewer.class);
                intent.putExtra("title", "Service now");
                intent.putExtra("document_url", "https://servicedesk.company.example/sp");
                startActivity(intent);
                break;
            case R.id.tv_front_page:
                intent = new Intent(activity, DocumentViewer.class);
                intent.putExtra("title", "Front page");
                intent.putExtra("document_url", "https://frontpage.company.example/SitePages/Home.aspx");
                startActivity(intent);
                break;
            case R.id.joe_bot:
                // This entry opens a dedicated activity with no extras instead of DocumentViewer.
                startActivity(new Intent(activity, JoeActivity.class));
                break;
            case R.id.aoe:
                intent = new Intent(activity, DocumentViewer.class);
                intent.putExtra("title", "AOE");
                intent.putExtra("document_url", "https://myacademyx.com/");
                startActivity(intent);
                break;
            case R.id.password_page:
                intent = new Intent(activity, DocumentViewer.class);
                intent.putExtra("title", "Password reset/unlock");
                intent.putExtra("document_url", "https://passwordreset.company.example/");
                startActivity(intent);
                break;
        }
    }
}
