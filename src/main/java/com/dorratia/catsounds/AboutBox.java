/*
 * Builds and shows the app's "about" dialog. Show puts together a text from the version name that
 * VersionName reads through the package manager and several string resources. It puts that text
 * into an inflated layout, or into a plain TextView if inflation fails. It then makes its links
 * clickable and shows it in an AlertDialog with a single close button.
 */
package com.dorratia.catsounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class AboutBox {

    /**
     * Get the version name for the app
     * (use package manager to access the current app version name)
     * @param context calling context
     * @return version name
     */
    static String VersionName(Context context){
        String versionName;    // app version name

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        }
        catch(PackageManager.NameNotFoundException ignored){
            // Without this fallback the dialog text would still work, reading "Version Unknown".
            versionName = "Unknown";
        }
        return versionName;
    }

    /**
     * Show and instance of the "about" dialog box
     * @param activity activity which called the dialog
     */
    public static void Show(final Activity activity) {
        // The pieces are joined with single spaces so that Linkify can find the URL and email
        // address as separate tokens.
        final SpannableString about =
                new SpannableString("Version " + AboutBox.VersionName(activity) + "\n\n"
                + activity.getString(R.string.about_text1) + " "
                        + activity.getString(R.string.company_name) + " "
                + activity.getString(R.string.about_text2) + " "
                        + activity.getString(R.string.privacy_url) + " "
                + activity.getString(R.string.about_text3) + " "
                + activity.getString(R.string.support_email)

        );

        TextView abouttxt;
        View dialogView;
        try {
            LayoutInflater factory = activity.getLayoutInflater();
            dialogView = factory.inflate(
                    R.layout.aboutbox,
                    activity.findViewById(R.id.aboutView)
            );
            abouttxt=  dialogView.findViewById(R.id.aboutText);
        }
        catch ( InflateException e ) {
            // One bare TextView serves as both the dialog body and the text holder, so the lines
            // below never get a null view.
            dialogView = abouttxt = new TextView(activity);
        }
        abouttxt.setText(about);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses into
        // links.
        Linkify.addLinks(abouttxt, Linkify.ALL);

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setCancelable(true)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(activity.getString(R.string.close),null)
                .setView(dialogView)
                .show();
    }
}
