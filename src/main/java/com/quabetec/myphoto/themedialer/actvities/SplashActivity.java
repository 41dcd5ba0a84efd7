/*
 * Shows the splash layout while a countdown runs. On each tick it asks the application's app-open
 * ad manager to load. When the countdown ends it hands control to showAdIfAvailable, and
 * MainActivity opens only from that call's completion listener. The splash finishes itself when it
 * navigates, so Back from home does not return to it.
 */
package com.quabetec.myphoto.themedialer.actvities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.quabetec.myphoto.themedialer.R;
import com.quabetec.myphoto.themedialer.util.DialerBaseApplication;

public class SplashActivity extends AppCompatActivity {

    /**
     * With 6 the timer runs 6 × 1000 = 6000 ms and ticks roughly once a second.
     */
    int countdownSeconds = 6;

    /** Cancelled when the splash is destroyed, so a user who left it is not taken to home. */
    private CountDownTimer countdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startCountdown(countdownSeconds);
    }


    private void startCountdown(long seconds) {
        // Seconds are converted to milliseconds, and the second argument sets a 1000 ms tick
        // interval.
        countdown = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("AppOpenAd->", "onTick" + millisUntilFinished);
                DialerBaseApplication application = (DialerBaseApplication) getApplication();
                if (!(application instanceof DialerBaseApplication)) {
                    Log.d("AppOpenAd", "Failed to cast application to MyApplication.");
                    openMainActivity();
                    return;
                }
                // Called on every tick, so loadAd may be asked several times during one countdown.
                application.appOpenAdManager.loadAd(SplashActivity.this);
            }

            @Override
            public void onFinish() {
                DialerBaseApplication application = (DialerBaseApplication) getApplication();

                if (!(application instanceof DialerBaseApplication)) {
                    Log.d("AppOpenAd", "Failed to cast application to MyApplication.");
                    openMainActivity();
                    return;
                }
                // When the cast succeeds, MainActivity opens only from onFinished, so navigation
                // depends on showAdIfAvailable invoking that listener.
                application.showAdIfAvailable(
                        SplashActivity.this,
                        new DialerBaseApplication.AdCompleteListener() {
                            @Override
                            public void onFinished() {
                                navigateToMain();
                            }

                            private void navigateToMain() {
                                openMainActivity();
                            }
                        });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        countdown.cancel();
        super.onDestroy();
    }

    /**
     * finish() removes the splash from the back stack, so leaving home does not land back here.
     */
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
