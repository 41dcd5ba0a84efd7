package com.quabetec.myphoto.themedialer.callservice;

import android.content.Intent;
import android.telecom.Call;
import android.telecom.InCallService;
import android.util.Log;

import com.quabetec.myphoto.themedialer.actvities.CallActivity;

import call.CallMonitor;

/**
 * The app's in-call service: hands each added call to CallMonitor and opens the call screen.
 * instance lets CallActivity change mute and audio route while the service runs.
 */
public class CallService extends InCallService {

    public static CallService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        Log.i("CallService", "call added");
        CallMonitor.setCall(call);
        Intent intent = new Intent(this, CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        Log.i("CallService", "call removed");
        CallMonitor.setCall(null);
    }
}
