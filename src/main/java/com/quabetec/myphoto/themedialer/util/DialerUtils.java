/*
 * Holds shared constants and two small helpers for the dialer. The constants are key strings,
 * drawable resource arrays for dialpad themes and button shapes, and font file names.
 * replaceFragment swaps the fragment shown in the R.id.frame container with slide animations and
 * back-stack support. getPhotoFile gives the fixed location of the dialer photo in the app's
 * external pictures directory.
 */
package com.quabetec.myphoto.themedialer.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quabetec.myphoto.themedialer.R;

import java.io.File;

public class DialerUtils {
    public static String KEY_THEME_APPLIED = "dialer_theme_applied";
    public static String KEY_CUSTOMIZATION_APPLIED = "dialer_customization_applied";
    public static String KEY_VIDEO_URL = "video_url";
    public static String KEY_VIDEO_TITLE = "video_title";
    public static String KEY_APPLIED_THEME = "applied_theme";
    public static String KEY_CALLER_THEME_ENABLED = "caller_theme_enabled";
    public static String KEY_VIDEO_THEMES = "video_themes";
    public static String KEY_PERMISSION_DETAIL  = "key_permission_detail";

    /**
     * replaces the fragment
     */
    public static void replaceFragment(AppCompatActivity mainActivity, Fragment fr, Bundle bundle) {
        Log.i("Fragment", "fragments");
        // Arguments are attached before the transaction commits, so the fragment can read them in
        // its own lifecycle callbacks.
        fr.setArguments(bundle);
        FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();
        // The first two animations run for this replacement, and the last two run when Back pops
        // it.
        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        // Every fragment placed here gets the same tag, so findFragmentByTag with
        // "fragment_screen" returns whichever one is current.
        ft.replace(R.id.frame, fr, "fragment_screen");
        // Putting the transaction on the back stack means Back restores the previous fragment
        // instead of leaving the activity.
        ft.addToBackStack(null);
        // The commit runs asynchronously; calling it after the activity has saved its state throws
        // IllegalStateException.
        ft.commit();
    }

    /**
     * Holds 28 entries, so index i refers to dialpad_theme_(i+1).
     */
    public static int[] DIALPAD_THEMES = {R.drawable.dialpad_theme_1, R.drawable.dialpad_theme_2, R.drawable.dialpad_theme_3,
            R.drawable.dialpad_theme_4, R.drawable.dialpad_theme_5, R.drawable.dialpad_theme_6, R.drawable.dialpad_theme_7,
            R.drawable.dialpad_theme_8, R.drawable.dialpad_theme_9, R.drawable.dialpad_theme_10, R.drawable.dialpad_theme_11,
            R.drawable.dialpad_theme_12, R.drawable.dialpad_theme_13, R.drawable.dialpad_theme_14, R.drawable.dialpad_theme_15,
            R.drawable.dialpad_theme_16, R.drawable.dialpad_theme_17, R.drawable.dialpad_theme_18, R.drawable.dialpad_theme_19,
            R.drawable.dialpad_theme_20, R.drawable.dialpad_theme_21, R.drawable.dialpad_theme_22, R.drawable.dialpad_theme_23,
            R.drawable.dialpad_theme_24, R.drawable.dialpad_theme_25, R.drawable.dialpad_theme_26, R.drawable.dialpad_theme_27,
            R.drawable.dialpad_theme_28};

    /**
     * Holds 20 entries. Index 0 is bg_shape_add_clear, index 1 is ic_btn_shape_0, index 2 is
     * ic_btn_shape_1 and index 3 is ic_btn_shape_3, so from index 3 on the position matches the
     * number in the name.
     */
    public static int[] BUTTON_SHAPES = {R.drawable.bg_shape_add_clear, R.drawable.ic_btn_shape_0, R.drawable.ic_btn_shape_1,
            R.drawable.ic_btn_shape_3, R.drawable.ic_btn_shape_4, R.drawable.ic_btn_shape_5, R.drawable.ic_btn_shape_6,
            R.drawable.ic_btn_shape_7, R.drawable.ic_btn_shape_8, R.drawable.ic_btn_shape_9, R.drawable.ic_btn_shape_10,
            R.drawable.ic_btn_shape_11, R.drawable.ic_btn_shape_12, R.drawable.ic_btn_shape_13, R.drawable.ic_btn_shape_14,
            R.drawable.ic_btn_shape_15, R.drawable.ic_btn_shape_16, R.drawable.ic_btn_shape_17, R.drawable.ic_btn_shape_18,
            R.drawable.ic_btn_shape_19};

    /**
     * Holds 12 font file names, a mix of .ttf and .otf files.
     */
    public static String[] FONT_FILES = {"cameron_regular.ttf", "change_one.ttf", "condesed_regular.ttf", "copse_regular.ttf",
            "digital_one.otf", "digital_readout.ttf", "font_led.ttf", "graduate_one.ttf", "jalla_one.otf", "special_ellite.ttf",
            "time_bomb.ttf", "varela_round.otf"};

    public static File getPhotoFile(Context context) {
        // This returns null when external storage is not available, and then the next line throws
        // NullPointerException.
        File storageDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file name is fixed, so every call returns the same path.
        return new File(storageDirectory.getAbsolutePath()+File.separator+"photo_dialer.png");
    }
}
