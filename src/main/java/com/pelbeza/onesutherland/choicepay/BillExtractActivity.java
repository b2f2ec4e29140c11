/*
 * Lets the user attach a bill image or PDF, enter a bill number, date and amount, and post them to
 * a bill-entry service. Images go through choosePhoto and performCrop, and PDFs through the PDF
 * branch of onActivityResult. Each path checks the file size against a byte limit from remote
 * config and, when it passes, stores the bitmap, extension and PDF path in the static fields of
 * ScannerConstants and shows a preview. The submit button and the 5001 result both read that
 * shared state to build a SubmittedBills with the file bytes. They then call submitBills, which
 * encrypts the fields, posts JSON, and on status "1" returns the bill to the caller and finishes.
 */
package com.pelbeza.onesutherland.choicepay;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.model.BillEntryComponent;
import com.pelbeza.onesutherland.model.Component;
import com.pelbeza.onesutherland.model.SubmittedBills;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;
import com.pelbeza.onesutherland.permissionutils.PermissionsResultAction;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;
import com.pelbeza.onesutherland.views.TouchImageView;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Screen state lives partly in the fields below and partly in ScannerConstants statics, which stay
 * set after this activity ends; onCreate clears only the extension, and only on a fresh start.
 */
public class BillExtractActivity extends BaseActivity {


    /**
     * Request codes matched in onActivityResult. Of these, only PDF is passed to
     * startActivityForResult in this class, and 5001 is matched there as a literal.
     */
    public static final int GALLERY = 1111;
    public static final int CAMERA = 1231;
    public static final int PDF = 22445;
    public static final int CROP_IMAGE = 1234;

    /**
     * Set by createImageFile to a "file:" URI string, which the CAMERA branch parses back into a
     * Uri to load the photo.
     */
    String mCurrentPhotoPath;
    TouchImageView imageResult;

    String text = "";
    TextView submitBtn, rcBookTitle;
    Calendar myCalendar;
    LinearLayout iconDisplay;
    /**
     * Read from the "component" intent extra; its code and name go into every submit request.
     */
    private BillEntryComponent component;

