/*
 * Robolectric tests of the themes screen: its two tabs, picking a default theme, importing from
 * gallery or camera through the crop screen, applying, and what the back button does in each
 * state. Each test gets a fresh ThemesActivity, created by open() after Picasso's provider is set
 * up. The screen posts work with delays, so tests advance the main looper with idle(ms), and
 * waitUntilFinishing polls with real sleeps while saving runs. background() reads the dialer
 * container's bitmap, which is how each test checks the selected image. Gallery and camera imports
 * return through allow() for permissions and crop() for the crop screen.
 */
package com.quabetec.myphoto.themedialer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.quabetec.myphoto.themedialer.actvities.DialPadActivity;
import com.quabetec.myphoto.themedialer.actvities.MainActivity;
import com.quabetec.myphoto.themedialer.actvities.ThemesActivity;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;
import com.squareup.picasso.PicassoProvider;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {
    /**
     * The application holds the permission grants and the started-activity queue that the helpers
     * read and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ThemesActivity a;

    @Before
    public void open() {
        // the phone creates the providers the manifest declares
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setup() runs the activity through create, start and resume; the 500 ms idle runs its
        // delayed startup work.
        a = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        idle(500);
    }

    /**
     * Moves the looper's clock by ms and runs each task that falls due in that window; tasks due
     * later stay queued.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ViewPager pager() {
        return a.findViewById(R.id.viewPager);
    }

    /**
     * Assumes the container background is a BitmapDrawable; otherwise the cast fails the test.
     */
    private Bitmap background(Activity activity) {
        return ((BitmapDrawable) activity.findViewById(R.id.quabetec_dialer_container).getBackground()).getBitmap();
    }

    private void pickDefaultTheme(int position) {
        // Page 1 is the Default Theme tab that holds the grid; the idle lets the pager lay out the
        // page and the list bind its rows.
        pager().setCurrentItem(1);
        idle(500);
        RecyclerView list = a.findViewById(R.id.list_themes);
        // findViewHolderForAdapterPosition returns null for a row not laid out, so only positions
        // in the first visible rows can be picked; tests use 1 to 3.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(500);
    }

    /** Runs the crop screen the import page opened and hands its result back. */
    private void crop() {
        // Takes the intent the import page started for a result; it must be the crop request, or
        // the next line fails.
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        UCropActivity c = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The first child of the content frame is the crop layout's root; clicking its third child
        // finishes the crop, which relies on the library's layout order.
        ViewGroup root = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(2).performClick();
        // Delivers the crop's result code and data to the themes screen as the system would after
        // the crop screen closes.
        shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        idle(500);
    }

    /** Home is open below the themes screen; it holds the interstitials, which the ad stand-in never fills. */
    private void applyFrom(View button) {
        // Only the side effect of the home activity existing is needed; its controller is dropped.
        Robolectric.buildActivity(MainActivity.class).setup();
        button.performClick();
    }

    private void waitUntilFinishing() throws InterruptedException {
        // At most 100 rounds: 50 ms of real sleep for worker threads, then 200 ms of looper time
        // for posted results, about 5 s real in all. Callers assert afterwards.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            idle(200);
        }
    }

    /** Checks what the import page asked for and lets the user allow it. */
    private void allow(String... asked) {
        // Throws if no permission request was made, since the result is null.
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The exact permissions and their order must match.
        assertArrayEquals(asked, request.requestedPermissions);
        shadowOf(app).grantPermissions(asked);
        // A new int array is all 0, which equals PERMISSION_GRANTED, so every asked permission
        // reports granted.
        int[] granted = new int[asked.length];
        // The callback is invoked directly, as the user's answer to the dialog.
        a.onRequestPermissionsResult(request.requestCode, asked, granted);
        idle(100);
    }

    private static Bitmap square(int color) {
        // A solid 300x300 square, so any pixel read after cropping, such as (100, 100), must have
        // its color.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void showsImportAndDefaultPagesAndBannerSlot() {
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals("Import Theme", tabs.getTabAt(0).getText().toString());
        assertEquals("Default Theme", tabs.getTabAt(1).getText().toString());
        assertEquals(0, pager().getCurrentItem());
        // The banner slot's first child must be an AdView.
        assertTrue(((ViewGroup) a.findViewById(R.id.quabetec_dialer_ad_container)).getChildAt(0) instanceof AdView);
        // Apply stays hidden until an image is selected.
        assertEquals(View.GONE, a.findViewById(R.id.applyButton).getVisibility());
    }

    @Test
    public void defaultThemePickBecomesImportBackgroundAndSelects() {
        pickDefaultTheme(3);
        RecyclerView list = a.findViewById(R.id.list_themes);
        assertEquals(28, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // A pick on the Default Theme page moves the pager back to page 0.
        assertEquals(0, pager().getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.applyButton).getVisibility());
        Bitmap theme = BitmapFactory.decodeResource(a.getResources(), DialerUtils.DIALPAD_THEMES[3]);
        // sameAs compares size, config and every pixel, so the container shows the same resource
        // image.
        assertTrue(theme.sameAs(background(a)));
    }

    @Test
    public void galleryImageIsCroppedAndSelects() throws Exception {
        a.findViewById(R.id.btn_import_gallery).performClick();
        idle(100);
        allow(Manifest.permission.READ_EXTERNAL_STORAGE);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A result with no data URI must give the cannot-retrieve toast.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        idle(100);
        assertEquals(app.getString(R.string.toast_cannot_retrieve_selected_image), ShadowToast.getTextOfLatestToast());

        // A real PNG in the cache folder, so the file URI below can be read.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            square(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.findViewById(R.id.btn_import_gallery).performClick();
        idle(100);
        // Permission was granted above, so this click goes straight to the picker.
        pick = shadowOf(a).getNextStartedActivityForResult();
        // The picked file's URI goes in as the result data.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(100);
        crop();
        // Red at (100, 100) shows the cropped image became the background.
        assertEquals(Color.RED, background(a).getPixel(100, 100));
        assertEquals(View.VISIBLE, a.findViewById(R.id.applyButton).getVisibility());
        // SELECT: back asks first
        a.findViewById(R.id.backpress).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void cameraWritesThroughFileProviderAndIsCropped() throws Exception {
        // only here: FileProvider caches its roots statically, and each test has its own files folder
        Robolectric.setupContentProvider(FileProvider.class);
        // A resolvable camera is registered for ACTION_IMAGE_CAPTURE; without it the package
        // manager resolves nothing for the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        a.findViewById(R.id.btn_import_camera).performClick();
        idle(100);
        // The camera button asks for storage and camera, in that order.
        allow(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is a content URI under this FileProvider authority.
        assertEquals("com.example.myphoto.themedialer.fileprovider", out.getAuthority());
        // Plays the camera: writes the image through the content resolver to the output URI, which
        // FileProvider maps to a file.
        try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
            square(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // Null data, since the camera wrote to EXTRA_OUTPUT.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle(100);
        crop();
        assertEquals(Color.BLUE, background(a).getPixel(100, 100));
    }

    @Test
    public void applySavesPhotoThenDialPadShowsIt() throws Exception {
        pickDefaultTheme(2);
        Bitmap chosen = background(a);
        applyFrom(a.findViewById(R.id.applyButton));
        // A ProgressDialog shows while the theme is saved and is dismissed before the screen
        // finishes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        waitUntilFinishing();
        assertTrue(a.isFinishing());
        assertFalse(progress.isShowing());
        // Applying stores the flag and writes photo_dialer.png.
        assertTrue(new PreferenceHelper(app).getBoolean(DialerUtils.KEY_THEME_APPLIED));
        File photo = DialerUtils.getPhotoFile(app);
        assertEquals("photo_dialer.png", photo.getName());
        assertTrue(photo.exists());

        // A new dial pad must show the same image that was chosen before applying.
        DialPadActivity dial = Robolectric.buildActivity(DialPadActivity.class).setup().get();
        idle(500);
        assertTrue(chosen.sameAs(background(dial)));
    }

    @Test
    public void backGoesToPageZeroFromPageOneAndClosesWhenIdle() {
        // From page 1, the first back returns to page 0 and the second closes the screen.
        pager().setCurrentItem(1);
        idle(100);
        a.findViewById(R.id.backpress).performClick();
        assertEquals(0, pager().getCurrentItem());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.backpress).performClick();
        assertTrue(a.isFinishing());
        // Nothing was selected, so no dialog was created in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backInSelectAsksAndLeaveClosesWithoutSaving() {
        pickDefaultTheme(1);
        a.findViewById(R.id.backpress).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is Leave.
        Button leave = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.dialer_dialog_leave), leave.getText().toString());
        leave.performClick();
        idle(500);
        assertTrue(a.isFinishing());
        // Leaving saves no photo and sets no flag.
        assertFalse(DialerUtils.getPhotoFile(app).exists());
        assertFalse(new PreferenceHelper(app).getBoolean(DialerUtils.KEY_THEME_APPLIED));
    }

    @Test
    public void backInSelectApplySavesAndBackWhenAppliedSavesAgain() throws Exception {
        pickDefaultTheme(1);
        a.findViewById(R.id.backpress).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button apply = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button is Apply Changes, which saves like the Apply button.
        assertEquals(app.getString(R.string.dialer_dialog_apply_changes), apply.getText().toString());
        applyFrom(apply);
        waitUntilFinishing();
        File photo = DialerUtils.getPhotoFile(app);
        assertTrue(photo.exists());
        assertTrue(new PreferenceHelper(app).getBoolean(DialerUtils.KEY_THEME_APPLIED));

        // APPLIED: back runs the import again
        assertTrue(photo.delete());
        // Back is called on the activity directly, as the button would.
        a.onBackPressed();
        // Polls like waitUntilFinishing, this time until the import writes the photo again.
        for (int i = 0; i < 100 && !photo.exists(); i++) {
            Thread.sleep(50);
            idle(200);
        }
        assertTrue(photo.exists());
    }
}
