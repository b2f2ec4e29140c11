/*
 * Robolectric tests that sign in, open a health-and-safety tile from the dashboard, wait for the
 * screen's text and then click entries, checking which activity or intent each click starts and
 * the extras it carries. Rows and labels are found through HealthSteps, which climbs from a shown
 * text to its list item so the click lands on the item. Two tests first call nextFile to queue a
 * crafted answer for one file and then reopen the tile, so that answer is read only by the second
 * opening. They check the failure toast and any entry that still appears.
 */
package com.pelbeza.onesutherland.health;

import static com.pelbeza.onesutherland.AppDriver.follow;
import static com.pelbeza.onesutherland.AppDriver.lastToast;
import static com.pelbeza.onesutherland.AppDriver.nextStarted;
import static com.pelbeza.onesutherland.AppDriver.visibleText;
import static com.pelbeza.onesutherland.AppDriver.waitForText;
import static com.pelbeza.onesutherland.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelbeza.onesutherland.health.HealthSteps.nextFile;
import static com.pelbeza.onesutherland.health.HealthSteps.open;
import static com.pelbeza.onesutherland.health.HealthSteps.row;
import static com.pelbeza.onesutherland.health.HealthSteps.textView;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.Covid19Activity;
import com.pelbeza.onesutherland.activities.CovidCenterMainActivity;
import com.pelbeza.onesutherland.activities.CovidWebsites;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.DocumentViewer;
import com.pelbeza.onesutherland.activities.GuidelinesActivity;
import com.pelbeza.onesutherland.activities.PDFViewer;
import com.pelbeza.onesutherland.activities.PDFViewer1;
import com.pelbeza.onesutherland.activities.SHATelemedicineActivity;
import com.pelbeza.onesutherland.activities.SecurityAndHSE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The health-and-safety information screens, opened from their dashboard tiles against the
 * backend replacement: COVID-19 pictures, helplines, guidelines, security documents, telemedicine.
 */
@Config(qualifiers = "w360dp-h1280dp")
@RunWith(RobolectricTestRunner.class)
public class HseDocumentsTest {

    @Test
    public void covidPicturesArePagedWithTheirPosition() throws Exception {
        // The dashboard is kept so the same tile can be opened a second time after a crafted file
        // is queued.
        DashboardActivity home = AppDriver.signIn("asha.rao", "Asha@2021");
        Covid19Activity screen = AppDriver.openTile(home, "covid_19", Covid19Activity.class);
        // The title reads position/count, so "1/4" means the first of four pictures; waiting for
        // it waits for the pictures to load.
        waitUntil("the pictures", () -> "1/4".equals(String.valueOf(screen.getSupportActionBar().getTitle())));
        ViewPager pager = screen.findViewById(R.id.vp_base_app);
        assertEquals(4, pager.getAdapter().getCount());
        // The index is zero-based: item 2 is the third page, so the title must read "3/4", and it
        // must change at once because no wait follows.
        pager.setCurrentItem(2);
        assertEquals("3/4", String.valueOf(screen.getSupportActionBar().getTitle()));

        // a file without pictures says so
        nextFile("CovidImages", "{\"statusCode\": \"1\", \"result\": {\"CovidImages\": []}}");
        // This second opening reads the queued file with an empty picture list; the screen it
        // returns is not kept, and only the toast is checked.
        AppDriver.openTile(home, "covid_19", Covid19Activity.class);
        AppDriver.waitForToast("Failure, Try again");
    }

