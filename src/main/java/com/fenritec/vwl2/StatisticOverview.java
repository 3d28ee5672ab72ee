/*
 * Shows the combined star progress over all chapters and opens the per-mode statistics.
 * loadContent reads the chapter count and earned stars from the app's database helper, writes a
 * percentage line, splits the stars into tens shown as up to four big stars and a remainder shown
 * as up to nine small stars, and picks an encouragement text by percentage band. It runs in
 * onCreate, in every onResume and after a confirmed full reset. The two mode buttons start
 * StatisticDetail inside the parent tab group's LocalActivityManager and swap its decor view in.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class StatisticOverview extends Activity {

    private static final String TAG = StatisticOverview.class.getSimpleName();
    private GlossarApp app;
    /**
     * Kept so the dialog listener can reach this activity's parent as the dialog context.
     */
    private Activity   activity;


    @Override
    protected void onCreate ( final Bundle savedInstanceState ) {

        super.onCreate ( savedInstanceState );
        this.setContentView ( R.layout.activity_statistic_overview );

        this.app = (GlossarApp)this.getApplication ();
        this.activity = this;

        // Runs before the listeners are set; onResume calls it again right after, so the first
        // display loads twice.
        this.loadContent ();

        this.findViewById ( R.id.lernkartenButton ).setOnClickListener ( new View.OnClickListener () {

            @Override
            public void onClick ( final View v ) {

                // The extra selects flash card statistics; StatisticDetail shows tests when it is
                // false or absent.
                final Intent intent = new Intent ( StatisticOverview.this.app, StatisticDetail.class ).putExtra ( "IS_FLASHCARDS", true );
                // Both buttons start under the id StatisticDetail, so the manager keeps one record
                // for that screen; the new window's decor view replaces the group's current
                // content through replaceView.
                final View newView = ( (TabGroupActivitiy)StatisticOverview.this.getParent () ).group.getLocalActivityManager ()
                        .startActivity ( "StatisticDetail", intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP ) )
                        .getDecorView ();
                ( (TabGroupActivitiy)StatisticOverview.this.getParent () ).group.replaceView ( newView );
            }
        } );

        this.findViewById ( R.id.testsButton ).setOnClickListener ( new View.OnClickListener () {

            @Override
            public void onClick ( final View v ) {

                // Same path as the flash card button, with the extra set to false for test
                // statistics.
                final Intent intent = new Intent ( StatisticOverview.this.app, StatisticDetail.class ).putExtra ( "IS_FLASHCARDS", false );
                final View newView = ( (TabGroupActivitiy)StatisticOverview.this.getParent () ).group.getLocalActivityManager ()
                        .startActivity ( "StatisticDetail", intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP ) )
                        .getDecorView ();

                ( (TabGroupActivitiy)StatisticOverview.this.getParent () ).group.replaceView ( newView );
            }
        } );

        this.findViewById ( R.id.deleteButton ).setOnClickListener ( new View.OnClickListener () {

            @Override
            public void onClick ( final View v ) {

                // Built on the parent activity because this screen runs embedded in the tab group.
                final AlertDialog.Builder builder = new AlertDialog.Builder ( StatisticOverview.this.activity.getParent () );
                builder.setMessage ( "Test und Lernkarten zur\u00fccksetzen?" );
                builder.setPositiveButton ( "OK", new DialogInterface.OnClickListener () {

                    @Override
                    public void onClick ( final DialogInterface dialog, final int which ) {

                        // Resets both modes, then loadContent redraws the totals; without that
                        // call the old stars would stay on screen until the next resume.
                        StatisticOverview.this.app.dbHelper.resetFlashCards ( null );
                        StatisticOverview.this.app.dbHelper.resetTests ();
                        Toast.makeText ( StatisticOverview.this.getApplicationContext (), "Tests und Lernkarten Zur\u00fcckgesetzt", Toast.LENGTH_SHORT )
                                .show ();
                        StatisticOverview.this.loadContent ();
                    }
                } );

                builder.setNegativeButton ( "Abbrechen", new DialogInterface.OnClickListener () {

                    @Override
                    public void onClick ( final DialogInterface dialog, final int which ) {

                        // Nothing to do; the dialog dismisses itself.
                        return;
                    }
                } );

                builder.show ();
            }
        } );


    }

    /**
     * Recomputes every value on the screen from the database, so it can be called repeatedly on
     * the same views.
     */
    private void loadContent () {

        // Each chapter can earn three stars in each of two modes, matching the three-star rows of
        // StatisticDetail, so 5 chapters give 5*2*3 = 30 possible stars.
        final int totalStars = this.app.dbHelper.getChapters ().length * 2 * 3;
        int stars = this.app.dbHelper.countStars ();
        // The cast makes the ratio fractional: 17 of 30 gives 0.5667, shown as 57% - 17
        // hep-Sterne.
        final float percent = (float)stars / totalStars;

        ( (TextView)this.findViewById ( R.id.starInfo ) ).setText ( java.lang.String.format ( "%.0f", 100.0f * percent ) + "% - " + stars + " hep-Sterne" );

        Log.d ( TAG, String.format ( "STARS: %d total: %d", stars, totalStars ) );

        // stars / 10 is integer division, so floor receives an already truncated value: 17 gives 1
        // big star, 43 gives 4.
        final int bigstars = (int)Math.floor ( stars / 10 );
        // from here on only the remainder below ten counts as small stars
        stars -= bigstars * 10;
        // 17 now reads as 1 big and 7 small; for a non-negative count the remainder is 0 to 9,
        // matching the nine small star views.
        Log.d ( TAG, String.format ( "Big %d small %d", bigstars, stars ) );

        ( (ImageView)this.findViewById ( R.id.bigStar1 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.star10grey ) );
        ( (ImageView)this.findViewById ( R.id.bigStar2 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.star10grey ) );
        ( (ImageView)this.findViewById ( R.id.bigStar3 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.star10grey ) );
        ( (ImageView)this.findViewById ( R.id.bigStar4 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.star10grey ) );

        // All big stars were set grey first because loadContent reruns on the same views and
        // counts drop after a reset. Only four big stars exist, so 40 or more stars show all four
        // gold and further tens are not drawn.
        if ( bigstars >= 1 ) {

            ( (ImageView)this.findViewById ( R.id.bigStar1 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.star10gold ) );
        }
        if ( bigstars >= 2 ) {

            ( (ImageView)this.findViewById ( R.id.bigStar2 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.star10gold ) );
        }
        if ( bigstars >= 3 ) {

            ( (ImageView)this.findViewById ( R.id.bigStar3 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.star10gold ) );
        }
        if ( bigstars >= 4 ) {

            ( (ImageView)this.findViewById ( R.id.bigStar4 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.star10gold ) );
        }

        ( (ImageView)this.findViewById ( R.id.star1 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.stargrey ) );
        ( (ImageView)this.findViewById ( R.id.star2 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.stargrey ) );
        ( (ImageView)this.findViewById ( R.id.star3 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.stargrey ) );
        ( (ImageView)this.findViewById ( R.id.star4 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.stargrey ) );
        ( (ImageView)this.findViewById ( R.id.star5 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.stargrey ) );
        ( (ImageView)this.findViewById ( R.id.star6 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.stargrey ) );
        ( (ImageView)this.findViewById ( R.id.star7 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.stargrey ) );
        ( (ImageView)this.findViewById ( R.id.star8 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.stargrey ) );
        ( (ImageView)this.findViewById ( R.id.star9 ) ).setImageDrawable ( this.getResources ()
                .getDrawable ( R.drawable.stargrey ) );

        // Small stars fill from the left up to the remainder, so 7 lights star1 through star7.
        if ( stars >= 1 ) {

            ( (ImageView)this.findViewById ( R.id.star1 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.stargold ) );
        }
        if ( stars >= 2 ) {

            ( (ImageView)this.findViewById ( R.id.star2 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.stargold ) );
        }
        if ( stars >= 3 ) {

            ( (ImageView)this.findViewById ( R.id.star3 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.stargold ) );
        }
        if ( stars >= 4 ) {

            ( (ImageView)this.findViewById ( R.id.star4 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.stargold ) );
        }
        if ( stars >= 5 ) {

            ( (ImageView)this.findViewById ( R.id.star5 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.stargold ) );
        }
        if ( stars >= 6 ) {

            ( (ImageView)this.findViewById ( R.id.star6 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.stargold ) );
        }
        if ( stars >= 7 ) {

            ( (ImageView)this.findViewById ( R.id.star7 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.stargold ) );
        }
        if ( stars >= 8 ) {

            ( (ImageView)this.findViewById ( R.id.star8 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.stargold ) );
        }
        if ( stars >= 9 ) {

            ( (ImageView)this.findViewById ( R.id.star9 ) ).setImageDrawable ( this.getResources ()
                    .getDrawable ( R.drawable.stargold ) );
        }

        final TextView starComment = (TextView)this.findViewById ( R.id.starComment );
        Log.d ( TAG, String.format ( "percent: %f", percent ) );

        // Bands 15 percentage points wide choose the text, checked from the lowest up: 0.5667
        // fails the first three tests and lands in [0.45, 0.6), and 0.9 or more takes the final
        // branch.
        if ( percent < 0.15f ) {

            starComment.setText ( "Aller Anfang ist schwer." );
        } else if ( percent < 0.3f ) {

            starComment.setText ( "\u00dcben, \u00fcben, \u00fcben." );
        } else if ( percent < 0.45f ) {

            starComment.setText ( "Sie machen Fortschritte." );
        } else if ( percent < 0.6f ) {

            starComment.setText ( "Sie sind auf dem richtigen Weg." );
        } else if ( percent < 0.75f ) {

            starComment.setText ( "Schon ganz gut!" );
        } else if ( percent < 0.9f ) {

            starComment.setText ( "Wow! Sie k\u00f6nnen was!" );
        } else {

            starComment.setText ( "Gratulation, absolute Topleistung!" );
        }
    }

    @Override
    protected void onResume () {

        // Refreshes the totals when returning from the detail screen, where a reset changes the
        // counts.
        Log.d ( TAG, "onResume" );
        this.loadContent ();
        super.onResume ();
    }
}
