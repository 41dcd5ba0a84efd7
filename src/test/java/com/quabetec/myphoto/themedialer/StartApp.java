/*
 * Drives the whole app in Robolectric as a device's host would, and prints what each screen shows.
 * start() creates every content provider the manifest declares and opens the launcher activity. It
 * then advances the main looper one second at a time, and each time the app starts an activity
 * with a set component, it opens that activity and restarts the count. The run ends after ten
 * seconds with no new start. Each opened screen, and any dialog still showing, has its visible
 * texts printed and its view drawn to a numbered PNG; screens carries that number across calls.
 */
package com.quabetec.myphoto.themedialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part of a phone. Creates the manifest's providers, opens the manifest's launcher activity, runs the clock,
 * starts each activity the app starts, and prints each screen (saved as PNG under target/screens).
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Count of printed screens, pre-incremented in print(), so the first file is named
     * 1-ActivityName.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone creates the providers the manifest declares as the app starts.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Class.forName fails if the declared class is missing from the test classpath, and
            // asSubclass fails if it is not a ContentProvider. Passing the ProviderInfo keeps the
            // authority the manifest declares.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // Null when the package has no launcher activity; the loop then only idles ten seconds,
        // and shown stays null so nothing is printed.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // Ten seconds of phone time after each start; the splash alone counts down six.
        for (int second = 0; second < 10; second++) {
            if (intent != null) {
                shown = open(intent);
                // After the increment this iteration is second 1, so ten one-second idles (seconds
                // 0 to 9) follow the latest start before the loop ends.
                second = 0;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Takes at most one started intent per second; others stay queued and are opened in
            // later iterations.
            intent = shadowOf(app).getNextStartedActivity();
            // An intent with no component is implicit and would be resolved by the system; it is
            // printed and dropped so the count goes on.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("== The app asked the system for: " + intent);
                intent = null;
            }
        }
        if (shown != null) {
            System.out.println("== After the clock ran:");
            // Prints the last opened screen again after its timers have run; the screen number
            // keeps increasing, so the earlier picture is not overwritten.
            print(shown);
        }
    }

    private Activity open(Intent intent) throws Exception {
        // start() only passes intents whose component is set, so getComponent() is not null here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // idle() runs tasks already due without moving the clock; delayed posts such as a
        // countdown stay pending for start()'s loop.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity);
        return activity;
    }

    private void print(Activity activity) throws Exception {
        screens++;
        System.out.println("== Screen " + screens + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        save(root, screens + "-" + activity.getClass().getSimpleName());
        // The latest dialog of the whole run, not only of this activity; a dismissed one fails
        // isShowing() and is skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog:");
            View dialogRoot = dialog.getWindow().getDecorView();
            printTexts(dialogRoot, "    ");
            save(dialogRoot, screens + "-" + activity.getClass().getSimpleName() + "-dialog");
        }
    }

    private static void printTexts(View view, String indent) {
        // A GONE or INVISIBLE view hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too; views with empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first walk with the same indent at every depth, so the output is a flat list
            // in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, String name) {
        try {
            // A view not yet laid out has zero size, and createBitmap rejects zero width or
            // height.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                return;
            }
            // Full decor size; with the xhdpi qualifier (2 px per dp) a 360dp-wide window gives a
            // 720 px-wide picture.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            // Relative path, resolved against the working directory; the mkdirs result is ignored
            // because the folder may already exist.
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: target/screens/" + name + ".png)");
        } catch (Exception | LinkageError e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }
}
