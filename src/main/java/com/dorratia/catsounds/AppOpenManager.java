package com.dorratia.catsounds;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.ref.WeakReference;
import java.util.Date;

/** Prefetches App Open Ads. */
public class AppOpenManager
        implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
  /**
   * Set true only by the first ad unit's load callback, not by the second or third.
   */
  public static boolean appOpen1Ready = false;
  public static boolean isShowingAd;

  private static final String AD_UNIT_ID_1 =
          "YOUR_APP_OPEN_AD_UNIT_ID_1";

  private static final String AD_UNIT_ID_2 =
      "YOUR_APP_OPEN_AD_UNIT_ID_2";

  private static final String AD_UNIT_ID_3 =
          "YOUR_APP_OPEN_AD_UNIT_ID_3";
//Test Ad IDs
  private static final String testAD_UNIT_ID_1 =
          "ca-app-pub-3940256099942544/3419835294";

  private static final String testAD_UNIT_ID_2 =
          "ca-app-pub-3940256099942544/3419835294";
  private static final String testAD_UNIT_ID_3 =
          "ca-app-pub-3940256099942544/3419835294";
  private final int minutesBetweenAds = 7;
  private final MyApplication myApplication;
  private boolean useTestAds = false;
  private AppOpenAd appOpenAd;
  private Activity currentActivity;
  public long adShownTime=0;
  public int appOpenFailedTimes = 0;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  /**
   * Set in the constructor. getInstance throws before any instance exists, and returns
   * null once the instance is collected.
   */
  public static WeakReference<AppOpenManager> weakInstance;
  public static AppOpenManager getInstance(){
    return weakInstance.get();
  }
  /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
  private long loadTime = 0L;

  /**
   * Constructor.
   *
   * @param myApplication application whose activities and process lifecycle are observed
   */
  public AppOpenManager(MyApplication myApplication) {
    this.myApplication = myApplication;
    this.myApplication.registerActivityLifecycleCallbacks(this);
    // Observing the process lifecycle makes onStart run when the whole app comes to the
    // foreground, not once per activity.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    weakInstance = new WeakReference<>(this);
  }

  /** Called when the app moves to the foreground. Shows the app open ad. */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    // If there is no ad available, preload some new ads.
    if (!isAdAvailable()){
      fetchAd(); //Preload ad
    }

      if (currentActivity != null) {
        // The ad shows only over MainActivity. The check matches the simple class name string, so
        // renaming that class stops ads here.
        if (currentActivity.getClass().getSimpleName().equals("MainActivity")) {
          delayshowAdIfAvailable();
        }
      }
  }
  private void delayshowAdIfAvailable() {
    Handler handler = new Handler(Looper.getMainLooper());
    // The show is posted to the main thread 250 ms later instead of running inside the lifecycle
    // callback.
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            showAdIfAvailable();
          }
        },
        250  /** Delay time */
    );
  }

  /** Shows the ad if one isn't already showing. */
  public void showAdIfAvailable() {
    // Only show ad if there is not already an app open ad currently showing
    // and an ad is available.
    if (!isShowingAd && isAdAvailable() && wasAdShownMoreThanNMinsAgo(minutesBetweenAds)) {

      // The minutes gate counts from the last show (adShownTime), not from the load. While
      // adShownTime is 0, the first show always passes.
      FullScreenContentCallback fullScreenContentCallback =
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              // Set the reference to null so isAdAvailable() returns false.
              appOpenAd = null;
              isShowingAd = false;
              appOpenFailedTimes = 0;
              // isLoadingAd is cleared before fetchAd, which returns at once while that flag is
              // set.
              isLoadingAd = false;

              fetchAd();
            }
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              // The ad can't be shown, so drop it and load another.
              appOpenAd = null;
              fetchAd();
            }
            @Override
            public void onAdShowedFullScreenContent() {
              adShownTime = new Date().getTime();
              isShowingAd = true;
            }
          };
      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      appOpenAd.show(currentActivity);

    } else {
      // Any call that does not show an ad triggers a fetch. fetchAd returns early if a load is
      // running or a fresh ad is held.
      fetchAd();
    }
  }
  private boolean isLoadingAd = false;
  /**
   * Request an ad
   */
  public void fetchAd() {
    // Have unused ad, no need to fetch another.
    if (isLoadingAd || isAdAvailable()) {
      return;
    }

    // The load chain is unit 1, then unit 2 on the first failure, then unit 3 on the second.
    // isLoadingAd stays true through the chain. appOpenFailedTimes counts the failures of this
    // chain.
    isLoadingAd = true;
    appOpenFailedTimes = 0;
    loadCallback =
        new AppOpenAd.AppOpenAdLoadCallback() {
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            appOpenAd = ad;
            appOpen1Ready = true;
            loadTime = (new Date()).getTime();
            isLoadingAd = false;
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            appOpenFailedTimes++;
            // Unit 2 is tried only when this failure brings the count to exactly 1.
            if (appOpenFailedTimes==1){
              fetchSecondAd();
            }
          }
        };
    AdRequest request = getAdRequest();
    String adUnitId = "";
    if (useTestAds){
      adUnitId = testAD_UNIT_ID_1;
    }else{
      adUnitId = AD_UNIT_ID_1;
    }
    AppOpenAd.load(
            myApplication,adUnitId, request,
        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
  }
  private void fetchSecondAd() {
    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      return;
    }
    loadCallback =
        new AppOpenAd.AppOpenAdLoadCallback() {
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            appOpenAd = ad;
            loadTime = (new Date()).getTime();
            isLoadingAd = false;
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            appOpenFailedTimes++;
              if (appOpenFailedTimes == 2){
                fetchThirdAd();
              }
          }
        };
    AdRequest request = getAdRequest();
    String adUnitId = "";
    if (useTestAds){
      adUnitId = testAD_UNIT_ID_2;
    }else{
      adUnitId = AD_UNIT_ID_2;
    }
    AppOpenAd.load(
            myApplication, adUnitId, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
  }
  private void fetchThirdAd(){
    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      return;
    }
    loadCallback =
            new AppOpenAd.AppOpenAdLoadCallback() {
              @Override
              public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
                isLoadingAd = false;
              }

              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                appOpenFailedTimes++;
                // This is the last unit. A failure here clears isLoadingAd, so a later fetchAd can
                // start a new chain.
                isLoadingAd = false;
              }
            };
    AdRequest request = getAdRequest();
    String adUnitId = "";
    if (useTestAds){
      adUnitId = testAD_UNIT_ID_3;
    }else{
      adUnitId = AD_UNIT_ID_3;
    }
    AppOpenAd.load(
            myApplication, adUnitId, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
  }

  /** Creates and returns ad request. */
  private AdRequest getAdRequest() {
    return new AdRequest.Builder().build();
  }

  /** Utility method to check if ad was loaded less than n hours ago. */
  private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
    // An ad counts as fresh for 4 hours, which is 4 × 3,600,000 = 14,400,000 ms after loadTime.
    long dateDifference = (new Date()).getTime() - this.loadTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }
  /** Utility method to check if the last ad was shown more than n mins ago. */
  private boolean wasAdShownMoreThanNMinsAgo(long numMins) {
    long dateDifference = (new Date()).getTime() - this.adShownTime;
    // 60000 ms is one minute. With minutesBetweenAds = 7, shows must be more than 420,000 ms
    // apart.
    long numMilliSecondsPerMinute = 60000;
    return (dateDifference > (numMilliSecondsPerMinute * numMins));
  }

  /** Utility method that checks if ad exists and can be shown. */
  public boolean isAdAvailable() {
    // Ads loaded more than four hours ago are treated as expired.
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
  }

  /** ActivityLifecycleCallback methods. */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityDestroyed(Activity activity) {
    // This is cleared when any activity is destroyed, so onStart skips the ad until another
    // activity starts or resumes.
    currentActivity = null;
  }
}
