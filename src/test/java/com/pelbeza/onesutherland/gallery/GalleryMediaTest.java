/*
 * Drives the media, document, ID-card and web-link screens end to end under Robolectric. Each test
 * either signs in and opens a dashboard tile through AppDriver or starts an activity directly,
 * waits for asynchronous loads with waitUntil, and then checks visible text, Glide load state or
 * shadow state. PDF pages come from ShadowPdfRenderer and its page shadow, installed through
 * @Config. Some tests feed items straight into fragments or adapters and call getView with an
 * existing child as convertView, to check that a recycled cell drops its earlier picture. The
 * private helpers at the end build fake web requests, click rows once they exist, test Glide
 * completion and read raw bytes from a URL.
 */
package com.pelbeza.onesutherland.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.pelbeza.onesutherland.AppDriver;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.ShadowPdfRenderer;
import com.pelbeza.onesutherland.activities.DashboardActivity;
import com.pelbeza.onesutherland.activities.DocumentViewer;
import com.pelbeza.onesutherland.activities.FullScreenImageView;
import com.pelbeza.onesutherland.activities.GalleryHomeActivity;
import com.pelbeza.onesutherland.activities.IDCardActivity;
import com.pelbeza.onesutherland.activities.LOAEmployeeActivity;
import com.pelbeza.onesutherland.activities.PDFViewer;
import com.pelbeza.onesutherland.activities.PDFViewer1;
import com.pelbeza.onesutherland.activities.VideoGalleryActivity;
import com.pelbeza.onesutherland.activities.VideoPlayer;
import com.pelbeza.onesutherland.fragment.PhotosFragment;
import com.pelbeza.onesutherland.fragment.VideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The gallery, video, document and ID card screens against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class GalleryMediaTest {

    /** Images are grouped into albums by author in order of appearance, each album newest first; videos newest first. */
    @Test
    public void galleryShowsAlbumsPhotosPreviewAndVideos() {
        DashboardActivity dashboard = AppDriver.signIn("asha.rao", "Asha@2021");
        GalleryHomeActivity home = AppDriver.openTile(dashboard, "gallery_new", GalleryHomeActivity.class);
        // Page 0 of the home pager adapter holds the albums; its grid fills asynchronously, so the
        // test waits for two cells before reading them.
        GridView albums = home.adapter.getItem(0).getView().findViewById(R.id.grid_view);
        AppDriver.waitUntil("albums", () -> albums.getChildCount() == 2);
        // The expected text has one line per visible text view in view order, so two albums give
        // two lines.
        assertEquals("Annual Day\nDiwali 2020\n", AppDriver.visibleText(albums));

        // Position 1 is the second album; the next screen's title must match it, which shows the
        // click passes that album's name along.
        click(albums, 1);
        AlbumActivity album = AppDriver.follow(AlbumActivity.class);
        assertEquals("Diwali 2020", album.getSupportActionBar().getTitle());
        GridView photos = album.findViewById(R.id.grid_view);
        assertEquals(3, photos.getAdapter().getCount());

        click(photos, 0);
        PhotoPreviewActivity preview = AppDriver.follow(PhotoPreviewActivity.class);
        ViewPager pager = preview.findViewById(R.id.vp_base_app);
        // The title is the current position plus one over the album's size, so the first photo of
        // three reads 1/3.
        assertEquals("1/3", preview.getSupportActionBar().getTitle());
        // ViewPager keeps one page on each side of the current one, so at position 0 pages 0 and 1
        // exist and both captions are visible.
        assertEquals("Lamps at the entrance\nRangoli contest\n", AppDriver.visibleText(pager));
        // Jumps straight to index 2 without animation; the title updates asynchronously, so the
        // test waits for 3/3 instead of asserting at once.
        pager.setCurrentItem(2, false);
        AppDriver.waitUntil("the last photo", () -> "3/3".contentEquals(preview.getSupportActionBar().getTitle()));
        assertEquals("Rangoli contest\n", AppDriver.visibleText(pager));

        ((ViewGroup) home.findViewById(R.id.bottom_navigation)).getChildAt(1).performClick();
        // The second bottom-navigation item switches the bar title to the videos tab.
        assertEquals("Videos", home.getSupportActionBar().getTitle());
        ListView videos = home.adapter.getItem(1).getView().findViewById(R.id.listView);
        AppDriver.waitUntil("videos", () -> videos.getChildCount() == 3);
        // Three rows give five lines, so one of the rows shows only a single line of text.
        assertEquals("Town hall 2021\nCorporate Communications\nSafety at the workplace\nDiwali celebrations\nChennai Engagement Team\n",
                AppDriver.visibleText(videos));
        click(videos, 0);
        VideoPlayer player = AppDriver.follow(VideoPlayer.class);
        // The tapped first row's video address must reach the player's VideoView unchanged.
        assertEquals("https://files.example/gallery/videos/townhall_2021.mp4",
                shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
    }

    /** With neither images nor videos for the employee's country, each tab says so. */
    @Test
    public void galleryTabsSayWhenEmpty() {
        DashboardActivity dashboard = AppDriver.signIn("kerry.brown", "Kerry@2021");
        GalleryHomeActivity home = AppDriver.openTile(dashboard, "gallery_new", GalleryHomeActivity.class);
        View images = home.adapter.getItem(0).getView();
        // The empty-state text appears only after the load finishes, so the test waits on that
        // text itself.
        AppDriver.waitUntil("No Images", () -> AppDriver.visibleText(images).equals("No Images\n"));
        assertEquals("No Videos\n", AppDriver.visibleText(home.adapter.getItem(1).getView()));
    }

    /**
     * Reused cells drop the earlier picture: an empty album's shows its name and the placeholder
     * (and a tap opens it), a video's without a thumbnail shows no image.
     */
    @Test
    public void reusedCellsDropTheEarlierPicture() {
        GalleryHomeActivity home = AppDriver.openTile(AppDriver.signIn("kerry.brown", "Kerry@2021"), "gallery_new", GalleryHomeActivity.class);
        AppDriver.waitUntil("No Images", () -> AppDriver.visibleText(home.adapter.getItem(0).getView()).equals("No Images\n"));
        // Photo items carry their image address in videoUrl; authorName is also set here, although
        // the album name comes from the map key.
        Gallery photo = new Gallery();
        photo.authorName = "Annual Day";
        photo.videoUrl = "https://files.example/gallery/images/annual_day_1.jpg";
        // LinkedHashMap keeps insertion order, so the loaded album is cell 0 and the empty one is
        // cell 1. The variable is typed as HashMap.
        HashMap<String, ArrayList<Gallery>> albumMap = new LinkedHashMap<>();
        albumMap.put("Annual Day", new ArrayList<>(Arrays.asList(photo)));
        albumMap.put("Sports Day", new ArrayList<>());
        ((PhotosFragment) home.adapter.getItem(0)).showVisibility(albumMap);
        GridView albums = home.adapter.getItem(0).getView().findViewById(R.id.grid_view);
        // Waits until cell 0's picture has fully loaded, so that reusing the cell would expose a
        // stale image if the adapter did not reset it.
        AppDriver.waitUntil("the album", () -> albums.getChildCount() == 2 && loaded(albums.getChildAt(0).findViewById(R.id.media_photo_image)));
        // Passes cell 0 as convertView for position 1, the recycling path a scrolling grid takes.
        View reused = albums.getAdapter().getView(1, albums.getChildAt(0), albums);
        assertEquals("Sports Day", AppDriver.text(reused, R.id.album_name));
        // getCreatedFromResId identifies the shown drawable by resource id, proving it is the
        // placeholder and not the loaded photo.
        assertEquals(R.drawable.placeholder, shadowOf(((ImageView) reused.findViewById(R.id.media_photo_image)).getDrawable()).getCreatedFromResId());
        // Tapping the empty album must still open it, titled with its name.
        click(albums, 1);
        assertEquals("Sports Day", AppDriver.follow(AlbumActivity.class).getSupportActionBar().getTitle());

        Gallery video = new Gallery();
        video.authorName = "HSE Team";
        video.videoThumbnail = "https://files.example/gallery/thumbs/workplace_safety.png";
        Gallery noThumbnail = new Gallery();
        // No thumbnail field is set, so this item's thumbnail stays at its default.
        noThumbnail.authorName = "HSE Team";
        ((VideosFragment) home.adapter.getItem(1)).showVisibility(new ArrayList<>(Arrays.asList(video, noThumbnail)));
        ListView videos = home.adapter.getItem(1).getView().findViewById(R.id.listView);
        AppDriver.waitUntil("the video", () -> videos.getChildCount() == 2 && loaded(videos.getChildAt(0).findViewById(R.id.media_photo_image)));
        // Reuses the row whose thumbnail has loaded for the item without one.
        View row = videos.getAdapter().getView(1, videos.getChildAt(0), videos);
        // Unlike an album cell, a video row is expected to be left with no drawable at all.
        assertEquals(null, ((ImageView) row.findViewById(R.id.media_photo_image)).getDrawable());
    }

    /** The older gallery's three albums with their counts; its pictures' hosts answer. */
    @Test
    public void olderGalleryShowsItsAlbumsAndPhotos() {
        DashboardActivity dashboard = AppDriver.signIn("miguel.santos", "Miguel@2021");
        GalleryActivity gallery = AppDriver.openTile(dashboard, "gallery", GalleryActivity.class);
        GridView albums = gallery.findViewById(R.id.grid_view);
        AppDriver.waitUntil("albums", () -> albums.getChildCount() == 3);
        // Each album contributes a name line and a count line, so three albums of 3, 7 and 5
        // photos give six lines.
        assertEquals("Anniversary\n3\nChristmas celebration\n7\nParties\n5\n", AppDriver.visibleText(albums));

        click(albums, 0);
        AlbumActivity album = AppDriver.follow(AlbumActivity.class);
        assertEquals("Anniversary", album.getSupportActionBar().getTitle());
        GridView photos = album.findViewById(R.id.grid_view);
        // Tapping the third photo opens the preview at index 2, which the title shows as 3/3.
        click(photos, 2);
        PhotoPreviewActivity preview = AppDriver.follow(PhotoPreviewActivity.class);
        assertEquals("3/3", preview.getSupportActionBar().getTitle());
        ViewPager pager = preview.findViewById(R.id.vp_base_app);
        // Requires both pages the pager has built to finish loading in the touch image view, which
        // shows their image hosts answered.
        AppDriver.waitUntil("the pictures", () -> loaded(pager.getChildAt(0).findViewById(R.id.touchScreen))
                && loaded(pager.getChildAt(1).findViewById(R.id.touchScreen)));
    }

    /** The video gallery lists the country's videos as the server gives them, up to one without an author; a tapped one plays. */
    @Test
    public void videoGalleryListsVideosAndPlaysOne() {
        DashboardActivity dashboard = AppDriver.signIn("miguel.santos", "Miguel@2021");
        VideoGalleryActivity gallery = AppDriver.openTile(dashboard, "video_gallery", VideoGalleryActivity.class);
        ListView videos = gallery.findViewById(R.id.listView);
        // Three rows give six lines here, so every listed video shows both a title and an author.
        AppDriver.waitUntil("videos", () -> videos.getChildCount() == 3);
        assertEquals("Safety at the workplace\nHSE Team\nTown hall 2021\nCorporate Communications\n"
                + "Manila sports day\nManila Engagement Team\n", AppDriver.visibleText(videos));

        // Position 2 is the third row, whose address must reach the player.
        click(videos, 2);
        VideoPlayer player = AppDriver.follow(VideoPlayer.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals("https://files.example/gallery/videos/sports_day_phl.mp4", video.getVideoURIString());
        // The shadow never prepares real media, so the test fires the activity's prepared listener
        // by hand. Passing null shows the listener does not need the MediaPlayer argument to start
        // playback.
        video.getOnPreparedListener().onPrepared(null);
        // ShadowVideoView records start() as the START state, which shows the listener started
        // playback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /** A cell reused for a photo without an address shows the placeholder, not the earlier photo. */
    @Test
    public void albumCellWithoutAddressShowsThePlaceholder() {
        Gallery photo = new Gallery();
        photo.videoUrl = "https://files.example/gallery/images/diwali_1.jpg";
        Gallery blank = new Gallery();
        // An empty address, in contrast to one left unset.
        blank.videoUrl = "";
        // The album screen takes its title from Key_Name and its items from Key_list, a
        // serializable ArrayList of Gallery.
        AlbumActivity album = AppDriver.start(AlbumActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("Key_Name", "Diwali 2020").putExtra("Key_list", new ArrayList<>(Arrays.asList(photo, blank))));
        GridView photos = album.findViewById(R.id.grid_view);
        AppDriver.waitUntil("the photo", () -> photos.getChildCount() == 2 && loaded(photos.getChildAt(0).findViewById(R.id.album_image)));
        // Recycles the loaded photo's cell for the blank item; the placeholder must replace the
        // earlier picture.
        View reused = photos.getAdapter().getView(1, photos.getChildAt(0), photos);
        assertEquals(R.drawable.placeholder, shadowOf(((ImageView) reused.findViewById(R.id.album_image)).getDrawable()).getCreatedFromResId());
    }

    /** The sign-in guide, a URL, opens as its pages. */
    @Test
    public void guideOpensAsPdfPages() {
        // A null intent starts the screen with no extras.
        LOAEmployeeActivity loa = AppDriver.start(LOAEmployeeActivity.class, null);
        loa.findViewById(R.id.guide).performClick();
        PDFViewer viewer = AppDriver.follow(PDFViewer.class);
        LinearLayout pages = viewer.findViewById(R.id.pdfPages);
        // The renderer shadow yields one page, and rendering happens asynchronously after the
        // click, so the test waits for it.
        AppDriver.waitUntil("the page", () -> pages.getChildCount() == 1);
    }

    /** Named bytes are kept under their name and offered for download; a local file and a remote PDF open too. */
    @Test
    public void pdfBytesAreKeptWhenNamedAndSavedWhenOffered() throws Exception {
        // The bytes are fetched from the test server first, so the viewer receives them as an
        // extra, not as a URL.
        byte[] pdf = fetch("https://files.example/docs/Payslip_March_2021.pdf");
        PDFViewer viewer = AppDriver.start(PDFViewer.class, new Intent(RuntimeEnvironment.getApplication(), PDFViewer.class)
                .putExtra("pdf_array", pdf).putExtra("file_name", "Payslip_March_2021").putExtra("isDownloadOption", true));
        // The viewer writes named bytes to temp/pdf under its cache directory, adding the .pdf
        // extension to the given name.
        File kept = new File(viewer.getCacheDir(), "temp/pdf/Payslip_March_2021.pdf");
        assertArrayEquals(pdf, Files.readAllBytes(kept.toPath()));
        assertEquals(1, ((LinearLayout) viewer.findViewById(R.id.pdfPages)).getChildCount());
        // With isDownloadOption set, the first options item is the save action, which reports
        // through a toast.
        viewer.onOptionsItemSelected(shadowOf(viewer).getOptionsMenu().getItem(0));
        assertEquals("Saved to Downloads as Payslip_March_2021.pdf", AppDriver.lastToast());

        PDFViewer local = AppDriver.start(PDFViewer.class, new Intent(RuntimeEnvironment.getApplication(), PDFViewer.class)
                .putExtra("file_path", kept.getAbsolutePath()));
        assertEquals(1, ((LinearLayout) local.findViewById(R.id.pdfPages)).getChildCount());
        // Opening by file path without the download flag leaves the options menu empty.
        assertEquals(0, shadowOf(local).getOptionsMenu().size());

        // PDFViewer1 downloads from its url extra, so its page appears only after a wait, unlike
        // the byte and path cases above.
        PDFViewer1 remote = AppDriver.start(PDFViewer1.class, new Intent(RuntimeEnvironment.getApplication(), PDFViewer1.class)
                .putExtra("url", "https://files.example/guidelines/Work_From_Home.pdf").putExtra("title", "Work from home"));
        LinearLayout pages = remote.findViewById(R.id.pdfPages);
        AppDriver.waitUntil("the remote page", () -> pages.getChildCount() == 1);
        assertEquals("Work from home", remote.getSupportActionBar().getTitle());
    }

    /** An image opens from a URL or from bytes; without either the screen says so. */
    @Test
    public void fullScreenImageFromUrlOrBytes() throws Exception {
        FullScreenImageView fromUrl = AppDriver.start(FullScreenImageView.class, new Intent(RuntimeEnvironment.getApplication(),
                FullScreenImageView.class).putExtra("url", "https://files.example/notifications/townhall.png"));
        // The url route loads through Glide, so completion is checked on the touch image view's
        // request.
        AppDriver.waitUntil("the image", () -> loaded(fromUrl.findViewById(R.id.touchScreen)));

        // The bitmap extra takes raw encoded image bytes fetched from the test server.
        byte[] png = fetch("https://files.example/bills/receipt.png");
        FullScreenImageView fromBytes = AppDriver.start(FullScreenImageView.class, new Intent(RuntimeEnvironment.getApplication(),
                FullScreenImageView.class).putExtra("bitmap", png));
        AppDriver.waitUntil("the image", () -> loaded(fromBytes.findViewById(R.id.touchScreen)));

        // With neither extra present, the screen reports the absence through a toast.
        AppDriver.start(FullScreenImageView.class, null);
        assertEquals("No image found", AppDriver.lastToast());
    }

    /** The card shows the employee's details and photo, and the button turns it over and back. */
    @Test
    public void idCardShowsTheEmployeeAndFlips() {
        DashboardActivity dashboard = AppDriver.signIn("asha.rao", "Asha@2021");
        IDCardActivity card = AppDriver.openTile(dashboard, "id_card1", IDCardActivity.class);
        // The card's details arrive asynchronously, so the test waits for the formatted name
        // before reading the other fields.
        AppDriver.waitForText(card, "Ms. Asha Rao");
        assertEquals("100234", AppDriver.text(card, R.id.employeeID));
        assertEquals("01 Jun 2015", AppDriver.text(card, R.id.issueDate));
        assertEquals("Plot 12, Ambattur Industrial Estate, Chennai 600058, India", AppDriver.text(card, R.id.corporateAddress));
        AppDriver.waitUntil("the photo", () -> loaded(card.findViewById(R.id.userImage)));

        View front = card.findViewById(R.id.card_front);
        View back = card.findViewById(R.id.card_back);
        card.findViewById(R.id.flipBtn).performClick();
        // The flip runs as animations on the main looper; one second of idle lets them finish,
        // leaving the front transparent and the back opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, front.getAlpha(), 0f);
        assertEquals(1f, back.getAlpha(), 0f);
        // the bar's flip item turns it back
        Menu bar = new PopupMenu(card, front).getMenu();
        card.onCreateOptionsMenu(bar);
        card.onOptionsItemSelected(bar.findItem(R.id.flip));
        // A second flip from the menu reverses the first, restoring the front's opacity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, front.getAlpha(), 0f);
        assertEquals(0f, back.getAlpha(), 0f);
    }

    /** A card the server refuses shows its message, and ok closes the screen. */
    @Test
    public void idCardRefusalShowsTheMessageAndCloses() {
        DashboardActivity dashboard = AppDriver.signIn("kerry.brown", "Kerry@2021");
        IDCardActivity card = AppDriver.openTile(dashboard, "id_card1", IDCardActivity.class);
        // The refusal arrives asynchronously, so the test waits until the latest dialog is an
        // AlertDialog before casting it.
        AppDriver.waitUntil("the answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The decor view's text is the title, the server's message and the positive button label,
        // in that order.
        assertEquals("Oops\nYour digital ID card is not issued yet. Please contact HR.\nok\n",
                AppDriver.visibleText(dialog.getWindow().getDecorView()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the button's handler has finished before the test
        // checks whether the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.isFinishing());
    }

    /** A dashboard web link opens in the document viewer, whose bar follows the page's progress. */
    @Test
    public void webLinkLoadsWithItsProgressBar() {
        DashboardActivity dashboard = AppDriver.signIn("asha.rao", "Asha@2021");
        String url = "https://peopleportal.ehr.com/gbl/en/Pages/default.aspx";
        // Opens a web link by its label, address and the type string "API".
        dashboard.navigateItem(dashboard, "People Portal", url, "API");
        DocumentViewer viewer = AppDriver.follow(DocumentViewer.class);
        // The viewer's bar title is expected to equal the dashboard's own title, not the link
        // label.
        assertEquals(String.valueOf(dashboard.getTitle()), viewer.getSupportActionBar().getTitle());
        WebView web = viewer.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        ProgressBar bar = viewer.findViewById(R.id.progressBar);
        // Calls the WebChromeClient directly to simulate loading; at 40 the bar shows that value
        // and is visible.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Reaching 100 means the page has loaded, so the bar is hidden with GONE.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // a missing picture of the page leaves it loading; a missing page stops it
        boolean[] stopped = {false};
        // A WebView subclass that only records stopLoading, so the client's reaction can be
        // observed without a real load.
        WebView page = new WebView(viewer) {
            @Override
            public void stopLoading() {
                stopped[0] = true;
            }
        };
        // A 404 response with no headers and no body, used for both requests below.
        WebResourceResponse missing = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        // A failing sub-resource (isForMainFrame false) must not stop the page.
        shadowOf(web).getWebViewClient().onReceivedHttpError(page, request(url + "/logo.png", false), missing);
        assertFalse(stopped[0]);
        // The same error on the main-frame request must stop loading.
        shadowOf(web).getWebViewClient().onReceivedHttpError(page, request(url, true), missing);
        assertTrue(stopped[0]);
    }

    // Minimal request for calling the WebViewClient; only the address and the main-frame flag
    // vary, and the other values are fixed defaults.
    private static WebResourceRequest request(String url, boolean page) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    // Adapter views fill asynchronously, so this waits until the row exists and then clicks it,
    // using the position as the item id too.
    private static void click(AdapterView<?> list, int position) {
        AppDriver.waitUntil("row " + position, () -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Whether Glide has finished loading the view's picture. */
    private static boolean loaded(ImageView view) {
        // Each DrawableImageViewTarget reads the request Glide stored on the view, so both new
        // targets see the same request. Null means no load was ever started on the view.
        return new DrawableImageViewTarget(view).getRequest() != null
                && new DrawableImageViewTarget(view).getRequest().isComplete();
    }

    /** A file as the backend replacement serves it. */
    private static byte[] fetch(String url) throws Exception {
        // try-with-resources closes the stream; readAllBytes buffers the whole response body in
        // memory.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
