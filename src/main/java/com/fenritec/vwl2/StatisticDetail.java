/*
 * Shows per-chapter statistics for either flash cards or tests, chosen by the IS_FLASHCARDS intent
 * extra, as a list whose last row resets all progress of that mode. onCreate reads the mode,
 * getData loads the chapters from the app's database helper and appends a sentinel Chapter flagged
 * isDeleteButton, and MyAdapter draws each chapter as a row with stars, a known-of-total subtitle
 * and a progress bar, or draws the reset row for the sentinel. onResume and a confirmed reset both
 * reload content and hand the new array to the adapter's data field, which getView reads.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class StatisticDetail extends Activity {

    private static final String TAG = StatisticDetail.class.getSimpleName();


    /**
     * Chapters of the current mode followed by one sentinel entry at the end; the adapter treats
     * the last index as the reset row, so the sentinel must stay last.
     */
    public  Chapter[] content;
    private ListView  listView;
    public  MyAdapter adapter;

    /**
     * Set once in onCreate from the intent extra; the header text, the query in getData, the star
     * source and the reset action all branch on it.
     */
    private Boolean  isFlashCards;
    private GlossarApp app;
    private Activity    activity;

    @Override
    protected void onCreate ( final Bundle savedInstanceState ) {

        super.onCreate ( savedInstanceState );
        this.setContentView ( R.layout.activity_statistic_detail );
        this.app = (GlossarApp)this.getApplication ();
        this.activity = this;

        // Must be read before getData, which picks its query by the mode; without the extra the
        // screen shows test statistics.
        this.isFlashCards = this.getIntent ()
                .getBooleanExtra ( "IS_FLASHCARDS", false );

        final TextView header = (TextView)this.findViewById ( R.id.header );
        if ( this.isFlashCards ) {

            header.setText ( "Lernkarten" );
        } else {

            header.setText ( "Tests" );
        }

        // Content has to exist before the adapter is built, since the adapter receives the array
        // directly.
        this.getData ();

        this.adapter = new MyAdapter ( this, R.layout.chapter_row, this.content );

        this.listView = (ListView)findViewById ( R.id.ChapterListView );
        this.listView.setAdapter ( this.adapter );
        // A transparent cache hint keeps the list background visible while the list scrolls.
        this.listView.setCacheColorHint ( Color.TRANSPARENT );
    }

    /**
     * Rebuilds content as a fresh array one slot longer than the query result, e.g. four chapters
     * give a five-element array with chapters at 0 to 3 and the reset sentinel at 4. With no
     * chapters the list holds only the reset row.
     */
    private void getData () {

        /* bereite die datenquelle vor */
        Chapter[] newContent;
        if ( this.isFlashCards ) {

            // The two boolean arguments are mirrored between modes: true,false for flash cards and
            // false,true for tests.
            newContent = this.app.dbHelper.getChapters ( true, false );
        } else {
            newContent = this.app.dbHelper.getChapters ( false, true );
        }

        Log.d ( TAG, "content: " + newContent.length );

        this.content = new Chapter[newContent.length + 1];
        System.arraycopy ( newContent, 0, this.content, 0, newContent.length );

        final Chapter deleteButton = new Chapter ();
        deleteButton.isDeleteButton = true;
        this.content[this.content.length - 1] = deleteButton;
    }

    @Override
    protected void onResume () {

        // Also runs right after onCreate, so the first display queries twice; on return to this
        // screen it picks up changed progress. The new array reaches the adapter only through its
        // data field, which getView and getItemViewType index.
        Log.d ( TAG, "onResume" );
        this.getData ();
        this.adapter.data = this.content;
        this.adapter.notifyDataSetChanged ();
        super.onResume ();
    }

    /**
     * Renders two row layouts, chapter_delete for the last position and statistic_detail_row for
     * all others, reading rows from data and the mode and database helper from the enclosing
     * activity.
     */
    private class MyAdapter extends ArrayAdapter<Chapter> {

        Context     context;
        /**
         * Replaced as a whole on each reload rather than edited in place.
         */
        Chapter[] data = null;


        public MyAdapter ( final Context context, final int textViewResourceId, final Chapter[] objects ) {

            super ( context, textViewResourceId, objects );
            this.context = context;
            this.data = objects;
        }

        @Override
        public int getItemViewType ( final int position ) {

            // Type 2 marks the sentinel row and 1 every chapter row; ListView only passes back a
            // recycled view of the same type, so a reused convertView already has the matching
            // layout.
            return position == this.data.length - 1 ? 2 : 1;
        }

        //Returns the number of types of Views that will be created by getView(int, View, ViewGroup)
        @Override
        public int getViewTypeCount () {

            return 4;
        }

        @Override
        public View getView ( final int position, View convertView, final ViewGroup parent ) {

            Log.d ( TAG, "(int position " + position + ", View convertView, ViewGroup parent)" );
            Log.d ( TAG, "getItemViewType(position) = " + this.getItemViewType ( position ) );

            // Inflate only when nothing is recycled; the view type guarantees a reused view's
            // layout, so no layout check is needed here.
            if ( convertView == null ) {
                int viewID;
                switch ( this.getItemViewType ( position ) ) {

                    case 2:
                        viewID = R.layout.chapter_delete;
                        break;

                    default:
                        viewID = R.layout.statistic_detail_row;
                }
                final LayoutInflater inflater = ( (Activity)this.context ).getLayoutInflater ();
                convertView = inflater.inflate ( viewID, parent, false );
            }

            // For the last position this is the sentinel, whose chapter fields are not read below.
            final Chapter chapter = this.data[position];

            // Same last-index test as getItemViewType, so the content written matches the layout
            // inflated for this position.
            if ( position == this.data.length - 1 ) {

                if ( StatisticDetail.this.isFlashCards ) {

                    ( (TextView)convertView.findViewById ( R.id.text ) ).setText ( "Alle Karten zur\u00fccksetzen" );
                } else {

                    ( (TextView)convertView.findViewById ( R.id.text ) ).setText ( "Alle Tests zur\u00fccksetzen" );
                }

                // Reattached on every bind, replacing whatever listener an earlier binding left on
                // this recycled view.
                convertView.setOnClickListener ( new View.OnClickListener () {

                    @Override
                    public void onClick ( final View v ) {

                        // The dialog uses the parent activity as its context, since
                        // StatisticOverview starts this screen inside the tab group's
                        // LocalActivityManager.
                        final AlertDialog.Builder builder = new AlertDialog.Builder ( StatisticDetail.this.activity.getParent () );
                        if ( StatisticDetail.this.isFlashCards ) {

                            builder.setMessage ( "Alle Lernkarten zur\u00fccksetzen" );
                        } else {

                            builder.setMessage ( "Alle Tests zur\u00fccksetzen" );
                        }
                        builder.setPositiveButton ( "OK", new DialogInterface.OnClickListener () {

                            @Override
                            public void onClick ( final DialogInterface dialog, final int which ) {

                                // Resets only the current mode's data, whereas the overview's
                                // button resets both.
                                if ( StatisticDetail.this.isFlashCards ) {

                                    StatisticDetail.this.app.dbHelper.resetFlashCards ( null );
                                    Toast.makeText ( StatisticDetail.this.getApplicationContext (), "Lernkarten Zur\u00fcckgesetzt", Toast.LENGTH_SHORT )
                                            .show ();
                                } else {

                                    StatisticDetail.this.app.dbHelper.resetTests ();
                                    Toast.makeText ( StatisticDetail.this.getApplicationContext (), "Tests Zur\u00fcckgesetzt", Toast.LENGTH_SHORT )
                                            .show ();
                                }
                                // update the view
                                StatisticDetail.this.getData ();
                                // getData built a new array, so the adapter must be pointed at it
                                // before notifyDataSetChanged redraws with the fresh star counts.
                                MyAdapter.this.data = StatisticDetail.this.content;
                                MyAdapter.this.notifyDataSetChanged ();
                            }
                        } );

                        builder.setNegativeButton ( "Abbrechen", new DialogInterface.OnClickListener () {

                            @Override
                            public void onClick ( final DialogInterface dialog, final int which ) {

                                // Nothing to do; the dialog closes itself when either button is
                                // pressed.
                                return;
                            }
                        } );

                        builder.show ();
                    }
                } );
            } else {
                Log.d ( TAG, "convertView: " + convertView.findViewById ( R.id.chapter ) + " chapter: " + chapter );
                // With the IsMutliVolume preference set, the title gets a volume and chapter
                // prefix: volume 2, chapter 5, title T gives B2 5 T.
                if ( StatisticDetail.this.app.prefs.getBoolean ( "IsMutliVolume", false ) ) {

                    ( (TextView)convertView.findViewById ( R.id.chapter ) ).setText ( String.format ( "B%d %d %s", chapter.volume, chapter.chapter, chapter.title ) );
                } else {

                    ( (TextView)convertView.findViewById ( R.id.chapter ) ).setText ( chapter.title );
                }
                // stars holds two counts from the helper, index 0 shown as known and index 1 as
                // the total: {3, 10} gives 3 von 10 gewusst and a bar at 3 of 10. The bar's max is
                // set before its progress because progress is clamped to the current max.
                // starCount is the chapter's star rating for the current mode.
                int[] stars;
                int starCount;

                if ( StatisticDetail.this.isFlashCards ) {

                    stars = StatisticDetail.this.app.dbHelper.getItemStarsForChapter ( chapter );
                    starCount = chapter.hepStarsFlashcards;
                } else {

                    stars = StatisticDetail.this.app.dbHelper.getQuestionStarsForChapter ( chapter );
                    starCount = chapter.hepStarsTests;
                }

                ( (TextView)convertView.findViewById ( R.id.subTitle ) ).setText ( String.format ( "%d von %d gewusst", stars[0], stars[1] ) );
                // Every case sets all three images because a recycled row still shows the previous
                // chapter's stars; values other than 1 to 3, such as 0, fall to all grey.
                switch ( starCount ) {

                    case 1:
                        ( (ImageView)convertView.findViewById ( R.id.star1 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargold ) );
                        ( (ImageView)convertView.findViewById ( R.id.star2 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargrey ) );
                        ( (ImageView)convertView.findViewById ( R.id.star3 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargrey ) );
                        break;

                    case 2:
                        ( (ImageView)convertView.findViewById ( R.id.star1 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargold ) );
                        ( (ImageView)convertView.findViewById ( R.id.star2 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargold ) );
                        ( (ImageView)convertView.findViewById ( R.id.star3 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargrey ) );
                        break;

                    case 3:
                        ( (ImageView)convertView.findViewById ( R.id.star1 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargold ) );
                        ( (ImageView)convertView.findViewById ( R.id.star2 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargold ) );
                        ( (ImageView)convertView.findViewById ( R.id.star3 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargold ) );
                        break;

                    default:
                        ( (ImageView)convertView.findViewById ( R.id.star1 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargrey ) );
                        ( (ImageView)convertView.findViewById ( R.id.star2 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargrey ) );
                        ( (ImageView)convertView.findViewById ( R.id.star3 ) ).setImageDrawable ( StatisticDetail.this.getResources ()
                                .getDrawable ( R.drawable.stargrey ) );
                        break;
                }
                ( (ProgressBar)convertView.findViewById ( R.id.progressBar ) ).setMax ( stars[1] );
                ( (ProgressBar)convertView.findViewById ( R.id.progressBar ) ).setProgress ( stars[0] );
            }
            return convertView;

        }

    }

}
