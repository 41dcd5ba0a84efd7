/*
 * Builds two lists, a horizontal row of button shapes from DialerUtils.BUTTON_SHAPES and a
 * vertical list of fonts from DialerUtils.FONT_FILES, with this activity as the selection listener
 * of both. Each pick is written at once through PreferenceHelper, so nothing is left to save when
 * the back button finishes the activity.
 */
package com.quabetec.myphoto.themedialer.actvities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.R;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;

import app.adapter.FontListAdapter;
import app.adapter.ShapeListAdapter;
import listener.FontSelectListener;
import listener.ShapeSelectListener;

/**
 * Dial pad customization: a pick stores its index under "bg_position" or "font_position" and
 * turns the customization on; DialpadFragment and ImportThemeFragment read them. Shape row 0 is
 * the default shape.
 */
public class DialCustomizationActivity extends AppCompatActivity implements ShapeSelectListener, FontSelectListener {

    /**
     * Set in onCreate before the adapters that call back into this activity are attached.
     */
    private PreferenceHelper tinyDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_customization);
        tinyDb = new PreferenceHelper(this);

        RecyclerView shapeList = findViewById(R.id.shapeList);
        shapeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shapeList.setAdapter(new ShapeListAdapter(this, DialerUtils.BUTTON_SHAPES, this));

        RecyclerView fontList = findViewById(R.id.fontList);
        fontList.setLayoutManager(new LinearLayoutManager(this));
        fontList.setAdapter(new FontListAdapter(this, DialerUtils.FONT_FILES, this));

        // Back only finishes; every pick is already stored.
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
    }

    @Override
    public void onShapeSelected(int position) {
        Log.i("DialCustomization", "shape -> " + position);
        // The stored value is a row position, so it keeps its meaning only while BUTTON_SHAPES
        // keeps its order.
        tinyDb.putInt("bg_position", position);
        // This activity only sets the flag; nothing here turns it back off.
        tinyDb.putBoolean(DialerUtils.KEY_CUSTOMIZATION_APPLIED, true);
    }

    @Override
    public void onFontSelected(int position) {
        Log.i("DialCustomization", "font -> " + position);
        // As with shapes, this is a row position into FONT_FILES.
        tinyDb.putInt("font_position", position);
        tinyDb.putBoolean(DialerUtils.KEY_CUSTOMIZATION_APPLIED, true);
    }
}
