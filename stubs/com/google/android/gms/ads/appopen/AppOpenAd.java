/* Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: only the
 * members that AppOpenManager calls. load answers later on the main thread with an ad, or with a
 * failure for the ad units that a test's own call named; show puts up a plain placeholder. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    private static final Set<String> failingAdUnitIds = new HashSet<>();
    private FullScreenContentCallback fullScreenContentCallback;

    /** For tests only: loads of these ad units fail from now on; no argument ends the failures. */
    public static void failLoadsOf(String... adUnitIds) {
        failingAdUnitIds.clear();
        failingAdUnitIds.addAll(Arrays.asList(adUnitIds));
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback loadCallback) {
        final boolean fails = failingAdUnitIds.contains(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    loadCallback.onAdFailedToLoad(new LoadAdError());
                } else {
                    loadCallback.onAdLoaded(new AppOpenAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fullScreenContentCallback.onAdDismissedFullScreenContent();
                    }
                })
                .show();
        fullScreenContentCallback.onAdShowedFullScreenContent();
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }
}
