/*
 * Shows the card groups of one chapter, of all chapters or of favorites. The chosen selection is
 * stored in preferences, and the tab group then returns to its first view. onCreate reads chapter,
 * volume and the favorite flag from the intent. loadContent then fetches card groups into content,
 * padded with fixed slots, and MyAdapter renders the fixed rows plus one row per group. getView
 * fills textList and successList per position and the click listener reads them later, so a row's
 * entries hold values only once it has been drawn. The reset row reloads content and refreshes the
 * adapter in place.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class SelectCards2 extends Activity {

	private static final String TAG = SelectCards2.class.getSimpleName();
	private GlossarApp app;
	private ListView listView;
	private int chapter;
	private int volume;
    private Boolean isFavorite;
    private Chapter chapterObject;
    public MyAdapter adapter;
    public CardGroups[] content;
    /**
     * Holds the label shown for each row. getView writes it, and a click reads it to build the
     * selection text.
     */
    private String[] textList;
    /**
     * Holds the known-times filter for each row, which is -1 for rows that are not known-times
     * rows.
     */
    private int[] successList;
	private Activity activity;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_cards2);
		app = (GlossarApp) getApplication();
		activity = this;

		// A missing chapter extra gives 0, meaning all chapters, which is what SelectCards1 sends
		// for its first row.
		chapter = getIntent().getIntExtra("chapter", 0);
		volume = getIntent().getIntExtra("volume", 0);
		isFavorite = getIntent().getBooleanExtra("select_is_favorite", false);

		loadContent();
		
		adapter = new MyAdapter(this, R.layout.chapter_row, content);

		listView = (ListView) findViewById(R.id.ChapterListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private static final String TAG = "OnItemClickListener";
	        
			public void onItemClick(AdapterView<?> arg0, View view, int position, long rowId) {
				// Dont use Subheaders
				if (position == 0 || position == 2 || position == content.length - 2) return;
				String selectionTitle;
                int selectionChapter = 0;
                int selectionVolume = 0;
                Boolean learningSystem = false;

                // chapterObject is only read for a non-zero chapter. With chapter 0, no chapter
                // needs to have matched in loadContent.
                if ( chapter == 0 ) {
                    selectionTitle = "Alle Kapitel";
                } else {
					if ( app.prefs.getBoolean("IsMutliVolume", false) ) {
						selectionTitle = "Band " + chapterObject.volume + " Kapitel " + chapterObject.chapter;
					} else {
						selectionTitle = "Kapitel " + chapterObject.shortTitle;
					}
					selectionChapter = chapterObject.chapter;
                    selectionVolume = chapterObject.volume;
                }

                // The favorites title replaces the chapter title, but chapter and volume are still
                // stored. Both are 0 when the screen was opened from SelectCards1's favorites row.
                if ( isFavorite ) {
                    selectionTitle = "Favoriten";
                }

				// Only the learning-system row at position 1 sets learningSystem. The other rows
				// filter by known times.
				if ( position == 1 ) {
					learningSystem = true;
				}

				// This commit clears selectCardsText, and the next edit writes the whole selection
				// in one commit.
				app.prefs.edit().putString("selectCardsText", "").commit();
				// For example, in single-volume mode a chapter with shortTitle 3 and the row 2-mal
				// gewusst give the text Kapitel 3 (2-mal gewusst) with onlyKnownTimes 2. The Alle
				// Karten row and the learning row store -1, as set in getView.
				app.prefs.edit().putString("selectCardsText",
						selectionTitle + " ("+textList[position]+")")
                        .putInt("onlyChapter", selectionChapter)
                        .putInt("onlyVolume", selectionVolume)
                        .putInt("onlyKnownTimes", successList[position])
                        .putBoolean("onlyFavorites", isFavorite)
                        .putBoolean("learningSystem", learningSystem)
						.commit();

				((TabGroupActivitiy) getParent()).group.gotoFirst();
			}
		});
	}
	

	/**
	 * Finds the chapter matching the intent's chapter and volume, loads its card groups and
	 * rebuilds content, textList and successList. It runs from onCreate and again after a reset.
	 */
	private void loadContent() {
		Chapter[] chapterArray = app.dbHelper.getChapters();
		// Get the Chapter Object
		for (Chapter tmp : chapterArray) {
			// The last matching chapter wins. If none matches, chapterObject keeps its previous
			// value, which is null on the first load.
			if (tmp.chapter == chapter && tmp.volume == volume)
                chapterObject = tmp;
		}

        CardGroups[] tmpContent;

		// Chapter 0 queries all chapters with chapter and volume 0. Any other chapter needs
		// chapterObject to have been found above.
		if (chapter == 0)
			tmpContent = app.dbHelper.getCardGroups(0, 0, isFavorite);
		else
            tmpContent = app.dbHelper.getCardGroups(chapterObject.chapter, chapterObject.volume, isFavorite);

		// Indices 0 to 2 are null for the two headers and the learning row, groups start at 3, and
		// the last index is null for the reset row. With 5 groups the length is 9: row 1 shows
		// group 0's allCardsCount, row 3 shows group 1's count as Alle Karten, rows 4 to 6 show
		// groups 2 to 4, row 7 is empty and row 8 resets.
		content = new CardGroups[tmpContent.length + 4];
		System.arraycopy(tmpContent, 0, content, 3, tmpContent.length);

		// Both arrays are sized to content and start zeroed. Entries are filled as getView draws
		// each row.
		textList = new String[content.length];
        successList = new int[content.length];

        Log.d(TAG, "loadContent: " + content.length);
	}

	
    private class MyAdapter extends ArrayAdapter<CardGroups> {

        Context context;
        CardGroups[] data = null;

        public MyAdapter(Context context, int layoutResourceId, CardGroups[] data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            // Counts from data rather than from ArrayAdapter's own list, so pointing data at a new
            // array after a reset changes the row count.
            Log.d(TAG, "getCount: " + data.length);
            return data.length;
        }

        @Override
        public int getItemViewType(int position) {
            int i;
            // Headers at 0 and 2 share the subtitle layout, and position 1 uses chapter_row. The
            // last position uses the reset layout, and every other position uses
            // chapter_selection.
            switch (position) {
                case 0: i = 0; break; /* header */
                case 1: i = 1; break; /* normal row */
                case 2: i = 0; break; /* header */
                default: i = 2;
            }
            if ( position == data.length - 1)
                i = 3;
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView: " + position);
            if (convertView == null) {
                int id;
                switch (getItemViewType(position)) {
                    case 0: id = R.layout.chapter_row_subtitle; break;
                    case 1: id = R.layout.chapter_row; break;
                    case 3: id = R.layout.chapter_delete; break;
                    default: id = R.layout.chapter_selection;
                }
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(id, parent, false);
            }

            // Reset to -1 first, so every row except the known-times rows stores -1 as its filter.
            successList[position] = -1;

            switch (position) {
                case 0:{
                    String title;
                    if (chapter == 0) {
                        title = "Alle Kapitel";
                    } else {
                        title = "Kapitel " + chapterObject.shortTitle;
                    }

                    if (isFavorite) {
                        title = "Favoriten";
                    }
                    // Header title
                    textList[position] = title;
                    TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                    subTitle.setText(title);
                    break;
                }
                case 1:{
                    String title = "Nach Lernsystem Lernen";
                    textList[position] = title;
                    // Headline nach Lernsystem Lernen
                    TextView text = (TextView) convertView.findViewById(R.id.chapter);
                    text.setText(title);
                    // Anzahl Karten, jetzt zu wiederholen
                    text = (TextView) convertView.findViewById(R.id.chapterTitle);
                    // data[3] is the first card group, and its allCardsCount is shown as the
                    // number of cards due now.
                    text.setText("Karten jetzt zu repetieren: " + data[3].allCardsCount);
                    break;
                }
                case 2:{
                    // Title for Custom Select
                    TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                    subTitle.setText("Karten selber auswählen");
                    break;
                }
                case 3:{
                    String title = "Alle Karten";
                    textList[position] = title;
                    // Headline Alle Karten
                    TextView text = (TextView) convertView.findViewById(R.id.title);
                    text.setText(title);
                    // Anzahl Karten
                    text = (TextView) convertView.findViewById(R.id.count);
                    // The Alle Karten row reads data[4], so getCardGroups has to return at least
                    // two groups.
                    text.setText(""+data[4].count);
                    break;
                }
                default:{
                    // Each known-times row shows the group one index further on, data[position +
                    // 1]. With length 9, positions 4 to 6 show data[5] to data[7], and position 7
                    // falls through to the empty row.
                    if (position < data.length - 2) {
                        String title;
						// A success value of 0 reads Noch nie gewusst, and any other value n reads
						// n-mal gewusst, such as 3-mal gewusst.
						if (data[position+1].success == 0) {
							title = "Noch nie gewusst";
						} else {
							title = data[position+1].success + "-mal gewusst";
						}
                        // Headline x-mal gewusst
                        textList[position] = title;
                        successList[position] = data[position+1].success;
                        TextView text = (TextView) convertView.findViewById(R.id.title);
                        text.setText(title);
                        // Anzahl Karten
                        text = (TextView) convertView.findViewById(R.id.count);
                        text.setText(""+data[position+1].count);
                    } else if ( position == data.length - 1 ) {
                        TextView deleteText = (TextView) convertView.findViewById(R.id.text);
                        deleteText.setText("Karten zurücksetzen");
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent());
                                builder.setMessage("Lernkarten zurücksetzen");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Resets using chapterObject, which stays null when no
                                        // chapter matched. content is then rebuilt and this
                                        // adapter's data points to the new array before the list
                                        // is told to redraw, because getCount and getView read
                                        // data.
                                        app.dbHelper.resetFlashCards(chapterObject);
                                        Toast.makeText(getApplicationContext(), "Lernkarten Zurückgesetzt",
                                                Toast.LENGTH_SHORT).show();
                                        // update the view
                                        loadContent();
                                        MyAdapter.this.data = content;
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                            }
                        });
                    } else {
                        // Empty Row
                        TextView subTitle = (TextView) convertView.findViewById(R.id.title);
                        subTitle.setText("");
                        subTitle = (TextView) convertView.findViewById(R.id.count);
                        subTitle.setText("");
                    }
                    break;
                }
            }

            return convertView;
        }
    }
}
