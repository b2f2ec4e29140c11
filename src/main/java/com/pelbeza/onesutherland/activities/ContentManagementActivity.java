package com.pelbeza.onesutherland.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.networkutils.UrlConstants;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;
import com.pelbeza.onesutherland.permissionutils.PermissionsResultAction;
import com.pelbeza.onesutherland.utils.CompressImage;
import com.pelbeza.onesutherland.utils.IMultipartProgressListener;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

/**
 * Content submission (feature "content_management_new"): the user picks an event tag, gives a
 * title and a description and picks an image (compressed before upload) or a video. The file is
 * uploaded (UploadImage / UploadVideo, multipart, with progress) and the submission is then saved
 * with the file name the upload returned (SaveContentSubmission).
 */
public class ContentManagementActivity extends BaseActivity implements View.OnClickListener {

    private static final int PICK_VIDEO = 3001;

    private Spinner eventSpinner;
    private EditText contentTitle, contentDescription;
    private ImageView contentPreview;
    private TextView selectedFile;
    private ProgressBar uploadProgress;
    private Button submit;

    /** Event names for the spinner, "Select event" first; eventIds holds their ids one place on. */
    private final ArrayList<String> eventNames = new ArrayList<>();
    private final ArrayList<String> eventIds = new ArrayList<>();
    private ArrayAdapter<String> eventAdapter;

