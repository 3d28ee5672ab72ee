/*
 * Lists chapters to choose flash cards from and opens SelectCards2 for the chosen entry inside the
 * parent tab group. onCreate builds content in one of two shapes. Both start with three null slots
 * for fixed rows: all chapters, a subtitle and favorites. With several volumes, the chapters
 * follow grouped under volume header entries. With one volume, the chapters follow and a reset
 * entry comes last. MyAdapter picks one of four row layouts per position from that array. The
 * click listener turns the position into intent extras for SelectCards2.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SelectCards1 extends Activity {

	private static final String TAG = SelectCards1.class.getSimpleName();
	private GlossarApp app;
	private ListView listView;
    public MyAdapter adapter;
    public Chapter[] content;
	private Activity activity;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_cards1);
		app = (GlossarApp) getApplication();
		activity = this;


        // The three leading slots stay null because positions 0 to 2 are fixed rows, which getView
        // and the click handler treat by position without reading content.
        Chapter[] newContent = app.dbHelper.getChapters(true, false);

        // A header entry is inserted whenever the volume changes. For chapters in volumes 1, 1 and
        // 2, the list becomes null, null, null, header 1, chapter, chapter, header 2, chapter.
        // This branch adds no reset entry.
        if ( app.prefs.getBoolean("IsMutliVolume", false) ) {
            ArrayList<Chapter> tmpContent = new ArrayList<Chapter>();

            tmpContent.add(null);
            tmpContent.add(null);
            tmpContent.add(null);

            // The header for volume 1 is added before the loop, so the loop only adds one when a
            // chapter's volume differs from the previous chapter's. Chapters are expected to
            // arrive ordered by volume.
            int volume = 1;
            tmpContent.add(new Chapter(volume, true));

            for ( Chapter chapter : newContent ) {
                if ( volume != chapter.volume ) {
                    volume = chapter.volume;
                    tmpContent.add(new Chapter(volume, true));

                }
                tmpContent.add(chapter);
            }

            content = tmpContent.toArray(new Chapter[] {});


        } else {
            // There are four extra slots: indices 0 to 2 for the fixed rows and the last index for
            // the reset entry. For example, 10 chapters give length 14, with chapters at 3 to 12
            // and the reset entry at 13.
            content = new Chapter[newContent.length + 4];
            System.arraycopy(newContent, 0, content, 3, newContent.length);

            Chapter deleteButton = new Chapter();
            deleteButton.isDeleteButton = true;
            content[content.length - 1] = deleteButton;
        }


		adapter = new MyAdapter(this, R.layout.chapter_row, content);

		listView = (ListView) findViewById(R.id.ChapterListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private static final String TAG = "OnItemClickListener";
	        
			public void onItemClick(AdapterView<?> arg0, View view, int position, long rowId) {
				
				// Position 1 is the subtitle row and does nothing when clicked.
				if (position == 1) return;
				
				// Position 0 adds no extras, so SelectCards2 reads chapter and volume as 0, which
				// it treats as all chapters.
				Intent intent = new Intent(view.getContext(), SelectCards2.class);

                if (position > 2) {
                    Chapter tmp = adapter.getChapterAtPosition(position);

                    // Volume header rows are not selectable.
                    if (tmp.isVolumeTitle) return;

                    intent.putExtra("chapter", tmp.chapter).putExtra("volume", tmp.volume);
                } else if ( position == 2 ) {
                    intent.putExtra("select_is_favorite", true);
                }

				// Starts SelectCards2 through the parent TabGroupActivitiy's local activity
				// manager under the id show_city2 and swaps its window into the group. This
				// requires the activity to run as a child of that group.
				View view2 = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager()
						.startActivity("show_city2", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				((TabGroupActivitiy) getParent()).group.replaceView(view2);
			}
		});
	}
	
	
	/**
	 * Keeps its own reference to the content array, so getChapterAtPosition and getView can index
	 * it directly, including the null fixed slots.
	 */
	private class MyAdapter extends ArrayAdapter<Chapter> {

		Context context;
		Chapter[] data = null;

		public MyAdapter(Context context, int layoutResourceId, Chapter[] data) {
			super(context, layoutResourceId, data);
			this.context = context;
			this.data = data;
		}

        public Chapter getChapterAtPosition(int position) {
            return data[position];
        }

        /**
         * Maps each position to a view type so recycled rows get a matching layout. Type 0 is the
         * all-chapters row, 1 the subtitles (position 1 and volume headers), 2 the chapter rows
         * (including favorites at 2) and 3 the reset entry. Positions 0 to 2 are decided before
         * data is read because those slots are null.
         */
        @Override
        public int getItemViewType(int position) {
            int i;
            switch (position) {
                case 0: i = 0; break;
                case 1: i = 1; break;
                default: i = 2;
            }
            // Last element is delete Button if no volumes
            if ( position > 2 ) {
                if ( data[position].isVolumeTitle )
                    i = 1;
                else if ( data[position].isDeleteButton )
                    i = 3;
            }
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns, 0 to 3, or the
            // list would recycle a row into the wrong layout.
            return 4;
        }

        @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given. The list only passes back a
			// view of the same type, so the layout chosen here stays valid when the row is reused.
			if (convertView == null) {
				int id;
                switch (getItemViewType(position)) {
                    case 0: id = R.layout.chapter_row_all_chapters; break;
                    case 1: id = R.layout.chapter_row_subtitle; break;
                    case 3: id = R.layout.chapter_delete; break;
                    default: id = R.layout.chapter_row;
                }
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				convertView = inflater.inflate(id, parent, false);
			}
			
			// The all-chapters layout needs no data, so position 0 is returned as inflated.
			if (position <= 0 ) return convertView;

			if ( position == 1 ) {
				TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
				subTitle.setText(getResources().getString(R.string.learn_only_certain_chapter));
			} else if ( position == 2 ) {
                TextView title = (TextView) convertView.findViewById(R.id.chapter);
                title.setText("Favoriten");

                title = (TextView) convertView.findViewById(R.id.chapterTitle);
                title.setText("");
            } else {
                Chapter chapter = data[position];

                if ( chapter.isVolumeTitle ) {
                    TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
                    subTitle.setText(chapter.title);
                } else if ( chapter.isDeleteButton ) {
                    TextView deleteText = (TextView) convertView.findViewById(R.id.text);
                    deleteText.setText("Alle Karten zurücksetzen");
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is built on the parent activity's context, not on this
                            // child activity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent());
                            builder.setMessage("Alle Lernkarten zurücksetzen");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    app.dbHelper.resetFlashCards(null);
                                    Toast.makeText(getApplicationContext(), "Lernkarten Zurückgesetzt",
                                            Toast.LENGTH_SHORT).show();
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
                    // With several volumes the row shows the chapter number, and the volume
                    // appears in the header above it. Otherwise the row shows shortTitle.
                    if ( app.prefs.getBoolean("IsMutliVolume", false) ) {
                        TextView title = (TextView) convertView.findViewById(R.id.chapter);
                        title.setText("Kapitel " + chapter.chapter);
                    } else {
                        TextView title = (TextView) convertView.findViewById(R.id.chapter);
                        title.setText("Kapitel " + chapter.shortTitle);
                    }
                    TextView title = (TextView) convertView.findViewById(R.id.chapterTitle);
                    title.setText(chapter.title);
                }

			}

			return convertView;
		}
	}


}
