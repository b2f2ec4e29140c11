/*
 * Shows a list of open job postings for the user's stored country, filtered by two spinners: one
 * for work location and one for level. A JSON table that maps job codes to levels is loaded first,
 * and only then is the SOAP find query sent. Each reply page is parsed into JobDetail records,
 * keeps those whose Country field contains the first three characters of the stored country code,
 * and groups them by work location. Once the last page arrives, the location and level lists fill
 * the spinners and all kept jobs are shown. The spinner listeners then only re-filter the lists
 * already held in fields.
 */
package com.pelbeza.onesutherland.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.TaleoAdapter;
import com.pelbeza.onesutherland.model.JobDetail;
import com.pelbeza.onesutherland.networkutils.INetwork;
import com.pelbeza.onesutherland.networkutils.Network;
import com.pelbeza.onesutherland.utils.Utility;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All job and filter state lives in fields. The network callbacks fill them, and the two spinner
 * listeners then read them.
 */
public class TaleoActivity extends BaseActivity {

    /**
     * Shown with a "No Jobs found" message in place of the list whenever showVisibility gets a
     * null or empty list.
     */
    TextView empty;
    public RecyclerView recyclerView;
    /**
     * Built over the initially empty jobDetailList; every later change of rows goes through
     * adapter.setValues in showVisibility.
     */
    TaleoAdapter adapter;
    /**
     * stateSpinner picks a work location (or "All") and levelSpinner picks a job level (or "All");
     * each listener reads both spinners' current entries.
     */
    private Spinner stateSpinner, levelSpinner;
    /**
     * Only handed to the adapter at creation; the listeners declare locals with the same name, so
     * their filtered lists never touch this field.
     */
    List<JobDetail> jobDetailList;
    /**
     * Backs stateSpinner: "All" at index 0 followed by each key of jobsByLocation, added once the
     * final page has been parsed.
     */
    List<String> stateList;
    /**
     * Backs levelSpinner; loadLevelList rebuilds it as "All" plus the distinct, sorted levels of a
     * given job list.
     */
    List<String> levelList;

    ArrayAdapter<String> stateAdapter;
    ArrayAdapter<String> levelAdapter;

    /**
     * Every kept job from every location, concatenated group by group after the final page; it is
     * what "All" locations shows.
     */
    ArrayList<JobDetail> mainJobDetailList;
    /**
     * Work location to its jobs. Jobs are added at index 0, so each list is in reverse of the
     * order the replies listed them, and this map builds up across all pages of one load.
     */
    HashMap<String, ArrayList<JobDetail>> jobsByLocation;
    /**
     * 1-based page number. getPageRequest() reads it when the request is built, so it must be
     * incremented before the next call.
     */
    int pageIndex = 1;
    /**
     * Job code to job level, filled from the JSON table before any job query is sent, so that each
     * parsed job can look up its level.
     */
    HashMap<String, String> employeeLevels;

