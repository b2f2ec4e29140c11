/*
 * Lets the user raise an SOS alert. A long press on the SOS button blurs a snapshot of the form,
 * then one second later starts a repeating vibration and a ProgressHelper countdown on an overlay.
 * The countdown ends either in finished(), which hides the overlay and posts the description,
 * address, coordinates, phone number and COVID flag to the server, or in cancelled() when the
 * cancel image is tapped. On create, location permission is requested through PermissionsManager,
 * and the grant results reach it through onRequestPermissionsResult. If permission is never
 * granted, myLocation stays null and the request sends empty Lat and Long. If no phone number is
 * stored yet, one is fetched on create and saved for later requests.
 */
package com.pelbeza.onesutherland.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.fabbutton.FabButton;
import com.pelbeza.onesutherland.fabbutton.ProgressHelper;
import com.pelbeza.onesutherland.model.MyLocation;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;
import com.pelbeza.onesutherland.permissionutils.PermissionsResultAction;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONObject;

public class SOSActivity extends BaseActivity implements
        View.OnLongClickListener {
    LinearLayout mainContainer;
    /**
     * Overlay that holds the blurred snapshot, countdown text and cancel image; it is shown only
     * while a countdown runs and is hidden again by both cancelled() and finished().
     */
    FrameLayout secondContainer;
    EditText description;
    /**
     * dv_uploadedPic receives the blurred snapshot of mainContainer; sosImageView becomes the
     * cancel button during the countdown.
     */
    ImageView sosImageView, dv_uploadedPic;
    TextView location, sosBigTxt;
    LinearLayout sosBtn;
    ProgressHelper helper;
    CheckBox covidConfirmation;

    /**
     * Shared by the long-press handler, which starts the vibration pattern, and by both countdown
     * callbacks, which stop it.
     */
    Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);

        // Any exception in this block is only logged, and setup stops at the failing line. For
        // example, getExtras() returns null when the intent carries no extras, which throws before
        // any view is wired.
        try {
            String title = getIntent().getExtras().getString("title");
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setTitle(title);
            }

            mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
            secondContainer = (FrameLayout) findViewById(R.id.secondContainer);
            description = (EditText) findViewById(R.id.description);
            location = (TextView) findViewById(R.id.locationName);
            sosImageView = (ImageView) findViewById(R.id.sosImageView);
            dv_uploadedPic = (ImageView) findViewById(R.id.dv_uploadedPic);
            sosBigTxt = (TextView) findViewById(R.id.sosBigTxt);
            covidConfirmation = findViewById(R.id.covidConfirmation);
            sosBtn = (LinearLayout) findViewById(R.id.sosBtn);
            sosBtn.setOnLongClickListener(this);
            // Must run after location is assigned, because onGranted writes the address name into
            // that view.
            setLocation();

            IOUtils.showEmergencyDialog(this);

            final FabButton fabButton = (FabButton) findViewById(R.id.determinate);

            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // The countdown text shows (100 - progress) / 10 with integer division. For example,
            // progress 35 gives 65 / 10 = 6, and progress 100 gives 0.
            helper = new ProgressHelper(fabButton, this, new ProgressHelper.SOSCall() {
                @Override
                public void progress(int progress) {
                    sosBigTxt.setText((100 - progress) / 10 + "");
                }

                @Override
                public void cancelled() {
                    Toast.makeText(getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
                    secondContainer.setVisibility(View.GONE);
                    vibrator.cancel();
                }

                @Override
                public void finished() {
                    secondContainer.setVisibility(View.GONE);
                    vibrator.cancel();
                    callAPI();
                }
            });

            // During a countdown this image shows the cancel icon, and tapping it asks the helper
            // to stop counting.
            sosImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.setCancelled();
                }
            });

            // An empty stored number triggers a one-time lookup; callAPI reads whatever is stored
            // when the SOS is finally sent.
            String phoneNumber = Utility.getPhoneNumber(this);
            if (phoneNumber.equalsIgnoreCase("")) {
                getMobileNumber();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
    }

    /**
     * Posts the NT login and stores the "mobile" field of the JSON reply. Parse errors are only
     * printed and the fail callback does nothing, so the stored number stays empty in those cases.
     */
    private void getMobileNumber() {
        String url = "https://passwordreset.company.example/api/mobile/";
        Network.postStringReqWithDialog(SOSActivity.this, url, Utility.getNTLogin(this), new INetwork() {
            @Override
            public void success(Object object) {
                try {
                    JSONObject jsonResponse = new JSONObject(object.toString());
                    String mobileNo = jsonResponse.getString("mobile");
                    Utility.setPhoneNumber(SOSActivity.this, mobileNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Alternating off/on durations in milliseconds as Vibrator expects, starting with an off time
     * of 0 so the vibration begins at once.
     */
    long[] pattern = {0, 100, 1000, 300, 200, 100, 500, 200, 100, 0, 100, 1000, 300, 200, 100, 500, 200, 100, 0, 100, 1000, 300, 200, 100};

    @Override
    public boolean onLongClick(View view) {

        // Only the SOS button is handled; any other view falls through to return false.
        switch (view.getId()) {
            case R.id.sosBtn:
                View v1 = findViewById(R.id.mainContainer);
                // The snapshot is taken before the overlay becomes visible, so the blur shows the
                // form beneath it.
                Bitmap bm = getBitmapFromView(v1);
                Glide.with(this).load(bm)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(22, 3)))
                        .into(dv_uploadedPic);

                // Runs on the main looper because it changes views. vibrate(pattern, 8) repeats
                // from index 8 until vibrator.cancel() is called in one of the countdown
                // callbacks.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vibrator.vibrate(pattern, 8);
                        secondContainer.setVisibility(View.VISIBLE);
                        sosImageView.setVisibility(View.VISIBLE);
                        sosImageView.setImageResource(R.drawable.ic_baseline_cancel_24);
                        helper.startDeterminate();
                    }
                }, 1000);
                break;
        }

        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Get view as bitmap
     */
    public static Bitmap getBitmapFromView(View view) {

        // The view must already be laid out. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        // Lays the view out again at its current bounds so draw() renders it at the size captured
        // in the bitmap.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);

        return returnedBitmap;
    }


    private void callAPI() {
        try {
            // The placeholder text "No Address" is sent as an empty location.
            String locationStr = location.getText().toString().trim();
            if (locationStr.equalsIgnoreCase("No Address")) {
                locationStr = "";
            }
            String phoneNumber = Utility.getPhoneNumber(this);
            // Digits only, then a country-specific prefix is trimmed. For example, "+1 (876)
            // 555-0100" becomes "18765550100" (11 digits), and with a country code starting "JAM"
            // it becomes "8765550100". For other codes, "+91 98765 43210" becomes "919876543210"
            // and then "9876543210". Numbers of 10 digits or fewer are kept as they are.
            phoneNumber = phoneNumber.replace("+", "");
            phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                if (Utility.getCountryCode(this).startsWith("JAM")) {
                    if (phoneNumber.length() > 10 && phoneNumber.startsWith("1")) {
                        phoneNumber = "" + phoneNumber.substring(1);
                    }
                } else if (phoneNumber.length() > 10 && phoneNumber.startsWith("91")) {
                    phoneNumber = "" + phoneNumber.substring(2);
                }
            }

            // NtID and Location go through IOUtils.encodeString; the description, phone number and
            // emergency contact are sent as they are.
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("NtID", IOUtils.encodeString(Utility.getNTLogin(this)));
            jsonRequest.put("Command", description.getText().toString().trim());
            jsonRequest.put("Location", IOUtils.encodeString(locationStr));
            jsonRequest.put("EmpMobileNo", phoneNumber);
            jsonRequest.put("EmergencyContact", Utility.getEmergencyContact(this));
            jsonRequest.put("Lat", (myLocation == null ? "" : myLocation.latitude + ""));
            jsonRequest.put("Long", (myLocation == null ? "" : myLocation.longitude + ""));
            jsonRequest.put("IsFromCovid19", (covidConfirmation.isChecked() ? "Y" : "N"));
            String url = "https://transport.company.example/oneapp/api/OneAppEncryptAPIController/OneApp_SHASOS";
            // Only statusCode "1" counts as success and clears the description and checkbox. Any
            // other code shows a failure toast, and the fail callback shows nothing.
            Network.postWithDialog(this, url, jsonRequest, new INetwork() {
                @Override
                public void success(Object result) {
                    try {
                        JSONObject jsonResponse = (JSONObject) result;
                        // getString throws if a key is missing; the exception is only logged and
                        // no toast appears.
                        String statusCode = jsonResponse.getString("statusCode");
                        String statusMessage = jsonResponse.getString("statusMessage");
                        if (statusCode.equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), "SOS submitted successfully", Toast.LENGTH_SHORT).show();
                            description.setText("");
                            covidConfirmation.setChecked(false);
                        } else {
                            Toast.makeText(getApplicationContext(), "SOS not submitted", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String message) {

                }
            });
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
    }

    /**
     * Set only when location permission is granted; callAPI checks it for null before reading
     * coordinates.
     */
    MyLocation myLocation;

    private void setLocation() {
        // Fine and coarse location are requested together.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // Stores the coordinates for callAPI and shows the address name in the location
                // view.
                myLocation = IOUtils.getCurrentLocation(SOSActivity.this);
                location.setText(myLocation.locationName);

            }

            @Override
            public void onDenied() {
                Toast.makeText(getApplicationContext(), "You must allow permission to get " +
                        "current address", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Hands the grant results to PermissionsManager for the pending request made in
            // setLocation; errors are only logged.
            PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.toString());
        }
    }
}
