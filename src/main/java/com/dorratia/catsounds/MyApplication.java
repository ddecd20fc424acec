package com.dorratia.catsounds;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager registers itself for activity and process lifecycle callbacks, which keep it.
        new AppOpenManager(this);
    }
}
