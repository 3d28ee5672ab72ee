/*
 * Shows the glossary entries from the application database in an indexable list with a search
 * field, a toggle between alphabetical and chapter ordering, and buttons that open the add and
 * detail screens inside the parent tab group. After the first load in onCreate, each change of
 * search text or ordering, each resume and each database-update broadcast goes through the
 * adapter's filter. The filter queries dbHelper on its worker thread and then swaps the cursor in
 * publishResults. Swapping the cursor rebuilds the section index, so the section labels and row
 * separators follow the ordering used by the query. The ordering is kept in the shared preference
 * isAlphabetical, which the query, the index and the row binding all read.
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
import java.util.List;

public class BegriffeActivity extends Activity {
	private static final String TAG = BegriffeActivity.class.getSimpleName();

	private GlossarApp app;
	private ListView listView;
	private Cursor cursor;
	private EditText searchText;
	/**
	 * Last search text. It starts empty rather than null because performFiltering calls toString
	 * on the constraint it receives.
	 */
	private CharSequence filterString = "";
	private MyAdapter adapter;
	private UpdateReceiver updateReceiver;
	/**
	 * Kept for the touch listeners created in setupUI, which pass it to hideSoftKeyboard.
	 */
	private Activity activity;
    private Button buttonAlphabetic,buttonChapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		app = (GlossarApp) getApplication();
	    activity = this;
	    setContentView(R.layout.begriffe);
	    // Attaches keyboard-hiding touch listeners across the layout, so tapping outside the
	    // search field closes the soft keyboard.
	    setupUI(findViewById(R.id.parent));
	    
	    updateReceiver = new UpdateReceiver();
	    // Registered here and unregistered in onDestroy, so it stays active while the activity is
	    // paused. Each broadcast with this action re-runs the filter.
	    this.registerReceiver(updateReceiver, new IntentFilter("com.fenritec.GlossarApp.dbupdated"));

        this.listView = (IndexableListView) this.findViewById(R.id.begriffeListView);
        // The header is added before setAdapter and marked non-selectable. It takes list position
        // 0, which is why getPositionForSection adds one to cursor positions.
        this.listView.addHeaderView(View.inflate(this.getApplicationContext(), R.layout.begriffe_header, null), null, false);
        this.listView.setFastScrollEnabled(true);
        
        this.searchText = (EditText) this.findViewById(R.id.begriffeListViewSearchText);
        this.searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is stored so that button clicks, resume and broadcasts can repeat the
                // same query.
                filterString = s;
                BegriffeActivity.this.adapter.getFilter().filter(filterString);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}     
        });
      
        this.buttonAlphabetic = (Button) this.findViewById(R.id.buttonAlphabetic);
        this.buttonChapter = (Button) this.findViewById(R.id.buttonChapter);
               
        // The button for the active ordering is drawn white and the other in the default dark text
        // color. Both click handlers repeat this pairing.
        if (app.prefs.getBoolean("isAlphabetical", true)){
        	buttonChapter.setTextColor(getResources().getColor(android.R.color.primary_text_light));
        	buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.white));
        } else {
        	buttonChapter.setTextColor(getResources().getColor(android.R.color.white));
        	buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.primary_text_light));
        }
        
        buttonChapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference is written before filtering because the query, makeIndexer and
				// bindView all read isAlphabetical.
				app.prefs.edit().putBoolean("isAlphabetical", false).commit();
				adapter.getFilter().filter(filterString);
	        	buttonChapter.setTextColor(getResources().getColor(android.R.color.white));
	        	buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.primary_text_light));
				
			}
		});

        
        ImageButton addButton = (ImageButton) findViewById(R.id.addButton);
        addButton.setOnClickListener(new ImageButton.OnClickListener() {
          public void onClick(View view) {
    		  Intent intent = new Intent(BegriffeActivity.this.listView.getContext(), AddScreen.class);
    		  // Starts AddScreen through the parent tab group's LocalActivityManager and shows its
    		  // decor view in place of this list. The parent must be a TabGroupActivitiy or the
    		  // cast fails.
    		  View v = ((TabGroupActivitiy) BegriffeActivity.this.getParent()).group.getLocalActivityManager().startActivity("addScreen", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
    		  ((TabGroupActivitiy) BegriffeActivity.this.getParent()).group.replaceView(v);
          }
      });
   
        this.buttonAlphabetic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				app.prefs.edit().putBoolean("isAlphabetical", true).commit();
				adapter.getFilter().filter(filterString);
				
	        	buttonChapter.setTextColor(getResources().getColor(android.R.color.primary_text_light));
	        	buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.white));
			}
		});
        
        // The first load queries directly with a null constraint, the stored ordering and the
        // isFavorite extra. Later loads go through MyFilter with the search text.
        this.cursor = app.dbHelper.query(null,app.prefs.getBoolean("isAlphabetical", true),this.getIntent().getBooleanExtra("isFavorite", false));
        // The launching intent is handed over so MyFilter can repeat the query with the same
        // isFavorite flag.
        this.adapter = new MyAdapter(this.getApplicationContext(), this.cursor, app,this.getIntent());
        this.listView.setAdapter(this.adapter);
        
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        private static final String TAG = "OnItemClickListener";

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					Log.d(TAG, "onItemClick onItemClick onItemClick onItemClick onItemClick");

					BegriffeActivity.this.searchText.clearFocus();
		 			      
					Intent intent = new Intent(view.getContext(), GlossarDetailActivity.class);
					// getItemAtPosition goes through the header-aware list, so position maps to
					// the matching cursor row. The row's _id is passed as a string extra.
					intent.putExtra("id", ((Cursor) BegriffeActivity.this.listView.getItemAtPosition(position)).getString(((Cursor) BegriffeActivity.this.listView.getItemAtPosition(position)).getColumnIndex("_id")));
					// The detail screen is started under the id show_city with CLEAR_TOP, and its
					// decor view then replaces this list in the tab group.
					View v = ((TabGroupActivitiy) BegriffeActivity.this.getParent()).group.getLocalActivityManager().startActivity("show_city", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					((TabGroupActivitiy) BegriffeActivity.this.getParent()).group.replaceView(v);
				}
			} 
        );	 
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}

	@Override
    public void onResume() {
    	// Re-running the filter on each resume requeries with the current search text and
    	// ordering, so the list matches the database and preference as they are when the activity
    	// returns.
    	this.adapter.getFilter().filter(this.filterString);
        super.onResume();
        if (this.updateReceiver == null) this.updateReceiver = new UpdateReceiver();
    }

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(this.updateReceiver);
		super.onDestroy();
	}
	
	private class UpdateReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // A database-update broadcast triggers the same requery as typing and keeps the
	        // current search text.
	        BegriffeActivity.this.adapter.getFilter().filter(filterString);
	    }
	 }
	
	/**
	 * setOnTouchListener replaces any touch listener a view already had, and this runs over the
	 * whole tree depth-first.
	 */
	public void setupUI(View view) {

	    //Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {
	        view.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                Log.d("OnTouchListener", "OnTouchListener OnTouchListener");
		    		hideSoftKeyboard(activity);
	                // Returning false leaves the touch unconsumed, so clicks, scrolling and list
	                // selection still work.
	                return false;
	            }

	        });
	    }

	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {

	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

	            View innerView = ((ViewGroup) view).getChildAt(i);

	            setupUI(innerView);
	        }
	    }
	}

	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to hide the keyboard from, so the call
		// is skipped.
		if(activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
	        inputMethodManager.hideSoftInputFromWindow(
	            activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void scrollToTop(){
		Log.d(TAG, "scrollToTop scrollToTop scrollToTop scrollToTop scrollToTop scrollToTop ");
		// Position 0 is the header row.
		this.listView.setSelection(0);
	}
	
	public void scrollTo(int id){
		// Requeries with the stored search text and ordering through the adapter's filter.
		this.adapter.getFilter().filter(this.filterString);
	}
	
	/**
	 * Cursor adapter that also serves section labels to the indexable list. Its section table is
	 * rebuilt from the whole cursor whenever the cursor changes.
	 */
	private class MyAdapter extends CursorAdapter implements SectionIndexer {

        /**
         * Maps a section number, stored as its decimal string, to the cursor position of that
         * section's first row.
         */
        private LinkedHashMap<String, Integer> indexHash;
        private SectionIndexer indexer;
        private GlossarApp app;
        private Intent intent;
        private String[] sections;
        private Filter filter;

        public MyAdapter(Context context, Cursor cursor, GlossarApp newApp,Intent newIntent) {
            super(context, cursor);
            this.app = newApp;
            this.intent = newIntent;
            this.filter = new MyFilter(this.app,this.intent);
            this.makeIndexer();
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
            // CursorAdapter.changeCursor closes the previous cursor. The index is then rebuilt
            // from the new one, so the sections match the rows shown.
            this.makeIndexer();
        }

        /**
         * Scans every row once and starts a new section whenever the key column differs from the
         * previous row's value. Example in alphabetical mode with titleIndex values A, A, B:
         * sections become [A, B] and indexHash becomes {0=0, 1=2}.
         */
        private void makeIndexer() {
            this.indexHash = new LinkedHashMap<String, Integer>();
            String indexStr = "";
            List<String> sLst = new ArrayList<String>();
            int fcol = 0;
            // The key column is titleIndex when alphabetical, chapter when IsMutliVolume is set,
            // and chapter_title_short otherwise.
            if (this.app.prefs.getBoolean("isAlphabetical", true))	fcol = this.getCursor().getColumnIndex("titleIndex");
            else if (this.app.prefs.getBoolean("IsMutliVolume", false))	fcol = this.getCursor().getColumnIndex("chapter");
			else fcol = this.getCursor().getColumnIndex("chapter_title_short");
            String word = "";
            int i = 0;
            int iVolume = 0;
            int volume;
            // An empty cursor leaves sections empty, since moveToFirst fails and isAfterLast is
            // true at once.
            this.getCursor().moveToFirst();
            while(!this.getCursor().isAfterLast()) {
                if(!this.getCursor().getString(fcol).equals(word)) {
                    word = this.getCursor().getString(fcol);
                    // In chapter ordering with IsMutliVolume set, a change of volume inserts an
                    // extra section "B <volume>" that points at the same row, ahead of the
                    // chapter's own section. Example: chapters 1 and 2 in volume 1, then chapter 1
                    // in volume 2, give sections B 1, 1, 2, B 2, 1 at rows 0, 0, 1, 2, 2. The
                    // volume is checked only when the key changes, and iVolume starts at 0.
                    if (!this.app.prefs.getBoolean("isAlphabetical", true) && iVolume != this.getCursor().getInt(this.getCursor().getColumnIndex("volume")))
                    {
                    	if (this.app.prefs.getBoolean("IsMutliVolume", false))	{
                    		iVolume = this.getCursor().getInt(this.getCursor().getColumnIndex("volume"));
                    		this.indexHash.put(String.valueOf(i), this.getCursor().getPosition());
                    		volume = this.getCursor().getInt(this.getCursor().getColumnIndex("volume"));
                    		sLst.add("B " + volume);
                    		i++;
                    	}
                    }
                    this.indexHash.put(String.valueOf(i), this.getCursor().getPosition());
                    indexStr += this.getCursor().getString(fcol);
                    sLst.add(this.getCursor().getString(fcol));
                    i++;
                }
                this.getCursor().moveToNext();
            }
            // Steps back from after-last onto the last row.
            this.getCursor().move(-1);
            this.indexer = new AlphabetIndexer(this.getCursor(), fcol, indexStr);
            Log.d("indexer", "----+++-----" + this.indexHash.toString());
            Log.d("indexer", "----+++-----" + indexStr);
            this.sections = new String[sLst.size()];
            Log.d("indexer", "sections ----+++-----" + this.sections.toString());
            sLst.toArray(this.sections);
        }

        @Override
        public Filter getFilter() {
            // Returns the single MyFilter instance. Filter cancels a pending request when a newer
            // constraint arrives, so only the latest text is queried.
            return this.filter;
        }

        private class MyFilter extends Filter {

             private GlossarApp app;
             private Intent intent;
                
             public MyFilter(GlossarApp newApp,Intent newIntent) {
            	 this.app = newApp;
            	 this.intent = newIntent;
             }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread. It returns a fresh cursor from dbHelper for
                // the text, the current ordering and the isFavorite extra, with count taken from
                // that cursor.
                Cursor cursor = this.app.dbHelper.query(constraint.toString(),this.app.prefs.getBoolean("isAlphabetical", true),this.intent.getBooleanExtra("isFavorite", false));
                FilterResults filterResults = new FilterResults();
                filterResults.count = cursor.getCount();
                filterResults.values = cursor;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. Swapping the cursor closes the old one and rebuilds the
                // index, then the adapter is set on the list again before focus returns to the
                // search field.
                BegriffeActivity.this.adapter.changeCursor((Cursor) results.values);
                BegriffeActivity.this.listView.setAdapter(BegriffeActivity.this.adapter);                
                BegriffeActivity.this.searchText.requestFocusFromTouch();
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        	// Rows whose _id is 10000 or more get the foreground color and a visible detail
        	// button. Other rows are black, and their button is removed from the layout.
        	if (cursor.getInt(cursor.getColumnIndex("_id")) >= 10000)
        	{
        		((TextView) view.findViewById(R.id.rowTitle)).setTextColor(getResources().getColor(R.color.foreground_color));
        		((ImageButton) view.findViewById(R.id.detailButton)).setVisibility(View.VISIBLE);
        		((ImageButton) view.findViewById(R.id.detailButton)).setFocusable(false);
        		// The detail button is made non-focusable just above so the row still receives
        		// list item clicks. The id is copied into a final local for the listener.
        		final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        		((ImageButton) view.findViewById(R.id.detailButton)).setOnClickListener(new ImageButton.OnClickListener() {
        	          public void onClick(View button) {
	              		  Intent intent = new Intent(BegriffeActivity.this.listView.getContext(), AddScreen.class);
	              		  // The id goes as an int extra here, while the row click passes _id as a
	              		  // string.
	              		  intent.putExtra("id", id);
	              		  View v = ((TabGroupActivitiy) BegriffeActivity.this.getParent()).group.getLocalActivityManager().startActivity("addScreen", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	              		  ((TabGroupActivitiy) BegriffeActivity.this.getParent()).group.replaceView(v);
        	          }
        	      });
        	}

        	else
        	{
        		((TextView) view.findViewById(R.id.rowTitle)).setTextColor(getResources().getColor(R.color.black));
        		((ImageButton) view.findViewById(R.id.detailButton)).setVisibility(View.GONE);
        	}
            
            ((TextView) view.findViewById(R.id.rowTitle)).setText(cursor.getString(cursor.getColumnIndex("title")));
            // In the package com.fenritec.chemie the definition line is collapsed to zero height,
            // and the title gets a fixed height and padding instead.
            if (!getApplicationContext().getPackageName().equals("com.fenritec.chemie"))
            	((TextView) view.findViewById(R.id.rowDefinition)).setText(cursor.getString(cursor.getColumnIndex("definition")));
            else 
            {
            	((TextView) view.findViewById(R.id.rowDefinition)).setHeight(0);
            	((TextView) view.findViewById(R.id.rowTitle)).setHeight(50);
            	((TextView) view.findViewById(R.id.rowTitle)).setPadding(5, 5, 0, 0);
            }
            
            TextView v = (TextView) view.findViewById(R.id.separator);
            
            // A separator shows when the row is first or its key differs from the previous row's
            // key. The cursor is moved to the previous row for the comparison and put back to
            // iPos, because the adapter reads this cursor for the row being bound. Example:
            // titleIndex A, A, B shows A at row 0, hides the separator at row 1 and shows B at row
            // 2.
            int iPos = cursor.getPosition();
            if (this.app.prefs.getBoolean("isAlphabetical", true))
            {
            	final String indexTitle = cursor.getString(cursor.getColumnIndex("titleIndex"));
            	if (iPos > 0)
            	{
                	cursor.moveToPosition(iPos-1);
                	if (cursor.getString(cursor.getColumnIndex("titleIndex")).equals(indexTitle))
                		v.setVisibility(View.GONE);
                	else {
                		v.setVisibility(View.VISIBLE);
                		v.setText(indexTitle);
                    	}
                	cursor.moveToPosition(iPos);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            		v.setText(indexTitle);
                	}
            } else {
            	// Chapter ordering compares on chapter_title and labels the separator as the short
            	// title, a colon and the full title.
            	final String chapter = cursor.getString(cursor.getColumnIndex("chapter_title"));
            	final String chapter_short = cursor.getString(cursor.getColumnIndex("chapter_title_short"));
            	if (iPos > 0)
            	{
                	cursor.moveToPosition(iPos-1);
                	if (cursor.getString(cursor.getColumnIndex("chapter_title")).equals(chapter))
                		v.setVisibility(View.GONE);
                	else {
                		v.setVisibility(View.VISIBLE);
                		v.setText(chapter_short + ": " + chapter);
                    	}
                	cursor.moveToPosition(iPos);
            	}
            	else {
            		v.setVisibility(View.VISIBLE);
            		v.setText(chapter_short + ": " + chapter);
                	}
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with the parent for its layout params but not attached, since the list adds
            // the row itself.
            return inflater.inflate(R.layout.begriffe_row, parent, false);
        }

        @Override
        public int getPositionForSection(int section) {
        	// Adds one to skip the header at list position 0, and an unknown section maps to 0.
        	// Example: section 1 starting at cursor row 2 returns list position 3.
        	return (this.indexHash.containsKey(String.valueOf(section)) ? this.indexHash.get(String.valueOf(section)) + 1 : 0);
        }

        @Override
        public int getSectionForPosition(int position) {
            Log.d("indexer","----+++----- getSectionForPosition " + position);
            // Every position reports section 0.
            return 0;
        }

        @Override
        public Object[] getSections() {
            Log.d("indexer", "----+++-----" + Arrays.toString(this.sections));
            // Returns the array built by makeIndexer.
            return this.sections;
        }
	}
}
