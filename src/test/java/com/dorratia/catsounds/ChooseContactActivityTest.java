/*
 * Robolectric tests of the contact list. They cover its order and its filter, assigning the sound
 * by a tap or by keys, and the error paths. Each test fills the contacts provider through
 * PhoneTest.contacts. Most then open the list from MainActivity's button through
 * PhoneTest.chooseContact, which grants both contacts permissions first. Results are read back
 * through names, which renders the rows, or by querying the provider for the stored ringtone.
 */
package com.dorratia.catsounds;

import static com.dorratia.catsounds.PhoneTest.contact;
import static com.dorratia.catsounds.PhoneTest.contacts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseContactActivityTest {

    /**
     * Renders every adapter row into one string: the display name, then "*" when the starred
     * marker is visible, then "~" when the ringtone marker is visible. For example, "Zoe*" is a
     * starred contact with no ringtone.
     */
    private static String[] names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        String[] names = new String[adapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            // A null convertView makes a fresh row for each index, so rows outside the visible
            // area are rendered too.
            View row = adapter.getView(i, null, list);
            names[i] = ((TextView) row.findViewById(R.id.row_display_name)).getText().toString();
            names[i] += row.findViewById(R.id.row_starred).getVisibility() == View.VISIBLE ? "*" : "";
            names[i] += row.findViewById(R.id.row_ringtone).getVisibility() == View.VISIBLE ? "~" : "";
        }
        return names;
    }

    @Test
    public void listsContactsStarredThenMostThenLastContactedThenByName() {
        // The expected order, traced: Zoe is starred and comes first. Amy and Bob both have 5
        // contacts, and Amy's last time of 200 beats Bob's 100. Al and Carl tie on zero, so names
        // put Al before Carl. Only Amy shows the ringtone marker.
        contacts(contact("Carl", 0, 0, 0, null), contact("Bob", 0, 5, 100, null),
                contact("Zoe", 1, 0, 0, null), contact("Amy", 0, 5, 200, "content://tone"),
                contact("Al", 0, 0, 0, ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Without the contacts permissions the button asks for them and opens nothing yet.
        main.findViewById(R.id.choose_contact).performClick();
        // No grant exists yet, so the click asks for both permissions in this order and opens no
        // list.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity carrying
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(main.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // MainActivity ignores these arguments and rechecks the grants, so empty arrays suffice
        // once both permissions are granted.
        main.onRequestPermissionsResult(0, new String[0], new int[0]);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The sound is addressed as an android.resource URI made of the package name and the raw
        // resource id.
        assertEquals("android.resource://com.dorratia.catsounds/" + R.raw.cat,
                intent.getData().toString());
        // Building from this intent hands the list the sound URI that a tap stores as the
        // ringtone.
        ChooseContactActivity choose =
                Robolectric.buildActivity(ChooseContactActivity.class, intent).setup().get();

        assertArrayEquals(new String[]{"Zoe*", "Amy~", "Bob", "Al", "Carl"},
                names(choose.getListView()));
    }

    @Test
    public void filterNarrowsToNamesContainingIt() {
        contacts(contact("Anna", 0, 0, 0, null), contact("Bob", 0, 0, 0, null),
                contact("Joanna", 0, 0, 0, null));
        ChooseContactActivity choose = PhoneTest.chooseContact(
                Robolectric.buildActivity(MainActivity.class).setup().get());
        EditText filter = choose.findViewById(R.id.search_filter);

        // Joanna matches as well as Anna, so the filter matches anywhere in the name, not only at
        // its start.
        filter.setText("nn");
        assertArrayEquals(new String[]{"Anna", "Joanna"}, names(choose.getListView()));
        // An empty filter brings back every contact.
        filter.setText("");
        assertArrayEquals(new String[]{"Anna", "Bob", "Joanna"}, names(choose.getListView()));
    }

    @Test
    public void tapAssignsTheSoundToTheContact() {
        ContentResolver resolver = contacts(contact("Anna", 0, 0, 0, null),
                contact("Bob", 0, 0, 0, null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChooseContactActivity choose = PhoneTest.chooseContact(main);
        ListView list = choose.getListView();

        // With no stars or contact history, the rows are in name order, so position 1 is Bob.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));

        // Sorting by name puts Anna first and Bob second; Anna's ringtone stays null and Bob's
        // becomes the intent's URI.
        try (Cursor c = resolver.query(Contacts.CONTENT_URI,
                new String[]{Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE}, null, null,
                Contacts.DISPLAY_NAME)) {
            c.moveToFirst();
            assertNull(c.getString(1));
            c.moveToNext();
            assertEquals(choose.getIntent().getData().toString(), c.getString(1));
        }
        String message = choose.getString(R.string.success) + " Bob";
        // The toast's view is a TextView because the StyleableToast here sets one as the toast's
        // view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(message, toast.getText().toString());
        // No ad is held in this test, so the save-settings dialog shows the same message as the
        // toast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void enterOnARowScrolledToByKeysAssignsThatContact() {
        // Ten unstarred contacts, C0 to C9, all with zero history, so they list in name order.
        ContentValues[] ten = new ContentValues[10];
        for (int i = 0; i < ten.length; i++) {
            ten[i] = contact("C" + i, 0, 0, 0, null);
        }
        ContentResolver resolver = contacts(ten);
        ChooseContactActivity choose = PhoneTest.chooseContact(
                Robolectric.buildActivity(MainActivity.class).setup().get());
        ListView list = choose.getListView();
        list.requestFocus();
        // Moving down past the last row shown scrolls the list, which binds the row below.
        int row = list.getChildCount();
        // Focus starts on row 0, so row presses of DOWN reach index row, one past the last child
        // laid out, and the last press is ENTER. If six rows are shown, six DOWNs land on C6. This
        // holds only while fewer than ten rows fit on screen.
        for (int i = 0; i <= row; i++) {
            int key = i < row ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_ENTER;
            // Each key is sent as a full press, down then up.
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }

        try (Cursor c = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts.DISPLAY_NAME},
                Contacts.CUSTOM_RINGTONE + " IS NOT NULL", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("C" + row, c.getString(0));
        }
    }

    @Test
    public void noPermissionOrClosedCursorGivesErrorToast() {
        contacts(contact("Anna", 0, 0, 0, null));
        // Reopened after the contacts permission was taken away, it can't list the contacts.
        ChooseContactActivity denied =
                Robolectric.buildActivity(ChooseContactActivity.class).setup().get();
        // The activity is built with no intent and without the read permission, so the provider's
        // query throws. The test expects the default error toast and a finished activity.
        assertEquals(denied.getString(R.string.default_error), ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        ChooseContactActivity choose = PhoneTest.chooseContact(
                Robolectric.buildActivity(MainActivity.class).setup().get());
        ListView list = choose.getListView();
        ((Cursor) list.getAdapter().getItem(0)).close();

        // getItem returns the adapter's own cursor, so closing it leaves row 0 unreadable. The
        // listener is then called directly, with a null view and id 0.
        list.getOnItemClickListener().onItemClick(list, null, 0, 0);

        assertEquals(choose.getString(R.string.default_error), ShadowToast.getTextOfLatestToast());
        // A failed assignment leaves the list open, whereas a successful one finishes it.
        assertFalse(choose.isFinishing());
    }
}
