package com.sollelio.ringtone;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.sollelio.ringtone.data.Downloaded;

/**
 * Lists the downloaded ringtones; a tap opens one's detail, which reads the saved thumbnail.
 */
public class MyDownloadActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A managed cursor is queried again when the screen comes back, e.g. after a delete.
		Cursor c = managedQuery(Downloaded.CONTENT_URI, null, null, null, null);
		// The null projection returns every column, including the _id the adapter needs. Title
		// goes above artist.
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] { Downloaded.TITLE, Downloaded.ARTIST },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) getListAdapter().getItem(position);
		// The bitmap passed is null, so the detail shows the thumbnail saved under the key
		// instead.
		RingtoneDetailActivity.startActivity(this, c.getString(c.getColumnIndex(Downloaded.KEY)),
				c.getString(c.getColumnIndex(Downloaded.TITLE)), c.getString(c.getColumnIndex(Downloaded.ARTIST)),
				c.getInt(c.getColumnIndex(Downloaded.RATING)), null);
	}
}