    /**
     * Sets up the views and adapters before the spinner listeners are attached, and starts the
     * network load last, because the callbacks write into these lists and views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taleo);
        try {
            // The screen title comes from the "title" intent extra.
            String title = getIntent().getExtras().getString("title");
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setTitle(title);
            }
            // Both maps are created here, and the network callbacks fill them later.
            jobsByLocation = new HashMap<>();
            employeeLevels = new HashMap<>();
            empty = findViewById(R.id.empty);
            stateSpinner = findViewById(R.id.state);
            levelSpinner = findViewById(R.id.levelSpinner);
            jobDetailList = new ArrayList<>();
            mainJobDetailList = new ArrayList<>();
            stateList = new ArrayList<>();
            levelList = new ArrayList<>();
            // The adapter wraps stateList itself, so entries added to the list appear once
            // notifyDataSetChanged is called.
            stateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, stateList);
            stateSpinner.setAdapter(stateAdapter);
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // String.valueOf turns the selected entry into the text that is compared with
                    // "All" and used as a map key.
                    String state = String.valueOf(stateSpinner.getSelectedItem());
                    String level = String.valueOf(levelSpinner.getSelectedItem());
                    // With location "All" the inner test is always true, so this branch rebuilds
                    // the level list from every job and shows every job, whatever level was
                    // chosen.
                    if (state.equalsIgnoreCase("All")) {
                        if (level.equalsIgnoreCase("All") || state.equalsIgnoreCase("All")) {
                            loadLevelList(mainJobDetailList);
                            showVisibility(mainJobDetailList);
                        } else {
                            loadLevelList(jobsByLocation.get(state));
                            ArrayList<JobDetail> jobDetailList = new ArrayList<>();
                            for (int j = 0; j < jobsByLocation.get(state).size(); j++) {
                                JobDetail jobDetail = jobsByLocation.get(state).get(j);
                                if (jobDetail.level.equalsIgnoreCase(level)) {
                                    jobDetailList.add(jobDetail);
                                }
                            }
                        }
                    } else {
                        // The selected text is always a key of jobsByLocation, because every entry
                        // except "All" came from jobsByLocation's keys.
                        loadLevelList(jobsByLocation.get(state));
                        // Level "All" shows the location's whole list; any other level keeps only
                        // that location's jobs whose level matches, ignoring case.
                        if (level.equalsIgnoreCase("All")) {
                            showVisibility(jobsByLocation.get(state));
                        } else {
                            // Jobs with no level (their code was missing from employeeLevels) are
                            // skipped by the null check.
                            ArrayList<JobDetail> jobDetailList = new ArrayList<>();
                            for (int j = 0; j < jobsByLocation.get(state).size(); j++) {
                                JobDetail jobDetail = jobsByLocation.get(state).get(j);
                                if (jobDetail.level != null && jobDetail.level.equalsIgnoreCase(level)) {
                                    jobDetailList.add(jobDetail);
                                }
                            }
                            showVisibility(jobDetailList);
                        }
                    }
                    // Every location change puts the level spinner back on position 0, which
                    // loadLevelList always keeps as "All".
                    levelSpinner.setSelection(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The level adapter wraps levelList, which loadLevelList clears and refills in place.
            levelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, levelList);
            levelSpinner.setAdapter(levelAdapter);
            levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The variable named country holds the location spinner's entry, which is
                    // either "All" or a work-location key of jobsByLocation.
                    String country = String.valueOf(stateSpinner.getSelectedItem());
                    String level = String.valueOf(levelSpinner.getSelectedItem());
                    // There are four cases. Both "All" shows mainJobDetailList, and location only
                    // shows that location's list. A level with "All" locations filters
                    // mainJobDetailList, and a level with one location filters that location's
                    // list. For example, level "L2" with location "Anywhere" keeps the Anywhere
                    // jobs whose level equals "l2" or "L2".
                    if (level.equalsIgnoreCase("All")) {
                        if (country.equalsIgnoreCase("All"))
                            showVisibility(mainJobDetailList);
                        else
                            showVisibility(jobsByLocation.get(country));
                    } else {
                        if (country.equalsIgnoreCase("All")) {
                            ArrayList<JobDetail> jobDetailList = new ArrayList<>();
                            for (int j = 0; j < mainJobDetailList.size(); j++) {
                                JobDetail jobDetail = mainJobDetailList.get(j);
                                // Matching ignores case, and jobs whose level is null never match
                                // a chosen level.
                                if (jobDetail.level != null && jobDetail.level.equalsIgnoreCase(level)) {
                                    jobDetailList.add(jobDetail);
                                }
                            }
                            showVisibility(jobDetailList);
                        } else {
                            ArrayList<JobDetail> jobs = new ArrayList<>();
                            for (int j = 0; j < jobsByLocation.get(country).size(); j++) {
                                JobDetail jobDetail = jobsByLocation.get(country).get(j);
                                if (jobDetail.level != null && jobDetail.level.equalsIgnoreCase(level)) {
                                    jobs.add(jobDetail);
                                }
                            }
                            showVisibility(jobs);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The adapter starts with an empty list, and showVisibility swaps in real rows later.
            adapter = new TaleoAdapter(this, jobDetailList);
            recyclerView = findViewById(R.id.recview);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            // setHasFixedSize tells RecyclerView that changes to the adapter's contents do not
            // change the view's own size.
            recyclerView.setHasFixedSize(true);
            // The first three characters of the stored code are the value each job's Country field
            // must contain. For example, a stored code of "IND01" gives "IND". Codes of two
            // characters or fewer load nothing and show a "No country" toast.
            String storedCountryCode = Utility.getCountryCode(this);
            if (storedCountryCode.length() > 2) {
                String countryCode = storedCountryCode.substring(0, 3);
                getEmployeeLevels(countryCode);
            } else {
                Toast.makeText(getApplicationContext(), "No country", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception during setup ends up here. It is logged to Crashlytics, and the
            // remaining steps, including the network load, are skipped.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen, and the item is still passed on to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects each distinct non-null level from the given jobs, sorts them, and puts "All" first.
     * For example, levels L3, L1, L3 and null give "All", "L1", "L3". Duplicates are found with a
     * case-sensitive contains, so "l1" and "L1" would both be listed.
     */
    private void loadLevelList(ArrayList<JobDetail> jobDetailList) {
        levelList.clear();
        for (int i = 0; i < jobDetailList.size(); i++) {
            if (jobDetailList.get(i).level != null) {
                if (!levelList.contains(jobDetailList.get(i).level)) {
                    levelList.add(jobDetailList.get(i).level);
                }
            }
        }
        // Natural String order compares character by character, so "L10" sorts before "L2".
        Collections.sort(levelList);
        levelList.add(0, "All");
        // Tells the level spinner that its backing list changed in place.
        levelAdapter.notifyDataSetChanged();
    }

