/*
 * Robolectric tests of the video theme list and its theme fragment, run against a temporary folder
 * with a JSON index, two thumbnails and one video, which a system property points to. Downloads
 * and image loads run on other threads, so waitFor alternates real sleeps with looper time until a
 * condition holds. Tests open videoSelectionActivity, tap rows with made-up touch events, and read
 * the opened VideoThemeFragment by its tag. They cover the two-column layout, a tap while offline,
 * download then play then apply, a failed download, and a download that ends after the screen is
 * gone.
 */
package com.quabetec.myphoto.themedialer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.actvities.videoSelectionActivity;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.dialer.VideoThemeFragment;

@RunWith(RobolectricTestRunner.class)
public class VideoThemesTest {

    /**
     * A new folder for each test, deleted after it.
     */
    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    /** A bucket with two themes: Ocean's video is there, Lost's is not. Thumbnails are 30x20. */
    @Before
    public void makeBucket() throws Exception {
        // The JSON is built by hand: one object per title, with thumbnail, title and video URL.
        StringBuilder json = new StringBuilder("{\"videoThemeItems\": [");
        for (String title : new String[]{"Ocean", "Lost"}) {
            File thumb = new File(bucket.newFolder("thumbs_" + title), title + ".png");
            // Each thumbnail is a 30x20 PNG in its own folder; the size is what the list test
            // checks.
            ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", thumb);
            // Only the second item gets a leading comma: Ocean adds "" and Lost adds ",", giving
            // [{Ocean},{Lost}].
            json.append(title.equals("Ocean") ? "" : ",").append("{\"videoTitle\": \"").append(title)
                    .append("\", \"videoThumbnail\": \"file://").append(thumb.getAbsolutePath())
                    .append("\", \"videoUrl\": \"gs://test-bucket/videos/").append(title).append(".mp4\"}");
        }
        Files.write(new File(bucket.getRoot(), "video_themes.json").toPath(), json.append("]}").toString().getBytes());
        // Three bytes are enough; tests check that the file arrives, not its content.
        Files.write(new File(bucket.newFolder("videos"), "Ocean.mp4").toPath(), new byte[]{1, 2, 3});
        // Set before any activity opens, since the lookup reads the folder at its root.
        System.setProperty("firebase.storage.dir", bucket.getRoot().getPath());
        // A phone creates the manifest's providers at start; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void clearBucket() {
        // System properties are global to the JVM, so clearing it keeps later tests from seeing a
        // deleted folder.
        System.clearProperty("firebase.storage.dir");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms real sleep and 25 ms of looper time, about 5 s each; the
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Picasso's dispatcher waits on the clock, which moves only here.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the screen and waits for its list. */
    private static videoSelectionActivity openList() throws InterruptedException {
        videoSelectionActivity activity = Robolectric.setupActivity(videoSelectionActivity.class);
        // Two children means both rows are bound.
        waitFor(() -> activity.recyclerView.getChildCount() == 2);
        // The loading dialog was shown while the list loaded and is closed once it is filled.
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.progressDialog));
        assertFalse(activity.progressDialog.isShowing());
        return activity;
    }

    private static void tap(RecyclerView list, int position) {
        touch(list, position);
        // Runs the click handler and the fragment transaction it posts.
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // getX and getY are relative to the list, the frame dispatchTouchEvent uses, so this is
        // the row's center.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point, well within tap timing, so the row sees a
        // click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static VideoThemeFragment openedTheme(videoSelectionActivity activity) {
        // Null when no theme is open.
        return (VideoThemeFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_screen");
    }

    @Test
    public void listShowsThemesInTwoColumnsWithTheirThumbnails() throws Exception {
        videoSelectionActivity activity = openList();
        RecyclerView list = activity.recyclerView;
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Same top and a smaller left mean the two rows sit side by side.
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(1).getTop());
        assertTrue(list.getChildAt(0).getLeft() < list.getChildAt(1).getLeft());
        for (int i = 0; i < 2; i++) {
            ImageView thumb = list.getChildAt(i).findViewById(R.id.item_theme);
            // The thumbnail loads off the main thread; wait until a bitmap is set.
            waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
            Drawable drawable = thumb.getDrawable();
            // 30x20 shows the thumbnail file itself was loaded, at its own size.
            assertEquals(30, ((BitmapDrawable) drawable).getBitmap().getWidth());
            assertEquals(20, ((BitmapDrawable) drawable).getBitmap().getHeight());
        }
    }

    @Test
    public void tapOfflineShowsNoInternetAndOpensNothing() throws Exception {
        videoSelectionActivity activity = openList();
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // A null active network makes the device offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        tap(activity.recyclerView, 0);
        assertTrue(activity.snackbar.isShownOrQueued());
        assertNull(openedTheme(activity));
        assertEquals(View.GONE, activity.applyButton.getVisibility());
    }

    @Test
    public void tapDownloadsAndPlaysThenApplyStoresThemeAndBackCloses() throws Exception {
        videoSelectionActivity activity = openList();
        tap(activity.recyclerView, 0);
        VideoThemeFragment theme = openedTheme(activity);
        assertEquals("gs://test-bucket/videos/Ocean.mp4", theme.url);
        assertEquals("Ocean", theme.title);
        assertEquals(View.VISIBLE, activity.applyButton.getVisibility());
        assertTrue(ShadowDialog.getShownDialogs().contains(theme.progressDialog));
        // The download goes to the external files folder, named by title.
        File video = new File(activity.getExternalFilesDir(null), "Ocean.mp4");
        waitFor(() -> !theme.progressDialog.isShowing());
        assertTrue(video.exists());
        // The video view's recorded path is the downloaded file, so it plays the local copy.
        assertEquals(video.getAbsolutePath(), shadowOf(theme.videoView).getVideoPath());
        assertTrue(theme.videoView.isPlaying());

        activity.applyButton.performClick();
        PreferenceHelper prefs = new PreferenceHelper(activity);
        assertEquals("Ocean", prefs.getString(DialerUtils.KEY_APPLIED_THEME));
        assertTrue(prefs.getBoolean(DialerUtils.KEY_CALLER_THEME_ENABLED));
        assertEquals(activity.getString(R.string.file_download_success), ShadowToast.getTextOfLatestToast());
        // 400 ms lets the delayed close of the fragment run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(openedTheme(activity));
        assertEquals(View.GONE, activity.applyButton.getVisibility());

        // Now in the files folder: it plays at once, with no download.
        tap(activity.recyclerView, 0);
        VideoThemeFragment again = openedTheme(activity);
        // The file exists now, so no loading dialog is shown.
        assertFalse(ShadowDialog.getShownDialogs().contains(again.progressDialog));
        assertTrue(again.videoView.isPlaying());
        // The first back closes the fragment and leaves the activity open; the second finishes it.
        activity.findViewById(R.id.backpress).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(openedTheme(activity));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.backpress).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadShowsFailureToast() throws Exception {
        videoSelectionActivity activity = openList();
        // Row 1 is Lost, whose video is not in the folder.
        tap(activity.recyclerView, 1);
        VideoThemeFragment theme = openedTheme(activity);
        waitFor(() -> !theme.progressDialog.isShowing());
        assertEquals(activity.getString(R.string.file_not_download_success), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getExternalFilesDir(null), "Lost.mp4").exists());
        assertFalse(theme.videoView.isPlaying());
    }

    @Test
    public void aDownloadEndingAfterTheUserLeftIsDropped() throws Exception {
        // Position 0 downloads and succeeds, position 1 fails; both must end quietly after the
        // screen is gone.
        for (int position : new int[]{0, 1}) {
            ActivityController<videoSelectionActivity> screen = Robolectric.buildActivity(videoSelectionActivity.class).setup();
            waitFor(() -> screen.get().recyclerView.getChildCount() == 2);
            // The theme opens and the user leaves before the download reports back.
            touch(screen.get().recyclerView, position);
            // Runs only the fragment transaction, without idling the looper, so the download
            // cannot report back yet.
            screen.get().getSupportFragmentManager().executePendingTransactions();
            openedTheme(screen.get()).progressDialog.cancel();
            screen.pause().stop().destroy();
            // Waits until no FileDownloadTask thread is alive, then idles so its posted result
            // reaches the destroyed screen; the test passes if nothing throws.
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("FileDownloadTask")));
            shadowOf(getMainLooper()).idle();
        }
    }
}
