/*
 * Shows an employee's yearly declaration form: opted components as checkboxes, plus car details
 * with a registration-certificate copy (image or PDF). The form loads in a fixed chain: onCreate
 * calls checkDeclarationStatusCheck, whose success handler calls getComponents, whose success
 * handler calls getCarDetails. A failed request has an empty fail handler, so the chain stops at
 * that step. The status step sets isStatusActive, which then decides whether rows, fields and the
 * submit button can be edited. Submitting checks the car fields when component code "3" is opted,
 * then posts every field passed through Utils.encrypt, except the Base64 certificate copy.
 */
package com.pelbeza.onesutherland.choicepay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.BaseActivity;
import com.pelbeza.onesutherland.model.DeclarationComponent;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves both the submit button and the image tile, switching on the view id. Each
 * other control gets its own listener.
 */
public class DeclarationActivity extends BaseActivity implements View.OnClickListener {

    LayoutInflater inflater;
    LinearLayout componentContainer;
    Button declarationSubmitBtn;
    ImageView selectImage;
    TextInputEditText makerName, model, regNo, purchaseDate, ownerName;
    /**
     * Declared components, one per checkbox row, in the order the server returns them. It stays
     * null until the components request succeeds. The checkbox listeners write isOpted and
     * childrenCode back into these objects, and submitDeclaration reads them from here.
     */
    ArrayList<DeclarationComponent> list;
    Calendar myCalendar;
    RadioGroup engineGroup;
    /**
     * Upper limit in bytes for a chosen PDF or picked photo, read from remote config under
     * "choicepay_image_limit_size". The same value is shown in human-readable form in the
     * certificate title.
     */
    long size;
    /**
     * Bytes of the certificate copy, either decoded from the server's Base64 or taken from a
     * picked photo or PDF. It is null until one of those happens, and the submit check for
     * component "3" rejects null.
     */
    byte[] rcByteArray;
    /**
     * Extension sent with the copy: ".jpg" for photos, ".pdf" for PDFs, or whatever the server
     * returned. getCarDetails shows a PDF icon only when it equals ".pdf", ignoring case.
     */
    String rcFileExtension;
    /**
     * URI text of the file from createImageFile, with a "file:" prefix so the CAMERA branch can
     * pass it to Uri.parse.
     */
    String mCurrentPhotoPath;
    /**
     * True only after the status request answers "open". Every later step reads it to enable or
     * disable its controls, so it must be set before getComponents runs.
     */
    private boolean isStatusActive = false;

