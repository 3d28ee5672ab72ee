/*
 * Lists the test chapters returned by getTestsOverview, one string array per row, and starts a
 * Test for the tapped chapter inside the parent tab group. The chapter matching the TestVolume and
 * TestChapter resources is always open; every other chapter needs the SKU_TESTS purchase, and
 * without it InAppDummy is shown instead. MyAdapter builds each row's progress subtitle and greys
 * out locked chapters. refresh reloads the data from the database, while the focus and result
 * callbacks only redraw the existing rows.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class TestsOverview extends Activity
{
	private static final String TAG = TestsOverview.class.getSimpleName();
	private GlossarApp app;
	/**
	 * Replaced by a new instance on each refresh.
	 */
	public MyAdapter adapter;
	private ListView listView;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tests_overview);

		app = (GlossarApp) getApplication();

		activity = this;

		// Going by how getView and the click handler use it, each row holds [0] volume, [1]
		// chapter number, [3] title, [4] questions solved, [5] question count and [6] correct
		// answers.
		String[][] data = app.dbHelper.getTestsOverview();

		Log.d(TAG, "data: " + data.length);

		adapter = new MyAdapter(this, R.layout.chapter_row, data);

		listView = (ListView) findViewById(R.id.ChapterListView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			private static final String TAG = "OnItemClickListener";

			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3)
			{
				String[] chapter = adapter.getChapterAtPosition(position);

				// Compared case-insensitively with string resources, so the free chapter is set
				// there rather than in code.
				if (chapter[0].equalsIgnoreCase(getResources().getString(
						R.string.TestVolume))
						&& chapter[1].equalsIgnoreCase(getResources()
								.getString(R.string.TestChapter)))
				{
					// Testkapitel ist immer freigeschaltet
				} else
				{
					// schauen ob SKU gekauft wurde
					// wenn schon, ok test anzeigen
					// wenn nicht InApp zeigen
					if (app.inventory.hasPurchase(app.SKU_TESTS))
					{

					} else
					{
						// Returning here skips starting the test when the purchase is missing.
						Intent i = new Intent(app, InAppDummy.class);
						startActivity(i);
						return;
					}
				}

				Intent i = new Intent(v.getContext(), Test.class);

				// Both fields go through parseInt, so a non-numeric value throws
				// NumberFormatException.
				i.putExtra("chapter", Integer.parseInt(chapter[1]));
				i.putExtra("volume", Integer.parseInt(chapter[0]));

				// Uses the same "tests" id and CLEAR_TOP as TestSubtotal, replacing the overview's
				// view within the group.
				View decor = ((TabGroupActivitiy) getParent()).group
						.getLocalActivityManager()
						.startActivity("tests",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();

				((TabGroupActivitiy) getParent()).group.replaceView(decor);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult");
		// Only redraws rows from the same array, so new database values appear only after refresh.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "skdafj\ufffdasldkjf\ufffdlaskdjfl\ufffdasdjf\ufffdlksadjfldksjf\ufffdlkasjd\ufffdflkajds\ufffdlfj");
		// Redrawing on every focus change re-checks the purchase state used for the row colours.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tests_overview, menu);
		return true;
	}

	
	/**
	 * Called from TestsActivitiyGroup.gotoFirst. It reloads the data and sets a new adapter so the
	 * list shows the latest results.
	 */
	public void refresh()
	{
		Log.d(TAG, "refreshhhhhh");
		String[][] data = app.dbHelper.getTestsOverview();

		adapter = new MyAdapter(this, R.layout.chapter_row, data);
		listView.setAdapter(adapter);
	}

	private class MyAdapter extends ArrayAdapter<String[]>
	{

		Context context;
		String[][] data = null;

		public MyAdapter(Context context, int textViewResourceId, String[][] data)
		{
			super(context, textViewResourceId, data);
			this.context = context;
			this.data = data;
		}

		public String[] getChapterAtPosition(int position)
		{
			return data[position];
		}

		/**
		 * A single view type means any convertView can be reused for any row.
		 */
		public int getItemViewType(int position)
		{
			return 0;
		}

		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;

			if (row == null)
			{
				int viewID = 0;
				switch (getItemViewType(position))
				{
					case 0:
						viewID = R.layout.chapter_row;
						break;
					default:
						break;
				}

				// Assumes context is an Activity, which it needs for getLayoutInflater.
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(viewID, parent, false);
			}

			String[] chapter = data[position];

			Log.d(TAG, "" + chapter[0] + " - " + chapter[1] + " - "
					+ chapter[2] + " - " + chapter[3] + " - " + chapter[4]
					+ " - ");

			((TextView) row.findViewById(R.id.chapter)).setText(chapter[3]);

			String subTitle = "";

			Log.d(TAG, chapter[4] + " - " + Integer.parseInt(chapter[4]));

			// Subtitle examples: solved "0" gives "Noch nie gelöst"; solved "4" of "10" gives "4
			// von 10 Fragen gelöst"; "10" of "10" with "8" correct gives "Gelöst mit 8 von 10
			// richtigen Antworten". The middle test compares strings, so "10" and "010" count as
			// different.
			if (Integer.parseInt(chapter[4]) == 0)
			{
				subTitle = "Noch nie gel\u00f6st";
			} else if (!chapter[4].equalsIgnoreCase(chapter[5]))
			{
				subTitle = chapter[4] + " von " + chapter[5] + " Fragen gel\u00f6st";
			} else
			{
				subTitle = "Gel\u00f6st mit " + chapter[6] + " von " + chapter[5]
						+ " richtigen Antworten";
			}

			((TextView) row.findViewById(R.id.chapterTitle)).setText(subTitle);

			// test ob in app SKU gekauft wurde
			if (app.inventory.hasPurchase(app.SKU_TESTS))
			{
				((TextView) row.findViewById(R.id.chapter))
						.setTextColor(getResources().getColor(R.color.black));
			} else if (chapter[0].equalsIgnoreCase(getResources().getString(
					R.string.TestVolume))
					&& chapter[1].equalsIgnoreCase(getResources().getString(
							R.string.TestChapter)))
			{
				((TextView) row.findViewById(R.id.chapter))
						.setTextColor(getResources().getColor(R.color.black));
			} else
			{
				((TextView) row.findViewById(R.id.chapter)).setTextColor(
						getResources().getColor(R.color.light_grey_text_color));
				((TextView) row.findViewById(R.id.chapterTitle))
						.setText("Tests kaufen");
			}

			return row;
		}
	}

}
