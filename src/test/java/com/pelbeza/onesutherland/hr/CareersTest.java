/*
 * Drives the internal careers screen as a signed-in employee and checks the jobs list, its
 * location and level spinners and the empty state. The first test waits for the list to load, then
 * narrows it by location and by level, expands the one remaining job and follows its apply button
 * into the document viewer. The second test opens the tile for an employee of another country and
 * checks that only the message shows. Each spinner pick goes through HrDriver.select, which lets
 * the listener run before the adapter count is read.
 */
package com.pelbeza.onesutherland.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DocumentViewer;
import com.pelbeza.onesutherland.activities.TaleoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Internal careers: the posted jobs of the employee's country, the filters and a job's details. */
@RunWith(RobolectricTestRunner.class)
public class CareersTest {

    /**
     * Only jobs posted on the internal board for India show; a location and a level narrow them,
     * and a job expands to its description and apply link.
     */
    @Test
    public void postedJobsFilterAndExpand() {
        TaleoActivity careers = HrDriver.open("asha.rao", "internal_carrers", TaleoActivity.class);
        // The jobs arrive asynchronously, so the count is polled rather than read once; four is
        // the unfiltered count for this employee.
        AppDriver.waitUntil("the jobs", () -> careers.recyclerView.getAdapter().getItemCount() == 4);
        Spinner locations = careers.findViewById(R.id.state);
        // Four location entries, one of them "All", which the end of the test picks again to lift
        // the filter.
        assertEquals(4, locations.getCount());
        HrDriver.select(locations, "Chennai-Ambattur");
        // Picking a location filters the same adapter in place, so its four rows become two.
        assertEquals(2, careers.recyclerView.getAdapter().getItemCount());
        Spinner levels = careers.findViewById(R.id.levelSpinner);
        // The first three level entries are joined into one string so a single assertion checks
        // their order. The spinner holds more than these, since L4 is picked later.
        assertEquals("All L2 L3", levels.getItemAtPosition(0) + " " + levels.getItemAtPosition(1) + " " + levels.getItemAtPosition(2));
        HrDriver.select(levels, "L3");
        // The location and the level together leave one job; tapRow waits until that one row is
        // counted and laid out, then taps it.
        HrDriver.tapRow(careers.recyclerView, 1, 0);
        // The tap expands the row, so layout has to settle before the row's text is read.
        HrDriver.settle();
        View job = careers.recyclerView.getChildAt(0);
        String shown = AppDriver.visibleText(job);
        // The expanded text begins with the title, the location, and a level line in which three
        // spaces separate the level from the job ID.
        assertTrue(shown, shown.startsWith("Team Lead - Customer Care\nChennai-Ambattur\nLevel: L3   Job ID: 21001\n"));
        assertTrue(shown, shown.contains("Lead a team of 12 associates"));
        job.findViewById(R.id.jobApply).performClick();
        Intent apply = AppDriver.nextStarted();
        assertEquals(DocumentViewer.class.getName(), apply.getComponent().getClassName());
        assertEquals("https://careers.example/careersection/1/jobdetail.ftl?job=21001", apply.getStringExtra("document_url"));

        // With location back at "All", L4 leaves one job across every location, and its location
        // reads "Anywhere".
        HrDriver.select(locations, "All");
        HrDriver.select(levels, "L4");
        assertEquals(1, careers.recyclerView.getAdapter().getItemCount());
        assertEquals("Anywhere\n", AppDriver.visibleText(careers.recyclerView.getChildAt(0).findViewById(R.id.jobLocation)));
    }

    /** A country without internal postings shows "No Jobs found". */
    @Test
    public void noJobsFound() {
        TaleoActivity careers = HrDriver.open("kerry.brown", "internal_carrers", TaleoActivity.class);
        AppDriver.waitForText(careers, "No Jobs found");
        // The list is hidden, not just empty, when no jobs come back.
        assertEquals(View.GONE, careers.recyclerView.getVisibility());
    }
}
