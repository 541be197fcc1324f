/*
 * Shows the contact layout as a list screen; no adapter or data is set here.
 */
package com.sollelio.ringtone;

import android.app.ListActivity;
import android.os.Bundle;

public class ContactActivity extends ListActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
	}	
}
