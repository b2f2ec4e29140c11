/*
 * Checks the performance-incentive screens of India, Jamaica and the Philippines, each opened from
 * its own tile by an employee of that country. text() looks views up by resource name at runtime,
 * which lets rows() build numbered ids and read each month's status, payout and optional target
 * into one newline-separated string for a single assertion. waitForDetails polls until the top
 * container is visible before anything is read. The India test also expands the incentive groups
 * and opens the policy, and the last test covers an employee with no details.
 */
package com.pelbeza.onesutherland.hr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DocumentViewer;
import com.pelbeza.onesutherland.activities.PIActivity;
import com.pelbeza.onesutherland.activities.PIJamaicaActivity;
import com.pelbeza.onesutherland.activities.PIPHLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Performance incentives: the project, joining date, monthly rows and groups of each country's screen. */
@RunWith(RobolectricTestRunner.class)
public class IncentiveTest {

    /**
     * Resolves the id by name in the app's package, so callers can pass names built at runtime
     * such as "piPayOut2".
     */
    private static String text(Activity screen, String id) {
        return ((TextView) screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()))).getText().toString();
    }

    /** Each row as "status payout target", the target left out where the screen has none. */
    private static String rows(Activity screen, int count, boolean targets) {
        StringBuilder out = new StringBuilder();
        // Rows are numbered from 1 up to count inclusive. With count 3 and no targets the result
        // is three lines of "status payout", each ending in a newline.
        for (int i = 1; i <= count; i++) {
            out.append(text(screen, "eligibleStatus" + i)).append(' ').append(text(screen, "piPayOut" + i))
                    .append(targets ? " " + text(screen, "target" + i) : "").append('\n');
        }
        return out.toString();
    }

    private static void waitForDetails(Activity screen) {
        AppDriver.waitUntil("the details", () -> screen.findViewById(R.id.topContainer).getVisibility() == View.VISIBLE);
    }

    /**
     * India: a score under 80 per cent is not eligible and pays 0; the special and other groups
     * show with their totals and expand to their payouts; the policy opens in the app.
     */
    @Test
    public void indiaRowsGroupsAndPolicy() {
        PIActivity pi = HrDriver.open("asha.rao", "pi_details", PIActivity.class);
        waitForDetails(pi);
        // The rupee sign comes from the app's string resource, so the expected strings use that
        // resource and not a literal.
        String rs = pi.getString(R.string.rs);
        assertEquals("CC-CHN-114 1-Jun-2015 " + rs + "5000", text(pi, "projectID") + " " + text(pi, "doj") + " " + text(pi, "performanceIncentive"));
        // The second month is the not-eligible case from the test's comment, shown with a payout
        // of 0.
        assertEquals("Eligible " + rs + "4800\nNot Eligible " + rs + "0\nEligible " + rs + "5200\n", rows(pi, 3, false));
        // Tapping the first header expands the monthly incentive container.
        pi.findViewById(R.id.incentiveContainers1).performClick();
        assertEquals(View.VISIBLE, pi.findViewById(R.id.incentiveContainer).getVisibility());

        ViewGroup groups = pi.findViewById(R.id.otherIncentiveContainer);
        // Two group headers, each followed by its total. The special total of 750 matches the 300
        // and 450 months shown once that group is expanded.
        assertEquals("Special Incentive\n" + rs + "750\nOther Incentive\n" + rs + "1000\n", AppDriver.visibleText(groups));
        groups.getChildAt(0).performClick();
        assertEquals("Jan-21\n" + rs + "300\nFeb-21\n" + rs + "450\n", AppDriver.visibleText(groups.getChildAt(0).findViewById(R.id.sub_item)));
        // The "no items" view stays hidden because groups were returned.
        assertEquals(View.GONE, pi.findViewById(R.id.notItems).getVisibility());

        pi.findViewById(R.id.policyDoc).performClick();
        // The policy opens in the in-app DocumentViewer with the document's address passed as an
        // extra, not in an outside browser.
        Intent policy = AppDriver.nextStarted();
        assertEquals(DocumentViewer.class.getName(), policy.getComponent().getClassName());
        assertEquals("https://frontpage.company.example/sites/peopleportal/India/Shared%20Documents/Policies/"
                + "POL_PI%20Policy%20for%20L1-%20L3%20in%20Service%20Delivery_IND.pdf", policy.getStringExtra("document_url"));
    }

    /** Jamaica and the Philippines: six months with their targets, payouts without a currency. */
    @Test
    public void jamaicaAndPhilippineRows() {
        PIJamaicaActivity jamaica = HrDriver.open("kerry.brown", "pi_jamaica", PIJamaicaActivity.class);
        waitForDetails(jamaica);
        assertEquals("COL-KIN-007", text(jamaica, "projectID"));
        // Six months at a target of 45000 each; payouts are plain numbers with no currency prefix,
        // and not-eligible months pay 0.
        assertEquals("Eligible 41400 45000\nEligible 36450 45000\nNot Eligible 0 45000\nEligible 49500 45000\n"
                + "Eligible 42750 45000\nNot Eligible 0 45000\n", rows(jamaica, 6, true));

        PIPHLActivity philippines = HrDriver.open("miguel.santos", "pi_phl", PIPHLActivity.class);
        waitForDetails(philippines);
        // The Philippine screen also shows the joining date next to the project.
        assertEquals("TS-MNL-022 15-Feb-2017", text(philippines, "projectID") + " " + text(philippines, "doj"));
        assertEquals("Eligible 3080 3500\nEligible 3185 3500\nNot Eligible 0 3500\nEligible 3500 3500\n"
                + "Eligible 2975 3500\nNot Eligible 0 3500\n", rows(philippines, 6, true));
    }

    /** An employee without incentive details sees "No details found". */
    @Test
    public void noDetails() {
        PIActivity pi = HrDriver.open("priya.nair", "pi_details", PIActivity.class);
        AppDriver.waitForText(pi, "No details found");
        // Without details, the incentive header is hidden along with the message being shown.
        assertEquals(View.GONE, pi.findViewById(R.id.incentiveContainers1).getVisibility());
    }
}
