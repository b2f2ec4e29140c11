package com.pelbeza.onesutherland.activities;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.networkutils.InputStreamVolleyRequest;
import com.pelbeza.onesutherland.networkutils.Network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a PDF page by page. The document comes as bytes ("pdf_array"), as a local path or a URL
 * ("file_path") or as a URL ("document_url"). With "file_name" the document is kept at
 * cacheDir/temp/pdf/&lt;file_name&gt;.pdf, where IncrementLetterAdapter opens it again; with
 * "isDownloadOption" the menu offers a copy in the Downloads folder. The optional "title" names
 * the screen.
 */
public class PDFViewer extends BaseActivity {

    private static final int MENU_DOWNLOAD = 1;

    private LinearLayout pages;
    private ProgressBar progress;
    private TextView message;
    private boolean isDownloadOption;
    private String fileName;
    /** The shown document on disk; null until it is there. */
    private File pdfFile;
    /** True when pdfFile is this screen's own scratch copy, deleted when the screen closes. */
    private boolean isScratchFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        pages = findViewById(R.id.pdfPages);
        progress = findViewById(R.id.pdfProgress);
        message = findViewById(R.id.pdfMessage);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(extras.getString("title", "Document"));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
        isDownloadOption = extras.getBoolean("isDownloadOption", false);
        fileName = extras.getString("file_name");
        byte[] pdfArray = extras.getByteArray("pdf_array");
        String filePath = extras.getString("file_path");
        String documentUrl = extras.getString("document_url");

        if (pdfArray != null) {
            showBytes(pdfArray);
        } else if (filePath != null && !filePath.startsWith("http")) {
            pdfFile = new File(filePath);
            render();
        } else if (filePath != null) {
            download(filePath);
        } else if (documentUrl != null && !documentUrl.isEmpty()) {
            download(documentUrl);
        } else {
            showMessage("No document to show");
        }
    }

    /**
     * Fetches the document's bytes with Volley and shows them.
     */
    private void download(String url) {
        progress.setVisibility(View.VISIBLE);
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        progress.setVisibility(View.GONE);
                        if (response != null && response.length > 0) {
                            showBytes(response);
                        } else {
                            showMessage("Unable to download the document");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);
                        showMessage("Unable to download the document");
                    }
                }, null);
        Network.getQueue(this).add(request);
    }

    /**
     * Writes the bytes to cacheDir/temp/pdf (under file_name when given, else as a scratch file)
     * and shows them.
     */
    private void showBytes(byte[] bytes) {
        try {
            File folder = new File(getCacheDir(), "temp/pdf");
            folder.mkdirs();
            isScratchFile = fileName == null || fileName.isEmpty();
            File file = isScratchFile ? File.createTempFile("view", ".pdf", folder)
                    : new File(folder, fileName + ".pdf");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            pdfFile = file;
            render();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
            showMessage("Unable to open the document");
        }
    }

    /**
     * Draws every page of pdfFile, as wide as the screen, into the page list. A page that cannot
     * be drawn leaves a message instead.
     */
    private void render() {
        pages.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(this);
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
                    pages.addView(image, params);
                }
            }
            if (pages.getChildCount() == 0) {
                showMessage("Unable to display this document");
            }
        } catch (Exception | LinkageError e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
            showMessage("Unable to display this document");
        }
    }

    private void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isDownloadOption) {
            menu.add(Menu.NONE, MENU_DOWNLOAD, Menu.NONE, "Download")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == MENU_DOWNLOAD) {
            saveToDownloads();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the shown document into the public Downloads folder (through MediaStore from
     * Android 10 on), named after file_name or the local file.
     */
    private void saveToDownloads() {
        if (pdfFile == null || !pdfFile.exists()) {
            Toast.makeText(getApplicationContext(), "The document is not ready yet", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = isScratchFile ? "document.pdf" : pdfFile.getName();
        try {
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME, name);
                values.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
                Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                out = getContentResolver().openOutputStream(uri);
            } else {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                folder.mkdirs();
                out = new FileOutputStream(new File(folder, name));
            }
            try (InputStream in = new FileInputStream(pdfFile); OutputStream target = out) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    target.write(buffer, 0, n);
                }
            }
            Toast.makeText(getApplicationContext(), "Saved to Downloads as " + name, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
            Toast.makeText(getApplicationContext(), "Unable to save the document", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isScratchFile && pdfFile != null) {
            pdfFile.delete();
        }
    }
}
