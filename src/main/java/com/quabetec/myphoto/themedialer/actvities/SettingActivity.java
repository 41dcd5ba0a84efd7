/*
 * Shows a back button and hosts SettingsFragment in the frame container; the back button delegates
 * to onBackPressed.
 */
package com.quabetec.myphoto.themedialer.actvities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.quabetec.myphoto.themedialer.R;

import app.dialer.SettingsFragment;

public class SettingActivity extends AppCompatActivity {
    private void onBackClicked(final View v){
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        findViewById(R.id.back_press).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackClicked(v);
            }
        });

        // On recreation the FragmentManager restores the existing fragment itself, so the fragment
        // is added only on a fresh start, which keeps two copies from stacking.
        if(savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction().add(R.id.frame, new SettingsFragment()).commit();
        }

    }
}
