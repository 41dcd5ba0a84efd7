// Stand-in for the Meta Audience Network SDK class AudienceNetworkAds (not served here): initializing does nothing, as no ad is ever served.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
