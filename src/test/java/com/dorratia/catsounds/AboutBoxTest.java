/*
 * Launches MainActivity under Robolectric, taps the about button and checks the dialog it opens.
 * The title must match the app name and the text must start with the version line. The text's link
 * spans must include the privacy URL and a mailto link to the support address. The dialog's
 * positive button must then close it.
 */
package com.dorratia.catsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutBoxTest {

    @Test
    public void aboutButtonShowsVersionAndLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.about).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        TextView text = dialog.findViewById(R.id.aboutText);
        assertTrue(text.getText().toString().startsWith("Version 4.9\n\n"));
        List<String> links = new ArrayList<>();
        // The cast to Spanned succeeds only if the view holds styled text, and a span range of the
        // whole length collects every link.
        for (URLSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)) {
            links.add(span.getURL());
        }
        // Passing the collected URLs as the message shows them all when the assertion fails.
        assertTrue(links.toString(), links.contains(main.getString(R.string.privacy_url)));
        assertTrue(links.toString(),
                links.contains("mailto:" + main.getString(R.string.support_email)));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks that the click left on the main looper, without moving the clock, so the
        // dismissal has happened before isShowing is read.
        PhoneTest.idleFor(0);
        assertFalse(dialog.isShowing());
    }
}
