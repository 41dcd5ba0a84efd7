// Stand-in for the Google Mobile Ads SDK class AdView (not served here): a banner view that stays empty ("no fill").
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