    TextInputEditText invoiceNumberValue, invoiceDateValue, totalValue;
    Component receipts;
    /**
     * Maximum file size in bytes. A file longer than this is rejected with an alert, while a file
     * of exactly this size is accepted.
     */
    long size;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen, and the event is still passed on to super.
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_extract);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One remote-config value drives both the size label and every size check below.
        size = FirebaseRemoteConfig.getInstance().getLong("choicepay_image_limit_size");
        rcBookTitle = findViewById(R.id.rcBookTitle);
        // The intent must carry extras that include "component", or this line throws before the
        // rest of onCreate runs.
        component = (BillEntryComponent) getIntent().getExtras().getSerializable("component");
        submitBtn = findViewById(R.id.submitBtn);
        invoiceNumberValue = findViewById(R.id.invoiceNumberValue);
        invoiceDateValue = findViewById(R.id.invoiceDateValue);
        totalValue = findViewById(R.id.totalValue);
        imageResult = (TouchImageView) findViewById(R.id.imageResult);
        rcBookTitle.setText("(File size should be less than " + Utils.bytesIntoHumanReadable(size) + ")");
        imageResult.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Storage and camera permissions are requested together. choosePhoto runs from
                // onGranted, which PermissionsManager calls once the results reach
                // onRequestPermissionsResult.
                String[] permissionArray = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA};
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(BillExtractActivity.this, permissionArray, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        choosePhoto();
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(getApplicationContext(), "You must allow permission to access gallery.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        iconDisplay = findViewById(R.id.iconDisplay);
        // A new screen starts without the file picked on an earlier one, so a new file must be
        // picked before submit does anything. Opening an existing bill only prefills the text fields.
        if (savedInstanceState == null) {
            ScannerConstants.selectedExtension = null;
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("submittedBillDetail")) {
            SubmittedBills submittedBills = (SubmittedBills) getIntent().getExtras().get("submittedBillDetail");
            invoiceNumberValue.setText(submittedBills.BillNo);
            invoiceDateValue.setText(submittedBills.Billdate);
            totalValue.setText(submittedBills.Amount);
        }
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh SubmittedBills is built from the current field text on each click, so
                // edits made after a failed submit are picked up.
                SubmittedBills submittedBills = new SubmittedBills();
                submittedBills.BillNo = invoiceNumberValue.getText().toString();
                submittedBills.Billdate = invoiceDateValue.getText().toString();
                submittedBills.Amount = totalValue.getText().toString();
                // With no file selected, the click does nothing and shows no message.
                if (ScannerConstants.selectedExtension != null) {
                    // The extension is ".jpg" or ".pdf" as stored by the pick handlers. JPEG bills
                    // are re-encoded from the shared bitmap by Utils.compressImage, and
                    // toByteArray returns a separate array holding the same bytes.
                    if (ScannerConstants.selectedExtension.endsWith("jpg")) {
                        byte[] encoded = Utils.compressImage(ScannerConstants.selectedImageBitmap);
                        ByteArrayOutputStream imageByteArrayOutputStream = new ByteArrayOutputStream(encoded.length);
                        imageByteArrayOutputStream.write(encoded, 0, encoded.length);
                        submittedBills.BillCopy = imageByteArrayOutputStream.toByteArray();
                        submittedBills.FileType = ".jpg";
                    } else if (ScannerConstants.selectedExtension.endsWith("pdf")) {
                        try {
                            // PDF bills send the bytes of the original file at the stored path,
                            // not the preview bitmap. If reading throws, the trace is printed and
                            // submitBills still runs.
                            submittedBills.BillCopy = Utils.pdfToByte(ScannerConstants.selectedPDFPath);
                            submittedBills.FileType = ".pdf";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    submitBills(submittedBills);
                }
            }
        });
        // Starts at today. Each pick updates it, so the dialog reopens on the last chosen date.
        myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        invoiceDateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.MONTH is zero-based, so month < 3 covers January to March, which belong
                // to a financial year that began the previous April. For a February day in year Y
                // the earliest date is 1 April of Y-1; for a May day it is 1 April of Y.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH);
                if (month < 3) {
                    year = year - 1;
                }

                // set(year, month, day) leaves the hour, minute and second at the current time of
                // day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, 3, 1);// 1 April, start of the current financial year

                DatePickerDialog pickerDialog = new DatePickerDialog(BillExtractActivity.this,
                        date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Dates are limited to the range from the financial-year start up to now, with
                // both bounds moved back by one second.
                pickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                pickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
                pickerDialog.show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Writes the date held in myCalendar into the date field; onDateSet calls this after each
     * pick.
     */
    private void updateLabel() {
        // Day without padding, the short English month name the server reads, and a four-digit
        // year. For the 5th of April this gives "5-Apr-" followed by the year.
        String myFormat = "d-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        invoiceDateValue.setText(sdf.format(myCalendar.getTime()));
    }


    /**
     * Offers two choices. Photos go through the gallery picker to performCrop, and PDFs go through
     * the system picker to onActivityResult.
     */
    private void choosePhoto() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose an option");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1);
        adapter.add("Upload Photo");
        adapter.add("Upload Pdf");
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        // The picker shows the gallery only, with the camera tile off. A selected
                        // Uri goes to performCrop, and any exception from it is only printed.
                        TedBottomPicker.Builder builder = TedBottomPicker.with(BillExtractActivity.this)
                                .setPeekHeight(1600)
                                .showTitle(true)
                                .showCameraTile(false)
                                .setTitle("Select Photo")
                                .setCompleteButtonText("Done")
                                .setEmptySelectionText("No Select");

                        builder.show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(Uri uri) {
                                if (uri != null) {
                                    try {
                                        performCrop(uri);

                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception ex) {
                                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });

                        break;

                    case 1:
                        // Asks the system for an openable file of type application/pdf. The result
                        // arrives under the PDF request code.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("application/pdf");
                        startActivityForResult(Intent.createChooser(intent, "Choose a file"), PDF);
                        break;
                }
            }
        });
        builder.show();

    }

    /**
     * Creates an empty, uniquely named ".jpg" file in the public Pictures directory, with a
     * "JPEG_" prefix and the current timestamp. It returns null if that fails, and in that case
     * mCurrentPhotoPath keeps its old value.
     */
    private File createImageFile() {
        File image = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            final File mGalleryFolder = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(imageFileName, /* prefix */
                    ".jpg",         /* suffix */
                    mGalleryFolder      /* directory */
            );
            // The "file:" prefix lets Uri.parse in the CAMERA branch treat the path as a file URI.
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            Bitmap mBitmap;
            final Uri mImageUri = data.getData();
            if (mImageUri != null) {
                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(mImageUri);
                    mBitmap = BitmapFactory.decodeStream(imageStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                // Loads the photo written to mCurrentPhotoPath. Only the bitmap is stored here;
                // the selected extension keeps whatever value it had.
                Uri photoUri = Uri.parse(mCurrentPhotoPath);
                ScannerConstants.selectedImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            //get the returned data
            Bundle extras = data.getExtras();
            //get the cropped bitmap
            Bitmap image = extras.getParcelable("data");
            // The cropped bitmap is written to a file only so its encoded length can be measured
            // against the limit. A null file shows a retry toast and keeps the previous selection.
            File file = Utils.saveBitmap(BillExtractActivity.this, image, "test1.jpg");
            if (file == null) {
                Toast.makeText(getApplicationContext(), "Null value, Try again", Toast.LENGTH_SHORT).show();
            } else if (file.length() > size) {
                new AlertBox(BillExtractActivity.this).setMessage("Oops!!!", "File size should be less than " + Utils.bytesIntoHumanReadable(size)).setConfirmText("ok").setConfirmListener(new AlertBox.BoxInterface() {
                    @Override
                    public void clickListener(AlertBox alertBox) {

                    }
                }).show();
            } else {
                //display the returned cropped image
                if (image != null) {
                    // Only this branch hides the placeholder icon and switches the selection to
                    // the cropped image.
                    ScannerConstants.selectedImageBitmap = image;
                    ScannerConstants.selectedExtension = ".jpg";
                    iconDisplay.setVisibility(View.GONE);
                    imageResult.setImageBitmap(image);
                } else {
                    Toast.makeText(this, "Try again", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 5001 && resultCode == RESULT_OK) {
            // Builds the bill from the returned Component, taking the bill number from title, the
            // date from subTitle and the amount from amount. The file bytes come from the current
            // shared selection, as in the submit button.
            Component successResponse = (Component) data.getSerializableExtra("result");
            SubmittedBills submittedBills = new SubmittedBills();
            submittedBills.BillNo = successResponse.title;
            submittedBills.Billdate = successResponse.subTitle;
            submittedBills.Amount = successResponse.amount;
            try {
                // Any exception while building the file bytes, including one caused by having no
                // selection, is shown as a toast. The bill is still passed to submitBills
                // afterwards.
                if (ScannerConstants.selectedExtension.endsWith("jpg")) {
                    byte[] encoded = Utils.compressImage(ScannerConstants.selectedImageBitmap);
                    ByteArrayOutputStream imageByteArrayOutputStream = new ByteArrayOutputStream(encoded.length);
                    imageByteArrayOutputStream.write(encoded, 0, encoded.length);
                    submittedBills.BillCopy = imageByteArrayOutputStream.toByteArray();
                    submittedBills.FileType = ".jpg";
                } else if (ScannerConstants.selectedExtension.endsWith("pdf")) {
                    try {
                        submittedBills.BillCopy = Utils.pdfToByte(ScannerConstants.selectedPDFPath);
                        submittedBills.FileType = ".pdf";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }

            submitBills(submittedBills);
        } else if (requestCode == PDF && resultCode == Activity.RESULT_OK) {
            try {
                Uri uriPdfPath = data.getData();
                // IOUtils.getPath turns the content Uri into a file path so the length can be read
                // and the file reopened later for rendering and upload.
                String selectedPath = IOUtils.getPath(BillExtractActivity.this, uriPdfPath);
                String type = getContentResolver().getType(uriPdfPath);
                try {
                    File file = new File(selectedPath);
                    // File.length returns 0 for a path that does not exist, so such a path passes
                    // this size check.
                    if (file.length() > size) {
                        new AlertBox(BillExtractActivity.this).setMessage("Oops!!!", "File size should be less than " + Utils.bytesIntoHumanReadable(size)).setConfirmText("ok").setConfirmListener(new AlertBox.BoxInterface() {
                            @Override
                            public void clickListener(AlertBox alertBox) {

                            }
                        }).show();
                    } else {
                        // The MIME type comes from the content resolver. A null type throws here
                        // and shows "Please choose different file".
                        if (type.equalsIgnoreCase("application/pdf")) {
                            ScannerConstants.selectedImageBitmap = pdfToBitmap(new File(selectedPath));
                            // The extension and path are stored before the render result is
                            // checked, so the PDF stays selected for submit even when the preview
                            // is null and "Not OK" is shown.
                            ScannerConstants.selectedExtension = ".pdf";
                            ScannerConstants.selectedPDFPath = selectedPath;
                            if (ScannerConstants.selectedImageBitmap != null) {
                                iconDisplay.setVisibility(View.GONE);
                                imageResult.setImageBitmap(ScannerConstants.selectedImageBitmap);
                            } else {
                                Toast.makeText(this, "Not OK", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "File format not supported", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Please choose different file", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads the picked image and, if its file fits the limit, makes it the shared selection and
     * shows it. Any exception is logged to Crashlytics and shown as a toast.
     */
    private void performCrop(Uri picUri) {
        try {
            if (picUri != null) {
                // The File is built from the Uri's path. When that path names no file on disk,
                // length returns 0 and the size check passes.
                File file = new File(picUri.getPath());
                // The bitmap is decoded before the size check, so an oversized image is fully
                // loaded and then dropped.
                Bitmap selectedImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), picUri);
                if (file.length() > size) {
                    new AlertBox(BillExtractActivity.this).setMessage("Oops!!!", "File size should be less than " + Utils.bytesIntoHumanReadable(size)).setConfirmText("ok").setConfirmListener(new AlertBox.BoxInterface() {
                        @Override
                        public void clickListener(AlertBox alertBox) {

                        }
                    }).show();
                } else {
                    // The extension is set to ".jpg" whatever the source format was, so submit
                    // re-encodes this bitmap through compressImage.
                    ScannerConstants.selectedImageBitmap = selectedImageBitmap;
                    ScannerConstants.selectedExtension = ".jpg";
                    imageResult.setImageBitmap(selectedImageBitmap);
                    iconDisplay.setVisibility(View.GONE);
                }

            } else {
                Toast.makeText(this, "Please choose different image", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders page 0 only, and returns null on any exception. try-with-resources closes the page,
     * the renderer and the descriptor in reverse order of opening.
     */
    private Bitmap pdfToBitmap(File pdfFile) {
        Bitmap bitmap;
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor);
             PdfRenderer.Page page = renderer.openPage(0)) {
            renderer.getPageCount();
            // The scale is densityDpi / 72 in integer division, applied to page sizes given in
            // points. At 440 dpi the factor is 6, so a 612-point-wide page becomes 3672 pixels; at
            // 120 dpi the factor is 1.
            int width = getResources().getDisplayMetrics().densityDpi / 72 * page.getWidth();
            int height = getResources().getDisplayMetrics().densityDpi / 72 * page.getHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Null clip and transform let the page fill the whole bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Posts the bill. Text fields are passed through Utils.encrypt, blank fields are sent as "",
     * and the file goes as Base64. Precondition: bills.BillCopy is non-null; otherwise encoding
     * throws, no request is sent and the failure toast is shown.
     */
    private void submitBills(SubmittedBills bills) {
        try {
            JSONObject req = new JSONObject();
            req.put("Mode", Utils.encrypt("Insert"));
            // The empty fields are sent as plain "" without encryption.
            req.put("EntrySlNo", "");
            req.put("EmpId", Utils.encrypt(Utility.getEmpID(BillExtractActivity.this)));
            req.put("ComponentCode", Utils.encrypt(component.componentCode));
            req.put("ComponentName", Utils.encrypt(component.componentName));
            // Month and year come from the "monthInNumber" and "year" string extras of the
            // launching intent, not from the bill date.
            req.put("Month", Utils.encrypt(getIntent().getExtras().getString("monthInNumber")));
            req.put("Year", Utils.encrypt(getIntent().getExtras().getString("year")));
            req.put("BillNo", Utils.encrypt(bills.BillNo));
            req.put("BillDate", Utils.encrypt(bills.Billdate));
            req.put("BillAmount", Utils.encrypt(bills.Amount));
            req.put("FileName", "");
            req.put("IPAddress", "");
            req.put("AliasEmpId", "");
            // Flag 0 is Base64.DEFAULT, which inserts a line break every 76 output characters.
            req.put("BillCopy", Base64.encodeToString(bills.BillCopy, 0));
            req.put("FileExtension", Utils.encrypt(bills.FileType));
            req.put("EntryFrom", Utils.encrypt("MOBILE"));

            Network.postStringReqWithDialog(BillExtractActivity.this, "https://billentry.example/api/BillEntry/SubmitBillEntry", req.toString(), new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        // The response is expected to be a JSON string. A parse failure shows the
                        // failure toast and keeps the screen open.
                        JSONObject jsonObject = new JSONObject((String) response);
                        // optString returns "" when "Status" is missing, so a missing status
                        // counts as a rejection and shows strMessage, which is also "" when
                        // absent.
                        if (jsonObject.optString("Status").equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), "Bill Submitted successfully", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // The caller receives the submitted bill under "result", file bytes
                            // included.
                            intent.putExtra("result", bills);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.optString("strMessage"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String errorMessage) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Scales the shared bitmap to 1286 by 868 and returns an 868-pixel square, because edge is the
     * smaller side. The square keeps only the pixels inside the rectangle from (35,140) to
     * (705,303) and is transparent elsewhere. ScannerConstants.selectedImageBitmap must be
     * non-null.
     */
    public static Bitmap getCroppedBitmap() {
        Bitmap sbmp = Bitmap.createScaledBitmap(ScannerConstants.selectedImageBitmap, 1286, 868, true);
        RectF maskRect = new RectF(35, 140, 705, 303);

        int edge = Math.min(sbmp.getWidth(), sbmp.getHeight());
        final Bitmap outputmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888);
        final Canvas canvasMap = new Canvas(outputmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The rectangle drawn first is the mask. Outside it the new bitmap stays fully
        // transparent.
        canvasMap.drawRect(maskRect, paint);

        // With SRC_IN, the next draw keeps source pixels only where the mask already has alpha,
        // clipping the image to the rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        final int left = (edge - sbmp.getWidth()) / 2;
        final int top = (edge - sbmp.getHeight()) / 2;
        // The image is drawn at the origin, so its columns past 868 fall outside the square.
        canvasMap.drawBitmap(sbmp, 0, 0, paint);
        // The scaled copy is recycled after drawing, since only outputmap is returned.
        sbmp.recycle();
        return outputmap;
    }

    /**
     * Shows the current shared bitmap in the preview view.
     */
    private void textRecognitionAction() {
        imageResult.setImageBitmap(ScannerConstants.selectedImageBitmap);
    }


}
