/*
 * Lists vaccination centers passed in through the "listItems" extra and lets the user filter them
 * by fee type and by vaccine with two spinners. onCreate shows the full list, groups the centers
 * into the cost and drugs maps, and builds each spinner's options with "All" first. Picking a fee
 * type narrows the centers, rebuilds the vaccine options from those centers alone, and resets the
 * vaccine spinner to "All". Picking a vaccine keeps only centers with a session of that vaccine,
 * passing each one through withSessions with just the matching sessions. showVisibility hands
 * every result to the adapter, or shows the empty message.
 */
package com.pelbeza.onesutherland.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.adapter.CovidCenterAdapter;
import com.pelbeza.onesutherland.model.Center;
import com.pelbeza.onesutherland.model.Sessions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CovidCenterActivity extends BaseActivity {
    ArrayList<Center> centerList;
    RecyclerView recyclerView;
    CovidCenterAdapter covidCenterAdapter;
    /**
     * Fee type to its centers. The first center of a type is appended and later ones are inserted
     * at the front, so A, B and C with one fee type give [A], then [B, A], then [C, B, A].
     */
    HashMap<String,ArrayList<Center>> cost;
    /**
     * Vaccine name to centers. A center is added once per session with that vaccine, so a center
     * with two sessions of vaccine X appears twice.
     */
    HashMap<String,ArrayList<Center>> drugs;
    /**
     * Backs amountSpinner: fee types in first-seen order, with "All" at index 0.
     */
    ArrayList<String> costList;
    /**
     * Backs vaccineSpinner and is edited in place by loadVaccineList, so this same object must
     * stay inside drugsAdapter.
     */
    ArrayList<String> drugsList;
    TextView emptyText;
    Spinner amountSpinner, vaccineSpinner;
    ArrayAdapter<String> amountAdapter, drugsAdapter;

    /**
     * Orders centers by name with String.compareTo, which is case-sensitive; sortList uses it.
     */
    Comparator<Center> comparator = new Comparator<Center>() {
        @Override
        public int compare(Center o1, Center o2) {
            return o1.name.compareTo(o2.name);
        }
    };
    /**
     * Home finishes the activity, then still returns the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_covid_center);

        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("Centers");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        amountSpinner = findViewById(R.id.amountSpinner);
        vaccineSpinner = findViewById(R.id.vaccineSpinner);

        Bundle bundle = getIntent().getExtras();
        // The extra must hold an ArrayList of Center; everything below iterates it.
        centerList = (ArrayList<Center>) bundle.getSerializable("listItems");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        emptyText = (TextView) findViewById(R.id.emptyText);
        // Every center is shown at first; the spinners later replace the values through setValues.
        covidCenterAdapter= new CovidCenterAdapter(this, centerList);
        recyclerView.setAdapter(covidCenterAdapter);

        covidCenterAdapter.notifyDataSetChanged();

        drugsList = new ArrayList<>();
        costList = new ArrayList<>();
        drugs = new HashMap<>();
        cost = new HashMap<>();

        // Example: center A (fee Free, sessions X and Y) then B (fee Paid, session X) give drugs
        // X→[B, A] and Y→[A], cost Free→[A] and Paid→[B], drugsList [X, Y] and costList [Free,
        // Paid].
        for(int j=0; j<centerList.size(); j++) {
            Center center = centerList.get(j);

            for (int i = 0; i < center.sessionsList.size(); i++) {
                Sessions session = center.sessionsList.get(i);
                if(drugs.containsKey(session.vaccine)) {
                    ArrayList<Center> list = drugs.get(session.vaccine);
                    list.add(0, center);
                    drugs.put(session.vaccine, list);
                } else {
                    ArrayList<Center> list = new ArrayList<>();
                    list.add(center);
                    drugs.put(session.vaccine, list);
                    drugsList.add(session.vaccine);
                }
            }
            if (cost.containsKey(center.feeType)) {
                ArrayList<Center> list = cost.get(center.feeType);
                list.add(0, center);
                cost.put(center.feeType, list);
            } else {
                ArrayList<Center> list = new ArrayList<>();
                list.add(center);
                cost.put(center.feeType, list);
                costList.add(center.feeType);
            }
        }
        // Added after the loops, so "All" always sits at index 0, where both spinners start.
        drugsList.add(0, "All");
        costList.add(0, "All");

        amountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, costList);
        amountSpinner.setAdapter(amountAdapter);
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both listeners read the spinners' current items rather than the event position,
                // so each sees the full current filter state.
                String amount = String.valueOf(amountSpinner.getSelectedItem());
                String vaccineType = String.valueOf(vaccineSpinner.getSelectedItem());
                // With fee type All, every center is shown and the vaccine options come from all
                // of them.
                if(amount.equalsIgnoreCase("All")) {
                    if(vaccineType.equalsIgnoreCase("All") || amount.equalsIgnoreCase("All")) {
                        loadVaccineList(centerList);
                        showVisibility(centerList);
                    } else {
                        loadVaccineList(cost.get(amount));
                    }
                } else {
                    // The vaccine options are rebuilt from this fee type's centers before
                    // filtering.
                    loadVaccineList(cost.get(amount));
                    if(vaccineType.equalsIgnoreCase("All")) {
                        showVisibility(cost.get(amount));
                    } else {

                        // Keeps only centers of this fee type that have a session of the chosen
                        // vaccine, compared ignoring case.
                        ArrayList<Center> selectedList = new ArrayList<>();
                        for(int j = 0; j < cost.get(amount).size(); j++) {
                            Center center = cost.get(amount).get(j);
                            ArrayList<Sessions> sessionsArrayList = new ArrayList<>();
                            for (int i = 0; i < center.sessionsList.size(); i++) {
                                Sessions session = center.sessionsList.get(i);
                                if(session.vaccine.equalsIgnoreCase(vaccineType)) {
                                    sessionsArrayList.add(session);
                                }
                            }
                            if(sessionsArrayList.size() > 0) {
                                selectedList.add(center.withSessions(sessionsArrayList));
                            }
                        }
                        showVisibility(selectedList);
                    }
                }
                // After every fee-type choice the vaccine spinner goes back to "All", whatever the
                // rebuilt options now hold.
                vaccineSpinner.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        drugsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, drugsList);
        vaccineSpinner.setAdapter(drugsAdapter);
        vaccineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String amount = String.valueOf(amountSpinner.getSelectedItem());
                String vaccineType = String.valueOf(vaccineSpinner.getSelectedItem());

                // There are four cases. Both All shows every center, and a fee type alone shows
                // that cost group. A vaccine alone filters all centers, and both set filter the
                // fee type's centers by vaccine.
                if(vaccineType.equalsIgnoreCase("All")) {
                    if(amount.equalsIgnoreCase("All")) {
                        showVisibility(centerList);
                    } else {
                        showVisibility(cost.get(amount));
                    }
                } else if(amount.equalsIgnoreCase("All")) {
                    // Vaccine chosen with fee type All: every center is scanned.
                    ArrayList<Center> selectedList = new ArrayList<>();
                    for(int j = 0; j < centerList.size(); j++) {
                        Center center = centerList.get(j);
                        ArrayList<Sessions> sessionsArrayList = new ArrayList<>();
                        for (int i = 0; i < center.sessionsList.size(); i++) {
                            Sessions session = center.sessionsList.get(i);
                            if(session.vaccine.equalsIgnoreCase(vaccineType)) {
                                sessionsArrayList.add(session);
                            }
                        }
                        if(sessionsArrayList.size() > 0) {
                            selectedList.add(center.withSessions(sessionsArrayList));
                        }
                    }
                    showVisibility(selectedList);
                } else {
                    ArrayList<Center> selectedList = new ArrayList<>();
                    for(int j = 0; j < cost.get(amount).size(); j++) {
                        Center center = cost.get(amount).get(j);
                        ArrayList<Sessions> sessionsArrayList = new ArrayList<>();
                        for (int i = 0; i < center.sessionsList.size(); i++) {
                            Sessions session = center.sessionsList.get(i);
                            if(session.vaccine.equalsIgnoreCase(vaccineType)) {
                                sessionsArrayList.add(session);
                            }
                        }
                        if(sessionsArrayList.size() > 0) {
                            selectedList.add(center.withSessions(sessionsArrayList));
                        }
                    }
                    showVisibility(selectedList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Rebuilds the vaccine options from the given centers: null names and repeats are skipped, the
     * rest are sorted in String natural order, and "All" is put back at index 0. For example,
     * sessions Y, X, Y give [All, X, Y].
     */
    private void loadVaccineList(ArrayList<Center> list) {
        drugsList.clear();
        for(int i=0; i<list.size(); i++) {
            for(int j=0; j<list.get(i).sessionsList.size(); j++) {
                Sessions session = list.get(i).sessionsList.get(j);
                if(session.vaccine != null && !drugsList.contains(session.vaccine)) {
                    drugsList.add(session.vaccine);
                }
            }
        }
        Collections.sort(drugsList);
        drugsList.add(0, "All");
        // drugsAdapter wraps drugsList itself, so this refresh makes the spinner show the new
        // options.
        drugsAdapter.notifyDataSetChanged();
    }
    /**
     * A null or empty list shows "There is no centers" and hides the list; the adapter keeps its
     * previous values in that case.
     */
    public void showVisibility(ArrayList<Center> list) {
        if((list == null) || list.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("There is no centers");
            recyclerView.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            covidCenterAdapter.setValues(list);
        }
    }

    /**
     * Sorts the given list in place by name and returns the same object.
     */
    private ArrayList<Center> sortList(ArrayList<Center> centers) {
        Collections.sort(centers, comparator);
        return centers;
    }
}
