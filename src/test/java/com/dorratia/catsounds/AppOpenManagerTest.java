/*
 * Robolectric tests of the app-open ad manager: its fallback across ad units, the wait between
 * shows, the age limit on a held ad, and what happens when an ad is closed or a contact is
 * assigned. AppOpenAd.failLoadsOf chooses which units fail to load. idleFor runs the load
 * callbacks that AppOpenAd posts to the main looper, so every fetch must be followed by an idle
 * before its outcome is read. The manager's static flag is reset before each test, because later
 * assertions read it.
 */
package com.dorratia.catsounds;

import static com.dorratia.catsounds.PhoneTest.contact;
import static com.dorratia.catsounds.PhoneTest.contacts;
import static com.dorratia.catsounds.PhoneTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    /**
     * The three ad units the tests name to failLoadsOf; the tests expect loads to fall back from
     * the first toward the third.
     */
    private static final String UNIT_1 = "YOUR_APP_OPEN_AD_UNIT_ID_1";
    private static final String UNIT_2 = "YOUR_APP_OPEN_AD_UNIT_ID_2";
    private static final String UNIT_3 = "YOUR_APP_OPEN_AD_UNIT_ID_3";
    /**
     * A minute in milliseconds, the unit for the seven-minute gap and the four-hour age limit
     * below.
     */
    private static final long MINUTE = 60000;

    private AppOpenManager manager;

    /** Each test is a new start of the app, whose static state a phone would not keep. */
    @Before
    public void newProcess() {
        // Both the showing flag and the set of failing units are static and outlive a test;
        // failLoadsOf with no argument empties that set.
        AppOpenManager.isShowingAd = false;
        AppOpenAd.failLoadsOf();
        manager = AppOpenManager.getInstance();
    }

    /** A loaded ad over MainActivity, as the app has it once an ad was fetched. */
    private MainActivity mainWithAnAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The load answers only through a posted task, so the idle is what leaves an ad held when
        // this helper returns.
        manager.fetchAd();
        idleFor(0);
        return main;
    }

    @Test
    public void comingToTheForegroundOverAnotherActivityFetchesTheAdButShowsNothing() {
        // With no arguments this registers the contacts provider with no rows, for the activity
        // built next to query.
        contacts();
        Robolectric.buildActivity(ChooseContactActivity.class,
                new Intent().setData(Uri.parse("content://tone"))).setup();
        manager.onStart();
        // A minute runs well past the 250 ms delay after which PhoneTest sees an ad shown over
        // MainActivity, so a missing ad here is not a timing matter.
        idleFor(MINUTE);
        assertTrue(manager.isAdAvailable());
        assertFalse(AppOpenManager.isShowingAd);
    }

    @Test
    public void failedLoadsFallBackToUnitTwoThenThreeInEachFetch() {
        // With every unit failing, the test expects exactly three failures counted and no ad held.
        AppOpenAd.failLoadsOf(UNIT_1, UNIT_2, UNIT_3);
        manager.fetchAd();
        idleFor(0);
        assertEquals(3, manager.appOpenFailedTimes);
        assertFalse(manager.isAdAvailable());

        // Only the first two units fail now, and the count must be 2 rather than 5, so the count
        // starts again with each fetch; the third unit supplies the ad.
        AppOpenAd.failLoadsOf(UNIT_1, UNIT_2);
        manager.fetchAd();
        idleFor(0);
        assertEquals(2, manager.appOpenFailedTimes);
        assertTrue(manager.isAdAvailable());
    }

    @Test
    public void showWaitsSevenMinutesAfterTheLastAndTakesNoAdOverFourHoursOld()
            throws Exception {
        mainWithAnAd();
        // Six minutes since the last show is under the seven-minute gap, so nothing shows.
        manager.adShownTime = System.currentTimeMillis() - 6 * MINUTE;
        manager.showAdIfAvailable();
        assertFalse(AppOpenManager.isShowingAd);

        // Eight minutes clears the gap. loadTime is private, so reflection sets it to 4 × 60 ×
        // 60000 + 1 = 14,400,001 ms ago, one millisecond past the age limit.
        manager.adShownTime = System.currentTimeMillis() - 8 * MINUTE;
        Field loadTime = AppOpenManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        loadTime.setLong(manager, System.currentTimeMillis() - 4 * 60 * MINUTE - 1);
        assertFalse(manager.isAdAvailable());
        manager.showAdIfAvailable();
        assertFalse(AppOpenManager.isShowingAd);

        // The stale ad was replaced by a fresh one, which shows.
        idleFor(0);
        // adShownTime is still eight minutes back, so the gap allows this show.
        manager.showAdIfAvailable();
        assertTrue(AppOpenManager.isShowingAd);
    }

    @Test
    public void closingTheAdClearsItAndFetchesAnother() {
        // The first unit fails, so the ad that shows comes from the fallback to the second.
        AppOpenAd.failLoadsOf(UNIT_1);
        mainWithAnAd();
        manager.showAdIfAvailable();
        assertTrue(AppOpenManager.isShowingAd);

        // The next fetch fails on all three units, so no ad is held after the close.
        AppOpenAd.failLoadsOf(UNIT_1, UNIT_2, UNIT_3);
        // The ad dialog's Close button dismisses it, and its dismiss listener reports
        // onAdDismissedFullScreenContent to the manager.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // The idle runs the dismissal and the new fetch's three failing loads, which the test
        // expects to leave a count of 3.
        idleFor(0);
        assertFalse(AppOpenManager.isShowingAd);
        assertFalse(manager.isAdAvailable());
        assertEquals(3, manager.appOpenFailedTimes);
    }

    @Test
    public void assigningWhileAnAdIsAvailableShowsTheAdAndNoSaveSettingsDialog() {
        // The arguments are the name, the starred flag, the contact count, the last contact time
        // and the ringtone. Anna is a single plain contact with no ringtone.
        contacts(contact("Anna", 0, 0, 0, null));
        ChooseContactActivity choose = PhoneTest.chooseContact(mainWithAnAd());
        ListView list = choose.getListView();

        // The tap assigns the sound to Anna while an ad is held, so the ad is expected in place of
        // the save-settings dialog.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));

        assertTrue(AppOpenManager.isShowingAd);
        // Only one dialog appears, the ad's; showSaveSettingsDialog would have added a second.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        String message = choose.getString(R.string.success) + " Anna";
        List<Toast> toasts = shadowOf(choose.getApplication()).getShownToasts();
        // Two toasts are expected, and the first and the latest both carry the success text
        // followed by the name.
        assertEquals(2, toasts.size());
        assertEquals(message, ((TextView) toasts.get(0).getView()).getText().toString());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());
    }
}
