/*
 * Runs a yearly tax declaration screen that talks to a remote service in a fixed chain: onCreate
 * calls fetchDeclarationOption, its success calls fetchEmployeeDetails, and that success opens
 * either the declaration form dialog or the modify-regime dialog. Saving the form posts through
 * updateDeclarationOption, which either finishes the activity or calls fetchEightyC to load
 * deduction entries into eightyCHashMap and draw them as removable amount chips. The activity's
 * own save button then sends every entry through updateEightyC. The chooser results, the form
 * dialog and the update call share the fields fileArray, selectedExtension, selectedFile and
 * uploadBtn. The eighty-C calls and the child-screen launches read employeeDetailItem, which is
 * only set once fetchEmployeeDetails succeeds.
 */
package com.pelbeza.onesutherland.incometax;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.model.EightyC;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;
import com.pelbeza.onesutherland.permissionutils.PermissionsResultAction;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;
import com.pelbeza.onesutherland.utils.Utils;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity hosts the main screen and every dialog of the flow, and it is the click listener
 * for each tappable view wired in onCreate; child screens for rent, loans, property and the two
 * deduction groups are started from here.
 */
public class TaxDeclarationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the two deduction child screens; onActivityResult treats both results the
     * same way, merging the returned "datas" map into eightyCHashMap.
     */
    public static final int RETURN_EIGHTY_C = 3456;
    public static final int RETURN_EIGHTY_D = 3457;
    /**
     * Request code of the PDF chooser, started from choosePhoto's second option and from
     * selectPdf; its result is validated and stored in onActivityResult.
     */
    public static final int PDF = 1122;


    /**
     * Plain text views used as tap targets; the ones named deductionSubNAddAmount each open the
     * add-amount dialog for one component code.
     */
    TextView rentReceipt, loanBorrow, deductionHeader, deductionSub2AddAmount, deductionSub4AddAmount,deductionSub5AddAmount,deductionSub6AddAmount,
            deductionSub7AddAmount ,lossPropertyHeader;
    RelativeLayout deductionContainer1, deductionContainer3;
    LinearLayout deductionChildContainer;
    /**
     * Stays empty unless the launching intent carries "optionselection"; the value "close" (any
     * case) turns the declaration form into a read-only view with only an OK button.
     */
    String optionSelection = "";
    /**
     * Null until fetchEmployeeDetails succeeds; every navigation case in onClick checks it and
     * shows "Try again" instead, and fetchEightyC and updateEightyC read its decSlCode without a
     * check.
     */
    EmployeeDetail employeeDetailItem;
    Button saveBtn, uploadBtn;
    /**
     * Deduction entries keyed by component code; each value keeps its amounts as a list of
     * strings, one per chip on screen and one per row sent by updateEightyC.
     */
    HashMap<String, EightyC> eightyCHashMap;
    /**
     * Bytes of the proof document; showDeclarationFormDialog seeds it from the declaration, and
     * the photo and PDF handlers replace it, so the form's save check sees either the server's
     * proof or a new pick.
     */
    byte[] fileArray;
    /**
     * File extension including its leading dot, as cut from the chosen path; the form copies it
     * into declaration.fileType only when it is not empty or the text "null".
     */
    String selectedExtension;
    /**
     * Upper limit in bytes that a chosen photo or PDF must not exceed; compared with File.length()
     * in both pick paths.
     */
    long size;
    /**
     * Set only by a successful pick; when it stays null the form keeps the file name that came
     * from the server.
     */
    private File selectedFile;
    /**
     * Agreement checkbox on the main screen that must be ticked before the deduction entries are
     * sent.
     */
    CheckBox declarationMessage;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen; the call still falls through to the
        // superclass for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the main screen, registers this activity as click listener on each tap target,
        // and then starts the network chain; nothing else is loaded before fetchDeclarationOption
        // returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_declaration);
        try {
            // Any failure while enabling the up arrow is swallowed, so the screen still opens
            // without it.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("optionselection")) {
            optionSelection = getIntent().getExtras().getString("optionselection");
        }
        eightyCHashMap = new HashMap<>();
        // 1024 * 1024 * 2 = 2,097,152 bytes; a file of 2,097,153 bytes or more is turned away with
        // an alert in both pick paths.
        size = 1024 * 1024 * 2; // 2 MB
        rentReceipt = findViewById(R.id.rentReceipt);
        rentReceipt.setOnClickListener(this);
        loanBorrow = findViewById(R.id.loanBorrow);
        loanBorrow.setOnClickListener(this);
        deductionContainer1 = findViewById(R.id.deductionContainer1);
        deductionContainer1.setOnClickListener(this);
        deductionContainer3 = findViewById(R.id.deductionContainer3);
        deductionContainer3.setOnClickListener(this);
        deductionHeader = findViewById(R.id.deductionHeader);
        deductionHeader.setOnClickListener(this);
        deductionChildContainer = findViewById(R.id.deductionChildContainer);
        deductionSub4AddAmount = findViewById(R.id.deductionSub4AddAmount);
        deductionSub4AddAmount.setOnClickListener(this);
        deductionSub2AddAmount = findViewById(R.id.deductionSub2AddAmount);
        deductionSub2AddAmount.setOnClickListener(this);
        deductionSub5AddAmount = findViewById(R.id.deductionSub5AddAmount);
        deductionSub5AddAmount.setOnClickListener(this);
        deductionSub6AddAmount = findViewById(R.id.deductionSub6AddAmount);
        deductionSub6AddAmount.setOnClickListener(this);
        deductionSub7AddAmount = findViewById(R.id.deductionSub7AddAmount);
        deductionSub7AddAmount.setOnClickListener(this);
        lossPropertyHeader = findViewById(R.id.lossPropertyHeader);
        lossPropertyHeader.setOnClickListener(this);
        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        declarationMessage = findViewById(R.id.declarationMessage);
        // Starts the chain that ends in one of the two declaration dialogs.
        fetchDeclarationOption();
    }

    @Override
    public void onClick(View v) {
        // Navigation cases pass the employee's decSlCode under the extra "decSICode"; the
        // add-amount cases pass a container and component code; saveBtn sends the deductions.
        switch (v.getId()) {
            case R.id.rentReceipt:
                if (employeeDetailItem != null) {
                    Intent i = new Intent(this, RentReceiptActivity.class);
                    i.putExtra("decSICode", employeeDetailItem.decSlCode);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.deductionContainer3:
                if (employeeDetailItem != null) {
                    Intent i = new Intent(this, EightyDActivity.class);
                    i.putExtra("decSICode", employeeDetailItem.decSlCode);
                    // The current map is handed to the child screen under "datas"; the map it
                    // returns under the same key is merged back in onActivityResult.
                    i.putExtra("datas", eightyCHashMap);
                    startActivityForResult(i, RETURN_EIGHTY_D);
                } else {
                    Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.deductionContainer1:
                if (employeeDetailItem != null) {
                    Intent i = new Intent(this, EightyCActivity.class);
                    i.putExtra("decSICode", employeeDetailItem.decSlCode);
                    i.putExtra("datas", eightyCHashMap);
                    startActivityForResult(i, RETURN_EIGHTY_C);
                } else {
                    Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.loanBorrow:
                if (employeeDetailItem != null) {
                    Intent i = new Intent(this, LoanBorrowedActivity.class);
                    i.putExtra("decSICode", employeeDetailItem.decSlCode);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lossPropertyHeader:
                if (employeeDetailItem != null) {
                    Intent i = new Intent(this, LossOnPropertyActivity.class);
                    i.putExtra("decSICode", employeeDetailItem.decSlCode);
                    // The loss-on-property screen also receives the employee's place, unlike the
                    // other child screens.
                    i.putExtra("place", employeeDetailItem.place);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.deductionHeader:
                // Toggles the collapsible deduction section and swaps the end icon of the header
                // to match the new state.
                if (deductionChildContainer.getVisibility() == View.GONE) {
                    deductionChildContainer.setVisibility(View.VISIBLE);
                    deductionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0);
                } else {
                    deductionChildContainer.setVisibility(View.GONE);
                    deductionHeader.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_black_24dp, 0);
                }
                break;
            // Component codes used here must match the keys in setEightyCValues and the codes
            // returned by fetchEightyC.
            case R.id.deductionSub4AddAmount:
                showAddAmountDialog((LinearLayout) findViewById(R.id.deductionSub4AmountContainer), "24");
                break;
            case R.id.deductionSub2AddAmount:
                showAddAmountDialog((LinearLayout) findViewById(R.id.deductionSub2AmountContainer), "18");
                break;
            case R.id.deductionSub5AddAmount:
                showAddAmountDialog((LinearLayout) findViewById(R.id.deductionSub5AmountContainer), "27");
                break;
            case R.id.deductionSub6AddAmount:
                showAddAmountDialog((LinearLayout) findViewById(R.id.deductionSub6AmountContainer), "25");
                break;
            case R.id.deductionSub7AddAmount:
                showAddAmountDialog((LinearLayout) findViewById(R.id.deductionSub7AmountContainer), "26");
                break;
            case R.id.saveBtn:
                // Sending is blocked until the agreement box is ticked; the toast is the only
                // feedback and nothing is posted.
                if (!declarationMessage.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Please agree the below declaration", Toast.LENGTH_SHORT).show();
                    return;
                }
                updateEightyC();
                break;
        }
    }


    /**
     * Opens a small dialog for one component; blank or whitespace-only input is rejected with a
     * toast while the dialog stays open, otherwise the trimmed text becomes a new chip and a new
     * model amount.
     */
    public void showAddAmountDialog(final LinearLayout layout, final String componentCode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_amount);
        final EditText addAmount = dialog.findViewById(R.id.addAmount);
        Button addBtn = dialog.findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addAmount.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please add amount", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    addAmountBox(layout, addAmount.getText().toString().trim(), componentCode, true);
                }
            }
        });
        dialog.show();
    }

    public void addAmountBox(LinearLayout layout, String amount, String componentCode, boolean isAddToModel) {
        try {
            // Each chip is its own inflated view, so its close button can remove exactly that view
            // from the container.
            View view = getLayoutInflater().inflate(R.layout.inflate_rounded_amount, null);
            TextView amountBox = view.findViewById(R.id.amount);
            amountBox.setText(amount);
            ImageView close = view.findViewById(R.id.cancelBtn);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // List.remove(Object) drops the first equal string, so with amounts
                        // ["500", "500"] closing either chip leaves one "500" in the list and one
                        // chip on screen; if the code has no map entry the lookup is null and the
                        // catch shows the exception as a toast.
                        eightyCHashMap.get(componentCode).amount.remove(amount);
                        layout.removeView(view);
                    } catch (Exception e) {
                        Toast.makeText(TaxDeclarationActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }
            });
            // Pass false when drawing amounts that are already in the model, as setEightyCValues
            // does. Passing true there would add each amount to the list a second time.
            if (isAddToModel) {
                // With no map entry for componentCode the get returns null and throws here; the
                // catch below shows a toast, and because addView comes last no chip is drawn for
                // the unsaved amount.
                if (eightyCHashMap.get(componentCode).amount == null) {
                    eightyCHashMap.get(componentCode).amount = new ArrayList<>();
                }
                eightyCHashMap.get(componentCode).amount.add(amount);
            }

            // The chip is attached only after the model step succeeds, so the screen and the
            // amount list stay in step.
            layout.addView(view);
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Offers two upload paths: item 0 opens a photo picker whose result goes to performCrop, and
     * item 1 opens the same PDF chooser as selectPdf, answered in onActivityResult.
     */
    private void choosePhoto() {
        String title = "Choose an option";
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setTitle(title);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        arrayAdapter.add("Upload Photo");
        arrayAdapter.add("Upload Pdf");
        alertBox.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertBox.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        // Bottom-sheet picker without a camera tile; the selected Uri is passed to
                        // performCrop only when it is not null.
                        TedBottomPicker.with(TaxDeclarationActivity.this)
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
                                            if (uri != null) {
                                                performCrop(uri);
                                            }
                                        } catch (Exception e) {
                                            try {
                                                e.printStackTrace();
                                            } catch (Exception e1) {
                                                Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });

                        break;
                    case 1:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("application/pdf");
                        startActivityForResult(Intent.createChooser(intent, "Choose a file"), PDF);
                        break;
                }
            }
        });

        alertBox.show();
    }

    /**
     * Reads the chosen image, enforces the size limit against the file at the Uri's path,
     * compresses the bitmap through Utils.compressImage and stores the result as the proof bytes,
     * extension and file for the form.
     */
    private void performCrop(Uri picUri) {
        try {
            if (picUri != null) {
                File file = new File(picUri.getPath());
                // The bitmap is decoded before the size check, so an oversized image is still
                // loaded once before the alert appears.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), picUri);
                if (file.length() > size) {
                    new AlertBox(this)
                            .setMessage("Oops!!!", "File size should be less than " + Utils.bytesIntoHumanReadable(size))
                            .setConfirmText("ok")
                            .setConfirmListener(new AlertBox.BoxInterface() {
                                @Override
                                public void clickListener(AlertBox box) {

                                }
                            }).show();
                } else if (bitmap != null) {
                    byte[] bytes = Utils.compressImage(bitmap);
                    // The stream copy yields an array with the same content as the compressed
                    // bytes, which becomes the new proof held in fileArray.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bytes.length);
                    outputStream.write(bytes, 0, bytes.length);
                    fileArray = outputStream.toByteArray();
                    // The extension is everything from the last dot of the path, e.g.
                    // "/pics/card.jpg" gives ".jpg"; updateDeclarationOption uses it to build the
                    // uploaded name.
                    selectedExtension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
                    selectedFile = file;
                    // uploadBtn is assigned in showDeclarationFormDialog. The picker is only
                    // reachable from that dialog's upload button, so the field is set by the
                    // time a result arrives.
                    uploadBtn.setText(file.getName());
                } else {
                    // A null bitmap means the content could not be decoded as an image, so nothing
                    // is selected.
                    Toast.makeText(this, "Please choose different image", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Please choose different image", Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            // Any failure, such as a decode error, is logged to Crashlytics and shown to the user
            // as a toast.
            FirebaseCrashlytics.getInstance().log(e.toString());
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens a system chooser limited to the PDF mime type; the pick comes back in onActivityResult
     * under the PDF request code.
     */
    private void selectPdf() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), PDF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results with any code other than RESULT_OK, such as a cancelled chooser, fall through
        // every branch and change nothing.
        if (requestCode == PDF && resultCode == RESULT_OK) {
            try {
                final Uri uri = intent.getData();
                final String type = getContentResolver().getType(uri);
                try {
                    // The type comes from the content resolver, not from the file name, so only
                    // content reported as PDF is accepted; an unknown (null) type is not.
                    if ("application/pdf".equalsIgnoreCase(type)) {
                        // The content Uri is turned into a file path by IOUtils so the size can be
                        // checked with File.length() and the bytes read by Utils.pdfToByte.
                        String path = IOUtils.getPath(this, uri);
                        File file = new File(path);
                        if (file.length() > size) {
                            new AlertBox(this)
                                    .setMessage("Oops!!!", "File size should be less than " + Utils.bytesIntoHumanReadable(size))
                                    .setConfirmText("ok")
                                    .setConfirmListener(new AlertBox.BoxInterface() {
                                        @Override
                                        public void clickListener(AlertBox box) {

                                        }
                                    }).show();
                        } else {
                            // Only a PDF within the limit replaces the proof; the extension and
                            // label come from the resolved path, e.g. ".pdf".
                            fileArray = Utils.pdfToByte(path);
                            selectedExtension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
                            selectedFile = file;
                            uploadBtn.setText(file.getName());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "File format not supported", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // An unreadable file, e.g. one whose path cannot be resolved, selects nothing.
                    Toast.makeText(getApplicationContext(), "Unable to read this file, Please choose different file", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RETURN_EIGHTY_C && resultCode == RESULT_OK) {
            // The child screen's map is merged entry by entry: codes it returns replace the same
            // codes here, and codes it leaves out keep their current amounts.
            Map<String, EightyC> value = (Map<String, EightyC>) intent.getSerializableExtra("datas");
            eightyCHashMap.putAll(value);
        } else if (requestCode == RETURN_EIGHTY_D && resultCode == RESULT_OK) {
            Map<String, EightyC> value = (Map<String, EightyC>) intent.getSerializableExtra("datas");
            eightyCHashMap.putAll(value);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Hands the answer to PermissionsManager, so the upload chooser opens after a grant.
            PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Shows the PAN, Aadhaar, regime and proof form for one declaration; isEditBox decides whether
     * the two number fields can be edited. A valid save writes the inputs back into the same
     * Declaration object and posts it through updateDeclarationOption.
     */
    public void showDeclarationFormDialog(final Declaration declaration, boolean isEditBox) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by back or an outside tap, so it only closes through save
        // success or the OK button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_income_tax);
        RelativeLayout topContainer = dialog.findViewById(R.id.topContainer);
        final TextView heading1 = dialog.findViewById(R.id.heading1);
        TextView notAllowed = dialog.findViewById(R.id.notAllowed);
        final LinearLayout uploadContainer = dialog.findViewById(R.id.uploadContainer);
        final Button okBtn = dialog.findViewById(R.id.okBtn);
        final EditText panNumber = dialog.findViewById(R.id.panNumber);
        panNumber.setEnabled(isEditBox);
        // The code treats the text "null" as no value and shows an empty field instead.
        panNumber.setText(declaration.pan.equalsIgnoreCase("null") ? "" : declaration.pan);
        final EditText aadhaarNumber = dialog.findViewById(R.id.aadhaarNumber);
        aadhaarNumber.setEnabled(isEditBox);
        CheckBox declarationValue = dialog.findViewById(R.id.declaration);
        // Keeps the Aadhaar field in the form "1234-5678-9012": whenever the text breaks that
        // pattern it is rebuilt from its first twelve digits.
        aadhaarNumber.addTextChangedListener(new TextWatcher() {
            private static final char DIVIDER = '-';
            private static final int TOTAL_SYMBOLS = 14;
            private static final int TOTAL_DIGITS = 12; // max Aadhaar no of digits
            private static final int DIVIDER_MODULO = 5;
            private static final int DIVIDER_POSITION = DIVIDER_MODULO - 1;

            private boolean lock;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The replace below fires afterTextChanged again; the second pass finds the
                // rebuilt text correct and returns here, which ends the recursion.
                if (isInputCorrect(s, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER)) {
                    return;
                }

                int totalLength = s.length();
                // reformat as digit groups of four separated by dividers
                s.replace(0, totalLength, buildCorrectString(getDigitArray(s, TOTAL_DIGITS), DIVIDER_POSITION, DIVIDER));
            }

        });
        // The text is set after the watcher is attached, so a stored "123456789012" is shown as
        // "1234-5678-9012".
        aadhaarNumber.setText(declaration.adhaarNo.equalsIgnoreCase("null") ? "" : declaration.adhaarNo);
        // Stored in the field so that performCrop and onActivityResult can show the chosen file's
        // name on this button.
        uploadBtn = dialog.findViewById(R.id.uploadBtn);
        TextView whatINeed = dialog.findViewById(R.id.whatINeed);
        whatINeed.setPaintFlags(whatINeed.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        whatINeed.setTypeface(whatINeed.getTypeface(), Typeface.BOLD);
        whatINeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebViewDialog("https://mobile-portal.example/apps/incometax/txAdhaarFAQ.html", false);
            }
        });
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permissions are requested through PermissionsManager; the chooser opens
                // only in onGranted, which may arrive later through onRequestPermissionsResult.
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(TaxDeclarationActivity.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        choosePhoto();
                    }

                    @Override
                    public void onDenied() {
                        Toast.makeText(getApplicationContext(), "You must allow permission to get current address", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        TextView heading2 = dialog.findViewById(R.id.heading2);
        RadioGroup regimeGroup = dialog.findViewById(R.id.regimeGroup);
        // Preselects the regime from taxOption; any other value leaves both buttons unchecked,
        // which the save check then rejects.
        if (declaration.taxOption.equalsIgnoreCase("NEW")) {
            regimeGroup.check(R.id.newRegime);
        } else if (declaration.taxOption.equalsIgnoreCase("EXISTING")) {
            regimeGroup.check(R.id.existingRegime);
        }
        // Choosing the new regime also opens an information page; either choice is written into
        // declaration.taxOption at once, before the form is saved.
        regimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (regimeGroup.getCheckedRadioButtonId() == R.id.existingRegime) {
                    declaration.taxOption = "EXISTING";
                } else {
                    showWebViewDialog("https://mobile-portal.example/apps/incometax/txNewRegime.html", false);
                    declaration.taxOption = "NEW";
                }
            }
        });
        // Seeds the shared picker state from the server's proof, so an earlier upload satisfies
        // the proof check without a new pick.
        fileArray = declaration.proofFile;
        selectedExtension = declaration.fileType;
        // The button shows the stored file name, or "upload" when the name is empty or the text
        // "null".
        uploadBtn.setText(declaration.fileName.equals("") || declaration.fileName.equalsIgnoreCase("null") ? "upload" : declaration.fileName);

        // The proof section is hidden only when both the link status and the image-upload flag are
        // "Y"; otherwise a proof file is required.
        if (declaration.linkDeclarationStatus.equalsIgnoreCase("Y") && declaration.isImageUpload.equalsIgnoreCase("Y")) {
            uploadContainer.setVisibility(View.GONE);
        } else {
            uploadContainer.setVisibility(View.VISIBLE);
        }

        Button saveBtn = dialog.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is reported. The Aadhaar length
                // of 14 is 12 digits plus the 2 dividers the watcher inserts.
                if (panNumber.getText().toString().trim().equalsIgnoreCase("")) {
                    panNumber.setError("Please enter Pan number");
                } else if (!Utils.isValidPanCardNo(panNumber.getText().toString().trim())) {
                    panNumber.setError("Please enter valid Pan number");
                } else if (aadhaarNumber.getText().toString().trim().equalsIgnoreCase("")) {
                    aadhaarNumber.setError("Please enter Aadhaar number");
                } else if (aadhaarNumber.getText().toString().trim().length() != 14) {
                    aadhaarNumber.setError("Please enter valid Aadhaar number");
                } else if (regimeGroup.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(getApplicationContext(), "Please select Regime", Toast.LENGTH_SHORT).show();
                } else if (uploadContainer.getVisibility() == View.VISIBLE && fileArray == null) {
                    Toast.makeText(getApplicationContext(), "Please select Aadhaar pan link proof document", Toast.LENGTH_SHORT).show();
                } else if (!declarationValue.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Please agree the declaration", Toast.LENGTH_SHORT).show();
                } else {
                    declaration.pan = panNumber.getText().toString().trim();
                    // Dividers are stripped before sending, e.g. "1234-5678-9012" becomes
                    // "123456789012".
                    declaration.adhaarNo = aadhaarNumber.getText().toString().trim().replace("-", "");
                    declaration.proofFile = fileArray;
                    // The stored file type is only overwritten by a real extension, so a
                    // declaration whose proof came from the server keeps its original type.
                    if (selectedExtension != null && !selectedExtension.equalsIgnoreCase("") && !selectedExtension.equalsIgnoreCase("null")) {
                        declaration.fileType = selectedExtension;
                    }
                    if (selectedFile != null) {
                        declaration.fileName = selectedFile.getName();
                    }
                    // Marks the declaration as linked before the post, so the request sends "Y"
                    // for LinkDeclarationStatus.
                    declaration.linkDeclarationStatus = "Y";
                    updateDeclarationOption(declaration, dialog);
                }
            }
        });

        // OK is only visible in close mode; with the existing regime it dismisses the dialog and
        // leaves the deduction screen open, otherwise it closes the activity.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (declaration.taxOption.equalsIgnoreCase("EXISTING")) {
                    dialog.dismiss();
                } else {
                    finish();
                }
            }
        });

        // Close mode swaps save for OK, hides the proof section, shows the not-allowed note, and
        // disables both regime buttons and the agreement box.
        if (optionSelection.equalsIgnoreCase("close")) {
            saveBtn.setVisibility(View.GONE);
            okBtn.setVisibility(View.VISIBLE);
            uploadContainer.setVisibility(View.GONE);
            notAllowed.setVisibility(View.VISIBLE);
            for (int i = 0; i < regimeGroup.getChildCount(); i++) {
                regimeGroup.getChildAt(i).setEnabled(false);
            }
            declarationValue.setEnabled(false);
        } else {
            saveBtn.setVisibility(View.VISIBLE);
            okBtn.setVisibility(View.GONE);
            notAllowed.setVisibility(View.GONE);
        }


        dialog.show();
    }

    /**
     * Example with totalSymbols 14 and dividerModulo 5: "1234-5678-9012" passes because indexes 4
     * and 9 hold the divider and all others are digits, while "12345" fails at index 4.
     */
    private boolean isInputCorrect(Editable s, int totalSymbols, int dividerModulo, char divider) {
        boolean isCorrect = s.length() <= totalSymbols; // check size of entered string
        for (int i = 0; i < s.length(); i++) { // check that every element is right
            if (i > 0 && (i + 1) % dividerModulo == 0) {
                isCorrect &= divider == s.charAt(i);
            } else {
                isCorrect &= Character.isDigit(s.charAt(i));
            }
        }
        return isCorrect;
    }

    /**
     * Unfilled slots in the digit array are zero chars and are skipped; a divider follows digit
     * indexes 3 and 7 but never index 11, e.g. twelve digits give "1234-5678-9012" and eight
     * digits give "1234-5678-", which isInputCorrect accepts.
     */
    private String buildCorrectString(char[] digits, int dividerPosition, char divider) {
        final StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {
            if (digits[i] != 0) {
                formatted.append(digits[i]);
                if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }

    /**
     * Copies at most size digits in order and ignores every other character; digits past the
     * twelfth are dropped, and unused slots stay as zero chars for buildCorrectString to skip.
     */
    private char[] getDigitArray(final Editable s, final int size) {
        char[] digits = new char[size];
        int index = 0;
        for (int i = 0; i < s.length() && index < size; i++) {
            char current = s.charAt(i);
            if (Character.isDigit(current)) {
                digits[index] = current;
                index++;
            }
        }
        return digits;
    }

    /**
     * Shown when a declaration was already completed. "Yes" reopens the form with PAN and Aadhaar
     * locked; "No" closes the screen for the new regime or goes straight on to loading deductions
     * for the existing one.
     */
    private void showModifyRegimeDialog(final Declaration declaration) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_income_tax2);
        TextView declarationMessage = dialog.findViewById(R.id.declarationMessage);
        Button yesBtn = dialog.findViewById(R.id.yesBtn);
        Button noBtn = dialog.findViewById(R.id.noBtn);
        // Any taxOption other than "EXISTING" is described as the new regime in the message.
        declarationMessage.setText(String.format("You already opted for %s.\nDo you want to modify the selection.", declaration.taxOption.equalsIgnoreCase("EXISTING") ? "Existing Regime" : "New Regime"));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDeclarationFormDialog(declaration, false);
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (declaration.taxOption.equalsIgnoreCase("NEW")) {
                    Toast.makeText(getApplicationContext(), "You have selected NEW REGIME", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    fetchEightyC();
                }
            }
        });
        dialog.show();
    }

    private void fetchDeclarationOption() {
        // Posts the encrypted employee id and reads only the first element of the returned array;
        // an empty array throws and ends in the "Failure, Try again" toast.
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(TaxDeclarationActivity.this)));
            Network.postStringReqWithDialog(this, "https://tax-service.example/api/TaxDeclaration/DeclarationOption", jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        JSONArray jsonArray = new JSONArray((String) response);
                        JSONObject item = jsonArray.getJSONObject(0);
                        Declaration declarationItem = new Declaration();
                        declarationItem.pan = item.optString("PAN");
                        declarationItem.adhaarNo = item.optString("AdhaarNo");
                        // The text "null" means no stored proof; any other value is decoded from
                        // Base64 into the proof bytes.
                        declarationItem.proofFile = item.optString("ProofFile").equalsIgnoreCase("null") ? null : Base64.decode(item.optString("ProofFile"), Base64.DEFAULT);
                        declarationItem.fileName = item.optString("FileName");
                        declarationItem.fileType = item.optString("FileType");
                        declarationItem.linkDeclarationStatus = item.optString("LinkDeclarationStatus");
                        declarationItem.taxOption = item.optString("TaxOption");
                        declarationItem.declaredOn = item.optString("DeclaredOn");
                        declarationItem.uploadedFile = item.optString("UploadedFile");
                        declarationItem.isImageUpload = item.optString("isImageUpload");
                        // The declaration is passed on unfinished, because fetchEmployeeDetails
                        // overwrites its PAN, Aadhaar, regime and date before any dialog uses
                        // them.
                        fetchEmployeeDetails(declarationItem);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String failure) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchEmployeeDetails(final Declaration declaration) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(TaxDeclarationActivity.this)));
            // Fills employeeDetailItem, copies the employee's PAN, Aadhaar, option type and
            // declaration date over the declaration's values, and then decides which dialog opens.
            Network.postStringReqWithDialog(this, "https://tax-service.example/api/TaxDeclaration/EmployeeDetail", jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        JSONArray jsonArray = new JSONArray((String) response);
                        JSONObject item = jsonArray.getJSONObject(0);
                        EmployeeDetail employeeDetail = new EmployeeDetail();
                        employeeDetail.name = item.optString("Name");
                        employeeDetail.empId = item.optString("EmpId");
                        employeeDetail.gender = item.optString("Gender");
                        employeeDetail.doj = item.optString("DOJ");
                        employeeDetail.dob = item.optString("DOB");
                        employeeDetail.panNo = item.optString("PANNo");
                        employeeDetail.adhaarNo = item.optString("AdhaarNo");
                        employeeDetail.address = item.optString("Address");
                        employeeDetail.place = item.optString("Place");
                        employeeDetail.decDate = item.optString("DecDate");
                        employeeDetail.isDecOpen = item.optString("IsDecOpen");
                        employeeDetail.optionType = item.optString("OptionType");
                        employeeDetail.decSlCode = item.optString("DecSlCode");
                        // Must be set before either dialog is shown, because the later deduction
                        // calls and the child-screen launches read decSlCode from it.
                        employeeDetailItem = employeeDetail;

                        declaration.adhaarNo = employeeDetail.adhaarNo;
                        declaration.pan = employeeDetail.panNo;
                        declaration.taxOption = employeeDetail.optionType;
                        declaration.declaredOn = employeeDetail.decDate;
                        // Case by case: an isImageUpload other than "Y" opens the editable form;
                        // with "Y", a link status equal to the text "null" also opens it; with "Y"
                        // and any other status, such as "Y", the modify-regime dialog opens.
                        if ((!declaration.linkDeclarationStatus.equalsIgnoreCase("Y") && declaration.linkDeclarationStatus.equalsIgnoreCase("null")) || !declaration.isImageUpload.equalsIgnoreCase("Y")) {
                            showDeclarationFormDialog(declaration, true);
                        } else {
                            showModifyRegimeDialog(declaration);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String failure) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDeclarationOption(final Declaration declaration, final Dialog dialog) {

        try {
            final JSONObject jsonObject = new JSONObject();
            // Every field is encrypted through Utils.encrypt except ProofFile, which is sent as
            // Base64 or the text "null" when no proof bytes exist.
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(TaxDeclarationActivity.this)));
            jsonObject.put("AdhaarNo", Utils.encrypt(declaration.adhaarNo));
            jsonObject.put("PAN", Utils.encrypt(declaration.pan));
            jsonObject.put("LinkDeclarationStatus", Utils.encrypt(declaration.linkDeclarationStatus));
            jsonObject.put("TaxOption", Utils.encrypt(declaration.taxOption));
            jsonObject.put("IPAddress", Utils.encrypt(""));
            // With the image-upload flag "Y" the proof, name and type are sent empty, so an
            // existing proof on the server is not sent again.
            if (declaration.isImageUpload.equalsIgnoreCase("Y")) {
                jsonObject.put("ProofFile", "");
                jsonObject.put("FileName", Utils.encrypt(""));
                jsonObject.put("FileType", Utils.encrypt(""));
            } else {
                jsonObject.put("ProofFile", declaration.proofFile == null ? "null" : Base64.encodeToString(declaration.proofFile, Base64.DEFAULT));
                // The uploaded name is built from the type, employee id and current time, e.g.
                // type ".pdf" gives "PDF_<id>_<millis>.pdf" and any other type gives an "IMG_"
                // prefix.
                jsonObject.put("FileName", Utils.encrypt(declaration.fileType.equalsIgnoreCase(".pdf") ? "PDF_" + Utility.getEmpID(TaxDeclarationActivity.this) + "_" + System.currentTimeMillis() + declaration.fileType : "IMG_" + Utility.getEmpID(TaxDeclarationActivity.this) + "_" + System.currentTimeMillis() + declaration.fileType));
                jsonObject.put("FileType", Utils.encrypt(declaration.fileType));
            }
            Network.postStringReqWithDialog(this, "https://tax-service.example/api/TaxDeclaration/UpdateDeclarationOption", jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        JSONObject jsonObject1 = new JSONObject((String) response);
                        // Status "1" means success: the form closes, and the new regime ends the
                        // screen while the existing regime moves on to the deduction entries; any
                        // other status shows the server message and leaves the form open.
                        if (jsonObject1.getString("Status").equalsIgnoreCase("1")) {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), jsonObject1.getString("strMessage"), Toast.LENGTH_SHORT).show();
                            if (declaration.taxOption.equalsIgnoreCase("NEW")) {
                                finish();
                            } else {
                                fetchEightyC();
                            }
                        } else {
                            new AlertBox(TaxDeclarationActivity.this)
                                    .setMessage("Failure!!!", jsonObject1.getString("strMessage"))
                                    .setConfirmText("ok")
                                    .setConfirmListener(new AlertBox.BoxInterface() {
                                        @Override
                                        public void clickListener(AlertBox box) {

                                        }
                                    }).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String failure) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a page in a WebView inside a dialog that only its OK button closes; isClose makes OK
     * also close the activity, and every call in this class passes false.
     */
    private void showWebViewDialog(String url, final boolean isClose) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_web_view);
        WebView webView = dialog.findViewById(R.id.webview);
        Button okBtn = dialog.findViewById(R.id.okBtn);
        webView.loadUrl(url);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isClose) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /*
     * API CALLING
     */

    private void fetchEightyC() {
        // Needs employeeDetailItem, since decSlCode is read here; the map is cleared and rebuilt
        // from the response, one entry per component code.
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(TaxDeclarationActivity.this)));
            jsonObject.put("DecSlCode", Utils.encrypt(employeeDetailItem.decSlCode));
            Network.postStringReqWithDialog(this, "https://tax-service.example/api/TaxDeclaration/EightyCDetails", jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        JSONArray jsonArray = new JSONArray((String) response);
                        eightyCHashMap.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            EightyC eightyCItem = new EightyC();
                            eightyCItem.empId = item.optString("EmpId");
                            eightyCItem.decSlCode = item.optString("DecSlCode");
                            eightyCItem.decDetailSlCode = item.optString("DecDetailSlCode");
                            eightyCItem.componentCode = item.optString("ComponentCode");
                            eightyCItem.componentName = item.optString("ComponentName");
                            eightyCItem.referenceNo = item.optString("ReferenceNo");
                            // Several rows can share a component code; only the first row's ids
                            // and reference are kept, and later rows add just their amounts.
                            if (eightyCHashMap.containsKey(eightyCItem.componentCode)) {
                                EightyC existedEightyItem = eightyCHashMap.get(eightyCItem.componentCode);
                                // Amounts whose text is exactly "0" or "0.0" are skipped, e.g.
                                // rows for code "24" with 0, 1500 and 2000 give the list ["1500",
                                // "2000"]; other spellings such as "0.00" are kept.
                                if (!item.optString("Amount").equalsIgnoreCase("0.0") && !item.optString("Amount").equalsIgnoreCase("0")) {
                                    existedEightyItem.amount.add(item.optString("Amount"));
                                }
                                eightyCHashMap.put(eightyCItem.componentCode, existedEightyItem);
                            } else {
                                if (!item.optString("Amount").equalsIgnoreCase("0.0") && !item.optString("Amount").equalsIgnoreCase("0")) {
                                    eightyCItem.amount.add(item.optString("Amount"));
                                }
                                eightyCHashMap.put(eightyCItem.componentCode, eightyCItem);
                            }
                        }
                        // Chips are drawn from the finished map, with isAddToModel false so the
                        // loaded amounts are not added a second time.
                        setEightyCValues();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String failure) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateEightyC() {
        // Builds one request row per stored amount, each repeating its component's detail code and
        // reference, e.g. code "24" with ["1500", "2000"] gives two rows; a component with no
        // amounts gives one row with amount "0".
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("EmpId", Utils.encrypt(Utility.getEmpID(TaxDeclarationActivity.this)));
            jsonObject.put("DecSlCode", Utils.encrypt(employeeDetailItem.decSlCode));
            // Unlike the other fields, the IP address is sent as a plain empty string.
            jsonObject.put("IPAddress", "");
            JSONArray jsonArray1 = new JSONArray();
            for (Map.Entry<String, EightyC> entry : eightyCHashMap.entrySet()) {
                if (entry.getValue().amount.size() > 0) {
                    for (int i = 0; i < entry.getValue().amount.size(); i++) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("DecDetailSlCode", Utils.encrypt(entry.getValue().decDetailSlCode));
                        jsonObject1.put("ComponentCode", Utils.encrypt(entry.getValue().componentCode));
                        jsonObject1.put("ReferenceNo", Utils.encrypt(entry.getValue().referenceNo));
                        jsonObject1.put("Amount", Utils.encrypt(entry.getValue().amount.get(i)));
                        jsonArray1.put(jsonObject1);
                    }
                } else {
                    // no amounts: send the component with amount 0
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("DecDetailSlCode", Utils.encrypt(entry.getValue().decDetailSlCode));
                    jsonObject1.put("ComponentCode", Utils.encrypt(entry.getValue().componentCode));
                    jsonObject1.put("ReferenceNo", Utils.encrypt(entry.getValue().referenceNo));
                    jsonObject1.put("Amount", Utils.encrypt("0"));
                    jsonArray1.put(jsonObject1);
                }
            }
            jsonObject.put("UpdateEightyC", jsonArray1);
            Network.postStringReqWithDialog(this, "https://tax-service.example/api/TaxDeclaration/UpdateEightyC", jsonObject.toString(), new INetwork() {
                @Override
                public void success(Object response) {
                    try {
                        JSONObject jsonObject1 = new JSONObject((String) response);
                        // On status "1" both a toast and an alert are shown, and confirming the
                        // alert closes the activity; any other status shows the server message and
                        // leaves the screen open.
                        if (jsonObject1.getString("Status").equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), jsonObject1.getString("strMessage"), Toast.LENGTH_SHORT).show();
                            new AlertBox(TaxDeclarationActivity.this)
                                    .setMessage("Success!!!", "You have successfully declared income tax for the financial year "+Utils.getFinancialYear())
                                    .setConfirmText("ok")
                                    .setConfirmListener(new AlertBox.BoxInterface() {
                                        @Override
                                        public void clickListener(AlertBox box) {
                                            finish();
                                        }
                                    }).show();
                        } else {
                            new AlertBox(TaxDeclarationActivity.this)
                                    .setMessage("Failure!!!", jsonObject1.getString("strMessage"))
                                    .setConfirmText("ok")
                                    .setConfirmListener(new AlertBox.BoxInterface() {
                                        @Override
                                        public void clickListener(AlertBox box) {

                                        }
                                    }).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(String failure) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEightyCValues() {
        // Maps each known component code to its container; codes without a container draw no chips
        // but stay in the map, so updateEightyC still sends them.
        for (Map.Entry<String, EightyC> entry : eightyCHashMap.entrySet()) {
            LinearLayout layout = null;
            switch (entry.getKey()) {
                case "18":
                    layout = (LinearLayout) findViewById(R.id.deductionSub2AmountContainer);
                    break;
                case "24":
                    layout = (LinearLayout) findViewById(R.id.deductionSub4AmountContainer);
                    break;
                case "27":
                    layout = (LinearLayout) findViewById(R.id.deductionSub5AmountContainer);
                    break;
                case "25":
                    layout = (LinearLayout) findViewById(R.id.deductionSub6AmountContainer);
                    break;
                case "26":
                    layout = (LinearLayout) findViewById(R.id.deductionSub7AmountContainer);
                    break;
            }
            if (layout != null) {
                for (String str : entry.getValue().amount) {
                    // false keeps the model untouched, because these amounts are already in the
                    // entry's list.
                    addAmountBox(layout, str, entry.getValue().componentCode, false);
                }
            }
        }
    }


    /*
     * MODEL
     */
    public class EmployeeDetail {
        /**
         * Fields hold the raw text that optString returned from the employee-detail response; the
         * code treats the text "null" as no value.
         */
        public String name;
        public String empId;
        public String gender;
        public String doj;
        public String dob;
        public String panNo;
        public String adhaarNo;
        public String address;
        public String place;
        public String decDate;
        public String isDecOpen;
        /**
         * Copied into Declaration.taxOption by fetchEmployeeDetails, so it decides the preselected
         * regime and the path after a save.
         */
        public String optionType;
        /**
         * Declaration serial code; it is passed to every child screen and included in both
         * deduction requests.
         */
        public String decSlCode;
    }

    /**
     * Mutable declaration state shared by the dialogs: the form writes user input into it, and
     * updateDeclarationOption reads it to build the request.
     */
    public class Declaration {
        public String pan;
        public String adhaarNo;
        /**
         * Null when the server reported the text "null"; otherwise the decoded bytes, later
         * replaced by a newly picked file.
         */
        public byte[] proofFile;
        public String fileName;
        public String fileType;
        /**
         * Set to "Y" by a valid form save; together with isImageUpload it decides whether the form
         * or the modify dialog opens.
         */
        public String linkDeclarationStatus;
        public String taxOption;
        public String declaredOn;
        public String uploadedFile;
        /**
         * "Y" hides the proof section in the form and makes updateDeclarationOption send an empty
         * proof, name and type.
         */
        public String isImageUpload;
    }


}
