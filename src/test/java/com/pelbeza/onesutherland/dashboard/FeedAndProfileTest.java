/*
 * Checks the news feed and My profile screens, each reached by signing in and tapping its
 * dashboard tile. The feed test waits for four posts. It then reads an image, a text and a video
 * row, and toggles a like twice. Each profile test waits for data that arrives later, then reads
 * the bound views. One profile test follows a tap that copies the benefit-hub code to the
 * clipboard; the other covers an employee with no code, whose per-country rows are shown.
 */
package com.pelbeza.onesutherland.dashboard;

import static com.pelbeza.onesutherland.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.FeedActivity;
import com.pelbeza.onesutherland.activities.MyProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The news feed and My profile screens, opened from their dashboard tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAndProfileTest {

    /** Text, image and video posts with their times; like toggles. */
    @Test
    public void feedShowsItsPostsAndLikeToggles() {
        // Each test signs in on its own, so the screen loads with that employee's data and no
        // state is shared between tests.
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        FeedActivity feed = AppDriver.openTile(dashboard, "news_feed", FeedActivity.class);
        RecyclerView posts = feed.findViewById(R.id.recyclerView);
        // The adapter fills only after the feed request answers, so the test polls until all four
        // posts are bound before it reads a row.
        AppDriver.waitUntil("the feed", () -> posts.getAdapter().getItemCount() == 4);

        View image = DashSteps.row(posts, 0);
        assertEquals("HR Team", text(image, R.id.name));
        // The expected text comes from the same DateUtils call, with the same post time and a
        // resolution of 1000 ms, measured against the current clock, so the assertion does not
        // depend on how long ago that fixed time lies.
        assertEquals(DateUtils.getRelativeTimeSpanString(1620990000000L, System.currentTimeMillis(), 1000).toString(),
                text(image, R.id.timestamp));
        // Row 0 is an image post: its media area shows while the play button stays gone, which is
        // what sets it apart from the video row at position 3.
        assertEquals(View.VISIBLE, image.findViewById(R.id.mediaContainer).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.feedPlayBtn).getVisibility());
        View post = DashSteps.row(posts, 1);
        // A text-only post hides the whole media area and shows its link as plain text.
        assertEquals(View.GONE, post.findViewById(R.id.mediaContainer).getVisibility());
        assertEquals("https://passwordreset.company.example/", text(post, R.id.txtUrl));
        View video = DashSteps.row(posts, 3);
        assertEquals("Learning Team", text(video, R.id.name));
        assertEquals(View.VISIBLE, video.findViewById(R.id.feedPlayBtn).getVisibility());

        // The like control is a TextView whose text colour carries the state: the first click
        // turns it red and the second turns it black again, so a click toggles the state rather
        // than only setting it.
        TextView like = DashSteps.row(posts, 0).findViewById(R.id.likeBtn);
        like.performClick();
        assertEquals(ContextCompat.getColor(feed, R.color.red_color), like.getCurrentTextColor());
        like.performClick();
        assertEquals(ContextCompat.getColor(feed, R.color.black), like.getCurrentTextColor());
    }

    /** The stored details and the benefit-hub number, which a tap copies. */
    @Test
    public void myProfileShowsDetailsAndCopiesTheBenefitHubNumber() {
        DashboardActivity dashboard = DashSteps.signedIn("asha.rao", "Asha@2021");
        MyProfileActivity profile = AppDriver.openTile(dashboard, "my_profile", MyProfileActivity.class);
        // The decor view serves as the root, so text() can find any id on the screen.
        View screen = profile.getWindow().getDecorView();
        // The details are filled in asynchronously. The test waits only for the benefit-hub line
        // and reads the other fields straight after it, relying on them being bound by then.
        AppDriver.waitForText(profile, "Benefit Hub Code : BH-100234");
        // The name view also carries the employee number in brackets, and the view with the
        // id-like name holds the designation.
        assertEquals("Asha Rao (100234)", text(screen, R.id.empName));
        assertEquals("Team Lead", text(screen, R.id.empID));
        assertEquals("Customer Care", text(screen, R.id.empProgramName));
        assertEquals("Chennai - Ambattur", text(screen, R.id.empFacilityName));
        assertEquals("asha.rao@company.example", text(screen, R.id.empEmail));
        assertEquals("India", text(screen, R.id.empCountryName));

        // The tap puts only the code into the primary clip, without its label, and confirms this
        // with a toast.
        profile.findViewById(R.id.hinNumber).performClick();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BH-100234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied", AppDriver.lastToast());
    }

    /** Without a benefit-hub number the line stays hidden and the country's profile rows follow. */
    @Test
    public void profileRowsFollowWhenThereIsNoBenefitHubNumber() {
        DashboardActivity dashboard = DashSteps.signedIn("miguel.santos", "Miguel@2021");
        MyProfileActivity profile = AppDriver.openTile(dashboard, "my_profile", MyProfileActivity.class);
        // With no benefit-hub line there is nothing to wait for by text, so the test polls until
        // the codes container turns visible.
        AppDriver.waitUntil("the profile rows",
                () -> profile.findViewById(R.id.codesMainContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.hinNumber).getVisibility());
        LinearLayout rows = profile.findViewById(R.id.codesContainer);
        // There is one row per code for this country. Each value view holds its own " : "
        // separator, so a key and its value read as one line.
        assertEquals(4, rows.getChildCount());
        assertEquals("SSS No", text(rows.getChildAt(0), R.id.key));
        assertEquals(" : 34-5678901-2", text(rows.getChildAt(0), R.id.value));
        assertEquals("TIN", text(rows.getChildAt(3), R.id.key));
    }
}
