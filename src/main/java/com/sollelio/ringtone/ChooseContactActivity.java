/*
 * Lets the user give a ringtone to one contact. startActivity packs the ringtone's Uri as a string
 * extra, and onCreate lists every contact sorted by display name from a managed query. A tap
 * writes that string into the tapped contact's custom-ringtone column, shows a toast with the
 * contact's name, then finishes.
 */
package com.sollelio.ringtone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

/**
 * Lists the contacts by name; a tap makes the given ringtone that contact's own and closes.
 */
public class ChooseContactActivity extends ContactActivity {
	/**
	 * Extra key shared by startActivity, which writes the Uri string, and onListItemClick, which
	 * reads it back.
	 */
	private static final String P_URI = "uri";

	public static void startActivity(Context ctx, Uri ringtoneUri) {
		Intent intent = new Intent(ctx, ChooseContactActivity.class);
		intent.putExtra(P_URI, ringtoneUri.toString());
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The _ID column is fetched because SimpleCursorAdapter needs it, and it becomes the row
		// id handed to onListItemClick.
		Cursor c = managedQuery(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
				null, null, Contacts.DISPLAY_NAME);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, c,
				new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's item is the shared cursor already moved to the tapped row, which is where
		// the toast later reads the name.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		ContentValues values = new ContentValues();
		values.put(Contacts.CUSTOM_RINGTONE, getIntent().getStringExtra(P_URI));
		// The row id is the contact's _ID, so appending it to the contacts Uri updates that single
		// contact; e.g. id 42 targets .../contacts/42.
		getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), values, null, null);
		Toast.makeText(this, "Ringtone set for " + c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME)),
				Toast.LENGTH_SHORT).show();
		finish();
	}
}