    /**
     * First step of the load chain. It shows a cancelable spinner dialog, fetches the job-code
     * table, and on success starts the job query for countryCode. The table must be in place
     * before any jobs are parsed, because each job's level is looked up from it.
     */
    private void getEmployeeLevels(final String countryCode) {
        final ProgressDialog progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Please wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
        // The reply arrives as a String in success and is cast there.
        Network.getStringRequest(this, "https://files.example/services/ImagePath/doc/icp_job_code.txt", new INetwork() {
            @Override
            public void success(Object result) {
                try {
                    progressBar.dismiss();
                    // Clearing first means a repeated call leaves no codes from an earlier table.
                    employeeLevels.clear();
                    // Expected shape: an object whose "result" array holds objects with
                    // "HRMS_JobCode" and "HRMS_JobLevel". optString yields "" for a missing key,
                    // and a repeated code keeps the last level read.
                    JSONObject json = new JSONObject((String) result);
                    JSONArray results = json.getJSONArray("result");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject structure = results.getJSONObject(i);
                        employeeLevels.put(structure.optString("HRMS_JobCode"), structure.optString("HRMS_JobLevel"));
                    }
                    // Only a table parsed without an exception leads to the job query; a parse
                    // error is logged and nothing more is loaded.
                    getTaleoResults(countryCode);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }

            @Override
            public void fail(String error) {
                // On failure the dialog is closed and no job query is sent, so the screen stays as
                // the layout first drew it.
                progressBar.dismiss();
            }
        });

    }

