/*
 * Shows a telemedicine provider's name, logo and reference links, all read from a JSON file
 * fetched when the screen is created. loadSHAFiles parses the reply and stores the app package
 * used by the Book button in packageName. It also turns the links array into Security objects for
 * loadLinks, which adds one underlined row per link that opens its address in a custom tab. Until
 * a reply with statusCode "1" arrives, packageName stays empty and the Book button only shows a
 * toast.
 */
package com.pelbeza.onesutherland.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.customtab.CustomTabActivityHelper;
import com.pelbeza.onesutherland.customtab.WebviewFallback;
import com.pelbeza.onesutherland.model.Security;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.IOUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SHATelemedicineActivity extends BaseActivity {

    ImageView logo;
    TextView title;
    LinearLayout links;
    Button bookBtn;
    /**
     * Empty until loadSHAFiles reads android_redirect_uri. The Book button checks this value on
     * each tap, so it picks up the package once the reply has loaded.
     */
    String packageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sha_telemedicine);

        try {
            // Only the title setup is guarded. A missing extras bundle is logged, and the views
            // below are still wired.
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

        logo = findViewById(R.id.sha_logo);
        title = findViewById(R.id.sha_title);
        links = findViewById(R.id.linksContainer);
        bookBtn = findViewById(R.id.book);
        bookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply without android_redirect_uri also leaves this empty, because optString
                // defaults to "".
                if (packageName.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "contact HR team", Toast.LENGTH_SHORT).show();
                } else {
                    IOUtils.openApp(SHATelemedicineActivity.this, packageName);
                }
            }
        });

        loadSHAFiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadSHAFiles() {
        final ProgressDialog progressBar = new ProgressDialog(this);
        // Back hides the spinner, but the request still completes and its callbacks still run.
        progressBar.setCancelable(true);//you can cancel it by pressing back button
        progressBar.setMessage("Please wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();

        Network.getStringRequest(this, "https://transport.company.example/app/HSE/telemedicine.txt", new INetwork() {
            @Override
            public void success(Object response) {
                try {
                    // Dismissed first, so the spinner closes even when parsing below throws.
                    progressBar.dismiss();
                    Log.d("response", response.toString());
                    JSONObject resultObj = new JSONObject((String) response);
                    // Only statusCode "1" fills the screen; any other code leaves it blank without
                    // a message. Android's getString coerces numbers, so a numeric 1 passes too.
                    if (resultObj.getString("statusCode").equalsIgnoreCase("1")) {
                        JSONObject result = resultObj.getJSONObject("result");
                        // Name, logo and package fall back to empty text when absent, but links is
                        // required. Without it, getJSONArray throws after these three fields are
                        // already applied, and the error is only logged.
                        title.setText(result.optString("Name", ""));
                        Glide.with(SHATelemedicineActivity.this).load(result.optString("logo", "")).into(logo);
                        packageName = result.optString("android_redirect_uri", "");
                        JSONArray linksArray = result.getJSONArray("links");
                        ArrayList<Security> securities = new ArrayList<>();
                        for (int i = 0; i < linksArray.length(); i++) {
                            // The cast throws if an element is not an object, and the catch then
                            // ends the loop before any link is shown.
                            JSONObject jsonObject = (JSONObject) linksArray.get(i);
                            Security security = new Security();
                            security.name = jsonObject.optString("name", "");
                            security.icon = jsonObject.optString("icon", "");
                            security.pdfUrl = jsonObject.optString("pdf_path", "");
                            securities.add(security);
                        }

                        // Load data to UI
                        loadLinks(securities);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            @Override
            public void fail(String error) {
                // A failed request only closes the spinner; no message is shown.
                progressBar.dismiss();
            }
        });
    }

    private void loadLinks(final ArrayList<Security> list) {
        // A null or empty list shows a toast instead of rows.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.security_list_item, null);
                ImageView icon = view.findViewById(R.id.icon);
                TextView title = view.findViewById(R.id.title);
                title.setText(list.get(i).name);
                // The underline and primary color mark the title as the tappable part; the icon
                // gets no listener.
                title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                title.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                Glide.with(this).load(list.get(i).icon).into(icon);
                // Copies the index into a final variable so the click listener reads the entry
                // that belongs to its row.
                final int finalI = i;
                title.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onClick(View v) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(SHATelemedicineActivity.this, R.color.colorPrimary));
                        builder.setExitAnimations(SHATelemedicineActivity.this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        builder.setCloseButtonIcon(IOUtils.getBitmapFromDrawable(SHATelemedicineActivity.this, R.drawable.ic_arrow_back_black_24dp));
                        CustomTabsIntent customTabsIntent = builder.build();
                        // Opens pdf_path in a custom tab with a primary-colored toolbar, slide
                        // exit animations and a back-arrow close icon, and passes a
                        // WebviewFallback as the fallback.
                        CustomTabActivityHelper.openCustomTab(SHATelemedicineActivity.this, customTabsIntent, Uri.parse(list.get(finalI).pdfUrl), new WebviewFallback());
                    }
                });
                // Rows are appended to the container, so they follow any views already in it.
                this.links.addView(view);
            }

        } else {
            Toast.makeText(getApplicationContext(), "No reference links", Toast.LENGTH_SHORT).show();
        }
    }
}
