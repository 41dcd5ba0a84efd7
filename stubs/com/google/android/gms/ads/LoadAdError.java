// Stand-in for the Google Mobile Ads SDK class LoadAdError (not served here): the error a failed load reports.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class LoadAdError extends AdError {

    public LoadAdError(@NonNull String message) {
        super(message);
    }
}
