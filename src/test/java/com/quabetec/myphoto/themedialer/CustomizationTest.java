/*
 * Checks that a button shape and font picked on DialCustomizationActivity carry over to other
 * screens. customize opens that screen, taps a row in each list and leaves; new DialPadActivity
 * and ThemesActivity screens are then expected to style their keys with that shape and font. A
 * shape is read back through the resource id the background was created from, and a font through
 * its typeface's family name.
 */
package com.quabetec.myphoto.themedialer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.actvities.DialCustomizationActivity;
import com.quabetec.myphoto.themedialer.actvities.DialPadActivity;
import com.quabetec.myphoto.themedialer.actvities.ThemesActivity;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.widget.NumpadButton;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomizationTest {

    @Before
    public void picasso() {
        // the phone creates the provider the manifest declares
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static void idle() {
        // Half a second of main looper time lets posted and delayed layout or loading work run
        // before views are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the customization screen, taps the given shape row and font row, and leaves. */
    private static void customize(int shape, int font) {
        // Rows are tapped by adapter position, so the lists have to be laid out first, which the
        // idle ensures. The back button finishing the screen is the exit path the settings are
        // expected to survive.
        DialCustomizationActivity c = Robolectric.buildActivity(DialCustomizationActivity.class).setup().get();
        idle();
        RecyclerView shapes = c.findViewById(R.id.shapeList);
        shapes.findViewHolderForAdapterPosition(shape).itemView.performClick();
        RecyclerView fonts = c.findViewById(R.id.fontList);
        fonts.findViewHolderForAdapterPosition(font).itemView.performClick();
        c.findViewById(R.id.backButton).performClick();
        assertTrue(c.isFinishing());
    }

    private static int shapeOf(Activity a) {
        // The 5 key's background is read back as the drawable resource it was created from.
        return shadowOf(a.findViewById(R.id.btn_numpad_5).getBackground()).getCreatedFromResId();
    }

    private static String fontOf(TextView view) {
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    private static String keyFontOf(Activity a) {
        // The star key is a NumpadButton whose first child is the TextView showing its label.
        return fontOf((TextView) ((NumpadButton) a.findViewById(R.id.btn_numpad_star)).getChildAt(0));
    }

    @Test
    public void pickedShapeAndFontRestyleDialPadAndImportPageKeys() {
        // Row 3 and font row 2 are expected to map straight to BUTTON_SHAPES[3] and FONT_FILES[2],
        // so list positions index those arrays.
        customize(3, 2);
        DialPadActivity dial = Robolectric.buildActivity(DialPadActivity.class).setup().get();
        idle();
        assertEquals(DialerUtils.BUTTON_SHAPES[3], shapeOf(dial));
        assertEquals(DialerUtils.FONT_FILES[2], keyFontOf(dial));
        // The number field uses the picked font as well as the keys.
        assertEquals(DialerUtils.FONT_FILES[2], fontOf(dial.findViewById(R.id.number_field)));

        // The theme import screen's keys follow the same picks.
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        idle();
        assertEquals(DialerUtils.BUTTON_SHAPES[3], shapeOf(themes));
        assertEquals(DialerUtils.FONT_FILES[2], keyFontOf(themes));
    }
}