    @Test
    public void helplinesDialOpenPdfsAndPages() throws Exception {
        DashboardActivity home = AppDriver.signIn("asha.rao", "Asha@2021");
        CovidWebsites screen = AppDriver.openTile(home, "covid_websites", CovidWebsites.class);
        waitForText(screen, "National COVID-19 helpline");
        String shown = visibleText(screen.getWindow().getDecorView());
        // The label and its number must be shown as consecutive lines of visible text.
        assertTrue(shown, shown.contains("State control room, Tamil Nadu\n104"));

        textView(screen, "1075").performClick();
        Intent dial = nextStarted();
        // The number opens the dialler with a tel: URI rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1075", dial.getDataString());

        row(screen, "Home isolation guide").performClick();
        Intent pdf = nextStarted();
        assertEquals(PDFViewer.class.getName(), pdf.getComponent().getClassName());
        // PDFViewer takes its address in the "file_path" extra, while PDFViewer1 further down uses
        // "url".
        assertEquals("https://files.example/app/hse/Home_isolation_guide.pdf", pdf.getStringExtra("file_path"));

        row(screen, "Vaccination portal").performClick();
        // Web entries open inside the app's DocumentViewer, with the address in "document_url".
        assertEquals("https://mapps.corp.example/EssentialEmployee/cowin_ass.html",
                follow(DocumentViewer.class).getIntent().getStringExtra("document_url"));

        // a file that breaks after its first entry shows that entry and says it failed
        nextFile("Websites", "{\"statusCode\": \"1\", \"result\": {\"Websites\": [{\"name\": \"Ambulance\", \"number\": \"108\"}, \"104\"]}}");
        // The queued list's second element is a bare string instead of an object, so reading fails
        // after the first entry; that entry must still be shown next to the failure toast.
        CovidWebsites broken = AppDriver.openTile(home, "covid_websites", CovidWebsites.class);
        AppDriver.waitForToast("Failure, Try again");
        waitForText(broken, "Ambulance");
    }

    @Test
    public void guidelinesShowActiveDocumentsAndFollowTheirPaths() {
        GuidelinesActivity screen = open("asha.rao", "Asha@2021", "covid_help", GuidelinesActivity.class);
        waitForText(screen, "Government helplines");
        String shown = visibleText(screen.getWindow().getDecorView());
        // The check fixes the order: each section heading is followed by its own entries.
        assertTrue(shown, shown.contains("Workplace\nReturn to office guidelines\nVaccination\nFind a vaccination centre\n"));
        // The test's name says only active documents are listed, and this entry must not appear.
        assertFalse(shown, shown.contains("Lockdown travel pass"));

        row(screen, "Return to office guidelines").performClick();
        Intent pdf = nextStarted();
        assertEquals(PDFViewer1.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://files.example/app/HSE/docs/Return_to_office_guidelines.pdf", pdf.getStringExtra("url"));

        row(screen, "Find a vaccination centre").performClick();
        // The vaccination entry opens the centre search instead of a document.
        assertEquals(CovidCenterMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        row(screen, "Government helplines").performClick();
        // The helplines entry opens the COVID websites screen; waiting for its first label shows
        // that its list loaded.
        waitForText(follow(CovidWebsites.class), "National COVID-19 helpline");
    }

    @Test
    public void securityDocumentsAreListedBySectionAndOpen() {
        SecurityAndHSE screen = open("kerry.brown", "Kerry@2021", "security_hse", SecurityAndHSE.class);
        waitForText(screen, "Fire evacuation plan");
        String shown = visibleText(screen.getWindow().getDecorView());
        // Sections and their documents must appear in this order, security first.
        assertTrue(shown, shown.contains("Security\nPhysical security policy\nVisitor management\n"
                + "Health, safety and environment\nFire evacuation plan"));

        row(screen, "Fire evacuation plan").performClick();
        Intent pdf = nextStarted();
        assertEquals(PDFViewer1.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://docs.corp.example/hse/docs/Fire_evacuation_plan.pdf", pdf.getStringExtra("url"));
    }

    @Test
    public void telemedicineShowsTheProviderLinksAndBooks() {
        SHATelemedicineActivity screen = open("asha.rao", "Asha@2021", "sha_telemedicine",
                SHATelemedicineActivity.class);
        waitForText(screen, "CareConnect Telehealth");
        String shown = visibleText(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("How to book a consultation\nFrequently asked questions"));
        // No "No reference links" toast may have appeared, so the provider's links were found.
        assertFalse(lastToast().contains("No reference links"));

        textView(screen, "Frequently asked questions").performClick();
        assertEquals("https://intranet.example/SitePages/Telemedicine-FAQ.aspx",
                follow(DocumentViewer.class).getIntent().getStringExtra("document_url"));

        screen.findViewById(R.id.book).performClick();
        // The book button starts an intent whose data is the provider app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.careconnect.telehealth", nextStarted().getDataString());
    }
}
