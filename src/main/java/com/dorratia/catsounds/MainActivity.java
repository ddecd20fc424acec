package com.dorratia.catsounds;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * MainActivity - The launcher screen. Opens the about box, and the contact list that assigns the
 * app's sound as a contact's ringtone.
 */
public class MainActivity extends Activity {
    private static final String[] CONTACT_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private static MainActivity instance;

    /**
     * @return the running MainActivity, or null when there is none
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutBox.Show(MainActivity.this);
            }
        });
        findViewById(R.id.choose_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contacts permissions are asked for at run time; the list opens once both
                // are granted.
                if (hasContactPermissions()) {
                    chooseContact();
                } else {
                    requestPermissions(CONTACT_PERMISSIONS, 0);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (hasContactPermissions()) {
            chooseContact();
        }
    }

    private boolean hasContactPermissions() {
        for (String permission : CONTACT_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Open the contact list with the app's sound as the intent's data.
     */
    private void chooseContact() {
        Intent intent = new Intent(this, ChooseContactActivity.class);
        intent.setData(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.cat));
        startActivity(intent);
    }

    /**
     * Show the app open ad if the manager holds one that may show now.
     *
     * @return true if an ad is showing
     */
    public boolean showFullScreenAd() {
        AppOpenManager manager = AppOpenManager.getInstance();
        if (manager == null || !manager.isAdAvailable()) {
            return false;
        }
        manager.showAdIfAvailable();
        return AppOpenManager.isShowingAd;
    }

    /**
     * Show a dialog with the given message and a Close button.
     *
     * @param message text of the dialog
     */
    public void showSaveSettingsDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.close), null)
                .show();
    }
}
