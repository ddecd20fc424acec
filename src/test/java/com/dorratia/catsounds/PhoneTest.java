package com.dorratia.catsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start on Robolectric, which stands in for the phone. As a phone does, it starts the
 * providers (androidx.startup's, which attaches the process lifecycle, and the contacts stand-in
 * with a few contacts), creates MyApplication from the manifest and opens MainActivity as the
 * launcher; then it prints what the screen shows. Alone: mvn -q test -Dtest=PhoneTest
 * Tests that are not about the process lifecycle leave androidx.startup's provider out, so that
 * no app-open ad shows unless they ask for one.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    static ContentValues contact(String name, int starred, int timesContacted,
                                 long lastTimeContacted, String ringtone) {
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        values.put(Contacts.STARRED, starred);
        values.put(Contacts.TIMES_CONTACTED, timesContacted);
        values.put(Contacts.LAST_TIME_CONTACTED, lastTimeContacted);
        values.put(Contacts.CUSTOM_RINGTONE, ringtone);
        return values;
    }

    /** Registers the contacts stand-in, as the phone has it, holding these contacts. */
    static ContentResolver contacts(ContentValues... contacts) {
        Robolectric.setupContentProvider(ContactsProvider.class, Contacts.CONTENT_URI.getAuthority());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (ContentValues values : contacts) {
            resolver.insert(Contacts.CONTENT_URI, values);
        }
        return resolver;
    }

    /** Opens the contact list from MainActivity's button, the permissions already granted. */
    static ChooseContactActivity chooseContact(MainActivity main) {
        shadowOf(main.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        main.findViewById(R.id.choose_contact).performClick();
        return Robolectric.buildActivity(ChooseContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() {
        Robolectric.setupContentProvider(InitializationProvider.class);
        contacts(contact("Anna", 1, 3, 0, null), contact("Bob", 0, 5, 0, null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Coming to the foreground over MainActivity, the app fetches an app-open ad and shows it
        // 250 ms later.
        assertFalse(AppOpenManager.isShowingAd);
        idleFor(250);

        System.out.println(main.getTitle());
        print(main.findViewById(android.R.id.content));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Over it, a dialog:");
            print(dialog.getWindow().getDecorView());
        }

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(AppOpenManager.getInstance());
        assertEquals(main.getString(R.string.setcontact),
                ((TextView) main.findViewById(R.id.choose_contact)).getText().toString());
        assertEquals(main.getString(R.string.about),
                ((TextView) main.findViewById(R.id.about)).getText().toString());
        assertTrue(main.findViewById(R.id.choose_contact).isShown());
        assertTrue(main.findViewById(R.id.about).isShown());
        assertTrue(AppOpenManager.isShowingAd);
        assertTrue(dialog.isShowing());
    }
}
