// Stand-in for the Google Mobile Ads SDK class AdError (not served here): an error's message.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class AdError {

    private final String message;

    public AdError(@NonNull String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
