/*
 * Robolectric tests follow the launch path: the launcher intent resolves to SplashActivity, which
 * after a timed wait starts MainActivity and finishes, while pressing back during the wait ends
 * with nothing started.
 */
package com.quabetec.myphoto.themedialer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.quabetec.myphoto.themedialer.actvities.MainActivity;
import com.quabetec.myphoto.themedialer.actvities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Seven seconds of clock time cover the splash wait; the intent it starts then builds the home
     * screen, whose four main buttons must be visible.
     */
    @Test
    public void launcherCountsDownThenEndsOnHomeWithFourButtons() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Advances virtual time so the splash's delayed handoff fires without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Building from the splash's own intent checks the home screen accepts exactly what it is
        // handed.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[]{R.id.btn_home_dialer, R.id.btn_home_themes, R.id.btn_home_dial_customization,
                R.id.btn_home_caller_screen}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    /**
     * Back two seconds in, then the splash is torn down; seven more seconds pass and the pending
     * handoff has started nothing.
     */
    @Test
    public void backOnTheSplashLeavesTheApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.get().onBackPressed();
        // Pausing, stopping and destroying mirrors the system closing the screen after back.
        splash.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