    private Uri selectedUri;
    private Bitmap compressedImage;
    private boolean isVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_management);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getIntent().getStringExtra("title"));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        eventSpinner = findViewById(R.id.eventSpinner);
        contentTitle = findViewById(R.id.contentTitle);
        contentDescription = findViewById(R.id.contentDescription);
        contentPreview = findViewById(R.id.contentPreview);
        selectedFile = findViewById(R.id.selectedFile);
        uploadProgress = findViewById(R.id.uploadProgress);
        submit = findViewById(R.id.submitContent);
        findViewById(R.id.pickImage).setOnClickListener(this);
        findViewById(R.id.pickVideo).setOnClickListener(this);
        submit.setOnClickListener(this);

        eventNames.add("Select event");
        eventAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, eventNames);
        eventSpinner.setAdapter(eventAdapter);
        loadEvents();
    }

    /**
     * Identity fields of the encrypt controller's requests, encoded as the other calls send them.
     */
    private JSONObject identity() throws Exception {
        JSONObject body = new JSONObject();
        body.put("NTID", IOUtils.encodeString(Utility.getNTLogin(this)));
        body.put("GeoID", IOUtils.encodeString(Utility.getCountryCode(this)));
        return body;
    }

    private void loadEvents() {
        try {
            Network.postWithDialog(this, UrlConstants.GET_EVENT, identity(), new INetwork() {
                @Override
                public void success(Object object) {
                    try {
                        JSONObject response = (JSONObject) object;
                        if (response.getString("statusCode").equalsIgnoreCase("1")) {
                            JSONArray events = response.getJSONObject("result").getJSONArray("EventTag");
                            for (int i = 0; i < events.length(); i++) {
                                JSONObject event = events.getJSONObject(i);
                                eventIds.add(event.getString("EventID"));
                                eventNames.add(event.getString("EventName"));
                            }
                            eventAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), response.optString("statusMessage"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {
                    Toast.makeText(getApplicationContext(), "Unable to load the events", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pickImage:
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                pickImage();
                            }

                            @Override
                            public void onDenied() {
                                Toast.makeText(getApplicationContext(), "You must allow permission to access gallery.", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            case R.id.pickVideo:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                try {
                    startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_VIDEO);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "No app to pick a video", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.submitContent:
                submit();
                break;
        }
    }

    private void pickImage() {
        TedBottomPicker.with(this)
                .setPeekHeight(1600)
                .showTitle(true)
                .showCameraTile(false)
                .setTitle("Select Photo")
                .setCompleteButtonText("Done")
                .setEmptySelectionText("No Select")
                .show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(Uri uri) {
                        try {
                            compressedImage = CompressImage.compressImage(uri);
                            selectedUri = uri;
                            isVideo = false;
                            contentPreview.setImageBitmap(compressedImage);
                            contentPreview.setVisibility(View.VISIBLE);
                            selectedFile.setText(uri.getLastPathSegment());
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().log(e.toString());
                            Toast.makeText(getApplicationContext(), "Unable to read this image", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            selectedUri = data.getData();
            compressedImage = null;
            isVideo = true;
            contentPreview.setVisibility(View.GONE);
            selectedFile.setText(selectedUri.getLastPathSegment());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Checks the form, then uploads the file on a background thread and saves the submission.
     */
    private void submit() {
        final int event = eventSpinner.getSelectedItemPosition();
        if (event <= 0) {
            Toast.makeText(getApplicationContext(), "Select an event", Toast.LENGTH_SHORT).show();
            return;
        }
        if (contentTitle.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Enter a title", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedUri == null) {
            Toast.makeText(getApplicationContext(), "Select an image or a video", Toast.LENGTH_SHORT).show();
            return;
        }
        final Uri uri = selectedUri;
        final boolean video = isVideo;
        final Bitmap image = compressedImage;
        submit.setEnabled(false);
        uploadProgress.setProgress(0);
        uploadProgress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = null;
                String error = "Upload failed";
                try {
                    byte[] data;
                    String name = uri.getLastPathSegment();
                    String mimeType;
                    if (video) {
                        data = readAll(getContentResolver().openInputStream(uri));
                        mimeType = getContentResolver().getType(uri) != null ? getContentResolver().getType(uri) : "video/mp4";
                    } else {
                        data = Utils.compressImage(image);
                        mimeType = "image/jpeg";
                    }
                    JSONObject response = new JSONObject(upload(video ? UrlConstants.UPLOAD_VIDEO : UrlConstants.UPLOAD_IMAGE,
                            name, mimeType, data, new IMultipartProgressListener() {
                                @Override
                                public void transferred(long num, final int progress, String fileName) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadProgress.setProgress(progress);
                                        }
                                    });
                                }
                            }));
                    if (response.getString("statusCode").equalsIgnoreCase("1")) {
                        fileName = response.getJSONObject("result").getString("FileName");
                    } else {
                        error = response.optString("statusMessage", error);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
                final String uploaded = fileName;
                final String message = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadProgress.setVisibility(View.GONE);
                        if (uploaded != null) {
                            saveSubmission(eventIds.get(event - 1), uploaded, video);
                        } else {
                            submit.setEnabled(true);
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * POSTs the bytes as the multipart part "file" and returns the answer's text. The listener
     * hears the bytes sent so far and the percentage after each chunk. Runs off the main thread.
     */
    private static String upload(String url, String fileName, String mimeType, byte[] data,
                                 IMultipartProgressListener listener) throws IOException {
        String boundary = "OneAppBoundary" + System.currentTimeMillis();
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + fileName + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(head.length + data.length + tail.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(head);
                int sent = 0;
                while (sent < data.length) {
                    int chunk = Math.min(8192, data.length - sent);
                    out.write(data, sent, chunk);
                    sent += chunk;
                    listener.transferred(sent, (int) (sent * 100L / data.length), fileName);
                }
                out.write(tail);
            }
            int code = connection.getResponseCode();
            return new String(readAll(code < 400 ? connection.getInputStream() : connection.getErrorStream()),
                    StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private void saveSubmission(String eventId, String fileName, boolean video) {
        try {
            JSONObject body = identity();
            body.put("EventID", eventId);
            body.put("Title", contentTitle.getText().toString().trim());
            body.put("Description", contentDescription.getText().toString().trim());
            body.put("FileName", fileName);
            body.put("FileType", video ? "Video" : "Image");
            Network.postWithDialog(this, UrlConstants.SAVE_SUBMISSION, body, new INetwork() {
                @Override
                public void success(Object object) {
                    submit.setEnabled(true);
                    try {
                        JSONObject response = (JSONObject) object;
                        if (response.getString("statusCode").equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), "Content submitted successfully", Toast.LENGTH_SHORT).show();
                            contentTitle.setText("");
                            contentDescription.setText("");
                            eventSpinner.setSelection(0);
                            selectedUri = null;
                            compressedImage = null;
                            contentPreview.setVisibility(View.GONE);
                            selectedFile.setText("No file selected");
                        } else {
                            Toast.makeText(getApplicationContext(), response.optString("statusMessage"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                @Override
                public void fail(String error) {
                    submit.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "Unable to submit the content", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            submit.setEnabled(true);
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
