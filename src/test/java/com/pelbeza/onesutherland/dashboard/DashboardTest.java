/*
 * These tests drive the dashboard area under Robolectric. Each test first reaches a dashboard
 * through DashSteps, either by signing in through the real screen or by launching on a session
 * stored in Utility preferences. The tests then act on views, menu items or methods of the
 * activity, and check what the screen shows, which activity the app started, which toast came last
 * and which dialog is open. Started intents are taken one at a time from AppDriver.nextStarted, so
 * each check must follow the tap that caused it. Waits hand control to AppDriver.waitUntil, and
 * clock-driven behaviour is advanced with idleFor on the main looper.
 */
package com.pelbeza.onesutherland.dashboard;

import static com.pelbeza.onesutherland.AppDriver.find;
import static com.pelbeza.onesutherland.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.AboutActivity;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.DocumentViewer;
import com.pelbeza.onesutherland.activities.FeedActivity;
import com.pelbeza.onesutherland.activities.FeedBackActivity;
import com.pelbeza.onesutherland.activities.MyProfileActivity;
import com.pelbeza.onesutherland.activities.SearchActivity;
import com.pelbeza.onesutherland.utils.IOUtils;
import com.pelbeza.onesutherland.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The dashboard itself, its tiles, search, the emergency contact,
 * feedback and About, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** Greeting, date, time of day, country; India's 31 tiles on 4 pages with dots, 5 links, 2 banners. */
    @Test
    public void dashboardGreetsTheEmployeeAndShowsTheirTilesLinksAndBanners() {
        // signedIn returns only after the tile pager's adapter has at least one page, so every
        // count below is read after the settings answer has filled the screen.
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        assertEquals("Asha !", text(dashboard, R.id.userName));
        // The expected values come from the same IOUtils helpers for the current hour and date, so
        // the test passes at any time of day; the view's text ends with one space after the
        // phrase.
        assertEquals(IOUtils.getTimeInWords() + " ", text(dashboard, R.id.timeInWords));
        assertEquals(IOUtils.getCurrentDate(dashboard), text(dashboard, R.id.date));
        // getCreatedFromResId gives the resource id the image's drawable was built from, and it is
        // compared with the id returned by getTimeInIcons.
        assertEquals(IOUtils.getTimeInIcons(),
                shadowOf(((ImageView) dashboard.findViewById(R.id.timeIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("India", text(dashboard, R.id.countryName));
        // Header view 0 is the drawer header; its nav_email view holds the job title, not an
        // address.
        assertEquals("Asha Rao", text(dashboard.navigationView.getHeaderView(0), R.id.nav_name));
        assertEquals("Team Lead", text(dashboard.navigationView.getHeaderView(0), R.id.nav_email));

        ViewPager pages = dashboard.findViewById(R.id.viewPager);
        assertEquals(4, pages.getAdapter().getCount());
        // The dot strip has one dot per page, so its child count matches the page count of 4.
        assertEquals(4, ((LinearLayout) dashboard.findViewById(R.id.SliderDots)).getChildCount());
        // The snap list holds the link tiles, five for this employee.
        assertEquals(5, ((RecyclerView) dashboard.findViewById(R.id.startSnapRecyclerView)).getAdapter().getItemCount());
        ViewPager banners = dashboard.findViewById(R.id.topViewPager);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) dashboard.findViewById(R.id.topSliderDots)).getChildCount());
        // Waiting for a banner caption makes sure the banner content is on screen before the clock
        // is advanced.
        AppDriver.waitForText(dashboard, "Vaccination drive at Chennai");
        // Advancing the main looper by 3100 ms lets the pager's scheduled page change run, which
        // moves the banners from item 0 to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, banners.getCurrentItem());
    }

    /** AppSettings answers: a disabled account's dialog closes the dashboard; a refusal is toasted. */
    @Test
    public void disabledAccountIsToldSoAndARefusedRequestIsToasted() {
        // keptSession stores the login, employee id and country code before launch, so the
        // dashboard asks for this employee's settings without a sign-in; the answer for this
        // account is "disabled".
        DashboardActivity disabled = DashSteps.keptSession("ravi.kumar", "100871", "IND02");
        AlertDialog dialog = DashSteps.latestAlert();
        // An always-true condition ends the wait on its first check; it gives pending main-thread
        // work a turn before the dialog's text is read.
        AppDriver.waitUntil("the dialog's layout", () -> true);
        assertTrue(AppDriver.visibleText(dialog.getWindow().getDecorView()).contains("Disabled!!!"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isFinishing turns true once the positive button's handler has closed the dashboard.
        AppDriver.waitUntil("the dashboard to close", disabled::isFinishing);

        // A second dashboard is launched for an employee id the settings call refuses; the refusal
        // reaches the user only as a toast.
        DashSteps.keptSession("someone.else", "999", "IND01");
        AppDriver.waitUntil("the refusal", () -> AppDriver.lastToast().equals("Employee not found"));
    }

    /** An app tile opens its screen by code, a link tile and a banner open their pages in the app. */
    @Test
    public void tilesOpenTheirScreensAndLinksTheirPages() {
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        // tap climbs from the matching text view to its first clickable ancestor, so the whole
        // tile receives the click.
        DashSteps.tap(dashboard, "News Feed");
        Intent next = AppDriver.nextStarted();
        assertEquals(FeedActivity.class.getName(), next.getComponent().getClassName());
        // The tile's title is passed to the opened screen in the "title" extra.
        assertEquals("News Feed", next.getStringExtra("title"));

        DashSteps.tap(dashboard, "People Portal");
        next = AppDriver.nextStarted();
        // Link tiles open inside the app through DocumentViewer, with the page address in the
        // "document_url" extra.
        assertEquals(DocumentViewer.class.getName(), next.getComponent().getClassName());
        assertEquals("https://peopleportal.ehr.com/gbl/en/Pages/default.aspx", next.getStringExtra("document_url"));

        // The banner is found and tapped by its caption text.
        DashSteps.tap(dashboard, "Welcome to the new app");
        assertEquals("https://frontpage.company.example/SitePages/Home.aspx",
                AppDriver.nextStarted().getStringExtra("document_url"));
    }

    /** An unknown code asks for an update; iRoz and Transport open their app when installed, else their page. */
    @Test
    public void unknownCodesAskForAnUpdateAndOutsideAppsOpenAppOrPage() {
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        // navigateItem is given a name, code and type directly; a code the dashboard has no branch
        // for only shows the update toast, so nextScreen returns "".
        dashboard.navigateItem(dashboard, "HR Chat", "hr_chat", "APP");
        assertEquals("Please update the app to use feature.", AppDriver.lastToast());
        assertEquals("", DashSteps.nextScreen());

        // With no matching package installed, the started intent carries a page address as its
        // data: a store listing for iRoz and a web page for Transport.
        dashboard.navigateItem(dashboard, "iRoz", "iroz", "APP");
        assertEquals("https://play.google.com/store/apps/details?id=sgs.iroz.ta",
                AppDriver.nextStarted().getDataString());
        dashboard.navigateItem(dashboard, "Transport", "transport", "APP");
        assertEquals("https://transport.example/smarttravel/mobileapp/index.html",
                AppDriver.nextStarted().getDataString());

        // Installing the package, adding an activity and giving it a MAIN/LAUNCHER filter makes
        // the package resolvable as a launchable app, so the same call now starts that activity
        // instead of the page.
        PackageInfo transport = new PackageInfo();
        transport.packageName = "com.pelbeza.transportemployee";
        shadowOf(dashboard.getPackageManager()).installPackage(transport);
        ComponentName main = new ComponentName(transport.packageName, transport.packageName + ".Main");
        shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(dashboard.getPackageManager()).addIntentFilterForActivity(main, launcher);
        dashboard.navigateItem(dashboard, "Transport", "transport", "APP");
        assertEquals(main, AppDriver.nextStarted().getComponent());
    }

    /** The search box lists every tile, narrows them as the user types, and a result opens its screen. */
    @Test
    public void searchNarrowsTheTilesAndAResultOpensItsScreen() {
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        // Clicking the search view starts SearchActivity, and follow picks up that started
        // activity.
        dashboard.findViewById(R.id.topSearchView).performClick();
        SearchActivity search = AppDriver.follow(SearchActivity.class);
        RecyclerView results = search.findViewById(R.id.recyclerView);
        // 31 app tiles plus 5 link tiles are expected, so both lists are searchable.
        assertEquals(31 + 5, results.getAdapter().getItemCount());

        SearchView box = find(search.getWindow().getDecorView(), SearchView.class);
        // setQuery with submit false only changes the text; filtering follows the text, and "PAY"
        // in capitals still matches two titles, so matching ignores case.
        box.setQuery("PAY", false);
        AppDriver.waitUntil("Pay Slip and Choice Pay", () -> results.getAdapter().getItemCount() == 2);
        box.setQuery("profile", false);
        AppDriver.waitUntil("My Profile", () -> results.getAdapter().getItemCount() == 1);
        // row scrolls position 0 into view and waits for its view holder before the click.
        DashSteps.row(results, 0).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(MyProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("My Profile", next.getStringExtra("title"));
    }

    /** When camera and storage are refused, the photo sources are not offered. */
    @Test
    public void photoIsNotOfferedWithoutPermission() {
        DashboardActivity dashboard = DashSteps.keptSession("asha.rao", "100234", "IND01");
        dashboard.findViewById(R.id.userImage).performClick();
        // The photo click requests permissions. The test answers in place of the system with the
        // first one denied and the rest granted, in the order they were requested.
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("You must allow permission to set profile picture", AppDriver.lastToast());
        // A single refused permission is enough to withhold the photo source dialog: no dialog is
        // showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The drawer's emergency contact is entered, saved, and shown when opened again. */
    @Test
    public void emergencyContactIsEnteredAndSaved() {
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_emergency_contact).isVisible());
        // performIdentifierAction runs the menu item's handler the way a drawer tap would.
        drawer.getMenu().performIdentifierAction(R.id.nav_emergency_contact, 0);
        AlertDialog dialog = DashSteps.latestAlert();
        // The spaces around the number show that the value is trimmed before it is saved.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(" +91 9000012345 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the number to be saved", () -> !dialog.isShowing());
        assertEquals("+91 9000012345", Utility.getEmergencyContact(dashboard));

        // Reopening the entry loads the saved number back into the field.
        drawer.getMenu().performIdentifierAction(R.id.nav_emergency_contact, 0);
        AlertDialog again = DashSteps.latestAlert();
        assertEquals("+91 9000012345", find(again.getWindow().getDecorView(), EditText.class).getText().toString());
    }

    /** The entry is hidden for a geo code the code does not list. */
    @Test
    public void emergencyContactIsHiddenOutsideTheListedGeos() {
        // This country code is not one the drawer shows the emergency entry for.
        DashboardActivity dashboard = DashSteps.keptSession("miguel.santos", "200417", "PHL01");
        NavigationView drawer = dashboard.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.nav_emergency_contact).isVisible());
    }

    /** No rating is refused; three stars with a category and text are submitted and close the screen. */
    @Test
    public void feedbackNeedsARatingAndIsSubmitted() {
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        FeedBackActivity feedback = AppDriver.follow(FeedBackActivity.class);
        // Without a rating, submit only shows a toast and the screen stays open.
        feedback.findViewById(R.id.submitBtn).performClick();
        assertEquals("Rating should be given", AppDriver.lastToast());

        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(3);
        ((Spinner) feedback.findViewById(R.id.categorySpinner)).setSelection(1);
        ((EditText) feedback.findViewById(R.id.description)).setText("More tiles please");
        // A three-star rating with category index 1 and text is a complete submission; the screen
        // finishes once the answer arrives.
        feedback.findViewById(R.id.submitBtn).performClick();
        AppDriver.waitUntil("the answer", () -> feedback.isFinishing());
        assertEquals("Feedback submitted", AppDriver.lastToast());
    }

    /** Four or five stars switch off category and text; a refusal keeps the screen open with its message. */
    @Test
    public void highRatingsNeedNoCategoryAndARefusalKeepsTheScreen() {
        DashSteps.keptSession("asha.rao", "100234", "IND01");
        // keptSession stores the session values (and starts a dashboard), then the feedback screen
        // is started directly with no intent.
        FeedBackActivity feedback = AppDriver.start(FeedBackActivity.class, null);
        RatingBar rating = feedback.findViewById(R.id.ratingBar);
        rating.setRating(2);
        assertTrue(feedback.findViewById(R.id.categorySpinner).isEnabled());
        // Going from two to five stars disables both category and description, and submission
        // still succeeds without them.
        rating.setRating(5);
        assertFalse(feedback.findViewById(R.id.categorySpinner).isEnabled());
        assertFalse(feedback.findViewById(R.id.description).isEnabled());
        feedback.findViewById(R.id.submitBtn).performClick();
        AppDriver.waitUntil("the answer", () -> feedback.isFinishing());

        // Only the stored employee id is changed, so the next feedback screen submits for an id
        // that is refused.
        Utility.setEmpID(RuntimeEnvironment.getApplication(), "999");
        FeedBackActivity unknown = AppDriver.start(FeedBackActivity.class, null);
        ((RatingBar) unknown.findViewById(R.id.ratingBar)).setRating(1);
        unknown.findViewById(R.id.submitBtn).performClick();
        AppDriver.waitUntil("the refusal", () -> AppDriver.lastToast().equals("Employee not found"));
        // A refusal keeps the screen open, unlike a successful submission.
        assertFalse(unknown.isFinishing());
    }

    /** The drawer's About shows the app's name and version. */
    @Test
    public void aboutShowsNameAndVersion() {
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        dashboard.navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        AboutActivity about = AppDriver.follow(AboutActivity.class);
        // The About screen's name and version are read from their text views.
        assertEquals("OneApp", text(about, R.id.aboutAppName));
        assertEquals("Version 1.0", text(about, R.id.aboutVersion));
    }
}
