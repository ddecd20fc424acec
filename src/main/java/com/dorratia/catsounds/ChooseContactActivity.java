package com.dorratia.catsounds;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.content.CursorLoader;

import io.github.muddz.styleabletoast.StyleableToast;

/**
 * ChooseContactActivity - Gets a list of contacts and allows assigning a ringtone to a contact.
 * The intent starting this activity carries the audio file URI. ChooseContactActivity lists the
 * contacts and waits for a click. Upon click the audio Uri is assigned to the contact. Users can
 * type part of the contact name to find someone. Names are sorted with starred contacts appearing
 * first then frequently called contacts.
 *
 * Note: SimpleCursorAdapter.ViewBinder toggles the starred and custom ringtone indicators.
 */

public class ChooseContactActivity
        extends ListActivity implements TextWatcher {
    private SimpleCursorAdapter mAdapter;
    private Uri mRingtoneUri;
    private TextView mFilter;

    /**
     * Called when the activity first starts. Binds the contact list to the view.
     *
     * @param icicle - bundle info
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTitle(R.string.setcontact);

        Intent intent = getIntent();
        mRingtoneUri = intent.getData();

        setContentView(R.layout.choose_contact);

        try {
            // The column and view arrays pair by position (ringtone, starred, name), so reorder
            // both together. An empty filter lists all contacts.
            mAdapter =
                    new SimpleCursorAdapter(
                            this,
                            R.layout.contact_row,
                            createCursor(""),
                            new String[]{
                                    ContactsContract.Contacts.CUSTOM_RINGTONE,
                                    ContactsContract.Contacts.STARRED,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                            new int[]{R.id.row_ringtone,
                                    R.id.row_starred, R.id.row_display_name});
            mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View aView, Cursor aCursor, int columnIndex) {
                    String columnName = aCursor.getColumnName(columnIndex);
                    String colValue = aCursor.getString(columnIndex);

                    // Returning true for the two indicator columns stops the adapter writing text
                    // into them. Returning false lets it bind the display name as text.
                    if (columnName.equals(ContactsContract.Contacts.CUSTOM_RINGTONE)) {
                        // Show the ringtone indicator if there is a custom ringtone
                        if (colValue != null && colValue.length() > 0) {
                            aView.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE rather than GONE keeps the indicator's space, so names
                            // stay aligned across rows.
                            aView.setVisibility(View.INVISIBLE);
                        }
                        return true;
                    } else if (columnName.equals(ContactsContract.Contacts.STARRED)) {
                        // Activate the star graphic if the contact is favorite
                        if (colValue != null && colValue.equals("1")) {
                            aView.setVisibility(View.VISIBLE);
                        } else {
                            aView.setVisibility(View.INVISIBLE);
                        }
                        return true;
                    }

                    return false;
                }
            });

            setListAdapter(mAdapter);
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(
                        AdapterView parent, View view, int position, long id) {
                    // getItem moves the adapter's cursor to the clicked row, from which the contact
                    // is read. Rows bound since, as by scrolling, had moved it elsewhere.
                    mAdapter.getItem(position);
                    assignRingtoneToContact();
                }
            });
        } catch (SecurityException e) {
            // No permission to retrieve contacts: there is no list to choose from.
            Log.e("Ringdroid", e.toString());
            Toast.makeText(this, getResources().getText(R.string.default_error),
                    Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

        mFilter = findViewById(R.id.search_filter);
        if (mFilter != null) {
            mFilter.addTextChangedListener(this);
        }
    }

    /**
     * Closes the contacts cursor, which the adapter holds unmanaged.
     */
    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    /**
     * Get the URI to use for various contact updates
     *
     * @return base URI to use for various contact updates
     */
    private Uri getContactContentUri() {
        if (isEclairOrLater()) { // Eclair or newer
            return Uri.parse("content://com.android.contacts/contacts");
        }
        return ContactsContract.Data.CONTENT_URI;
    }

    /**
     * We have decided to use the ringtone in mRingtoneUri for the contact currently
     * selected in the associated adapter.
     */
    private void assignRingtoneToContact() {
        Cursor c = mAdapter.getCursor();

        // Ignore updates if there's no valid cursor
        if (c.isClosed()) {
            Toast.makeText(this, getResources().getText(R.string.default_error),
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
        String displayname =
                c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

        Uri contactUri = Uri.withAppendedPath(getContactContentUri(), contactId);

        ContentValues values = new ContentValues();
        // The audio URI is stored as a string. The update targets only the row in contactUri, so
        // no selection is passed.
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, mRingtoneUri.toString());

        getContentResolver().update(contactUri, values, null, null);

        final String successMsg = getResources().getText(R.string.success) + " " + displayname;
        // Feedback depends on MainActivity. If a full-screen ad shows, a styled and a plain toast
        // appear. Otherwise a styled toast and the save-settings dialog appear. With no instance,
        // no message is shown, but the activity still finishes.
        if(MainActivity.getInstance() != null){
            if (MainActivity.getInstance().showFullScreenAd()){
                StyleableToast.makeText(this, successMsg, Toast.LENGTH_SHORT,
                        R.style.toast_contact_orange_white).show();
                Toast.makeText(this, successMsg,
                        Toast.LENGTH_SHORT).show();

            }else{
                StyleableToast.makeText(this, successMsg, Toast.LENGTH_SHORT,
                        R.style.toast_contact_orange_white).show();
                MainActivity.getInstance().showSaveSettingsDialog(successMsg);
            }
        }

        finish();
    }

    /**
     * Build a cursor interface to the list of contacts
     *
     * @param aFilter aFilter for the list, or null
     * @return return a new Cursor
     */
    private Cursor createCursor(String aFilter) {
        String selectClause = null;
        String[] selectArgs = null;
        if (aFilter != null && aFilter.length() > 0) {
            // The filter is a bound argument wrapped for a substring match: "ann" becomes "%ann%",
            // which matches "Joanna". A % or _ typed by the user also acts as a wildcard.
            selectArgs = new String[]{"%" + aFilter + "%"}; // SQL % cards
            selectClause = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";
        }
        // Order is starred first, then most contacted, then most recently contacted, then name
        // A–Z.
        CursorLoader loader = new CursorLoader(
                this,
                getContactContentUri(),
                new String[]{"_id",
                        ContactsContract.Contacts.CUSTOM_RINGTONE,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LAST_TIME_CONTACTED,
                        ContactsContract.Contacts.STARRED,
                        ContactsContract.Contacts.TIMES_CONTACTED},
                selectClause,
                selectArgs,
                "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");

        // Calling loadInBackground directly runs the query on the calling thread. Here that is the
        // main thread, on every filter change.
        return loader.loadInBackground();
    }

    /**
     * Renew the list based on current filter
     *
     * @param s unused
     */
    @Override
    public void afterTextChanged(Editable s) {
        String filterText;
        // Capture filter text as string
        filterText = mFilter.getText().toString();
        // changeCursor closes the previous cursor and binds the new filtered one.
        mAdapter.changeCursor(createCursor(filterText));
    }

    /**
     * Method required by the TextWatcher. Not used.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Method required by the TextWatcher. Not used.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Detect whether we run on Eclair or newer Android. Hardwired to true.
     *
     * @return true -  id /is/ Eclair or newer
     */
    private boolean isEclairOrLater(){
        return true;
    }
}