    /**
     * Request codes that onActivityResult switches on. They must stay distinct from each other.
     */
    public static final int CAMERA = 1231;
    public static final int GALLERY = 1111;
    public static final int CROP_IMAGE = 43567;
    public static final int PDF = 22445;
    TextView rcBookTitle, messageText, employeeName, employeeLevel, place, declarationDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declaration);

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Size limit is read once per screen. It only changes when the activity is created again.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        size = mFirebaseRemoteConfig.getLong("choicepay_image_limit_size");

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        componentContainer = findViewById(R.id.componentContainer);

        declarationSubmitBtn = findViewById(R.id.declarationSubmitBtn);
        declarationSubmitBtn.setOnClickListener(this);

        rcBookTitle = findViewById(R.id.rcBookTitle);
        selectImage = findViewById(R.id.selectImage);
        selectImage.setOnClickListener(this);
        messageText = findViewById(R.id.messageText);

        employeeName = findViewById(R.id.employeeName);
        employeeLevel = findViewById(R.id.employeeLevel);
        place = findViewById(R.id.place);
        declarationDate = findViewById(R.id.declarationDate);

        makerName = findViewById(R.id.makerName);
        model = findViewById(R.id.model);
        regNo = findViewById(R.id.regNo);
        purchaseDate = findViewById(R.id.purchaseDate);
        ownerName = findViewById(R.id.ownerName);
        engineGroup = findViewById(R.id.engineGroup);

        // Header labels put a caption and the value on two lines.
        employeeName.setText(("Employee Name\n" + Utility.getEmpName(DeclarationActivity.this)));
        String level = Utility.getEmployeeLevel(this);
        // A null or empty level hides the row instead of showing an empty caption.
        if (level != null && !level.equalsIgnoreCase("")) {
            employeeLevel.setVisibility(View.VISIBLE);
            employeeLevel.setText(("Employee Level\n" + level));
        } else {
            employeeLevel.setVisibility(View.GONE);
        }
        place.setText(("Place\n" + Utility.getFacility(DeclarationActivity.this)));
        declarationDate.setText(("Declaration Date\n" + IOUtils.getCurrentDate(DeclarationActivity.this)));

        rcBookTitle.setText("(File size should be less than " + Utils.bytesIntoHumanReadable(size) + ")");

        myCalendar = Calendar.getInstance();
        // Saving the chosen date into myCalendar makes the picker reopen on the last picked day
        // rather than today.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        purchaseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on myCalendar, which is still today if nothing was picked in
                // this session, even when getCarDetails filled in a server date.
                DatePickerDialog dialog = new DatePickerDialog(DeclarationActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Purchase date cannot be in the future
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        // Starts the load chain; the components and car details follow only from its success
        // handler.
        checkDeclarationStatusCheck();
    }

    private void updateLabel() {
        String myFormat = "d-MMM-yyyy";
        // The month name is English, as the server reads it, and single-digit days have no
        // leading zero. This text is sent as PurchasedDate.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        purchaseDate.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Posts the encrypted employee id and reads Status from the first array element. "open" in any
     * case enables the submit button in the accent colour; any other value shows messageText and
     * greys the button out. For example, [{"Status":"Closed"}] disables submitting.
     */
    private void checkDeclarationStatusCheck() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("EmpId", Utils.encrypt(Utility.getEmpID(DeclarationActivity.this)));

            Network.postStringReqWithDialog(DeclarationActivity.this, "https://api.example/api/Component/DeclarationStatus", requestJson.toString(),
                    new INetwork() {
                        @Override
                        public void success(Object response) {
                            try {
                                // An empty array makes getJSONObject(0) throw. The catch then
                                // shows the failure toast, and isStatusActive stays false.
                                JSONArray array = new JSONArray((String) response);
                                JSONObject jsonObject = array.getJSONObject(0);

                                String status = jsonObject.optString("Status");

                                if (status.equalsIgnoreCase("open")) {
                                    messageText.setVisibility(View.GONE);
                                    isStatusActive = true;
                                    declarationSubmitBtn.setEnabled(true);
                                    declarationSubmitBtn.setBackgroundColor(ContextCompat.getColor(DeclarationActivity.this, R.color.colorAccent));
                                } else {
                                    messageText.setVisibility(View.VISIBLE);
                                    isStatusActive = false;
                                    declarationSubmitBtn.setEnabled(false);
                                    declarationSubmitBtn.setBackgroundColor(ContextCompat.getColor(DeclarationActivity.this, R.color.grey_text_2));
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            // Runs whether the status parsed or not, so components still load,
                            // read-only, after a bad status reply.
                            getComponents();
                        }

                        @Override
                        public void fail(String service) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches this employee's components for the current financial year and inflates one checkbox
     * row per entry into componentContainer. Each row's listener keeps the matching list entry in
     * sync. The success handler then goes on to getCarDetails.
     */
    private void getComponents() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("EmpId", Utils.encrypt(Utility.getEmpID(DeclarationActivity.this)));
            requestJson.put("FinancialYear", Utils.encrypt(Utils.getFinancialYear()));

            Network.postStringReqWithDialog(DeclarationActivity.this, "https://api.example/api/Component/DeclaredComponents", requestJson.toString(),
                    new INetwork() {
                        @Override
                        public void success(Object response) {
                            try {
                                // The list is replaced before parsing, so a malformed reply leaves
                                // an empty, non-null list, and submitting then sends no
                                // components.
                                list = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray((String) response);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    DeclarationComponent component = new DeclarationComponent();
                                    component.componentCode = jsonObject.optString("ComponentCode");
                                    component.componentName = jsonObject.optString("ComponentName");
                                    component.isOpted = jsonObject.optString("IsOpted");
                                    // The server's ChildrenCount value is stored in childrenCode
                                    // and sent back under the same key on submit.
                                    component.childrenCode = jsonObject.optString("ChildrenCount");

                                    list.add(component);
                                }

                                // The container is only cleared when at least one component came
                                // back, so an empty reply keeps any rows already shown.
                                if (list.size() > 0) {
                                    componentContainer.removeAllViews();
                                    for (int i = 0; i < list.size(); i++) {
                                        View view = inflater.inflate(R.layout.inflate_component_check, null);
                                        TextView componentName = view.findViewById(R.id.componentName);
                                        CheckBox isOptedCheck = view.findViewById(R.id.isOptedBox);

                                        componentName.setText(list.get(i).componentName);

                                        // parseBoolean is true only for "true" after lowercasing;
                                        // for example, "True" checks the box and "1" leaves it
                                        // unchecked.
                                        if (!list.get(i).isOpted.equalsIgnoreCase("")) {
                                            isOptedCheck.setChecked(Boolean.parseBoolean(list.get(i).isOpted.toLowerCase()));
                                        } else {
                                            isOptedCheck.setChecked(false);
                                        }
                                        // The checked state is set before the listener is attached
                                        // below, so filling in the server value does not open the
                                        // children dialog.
                                        isOptedCheck.setEnabled(isStatusActive);

                                        // The row index is copied into a final local so the
                                        // listener and the dialog callbacks can find the same list
                                        // entry later.
                                        final int finalI = i;

                                        isOptedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                // Stored as the text "true" or "false", because
                                                // submitDeclaration and the code "3" check compare
                                                // against "true".
                                                list.get(finalI).isOpted = (isChecked + "");

                                                if (isStatusActive) {
                                                    // Only codes "14" and "15" ask for a children count.
                                                    // Ticking one opens the 1–3 picker; unticking resets
                                                    // the count to "0".
                                                    if (list.get(finalI).componentCode.equals("14") || list.get(finalI).componentCode.equals("15")) {
                                                        if (isChecked) {
                                                            selectChildrenCount(new ChildrenCount() {
                                                                @Override
                                                                public void count(String count) {
                                                                    list.get(finalI).childrenCode = (count);
                                                                }

                                                                @Override
                                                                public void notSelected() {
                                                                    // Cancelling unticks the box. setChecked(false)
                                                                    // calls this listener again with isChecked false,
                                                                    // which writes "false" once more and sets
                                                                    // childrenCode to "0" through the else branch below.
                                                                    list.get(finalI).isOpted = ("false");
                                                                    isOptedCheck.setChecked(false);
                                                                }
                                                            });
                                                        } else {
                                                            list.get(finalI).childrenCode = ("0");
                                                        }
                                                    }
                                                }
                                            }
                                        });

                                        componentContainer.addView(view);
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            // Car details load after the rows are built, even if parsing the
                            // components failed.
                            getCarDetails();
                        }

                        @Override
                        public void fail(String service) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the fixed counts "1", "2" and "3". A tapped item goes to count as that text; the
     * cancel button goes to notSelected.
     */
    private void selectChildrenCount(final ChildrenCount childrenCount) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(DeclarationActivity.this);
        builderSingle.setTitle("Select Children count:-");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(DeclarationActivity.this, android.R.layout.simple_list_item_1);
        arrayAdapter.add("1");
        arrayAdapter.add("2");
        arrayAdapter.add("3");

        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        childrenCount.notSelected();
                    }
                });

        builderSingle.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String count = arrayAdapter.getItem(which);
                        childrenCount.count(count);
                    }
                });
        builderSingle.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the saved car record and copies it into the text fields, the engine radio group and
     * the certificate preview. Each of these controls is enabled only when isStatusActive is true.
     */
    private void getCarDetails() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("EmpId", Utils.encrypt(Utility.getEmpID(DeclarationActivity.this)));
            requestJson.put("FinancialYear", Utils.encrypt(Utils.getFinancialYear()));

            Network.postStringReqWithDialog(DeclarationActivity.this, "https://api.example/api/Component/CarDetail", requestJson.toString(),
                    new INetwork() {
                        @Override
                        public void success(Object response) {
                            try {
                                JSONArray array = new JSONArray((String) response);
                                // No car record ([]) reads as empty fields, so the controls still
                                // follow the status below.
                                JSONObject object = array.length() > 0 ? array.getJSONObject(0) : new JSONObject();
                                // These two reads discard their results; EmpId and ComponentCode
                                // from the record are not used on this screen.
                                object.optString("EmpId");
                                object.optString("ComponentCode");
                                String maker = object.optString("Maker");
                                String model = object.optString("Model");
                                String registrationNo = object.optString("RegistrationNo");
                                String purchasedDate = object.optString("PurchasedDate");
                                String ownerName = object.optString("OwnerName");
                                String engineCC = object.optString("EngineCC");
                                String rcCopy = object.optString("RCCopy");
                                String fileExtension = object.optString("FileExtension");

                                makerName.setText(maker);
                                DeclarationActivity.this.model.setText(model);
                                regNo.setText(registrationNo);
                                purchaseDate.setText(purchasedDate);
                                DeclarationActivity.this.ownerName.setText(ownerName);

                                // The group and each radio button are disabled separately, because
                                // disabling the RadioGroup alone leaves its children clickable.
                                makerName.setEnabled(isStatusActive);
                                DeclarationActivity.this.model.setEnabled(isStatusActive);
                                regNo.setEnabled(isStatusActive);
                                purchaseDate.setEnabled(isStatusActive);
                                DeclarationActivity.this.ownerName.setEnabled(isStatusActive);
                                engineGroup.setEnabled(isStatusActive);
                                for (int i = 0; i < engineGroup.getChildCount(); i++) {
                                    engineGroup.getChildAt(i).setEnabled(isStatusActive);
                                }
                                selectImage.setEnabled(isStatusActive);

                                // "1" and "2" map to the two engine options. Any other value
                                // leaves the group as it was.
                                if (engineCC.equalsIgnoreCase("1")) {
                                    engineGroup.check(R.id.engineCC1);
                                } else if (engineCC.equalsIgnoreCase("2")) {
                                    engineGroup.check(R.id.engineCC2);
                                }

                                // The "null" check covers a JSON null, which optString turns into
                                // the text "null".
                                if (!rcCopy.equals("") && !rcCopy.equalsIgnoreCase("null")) {
                                    // Flag 0 is Base64.DEFAULT. The decoded bytes become the
                                    // current copy, so resubmitting without a new pick resends the
                                    // server's file.
                                    rcByteArray = Base64.decode(rcCopy, 0);
                                    rcFileExtension = fileExtension;

                                    if (rcFileExtension.equalsIgnoreCase(".pdf")) {
                                        selectImage.setImageResource(R.drawable.pdf_icon);
                                    } else {
                                        // For a non-PDF copy, the bytes are decoded as an image
                                        // for the preview tile.
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(rcByteArray, 0, rcByteArray.length);
                                        selectImage.setImageBitmap(bitmap);
                                        selectImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(String service) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the submit request from the current field text (trimmed), the engine choice, the
     * certificate copy and every component whose isOpted is "true". A reply with Status "1"
     * reloads the car details; any other status shows the server's strMessage.
     */
    private void submitDeclaration() {
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("EmpId", Utils.encrypt(Utility.getEmpID(DeclarationActivity.this)));
            requestJson.put("Maker", Utils.encrypt(makerName.getText().toString().trim()));
            requestJson.put("CarModel", Utils.encrypt(model.getText().toString().trim()));
            requestJson.put("RegistrationNo", Utils.encrypt(regNo.getText().toString().trim()));
            requestJson.put("PurchasedDate", Utils.encrypt(purchaseDate.getText().toString().trim()));
            requestJson.put("OwnerName", Utils.encrypt(ownerName.getText().toString().trim()));

            int id = engineGroup.getCheckedRadioButtonId();
            String engineCC = "";
            if (id != -1) {
                RadioButton radioButton = findViewById(id);
                // The engine code comes from the button label: exactly "<=1.6" (any case) gives
                // "1", any other checked label gives "2", and no choice gives "".
                engineCC = radioButton.getText().toString().equalsIgnoreCase("<=1.6") ? "1" : "2";
            }
            requestJson.put("EngineCC", Utils.encrypt(engineCC));

            requestJson.put("LocationCode", Utils.encrypt(""));
            requestJson.put("IPAddress", Utils.encrypt(""));
            requestJson.put("NTLoginId", Utils.encrypt(""));
            requestJson.put("AliasEmpID", Utils.encrypt(""));
            requestJson.put("FinancialYear", Utils.encrypt(Utils.getFinancialYear()));
            // RCCopy is sent as plain Base64 and is not passed through Utils.encrypt like the
            // other fields. With no copy, it is an empty string.
            String encodedfile = rcByteArray == null ? "" : Base64.encodeToString(rcByteArray, 0);
            requestJson.put("RCCopy", encodedfile);
            requestJson.put("FileExtension", Utils.encrypt(rcFileExtension));

            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                DeclarationComponent component = list.get(i);
                // Unticked components are left out of the request entirely rather than sent as
                // false.
                if (component.isOpted.equalsIgnoreCase("true")) {
                    JSONObject object = new JSONObject();
                    object.put("ComponentCode", Utils.encrypt(component.componentCode));
                    object.put("ComponentName", Utils.encrypt(component.componentName));
                    object.put("IsOpted", Utils.encrypt(component.isOpted));
                    object.put("ChildrenCount", Utils.encrypt(component.childrenCode));
                    array.put(object);
                }
            }

            requestJson.put("ComponenList", array);

            Network.postStringReqWithDialog(DeclarationActivity.this, "https://api.example/api/Component/SubmitDeclaration", requestJson.toString(),
                    new INetwork() {
                        @Override
                        public void success(Object response) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) response);
                                // getString throws on a missing key, so a reply lacking NoOfRows,
                                // Status or strMessage falls into the failure toast.
                                jsonObject.getString("NoOfRows");
                                String status = jsonObject.getString("Status");
                                String message = jsonObject.getString("strMessage");

                                if (status.equalsIgnoreCase("1")) {
                                    Toast.makeText(getApplicationContext(), "Declaration submitted successfully", Toast.LENGTH_SHORT).show();
                                    // A successful submit reloads only the car details. The
                                    // component rows keep their current state.
                                    getCarDetails();
                                } else {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(String service) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.declarationSubmitBtn:
                // Without the components (not loaded yet, or their request failed) nothing is sent.
                if (list == null) {
                    Toast.makeText(getApplicationContext(), "Failure, Try again", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Each component with code "3" and isOpted "true" runs the car checks. The first
                // empty field shows a toast and stops that check; if all are filled, the
                // declaration is sent.
                boolean isCarDeclarationOpted = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).componentCode.equalsIgnoreCase("3") && list.get(i).isOpted.equalsIgnoreCase("true")) {
                        isCarDeclarationOpted = true;
                        if (makerName.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "Please enter Car maker's name", Toast.LENGTH_SHORT).show();
                        } else if (model.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "Please enter Car model name", Toast.LENGTH_SHORT).show();
                        } else if (regNo.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "Please enter Car registration no", Toast.LENGTH_SHORT).show();
                        } else if (purchaseDate.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "Please enter Car purchase date", Toast.LENGTH_SHORT).show();
                        } else if (ownerName.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getApplicationContext(), "Please enter Car owner name", Toast.LENGTH_SHORT).show();
                        } else if (engineGroup.getCheckedRadioButtonId() == -1) {
                            Toast.makeText(getApplicationContext(), "Please enter Car engine CC", Toast.LENGTH_SHORT).show();
                        } else if (rcByteArray == null) {
                            Toast.makeText(getApplicationContext(), "Please select RC book copy", Toast.LENGTH_SHORT).show();
                        } else {
                            submitDeclaration();
                        }
                    }
                }
                // When car declaration is not opted, the car fields are not checked and may be
                // sent empty.
                if (!isCarDeclarationOpted) {
                    submitDeclaration();
                }
                break;

            case R.id.selectImage:
                // Storage and camera access are requested together, and the picker opens only
                // after all are granted.
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(DeclarationActivity.this,
                        new String[]{
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.CAMERA"
                        }, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                choosePhoto();
                            }

                            @Override
                            public void onDenied() {
                                Toast.makeText(getApplicationContext(), "You must allow permission to access gallery.", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Grant results are passed on to the same PermissionsManager instance that the selectImage
        // click asked, so its onGranted or onDenied can run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Offers two sources. "Upload Photo" opens TedBottomPicker without a camera tile and hands the
     * picked URI to performCrop. "Upload Pdf" opens the system chooser for application/pdf, and
     * the file comes back to onActivityResult with request code PDF.
     */
    private void choosePhoto() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Choose an option");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        arrayAdapter.add("Upload Photo");
        arrayAdapter.add("Upload Pdf");

        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        // Peek height 1600 is in pixels and sets how far the picker sheet opens at
                        // first.
                        TedBottomPicker.Builder tedBottomPicker = TedBottomPicker.with(DeclarationActivity.this)
                                .setPeekHeight(1600)
                                .showTitle(true)
                                .showCameraTile(false)
                                .setTitle("Select Photo")
                                .setCompleteButtonText("Done")
                                .setEmptySelectionText("No Select");

                        tedBottomPicker.show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(Uri uri) {
                                if (uri != null) {
                                    try {
                                        performCrop(uri);
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception e1) {
                                            Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                        break;

                    case 1:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("application/pdf");
                        startActivityForResult(
                                Intent.createChooser(intent, "Choose a file"), PDF);
                        break;
                }
            }
        });
        builderSingle.show();
    }

    /**
     * Creates an empty uniquely named JPEG in the shared Pictures folder and records its URI text
     * in mCurrentPhotoPath. It returns null if the file cannot be created.
     */
    private File createImageFile() {
        try {
            // createTempFile adds its own random part after this prefix, so two files made in the
            // same second still get different names.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
            return image;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the CROP_IMAGE and PDF branches change rcByteArray and rcFileExtension; results that
     * are not RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri contentURI = data.getData();
                if (contentURI != null) {
                    try {
                        BitmapFactory.decodeStream(getContentResolver().openInputStream(contentURI));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == CAMERA && resultCode == RESULT_OK) {
            try {
                MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(mCurrentPhotoPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == CROP_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // A crop result carries the bitmap itself in the "data" extra rather than a
                    // file.
                    Bitmap bitmap = extras.getParcelable("data");

                    if (bitmap != null) {
                        selectImage.setImageBitmap(bitmap);
                        selectImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Quality 100 gives the largest JPEG, and that size decides whether
                        // Utils.compressImage runs below.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                        byte[] b = baos.toByteArray();
                        // 3,145,728 bytes / 1024 / 1024 = 3.0 MB, which reaches the 2 MB threshold
                        // and triggers recompression. Dividing by 1024.0 keeps the division in
                        // floating point.
                        double mb = b.length / 1024.0 / 1024.0;
                        Log.d("length 1", mb + "MB");

                        if (mb >= 2) {
                            b = Utils.compressImage(bitmap);
                            // baos is rebuilt from the compressed bytes so that rcByteArray below
                            // holds the smaller version instead of the first encoding.
                            baos = new ByteArrayOutputStream(b.length);
                            baos.write(b, 0, b.length);
                            ByteArrayInputStream bais = new ByteArrayInputStream(b);
                            BitmapFactory.decodeStream(bais, null, null);
                            b = baos.toByteArray();
                            double mb2 = b.length / 1024.0 / 1024.0;
                            Log.d("length 2", mb2 + "MB");
                        }

                        rcByteArray = baos.toByteArray();
                        rcFileExtension = ".jpg";
                    }
                }
            }
        } else if (requestCode == PDF && resultCode == RESULT_OK) {
            try {
                // getType reads the MIME type from the content provider, so the PDF check does not
                // depend on the file name.
                Uri uri = data.getData();
                String mime = getContentResolver().getType(uri);
                // Check whether the MIME type is pdf
                try {
                    if (mime.equalsIgnoreCase("application/pdf")) {
                        // The size check needs a filesystem path; IOUtils.getPath turns the
                        // content URI into one before File.length reads it.
                        String pdfPath = IOUtils.getPath(DeclarationActivity.this, data.getData());
                        // A file larger than size only shows the alert, leaving any earlier copy
                        // in place. A file of exactly size bytes is accepted.
                        if (new File(pdfPath).length() > size) {
                            new AlertBox(DeclarationActivity.this)
                                    .setMessage("Oops!!!", "File size should be less than " + Utils.bytesIntoHumanReadable(size))
                                    .setConfirmText("ok")
                                    .setConfirmListener(new AlertBox.BoxInterface() {
                                        @Override
                                        public void clickListener(AlertBox alert) {
                                        }
                                    })
                                    .show();
                        } else {
                            rcByteArray = Utils.pdfToByte(pdfPath);
                            rcFileExtension = ".pdf";
                            selectImage.setImageResource(R.drawable.pdf_icon);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "File format not supported", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Despite its name, this method does no cropping. It loads the picked image and rejects it
     * when the file at the URI path is larger than size. Otherwise it shows the image and stores
     * the Utils.compressImage bytes as a ".jpg" copy. Any exception is logged to Crashlytics and
     * shown as a long toast.
     */
    private void performCrop(Uri picUri) {
        try {
            if (picUri != null) {
                // java.io.File.length() returns 0 for a path that does not exist, so a URI whose
                // path is not a real file passes the size check.
                File file = new File(picUri.getPath());
                // The bitmap is loaded before the size check, so an unreadable image throws into
                // the catch even when it is within the limit.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), picUri);
                if (file.length() > size) {
                    new AlertBox(DeclarationActivity.this)
                            .setMessage("Oops!!!", "File size should be less than " + Utils.bytesIntoHumanReadable(size))
                            .setConfirmText("ok")
                            .setConfirmListener(new AlertBox.BoxInterface() {
                                @Override
                                public void clickListener(AlertBox alert) {
                                }
                            })
                            .show();
                } else {
                    if (bitmap != null) {
                        selectImage.setImageBitmap(bitmap);
                        selectImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        byte[] b = Utils.compressImage(bitmap);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(b.length);
                        baos.write(b, 0, b.length);

                        rcByteArray = baos.toByteArray();
                        rcFileExtension = ".jpg";
                    } else {
                        Toast.makeText(this, "Please choose different image", Toast.LENGTH_LONG).show();
                    }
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
     * Callback for selectChildrenCount. count receives the picked text "1", "2" or "3", and
     * notSelected runs when the cancel button is pressed.
     */
    public interface ChildrenCount {
        void count(String count);

        void notSelected();
    }
}
