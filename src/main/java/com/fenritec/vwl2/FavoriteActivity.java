/*
 * Shows a searchable, alphabetically sectioned list of glossary entries inside a tab group,
 * switching between favourites and user-created entries through the shared preference
 * PREFS_ISFAVORITEN. Typed text and the two mode buttons both run the adapter's filter. The filter
 * queries the database on its worker thread and then swaps the cursor on the UI thread, which
 * rebuilds the section index. Row taps and the add and edit buttons open other activities in the
 * parent tab group's local activity manager and replace its current view. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy redraws the rows when the database reports
 * an update.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class FavoriteActivity extends Activity{
	
	private static final String TAG = FavoriteActivity.class.getSimpleName();

	/**
	 * Last text typed in the search box, reused so that mode switches and onResume re-run the same
	 * query; it starts empty, so the first refilter matches everything.
	 */
	private CharSequence filterString = "";
	private ListView listView;
	private MyAdapter adapter;
	private GlossarApp app;
	private Cursor cursor;
	private UpdateReceiver updateReceiver;
	private EditText searchText;
	private Button buttonFavoriten, buttonEigene;
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
			super.onCreate(savedInstanceState);
			app = (GlossarApp) this.getApplication(); // Get App Instance
			activity = this;
			setContentView(R.layout.begriffe);
			// Hooks every non-EditText view under the root so that touching outside the search box
			// hides the keyboard.
			setupUI(findViewById(R.id.parent)); 
			updateReceiver = new UpdateReceiver();
			registerReceiver(updateReceiver, new IntentFilter("com.fenritec.GlossarApp.dbupdated"));
				
			listView = (IndexableListView) findViewById(R.id.begriffeListView);
			// The header is added as not selectable and takes list position 0, so every cursor row
			// sits one position higher in the ListView.
			listView.addHeaderView(View.inflate(this.getApplicationContext(), R.layout.favorite_header, null), null, false);
			listView.setFastScrollEnabled(true);

			searchText = (EditText) findViewById(R.id.begriffeListViewSearchText);
			searchText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{ 
					filterString = s;
					adapter.getFilter().filter(filterString);
					}
				public void afterTextChanged(Editable s) { }
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
				});
				
				buttonFavoriten = (Button) findViewById(R.id.buttonFavoriten);
			buttonEigene = (Button) findViewById(R.id.buttonEigene);
			// The highlighted (white) button marks the active mode; with the preference unset,
			// favourites mode is assumed.
			if(app.prefs.getBoolean("PREFS_ISFAVORITEN",true)){
				buttonEigene.setTextColor(getResources().getColor(android.R.color.primary_text_light));
				buttonFavoriten.setTextColor(getResources().getColor(android.R.color.white));
			}else{
				buttonEigene.setTextColor(getResources().getColor(android.R.color.white));
				buttonFavoriten.setTextColor(getResources().getColor(android.R.color.primary_text_light));
			}
			buttonEigene.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preference is committed before filtering because performFiltering reads
					// the mode from prefs, not from this click.
					app.prefs.edit().putBoolean("PREFS_ISFAVORITEN", false).commit();
					adapter.getFilter().filter(filterString);
					buttonEigene.setTextColor(getResources().getColor(android.R.color.white));
					buttonFavoriten.setTextColor(getResources().getColor(android.R.color.primary_text_light));
			}});
			ImageButton addButton = (ImageButton) findViewById(R.id.addButton);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(listView.getContext(), AddScreen.class);
					View newView = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager().startActivity("addScreen",
							i.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP))).getDecorView();
					((TabGroupActivitiy) getParent()).group.replaceView(newView);
				}
			});
			
			buttonFavoriten.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.prefs.edit().putBoolean("PREFS_ISFAVORITEN", true).commit();
					adapter.getFilter().filter(filterString);
					buttonEigene.setTextColor(getResources().getColor(android.R.color.primary_text_light));
					buttonFavoriten.setTextColor(getResources().getColor(android.R.color.white));
				}
			});
		
		// The initial query uses no search text and the stored mode; the filter later replaces
		// this cursor.
		cursor = app.dbHelper.queryFavoriten(null, app.prefs.getBoolean("PREFS_ISFAVORITEN",true));
		
		// The text watcher and button listeners above read adapter only when they fire, so it must
		// be assigned before any user input.
		adapter = new MyAdapter(getApplicationContext(), cursor, app, getIntent());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		private static final String TAG = "OnItemClickListener";
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			Log.d(TAG,"onItemClick onItemClick onItemClick onItemClick onItemClick");
			searchText.clearFocus();	
			Intent i = new Intent(view.getContext(), GlossarDetailActivity.class);
			// getItemAtPosition accounts for the header and returns the adapter's cursor moved to
			// the tapped row; its _id is passed as a string extra.
			i.putExtra("id", ((Cursor)listView.getItemAtPosition(position)).getString(((Cursor)listView.getItemAtPosition(position)).getColumnIndex("_id")));
			View newView = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager().startActivity("show_city",
					i.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP))).getDecorView();
			((TabGroupActivitiy) getParent()).group.replaceView(newView);
			}
		});
	
	};
	
	@Override
	protected void onPause() {		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Re-runs the current query on every resume, so the list reflects the stored mode and any
		// rows changed while this activity was hidden.
		adapter.getFilter().filter(filterString);
		super.onResume();
		if (updateReceiver == null) updateReceiver= new UpdateReceiver();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
	
	
	public void setupUI(View view){
	    //Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)){
	        view.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	Log.d("OnTouchListener","OnTouchListener OnTouchListener");
	                hideSoftKeyboard(activity);
	                // Returning false leaves the touch unconsumed, so the view still handles it
	                // normally.
	                return false;
	            }
	        });
	    }
	    //If a layout container, iterate over children and seed recursion.     
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
	            View innerView = ((ViewGroup)view).getChildAt(i);
	            setupUI(innerView);
	        }
	    }
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the focused view's window token; with no focused view,
		// nothing happens.
		if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		
	}
	
	/**
	 * Cursor-backed adapter whose section list is rebuilt from the titleIndex column each time the
	 * cursor changes.
	 */
	private class MyAdapter extends CursorAdapter implements SectionIndexer {
		/**
		 * Maps a section number, as a string, to the cursor position of that section's first row.
		 */
		private LinkedHashMap<String, Integer> indexHash;
		private SectionIndexer indexer;
		private String[] sections;
		private GlossarApp app;
		private Intent intent;
		private Filter filter;
		
		public MyAdapter(Context context, Cursor cursor, GlossarApp glossarApp, Intent intent) {
			super(context, cursor);
			app = glossarApp;
			this.intent = intent;
			filter = new MyFilter(app, intent);
			makeIndexer();
		}
		
		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			// Every filter result passes through here, so the sections always match the current
			// cursor.
			makeIndexer();
		}
		
		/**
		 * Walks all rows and starts a new section whenever titleIndex changes. Example in
		 * favourites mode with titleIndex A, A, B: indexHash becomes {0=0, 1=2}, sections become
		 * [A, B] and alphabet becomes "AB".
		 */
		private void makeIndexer(){
			String alphabet = "";
			indexHash = new LinkedHashMap<String, Integer>();
			ArrayList<String> sectionList = new ArrayList<String>();
			int index = 0;
			int indexPos = getCursor().getColumnIndex("titleIndex");
			getCursor().moveToFirst();
			String curr = "";
			int vol = 0;
			
			while(!getCursor().isAfterLast()) {
				 if(!getCursor().getString(indexPos).equals(curr)) {	
					 curr = getCursor().getString(indexPos);
					 // In own-entries mode with IsMutliVolume set, a "B <volume>" section is
					 // inserted before a letter whenever the volume changes. With rows A (volume
					 // 1) and B (volume 2), the sections are [B 1, A, B 2, B].
					 if (!app.prefs.getBoolean("PREFS_ISFAVORITEN",true)) { // Volmueseinteilung
						 if((vol != getCursor().getInt(getCursor().getColumnIndex("volume"))) &&  app.prefs.getBoolean("IsMutliVolume",false)){
							 vol = getCursor().getInt(getCursor().getColumnIndex("volume"));
							 indexHash.put(String.valueOf(index++), getCursor().getPosition());
							 sectionList.add("B "+vol);
						 };
				     };
					 indexHash.put(String.valueOf(index++), getCursor().getPosition());
					 alphabet = alphabet.concat(getCursor().getString(indexPos));
					 sectionList.add(getCursor().getString(indexPos));
					 }
				 getCursor().moveToNext();
				 }
			// Moves the cursor from after-last back onto the last row.
			getCursor().move(-1);
			indexer = new AlphabetIndexer(getCursor(), indexPos, alphabet);
			Log.d("indexer","----+++-----"+ indexHash.toString());
			Log.d("indexer","----+++-----"+ alphabet);		
			sections = new String[sectionList.size()];
			Log.d("indexer","sections ----+++-----"+ sections.toString());		
			sectionList.toArray(sections);		
			}
		
		
		private class MyFilter extends Filter {
			private GlossarApp app;

			public MyFilter(GlossarApp app, Intent intent) {
				this.app = app;
				MyAdapter.this.intent = intent;
			}
			
			protected FilterResults performFiltering(CharSequence filterString) {
				// Runs on the Filter worker thread; the mode is read at query time, so it follows
				// the latest button press.
				Cursor cursor = app.dbHelper.queryFavoriten(filterString.toString(), app.prefs.getBoolean("PREFS_ISFAVORITEN",true));
				FilterResults filterResults = new FilterResults();
				filterResults.count = cursor.getCount();
				filterResults.values = cursor;
				return filterResults;
				}
			
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread; changeCursor also rebuilds the section index through the
				// override above.
				adapter.changeCursor((Cursor) results.values);
				listView.setAdapter(adapter);
				searchText.requestFocusFromTouch();
				}
				
			}
		
		public Filter getFilter() { return filter; };
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Rows with an _id of 10000 or more get the foreground colour and an edit button that
			// opens AddScreen with that id; other rows hide the button.
			if (cursor.getInt(cursor.getColumnIndex("_id")) >= 10000) {
				((TextView) view.findViewById(R.id.rowTitle)).setTextColor(getResources().getColor(R.color.foreground_color));
				((ImageButton) view.findViewById(R.id.detailButton)).setVisibility(View.VISIBLE);
				((ImageButton) view.findViewById(R.id.detailButton)).setFocusable(false); 
				final int id = cursor.getInt(cursor.getColumnIndex("_id"));
				((ImageButton) view.findViewById(R.id.detailButton)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(listView.getContext(), AddScreen.class);
						i.putExtra("id", id);
						View newView = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager().startActivity("addScreen",
								i.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP))).getDecorView();
						((TabGroupActivitiy) getParent()).group.replaceView(newView);
					}
				});
			}else{
				((TextView) view.findViewById(R.id.rowTitle)).setTextColor(getResources().getColor(R.color.black));
				((ImageButton) view.findViewById(R.id.detailButton)).setVisibility(View.GONE);
			}
			
			((TextView) view.findViewById(R.id.rowTitle)).setText(cursor.getString(cursor.getColumnIndex("title")));
			// For the one package name checked here, the definition line is collapsed and only a
			// taller title is shown.
			if(!getApplicationContext().getPackageName().equals("com.fenritec.chemie")){
				((TextView) view.findViewById(R.id.rowDefinition)).setText(cursor.getString(cursor.getColumnIndex("definition")));
			}else{
				((TextView) view.findViewById(R.id.rowDefinition)).setHeight(0);
				((TextView) view.findViewById(R.id.rowTitle)).setHeight(50);
				((TextView) view.findViewById(R.id.rowTitle)).setPadding(5, 5, 0, 0);
				}
			TextView separator = (TextView) view.findViewById(R.id.separator);
						
			// A separator header is shown when this row's titleIndex differs from the previous
			// row's, and always on the first row. The cursor is moved back to its position so that
			// the adapter's own position is restored.
			int position = cursor.getPosition();
			String currTitleIndex = cursor.getString(cursor.getColumnIndex("titleIndex"));
			if(position>0){
				cursor.moveToPosition(position-1);
				String prevTitleIndex = cursor.getString(cursor.getColumnIndex("titleIndex"));
				if (prevTitleIndex.equals(currTitleIndex)){
					separator.setVisibility(View.GONE);
				}else{ 
					separator.setVisibility(View.VISIBLE);
					separator.setText(currTitleIndex);
				}
				cursor.moveToPosition(position);
			}else{ separator.setVisibility(View.VISIBLE);
				separator.setText(currTitleIndex);}	
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			return inflater.inflate(R.layout.begriffe_row, parent, false);
		}
		
		@Override
		public int getPositionForSection(int section) {
			// Adds 1 to skip the list header: section 1 starting at cursor row 2 maps to list
			// position 3. An unknown section goes to the top.
			return (indexHash.containsKey(String.valueOf(section)))?indexHash.get(String.valueOf(section))+1:0;	
		}

		@Override
		public int getSectionForPosition(int position) {
			Log.d("indexer","----+++-----"+ " getSectionForPosition "+position);
			return 0;
		}

		@Override
		public Object[] getSections() {
			Log.d("indexer","----+++-----"+ Arrays.toString(sections));
			return sections;
		}
	}
	
	public void scrollToTop(){
		listView.setSelection(0);
		
	}
	
	public void scrollTo(int position) {
	adapter.getFilter().filter(filterString);
	  
	}
	
	

	private class UpdateReceiver extends BroadcastReceiver { // Refreshes the list when the database update broadcast arrives
		public void onReceive(Context context, Intent intent) {
			// Redraws the rows from the current cursor without running a new query.
			adapter.notifyDataSetChanged();
		}
	}
}
