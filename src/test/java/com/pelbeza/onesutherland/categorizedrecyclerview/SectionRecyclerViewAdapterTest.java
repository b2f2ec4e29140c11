/*
 * Checks how the notification adapter turns sections into rows. Each section becomes a header row
 * followed by its child rows, and each child's view type follows the notification's type. The test
 * then checks that an inserted child shifts the rows after it. It also checks that a section list
 * changed by the caller shows up once it is handed to notifyDataChanged.
 */
package com.pelbeza.onesutherland.categorizedrecyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelbeza.onesutherland.adapter.NotificationCategorizedAdapter.SectionHeader;
import com.pelbeza.onesutherland.adapter.NotificationCategorizedAdapter;
import com.pelbeza.onesutherland.model.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notification list's rows: headers and children flattened in order, typed by kind. */
@RunWith(RobolectricTestRunner.class)
public class SectionRecyclerViewAdapterTest {

    /**
     * Only the type is set, through the Realm-generated accessor, because the view type depends on
     * nothing else.
     */
    private static Notification notification(String type) {
        Notification notification = new Notification();
        notification.realmSet$type(type);
        return notification;
    }

    @Test
    public void sectionsFlattenToHeaderAndChildRowsTypedByKind() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SectionHeader> sections = new ArrayList<>();
        // Two sections of two children each give 2 headers + 4 children = 6 rows.
        sections.add(new SectionHeader(new ArrayList<>(Arrays.asList(notification("image"), notification("document"))), "Now", 0));
        sections.add(new SectionHeader(new ArrayList<>(Arrays.asList(notification("video"), notification("text"))), "Today", 0));
        NotificationCategorizedAdapter adapter = new NotificationCategorizedAdapter(activity, sections);

        assertEquals(6, adapter.getItemCount());
        // The expected types are header, image 3, document 4, header, video 5, text 2. Children
        // and headers share one flat row index.
        int[] expected = {SectionRecyclerViewAdapter.VIEW_TYPE_SECTION, 3, 4, SectionRecyclerViewAdapter.VIEW_TYPE_SECTION, 5, 2};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("row " + i, expected[i], adapter.getItemViewType(i));
        }

        // A refresh puts a new button row first in the second section.
        adapter.insertNewChild(notification("button"), 1, 0);
        // The new child goes to section 1 at child position 0. Rows then run: header, image,
        // document, header, button, video, text. The button takes row 4 with type 4, and video
        // moves to row 5.
        assertEquals(7, adapter.getItemCount());
        assertEquals(4, adapter.getItemViewType(4));
        assertEquals(5, adapter.getItemViewType(5));

        // A new section added by the screen shows after notifyDataChanged.
        sections.add(0, new SectionHeader(new ArrayList<>(Arrays.asList(notification("text"))), "Now", 0));
        // The list was changed in place, and the adapter only counts the new section once it is
        // given the list again. One header plus one child adds 2 rows, so 7 + 2 = 9, and the old
        // first header moves to row 2.
        adapter.notifyDataChanged(sections);
        assertEquals(9, adapter.getItemCount());
        assertEquals(SectionRecyclerViewAdapter.VIEW_TYPE_SECTION, adapter.getItemViewType(2));
    }
}