    /**
     * Sends one page request and parses its reply. A full page (200 nodes) increments pageIndex
     * and calls this method again. A shorter page fills the spinners and shows the jobs, and
     * jobsByLocation gathers jobs across all the pages.
     */
    private void getTaleoResults(final String countryCode) {
        try {
            // getPageRequest() is evaluated here, so each request carries the pageIndex current at
            // the time of the call.
            Network.postStringReqWithDialog(TaleoActivity.this, "https://careers.example/enterprise/soap?ServiceName=FindService&wsdl", getPageRequest(), new INetwork() {
                @Override
                public void success(Object result) {
                    try {
                        // A new parser factory is made for each page reply.
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        try {
                            // refuse DOCTYPE declarations where the parser supports it
                            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                        }
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // The reply text is turned into bytes with the default charset before DOM
                        // parsing.
                        Document document = db.parse(new ByteArrayInputStream(((String) result).getBytes()));
                        // Walks four levels by first child from the document's first child down to
                        // the node whose children are the job entries. Each step takes position 0,
                        // so the reply must have the expected element first at every level, with
                        // no text node before it.
                        NodeList jobNodes = document.getChildNodes().item(0).getChildNodes().item(0).getChildNodes().item(0).getChildNodes().item(0).getChildNodes();
                        for (int i = 0; i < jobNodes.getLength(); i++) {
                            // Declared outside the inner try so that the runtime-field parsing
                            // below can use the same element even if reading the requisition
                            // failed partway.
                            Element element = null;
                            // Fields the reply lacks stay "" rather than null, so the JobDetail
                            // always gets strings for these.
                            String title = "", description = "", udf = "", contestValue = "";
                            try {
                                element = (Element) jobNodes.item(i);
                                // The factory is not namespace-aware by default, so
                                // "e:Requisition" matches the prefixed tag name literally; the
                                // reply must use the same prefix.
                                Node requisition = element.getElementsByTagName("e:Requisition").item(0).getChildNodes().item(0);
                                // The contest value is the text three first-child levels below the
                                // requisition's first child.
                                contestValue = requisition.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
                                // The job information element is the first child of the
                                // requisition's second child.
                                Element jobInformation = (Element) requisition.getChildNodes().item(1).getChildNodes().item(0);
                                NodeList dataNodes;
                                // The data nodes are read by position: 0 holds the description, 1
                                // the title, and 2 the value stored as udf. Each read is guarded,
                                // so a missing part leaves its field as "".
                                if (jobInformation != null && jobInformation.hasChildNodes()
                                        && (dataNodes = jobInformation.getChildNodes()) != null && dataNodes.getLength() > 0) {
                                    Node descriptionNode = dataNodes.item(0);
                                    if (descriptionNode != null && descriptionNode.hasChildNodes()) {
                                        Node description1 = descriptionNode.getChildNodes().item(0);
                                        if (description1 != null && description1.hasChildNodes()) {
                                            description = description1.getChildNodes().item(0).getNodeValue();
                                        }
                                    }
                                    Node titleNode = dataNodes.item(1);
                                    if (titleNode != null) {
                                        Node title1 = titleNode.getChildNodes().item(0);
                                        if (title1 != null && title1.hasChildNodes()) {
                                            title = title1.getChildNodes().item(0).getNodeValue();
                                        }
                                    }
                                    // udf is four first-child levels down, and it becomes the key
                                    // looked up in employeeLevels for the job's level.
                                    Node udfNode = dataNodes.item(2);
                                    if (udfNode != null) {
                                        Node udf1 = udfNode.getChildNodes().item(0);
                                        if (udf1.hasChildNodes()) {
                                            Node udf2 = udf1.getChildNodes().item(0);
                                            if (udf2 != null && udf2.hasChildNodes()) {
                                                Node udf3 = udf2.getChildNodes().item(0);
                                                if (udf3 != null && udf3.hasChildNodes()) {
                                                    Node udf4 = udf3.getChildNodes().item(0);
                                                    if (udf4 != null) {
                                                        udf = udf4.getNodeValue();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure here is only logged; whatever fields were read before
                                // it keep their values, and the rest stay "".
                                FirebaseCrashlytics.getInstance().log(e.toString());
                            }
                            // An entry with no "e:RuntimeFields" element is dropped without
                            // becoming a job.
                            NodeList itemNodes = element.getElementsByTagName("e:RuntimeFields");
                            if (itemNodes.getLength() > 0) {
                                // Runtime fields absent from the reply stay "".
                                String applyLink = "", city = "", country = "", state = "", workLocation = "";
                                try {
                                    NodeList runtimeFields = itemNodes.item(0).getChildNodes();
                                    for (int j = 0; j < runtimeFields.getLength(); j++) {
                                        // Each runtime field is matched by its name attribute,
                                        // ignoring case; an empty field reads as "". These names
                                        // must stay in step with the RuntimeString projected
                                        // fields in getPageRequest().
                                        Element runtimeField = (Element) runtimeFields.item(j);
                                        if (runtimeField.getAttribute("name").equalsIgnoreCase("ApplyLink")) {
                                            applyLink = runtimeField.getTextContent();
                                        }
                                        if (runtimeField.getAttribute("name").equalsIgnoreCase("City")) {
                                            city = runtimeField.getTextContent();
                                        }
                                        if (runtimeField.getAttribute("name").equalsIgnoreCase("Country")) {
                                            country = runtimeField.getTextContent();
                                        }
                                        if (runtimeField.getAttribute("name").equalsIgnoreCase("State")) {
                                            state = runtimeField.getTextContent();
                                        }
                                        if (runtimeField.getAttribute("name").equalsIgnoreCase("WorkLocation")) {
                                            workLocation = runtimeField.getTextContent();
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failure while reading runtime fields shows a toast and
                                    // logs, and the job is still judged with the fields read so
                                    // far.
                                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                                    FirebaseCrashlytics.getInstance().log(e.toString());
                                }
                                // Case-insensitive containment check: Country "usa" matches code
                                // "USA". An empty Country never contains a three-character code,
                                // so such jobs are dropped.
                                if (country.toUpperCase().contains(countryCode.toUpperCase())) {
                                    JobDetail job = new JobDetail();
                                    job.description = description;
                                    job.title = title;
                                    job.udf = udf;
                                    job.applyLink = applyLink;
                                    job.city = city;
                                    job.country = country;
                                    job.state = state;
                                    // A blank or whitespace-only work location is filed under
                                    // "Anywhere", which then shows up as its own location entry.
                                    if (workLocation.trim().equalsIgnoreCase("")) {
                                        workLocation = "Anywhere";
                                    }
                                    job.workLocation = workLocation;
                                    job.contestValue = contestValue;
                                    // Level is null when the udf value is not a code in
                                    // employeeLevels; such jobs never match a chosen level and add
                                    // nothing to the level list.
                                    job.level = employeeLevels.get(udf);
                                    // Each new job goes to the front of its location's list, so
                                    // within a location the latest parsed job comes first.
                                    if (jobsByLocation.containsKey(workLocation)) {
                                        ArrayList<JobDetail> jobList = jobsByLocation.get(workLocation);
                                        jobList.add(0,job);
                                        jobsByLocation.put(workLocation, jobList);
                                    } else {
                                        ArrayList<JobDetail> jobList=new ArrayList<>();
                                        jobList.add(job);
                                        jobsByLocation.put(workLocation, jobList);
                                    }
                                }
                            }
                        }
                        // a full page means more results may follow
                        if (jobNodes.getLength() == 200) {
                            // Paging: with 450 matching entries, pages 1 and 2 return 200 each and
                            // page 3 returns 50, which ends the loop. With exactly 400, a third
                            // request returns 0 nodes and ends it the same way.
                            pageIndex++;
                            getTaleoResults(countryCode);
                        } else {
                            // HashMap iteration order is unspecified, so the location entries and
                            // the grouping order of mainJobDetailList follow that order, not the
                            // order of arrival.
                            for (Map.Entry<String, ArrayList<JobDetail>> entry : jobsByLocation.entrySet()) {
                                stateList.add(entry.getKey());
                                mainJobDetailList.addAll(entry.getValue());
                            }
                            // "All" goes to index 0 of both lists so that position 0 of each
                            // spinner always means no filter.
                            stateList.add(0, "All");
                            levelList.add(0, "All");
                            stateAdapter.notifyDataSetChanged();
                            levelAdapter.notifyDataSetChanged();
                            // Without any filter, every kept job from every page is shown.
                            showVisibility(mainJobDetailList);
                        }
                    } catch (Exception e) {
                        // A parse failure here is shown and logged, and the screen keeps whatever
                        // it showed before.
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        // Besides the toast, the error goes to the debug log and not to
                        // Crashlytics.
                        Log.d("error", e.toString());
                    }
                }

                // A failed page request does nothing, so jobs from earlier pages stay in
                // jobsByLocation and never reach the spinners or the list.
                @Override
                public void fail(String error) {

                }
            });
        } catch (Exception e) {
            // Errors raised while building or sending the request are logged to Crashlytics.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Returns the node value of the first child of the first descendant named tag. When that child
     * is a text node, this is the element's text.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node value = nodes.item(0);
        return value.getNodeValue();
    }

    /**
     * A null or empty list shows the "No Jobs found" text and hides the list. Otherwise the list
     * becomes visible and the adapter receives the given list.
     */
    public void showVisibility(ArrayList<JobDetail> detailList) {
        if (detailList != null && !detailList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            adapter.setValues(detailList);
        } else {
            empty.setVisibility(View.VISIBLE);
            empty.setText("No Jobs found");
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the paged find request. It projects the requisition number, title, Country, State,
     * City, WorkLocation, job code, ApplyLink and description, and keeps only requisitions on job
     * board JB-10102 whose sourcing status is "Posted". The pagingsize of 200 must match the
     * full-page check in getTaleoResults. Country is a find:substring of the primary location code
     * with arguments 1 and 3. State, City and WorkLocation are decode expressions over the
     * location's Level that pair level numbers with the location's own name or an ancestor's name.
     */
    private String getPageRequest() {
        return "<soapenv:Envelope\n" +
                "\txmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\t<soapenv:Header/>\n" +
                "\t<soapenv:Body>\n" +
                "\t\t<find:findPartialEntities\n" +
                "\t\t\txmlns:find=\"http://www.taleo.com/ws/integration/toolkit/2005/07\">\n" +
                "\t\t\t<find:mappingVersion>http://www.taleo.com/ws/tee800/2009/01</find:mappingVersion>\n" +
                "\t\t\t<find:query>\n" +
                "\t\t\t\t<find:query sqlHint=\"\" temporaryTableName=\"\" refreshTemporaryTable=\"false\" startingPath=\"\" alias=\"Mainquery\" projectedClass=\"SourcingRequest\"\n" +
                "\t\t\t\t\txmlns:find=\"http://www.taleo.com/ws/integration/query\">\n" +
                "\t\t\t\t\t<find:subQueries/>\n" +
                "  <find:projections>\n" +
                "    <find:projection alias=\"RequisitionNumber\">\n" +
                "      <find:field path=\"Requisition,ContestNumber\"/>\n" +
                "    </find:projection>\n" +
                "    <find:projection alias=\"RequisitionTitle\">\n" +
                "      <find:field path=\"Requisition,JobInformation,Title\"/>\n" +
                "    </find:projection>\n" +
                "    <find:projection alias=\"Country\" projectedField=\"RuntimeString:Country\">\n" +
                "      <find:substring>\n" +
                "        <find:field path=\"Requisition,JobInformation,PrimaryLocation,Code\"/>\n" +
                "        <find:integer>1</find:integer>\n" +
                "        <find:integer>3</find:integer>\n" +
                "      </find:substring>\n" +
                "    </find:projection>\n" +
                "    <find:projection alias=\"State\" projectedField=\"RuntimeString:State\">\n" +
                "      <find:decode>\n" +
                "        <find:field path=\"Requisition,JobInformation,PrimaryLocation,Level\"/>\n" +
                "        <find:integer>2</find:integer>\n" +
                "        <find:field path=\"Requisition,JobInformation,PrimaryLocation,Name\"/>\n" +
                "        <find:integer>3</find:integer>\n" +
                "        <find:field path=\"Requisition,JobInformation,PrimaryLocation,Parent,BaseComposite.Name\"/>\n" +
                "        <find:integer>4</find:integer>\n" +
                "        <find:field path=\"Requisition,JobInformation,PrimaryLocation,Parent,Parent,BaseComposite.Name\"/>\n" +
                "      </find:decode>\n" +
                "    </find:projection>\n" +
                "    <find:projection alias=\"City\" projectedField=\"RuntimeString:City\">\n" +
                "      <find:decode>\n" +
                "        <find:field path=\"Requisition,JobInformation,PrimaryLocation,Level\"/>\n" +
                "        <find:integer>3</find:integer>\n" +
                "        <find:field path=\"Requisition,JobInformation,PrimaryLocation,Name\"/>\n" +
                "        <find:integer>4</find:integer>\n" +
                "        <find:field path=\"Requisition,JobInformation,PrimaryLocation,Parent,BaseComposite.Name\"/>\n" +
                "      </find:decode>\n" +
                "    </find:projection>\n" +
                "    <find:projection alias=\"WorkLocation\" projectedField=\"RuntimeString:WorkLocation\">\n" +
                "      <find:decode>\n" +
                "        <find:field path=\"Requisition,JobInformation,PrimaryLocation,Level\"/>\n" +
                "        <find:integer>4</find:integer>\n" +
                "        <find:field path=\"Requisition,JobInformation,PrimaryLocation,Name\"/>\n" +
                "      </find:decode>\n" +
                "    </find:projection>\n" +
                "    <find:projection alias=\"HRMSJobcode\">\n" +
                "      <find:field path=\"Requisition,JobInformation,STH_5fHRMS_5fJobCode,Code\"/>\n" +
                "    </find:projection>\n" +
                "    <find:projection alias=\"ApplyLink\" projectedField=\"RuntimeString:ApplyLink\">\n" +
                "      <find:concatenate>\n" +
                "        <find:string>https://careers.example/careersection/1/jobdetail.ftl?job=</find:string>\n" +
                "        <find:field path=\"Requisition,ContestNumber\"/>\n" +
                "      </find:concatenate>\n" +
                "    </find:projection>\n" +
                "    <find:projection alias=\"JobDescription\">\n" +
                "      <find:field path=\"Requisition,JobInformation,DescriptionInternalHTML\"/>\n" +
                "    </find:projection>\n" +
                "  </find:projections>\n" +
                "  <find:projectionFilterings/>\n" +
                "  <find:filterings>\n" +
                "    <find:filtering>\n" +
                "      <find:includedIn>\n" +
                "        <find:field path=\"JobBoard,RecruitmentSource,Identifier\"/>\n" +
                "        <find:list>\n" +
                "          <find:string>JB-10102</find:string>\n" +
                "        </find:list>\n" +
                "      </find:includedIn>\n" +
                "    </find:filtering>\n" +
                "    <find:filtering>\n" +
                "      <find:equal>\n" +
                "        <find:field path=\"SourcingRequestStatus,Description\"/>\n" +
                "        <find:string>Posted</find:string>\n" +
                "      </find:equal>\n" +
                "    </find:filtering>\n" +
                "  </find:filterings>\n" +
                "  <find:sortings/>\n" +
                "  <find:sortingFilterings/>\n" +
                "  <find:groupings/>\n" +
                "  <find:joinings/>\n" +
                "</find:query>\n" +
                "</find:query>\n" +
                "<find:attributes>\n" +
                "<find:entry>\n" +
                "<find:key>pageindex</find:key>\n" +
                "<find:value>" + pageIndex + "</find:value>\n" +
                "</find:entry>\n" +
                "<find:entry>\n" +
                "<find:key>pagingsize</find:key>\n" +
                "<find:value>200</find:value>\n" +
                "</find:entry>\n" +
                "</find:attributes>\n" +
                "</find:findPartialEntities>\n" +
                "</soapenv:Body>\n" +
                "</soapenv:Envelope>\n";
    }

    /**
     * Same projections as getPageRequest(), but without paging attributes. It also excludes
     * requisitions that have a Posted sourcing request on any job board other than JB-10102 and
     * JB-10380.
     */
    private String getRequest() {
        // The nested ReqFilter query refers back to the outer one through ownerQuery="Mainquery",
        // which must equal the outer query's alias. Its contest-number equality ties each inner
        // row to the outer requisition being tested.
        return "<soapenv:Envelope\n" +
                "\n" +
                "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "\n" +
                "<soapenv:Header/>\n" +
                "\n" +
                "<soapenv:Body>\n" +
                "\n" +
                "<find:findPartialEntities\n" +
                "\n" +
                "xmlns:find=\"http://www.taleo.com/ws/integration/toolkit/2005/07\">\n" +
                "\n" +
                "<find:mappingVersion>http://www.taleo.com/ws/tee800/2009/01</find:mappingVersion>\n" +
                "\n" +
                "<find:query>\n" +
                "\n" +
                "<find:query sqlHint=\"\" temporaryTableName=\"\" refreshTemporaryTable=\"false\" startingPath=\"\" alias=\"Mainquery\" projectedClass=\"SourcingRequest\"\n" +
                "\n" +
                "xmlns:find=\"http://www.taleo.com/ws/integration/query\">\n" +
                "\n" +
                "<find:subQueries/>\n" +
                "\n" +
                "<find:projections>\n" +
                "\n" +
                "<find:projection alias=\"RequisitionNumber\">\n" +
                "\n" +
                "<find:field path=\"Requisition,ContestNumber\"/>\n" +
                "\n" +
                "</find:projection>\n" +
                "\n" +
                "<find:projection alias=\"RequisitionTitle\">\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,Title\"/>\n" +
                "\n" +
                "</find:projection>\n" +
                "\n" +
                "<find:projection alias=\"Country\" projectedField=\"RuntimeString:Country\">\n" +
                "\n" +
                "<find:substring>\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,PrimaryLocation,Code\"/>\n" +
                "\n" +
                "<find:integer>1</find:integer>\n" +
                "\n" +
                "<find:integer>3</find:integer>\n" +
                "\n" +
                "</find:substring>\n" +
                "\n" +
                "</find:projection>\n" +
                "\n" +
                "<find:projection alias=\"State\" projectedField=\"RuntimeString:State\">\n" +
                "\n" +
                "<find:decode>\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,PrimaryLocation,Level\"/>\n" +
                "\n" +
                "<find:integer>2</find:integer>\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,PrimaryLocation,Name\"/>\n" +
                "\n" +
                "<find:integer>3</find:integer>\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,PrimaryLocation,Parent,BaseComposite.Name\"/>\n" +
                "\n" +
                "<find:integer>4</find:integer>\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,PrimaryLocation,Parent,Parent,BaseComposite.Name\"/>\n" +
                "\n" +
                "</find:decode>\n" +
                "\n" +
                "</find:projection>\n" +
                "\n" +
                "<find:projection alias=\"City\" projectedField=\"RuntimeString:City\">\n" +
                "\n" +
                "<find:decode>\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,PrimaryLocation,Level\"/>\n" +
                "\n" +
                "<find:integer>3</find:integer>\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,PrimaryLocation,Name\"/>\n" +
                "\n" +
                "<find:integer>4</find:integer>\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,PrimaryLocation,Parent,BaseComposite.Name\"/>\n" +
                "\n" +
                "</find:decode>\n" +
                "\n" +
                "</find:projection>\n" +
                "\n" +
                "<find:projection alias=\"WorkLocation\" projectedField=\"RuntimeString:WorkLocation\">\n" +
                "\n" +
                "<find:decode>\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,PrimaryLocation,Level\"/>\n" +
                "\n" +
                "<find:integer>4</find:integer>\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,PrimaryLocation,Name\"/>\n" +
                "\n" +
                "</find:decode>\n" +
                "\n" +
                "</find:projection>\n" +
                "\n" +
                "<find:projection alias=\"HRMSJobcode\">\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,STH_5fHRMS_5fJobCode,Code\"/>\n" +
                "\n" +
                "</find:projection>\n" +
                "\n" +
                "<find:projection alias=\"ApplyLink\" projectedField=\"RuntimeString:ApplyLink\">\n" +
                "\n" +
                "<find:concatenate>\n" +
                "\n" +
                "<find:string>https://careers.example/careersection/1/jobdetail.ftl?job=</find:string>\n" +
                "\n" +
                "<find:field path=\"Requisition,ContestNumber\"/>\n" +
                "\n" +
                "</find:concatenate>\n" +
                "\n" +
                "</find:projection>\n" +
                "\n" +
                "<find:projection alias=\"JobDescription\">\n" +
                "\n" +
                "<find:field path=\"Requisition,JobInformation,DescriptionInternalHTML\"/>\n" +
                "\n" +
                "</find:projection>\n" +
                "\n" +
                "</find:projections>\n" +
                "\n" +
                "<find:projectionFilterings/>\n" +
                "\n" +
                "<find:filterings>\n" +
                "\n" +
                "<find:filtering>\n" +
                "\n" +
                "<find:includedIn>\n" +
                "\n" +
                "<find:field path=\"JobBoard,RecruitmentSource,Identifier\"/>\n" +
                "\n" +
                "<find:list>\n" +
                "\n" +
                "<find:string>JB-10102</find:string>\n" +
                "\n" +
                "</find:list>\n" +
                "\n" +
                "</find:includedIn>\n" +
                "\n" +
                "</find:filtering>\n" +
                "\n" +
                "<find:filtering>\n" +
                "\n" +
                "<find:not>\n" +
                "\n" +
                "<find:returnsResults>\n" +
                "\n" +
                "<find:query alias=\"ReqFilter\" projectedClass=\"SourcingRequest\">\n" +
                "\n" +
                "<find:projections>\n" +
                "\n" +
                "<find:projection>\n" +
                "\n" +
                "<find:field path=\"Requisition,ContestNumber\"/>\n" +
                "\n" +
                "</find:projection>\n" +
                "\n" +
                "</find:projections>\n" +
                "\n" +
                "<find:filterings>\n" +
                "\n" +
                "<find:filtering>\n" +
                "\n" +
                "<find:not>\n" +
                "\n" +
                "<find:includedIn>\n" +
                "\n" +
                "<find:field path=\"JobBoard,RecruitmentSource,Identifier\"/>\n" +
                "\n" +
                "<find:list>\n" +
                "\n" +
                "<find:string>JB-10102</find:string>\n" +
                "\n" +
                "<find:string>JB-10380</find:string>\n" +
                "\n" +
                "</find:list>\n" +
                "\n" +
                "</find:includedIn>\n" +
                "\n" +
                "</find:not>\n" +
                "\n" +
                "</find:filtering>\n" +
                "\n" +
                "<find:filtering>\n" +
                "\n" +
                "<find:equal>\n" +
                "\n" +
                "<find:field path=\"SourcingRequestStatus,Description\"/>\n" +
                "\n" +
                "<find:string>Posted</find:string>\n" +
                "\n" +
                "</find:equal>\n" +
                "\n" +
                "</find:filtering>\n" +
                "\n" +
                "<find:filtering>\n" +
                "\n" +
                "<find:equal>\n" +
                "\n" +
                "<find:field path=\"Requisition,ContestNumber\"/>\n" +
                "\n" +
                "<find:field ownerQuery=\"Mainquery\" path=\"Requisition,ContestNumber\"/>\n" +
                "\n" +
                "</find:equal>\n" +
                "\n" +
                "</find:filtering>\n" +
                "\n" +
                "</find:filterings>\n" +
                "\n" +
                "</find:query>\n" +
                "\n" +
                "</find:returnsResults>\n" +
                "\n" +
                "</find:not>\n" +
                "\n" +
                "</find:filtering>\n" +
                "\n" +
                "<find:filtering>\n" +
                "\n" +
                "<find:equal>\n" +
                "\n" +
                "<find:field path=\"SourcingRequestStatus,Description\"/>\n" +
                "\n" +
                "<find:string>Posted</find:string>\n" +
                "\n" +
                "</find:equal>\n" +
                "\n" +
                "</find:filtering>\n" +
                "\n" +
                "</find:filterings>\n" +
                "\n" +
                "<find:sortings/>\n" +
                "\n" +
                "<find:sortingFilterings/>\n" +
                "\n" +
                "<find:groupings/>\n" +
                "\n" +
                "<find:joinings/>\n" +
                "\n" +
                "</find:query>\n" +
                "\n" +
                "</find:query>\n" +
                "\n" +
                "<find:attributes>\n" +
                "\n" +
                "</find:attributes>\n" +
                "\n" +
                "</find:findPartialEntities>\n" +
                "\n" +
                "</soapenv:Body>\n" +
                "\n" +
                "</soapenv:Envelope>";
    }
}
