/* Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: only the
 * members that AppOpenManager calls. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
