/*
 * Lists the help_entries array resource in a ListView built in code, one string per row, with no
 * layout file.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Help extends Activity {

	public ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.help_entries)));
		setContentView(listView);
	}
}
