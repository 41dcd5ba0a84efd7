// Stand-in for the Google Mobile Ads SDK interface InitializationStatus (not served here): the status of an initialization with no adapters.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
