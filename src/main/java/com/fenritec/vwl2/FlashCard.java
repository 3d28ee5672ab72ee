/*
 * Runs a flash-card drill over a database cursor of cards. findNextItem advances the shared cursor
 * c and puts the card's title on the front web view. A tap calls turnCard, which shows the card's
 * HTML definition on the back web view. The right and false buttons record the answer through
 * DbHelper and move on to the next card. When the cursor runs out it shows a finished message or,
 * under the learning system, a countdown refreshed every second until cards unlock; any preference
 * change and every onStart reopen the cursor.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Locale;

public class FlashCard extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	private static final String TAG = FlashCard.class.getSimpleName();
	/**
	 * After String.format the "%%25" becomes "%25", which loadData reads as a percent-encoded "%",
	 * so the margin ends up as 30%.
	 */
	private static final String FLASHCARD_FRONT_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><div style=\"text-align:center; margin-top: 30%%25;\"><b>%1$s</b></div></body>";
	private static final String FLASHCARD_BACK_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><div style=\"margin-left:auto; margin-right:auto; width:90%%25; margin-top: 10%%25;\">%1$s</div></body>";
	
	private GlossarApp app;
	private ViewAnimator viewAnimator;
	private ViewAnimator bigViewAnimator;
	private WebView flashCard;
	private WebView flashCard2;
	private Button selectCards;
	private Button buttonRight;
	private Button buttonFalse;
	/**
	 * Which face is on screen; turnCard toggles it, and it is reset to true whenever a new card is
	 * shown.
	 */
	private Boolean isShowingFront;
	/**
	 * Read by the countdown runnable so that it stops rescheduling itself after onStop.
	 */
	private Boolean isStopped;
	/**
	 * Cursor over the cards of the current selection; its position is the card on screen, and it
	 * is closed before being replaced on reload.
	 */
	private Cursor c;

	/**
	 * Last touch action on the back web view, used with lastActionTime to tell a tap from a
	 * scroll.
	 */
	private int lastAction;

	private long lastActionTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_flash_card);
	    app = (GlossarApp) getApplication();
	    // Registered here and unregistered in onDestroy; every preference change reloads the
	    // cards.
	    app.prefs.registerOnSharedPreferenceChangeListener(this);

	    // Switches between the drill and the star-award panel that checkStars fills.
	    bigViewAnimator = (ViewAnimator) findViewById(R.id.InfoViewAnimator);
	    bigViewAnimator.setOutAnimation(app, R.animator.shrink_to_middle);
	    bigViewAnimator.setInAnimation(app, R.animator.grow_from_middle);
	    isStopped = false;
	 
	    viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
	    viewAnimator.setOutAnimation(app, R.animator.shrink_to_middle);
	    viewAnimator.setInAnimation(app, R.animator.grow_from_middle);

	    buttonRight = (Button)findViewById(R.id.buttonRight);
	    buttonRight.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The answer is recorded first, and checkStars reads chapter and volume from the
				// current row, so both must run before findNextItem moves the cursor.
				app.dbHelper.flashCardright(c);
				checkStars();
				findNextItem(false);
			}
		});
	    
	    buttonFalse = (Button)findViewById(R.id.buttonFalse);
	    buttonFalse.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				app.dbHelper.flashCardFalse(c);
				findNextItem(false);
			}
		});
		
	    selectCards = (Button) findViewById(R.id.SelectCards);
		OnClickListener click = new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(app, SelectCards1.class);
				// Assumes the parent is a TabGroupActivitiy; SelectCards1 is started in that
				// group's local activity manager and its view replaces the group's content, so
				// selection stays inside the same tab.
				View view = ((TabGroupActivitiy)getParent()).group.
								getLocalActivityManager().
								startActivity("show_city",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				((TabGroupActivitiy)getParent()).group.replaceView(view);
			}
		};
		
		selectCards.setOnClickListener(click);
		
		Button b = (Button) findViewById(R.id.SelectCards2);
		b.setOnClickListener(click);
		
		flashCard = (WebView)findViewById(R.id.flashCard);
	    flashCard.setBackgroundColor(Color.TRANSPARENT);
	    flashCard2 = (WebView)findViewById(R.id.flashCard2);
	    flashCard2.setBackgroundColor(Color.TRANSPARENT);
	   
	    
		// Shows the first card; onStart runs afterwards and reloads the cursor anyway.
		findNextItem(false);
		
		b = (Button) findViewById(R.id.faceBookLogin);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(app, FacebookLogin.class);
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// The key is ignored: any change reopens the cursor and starts again from its first row.
		findNextItem(true);
	}
	
	private void turnCard() {
 
		if(isShowingFront){
			showBackOfCard();
			isShowingFront = false;

		} else {

			showFrontOfCard();
			isShowingFront = true;
		}
	}
	
	private void showFrontOfCard() {
		
		// make sure we are showing the front view
		if(viewAnimator.getDisplayedChild() == 1)
			viewAnimator.showPrevious();
		// layout the front of the card
		flashCard.loadData(String.format(FLASHCARD_FRONT_FORMAT, c.getString(c.getColumnIndex("title"))), 
				"text/html; charset=UTF-8",
				"UTF-8" );
		// The answer buttons stay hidden on the front, so an answer can only be given after the
		// back has been seen.
		buttonFalse.setVisibility(View.INVISIBLE);
		buttonRight.setVisibility(View.INVISIBLE);
	}



	/**
	 * loadDataWithBaseURL resolves relative references in the definition against the app assets
	 * and does not percent-decode, so "%%25" becomes "%%", which String.format turns into a plain
	 * "%". The regexes drop opening anchor tags and cut from a "Link:" or "Links:" marker to the
	 * end when no line break follows it.
	 */
	private void showBackOfCard() {
		// layout the back of the card 
		// remove link tags and trailing link lists from the definition
		flashCard2.loadDataWithBaseURL(
				"file:///android_asset/", 
				String.format(FLASHCARD_BACK_FORMAT.replace("%%25", "%%"),             
						c.getString(c.getColumnIndex("htmldefinition")).replaceAll("<a.*?>","").replaceAll("Link:.*$","").replaceAll("Links:.*$", "")),           
				"text/html", 
				"UTF-8", null);

		// Moves the animator to child 1, the back view.
		viewAnimator.showNext();
		buttonFalse.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Cards left is count - position - 1, and a fresh cursor sits at -1. With 5 rows the label
	 * reads "noch 5 Karten", and with exactly one left it reads "Karte". reload or a null cursor
	 * forces a new query.
	 */
	private void findNextItem(Boolean reload){
		
		if(c == null || reload == true){
			Log.d(TAG, "new cursor");
			if(c != null) c.close();
			c = app.dbHelper.findNextItem(false);
		}
		String end = "Karten";
		if((c.getCount()-c.getPosition()-1) == 1) end = "Karte";
		selectCards.setText(app.prefs.getString(GlossarApp.PREFS_SELECT_CARDS_TEXT, GlossarApp.SELECT_CARDS_STANDARD_TEXT)+"\nnoch "+(c.getCount()-c.getPosition()-1)+ " "+end);
		Log.d(TAG, "------> "+app.prefs.getString(GlossarApp.PREFS_SELECT_CARDS_TEXT, GlossarApp.SELECT_CARDS_STANDARD_TEXT)+"\nnoch "+(c.getCount()-c.getPosition()-1)+ " "+end);
		// Taken while at least one row lies ahead; an empty cursor (count 0, position -1 =
		// count-1) goes to the end branch.
		if(c.getPosition() != c.getCount()-1){

			
			// The front flips on any finger-up; returning false lets the WebView still handle the
			// event.
			flashCard.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {						
						turnCard();
					}						
					
					return false;
				}
			});
			flashCard2.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					// The back flips only if the UP directly follows the DOWN or comes within 150
					// ms of it, so dragging to scroll a long definition does not flip. Example:
					// DOWN at t, then a MOVE, then UP at t+400 gives no flip, while an UP at t+100
					// does flip.
					if(event.getAction() == MotionEvent.ACTION_UP &&							
							(lastAction == MotionEvent.ACTION_DOWN || System.currentTimeMillis() - lastActionTime < 150)) {
						turnCard();
					}						
					
					lastAction = event.getAction();
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						lastActionTime = System.currentTimeMillis();
					}
					return false;
				}
			});

			
			// The cursor advances before rendering because showFrontOfCard reads the current row.
			c.moveToNext();

			showFrontOfCard();
			isShowingFront = true;
			
		}else{
			// make sure we are showing the front view
			if(viewAnimator.getDisplayedChild() == 1)
				viewAnimator.showPrevious();
			
			// Once no cards remain, taps no longer flip anything.
			flashCard.setOnTouchListener(null);
			flashCard2.setOnTouchListener(null);
			
			buttonFalse.setVisibility(View.INVISIBLE);
			buttonRight.setVisibility(View.INVISIBLE);
			  
			// Under the learning system the first column of the query is taken as an unlock time
			// in seconds, compared with getNowInt.
			if(app.prefs.getBoolean(GlossarApp.PREFS_SELECT_LEARNING_SYSTEM, false)){
				Cursor c2 = app.dbHelper.findNextItem(true) ;
				if(c2.getCount()>0){

					Integer time = c2.getInt(0);
					c2.close();

					// Example: 3725 seconds left gives hours 1, min 2, sec 5, shown as "01:02.05".
					int time_left = time-app.dbHelper.getNowInt();
					int hours = time_left/(60*60);
					int min = (time_left-hours*60*60)/60;
					int sec = (time_left-hours*60*60-min*60);
					String timeLeft = String.format(Locale.US, "%02d:%02d.%02d", hours, min, sec);
					
					flashCard.loadData(String.format(FLASHCARD_BACK_FORMAT, 
							"Gem\u00e4ss Lernsystem sind momentan alle Karten gesperrt. Es geht noch "+timeLeft+" bis zur Freigabe. Machen Sie eine Pause oder w\u00e4hlen Sie eine andere Kategorie."),
							"text/html; charset=UTF-8",
							"UTF-8" );
					// Re-runs findNextItem(true) after one second, reloading the cursor; once
					// cards unlock, normal display resumes. onStop ends the chain through
					// isStopped, and onStart restarts it.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {						
						public void run() {
							if(!isStopped){
								findNextItem(true);
							}							
						}
					}, 1000);
				}else{
					c2.close();
					flashCard.loadData(String.format(FLASHCARD_BACK_FORMAT, 
							"Es giebt keine Karten in dieser Kategorie"),
							"text/html; charset=UTF-8",
							"UTF-8" );
				}
			}else{
				// Without the learning system, reaching the end of the cursor means every selected
				// card has been shown.
				flashCard.loadData(String.format(FLASHCARD_FRONT_FORMAT, 
						"Sie haben alle Karten dieser Kategorie gelernt"),
						"text/html; charset=UTF-8",
						"UTF-8" );
			}
		}
		
		
	}

	/**
	 * Stars come from the share of correctly marked cards in the current card's chapter and
	 * volume. The three thresholds are checked in rising order and each overwrites the last, so
	 * the highest one reached wins; for example 16/20 = 0.8 gives 2 stars.
	 */
	private void checkStars() {
		int chapter = c.getInt(c.getColumnIndex("chapter"));
		int volume = c.getInt(c.getColumnIndex("volume"));
		int count_right = app.dbHelper.countMarkedItemForStars(chapter,volume);
		int before_stars =  app.dbHelper.getChapter(chapter, volume).hepStarsFlashcards;
		int count_cards = app.dbHelper.countItems(chapter, volume);
	
		int stars = 0;
		String reason = "";
		Log.d(TAG, ""+count_right+"/ "+count_cards+" = "+((float)count_right/count_cards)); 
		if(((float)count_right/count_cards)>=0.5) {
			stars = 1;
			reason = "Sie haben mehr als 50% der Karten richtig beantwortet und einen hep-Stern gewonnen";
		} 
		if(((float)count_right/count_cards)>=0.75) {
			stars = 2;
			reason = "Sie haben mehr als 75% der Karten richtig beantwortet und einen hep-Stern gewonnen";
			
		} 
		if(((float)count_right/count_cards)>=0.95) {
			stars = 3;
			reason = "Sie haben mehr als 95% der Karten richtig beantwortet und einen hep-Stern gewonnen";
		}
		Log.d(TAG, "starCount: "+before_stars + "newStarCount: "+stars);
		// The star count is saved and the award panel filled only when the computed count differs
		// from the stored one.
		if(stars != before_stars){
			app.dbHelper.setHepStarsItems(chapter, volume, stars);
			
			((TextView) findViewById(R.id.header)).setText("Sie haben einen hep-Stern gewonnen!");  
			((TextView) findViewById(R.id.text2)).setText(reason);  
			switch (stars) {
			case 3:
				((ImageView) findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				((ImageView) findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				((ImageView) findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				break;
			case 2:
				((ImageView) findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				((ImageView) findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				break;
			case 1:
				((ImageView) findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			default:
				break;
			}		
			// The award panel is shown only when the sku_tests resource is non-empty; the weiter
			// button flips back to the drill.
			if(getResources().getString(R.string.sku_tests).length() != 0) {
				Button b = (Button) findViewById(R.id.weiterButton);
				b.setOnClickListener(new OnClickListener() {				
					public void onClick(View v) {						
						bigViewAnimator.showPrevious();
					}
				});
					
				bigViewAnimator.showNext();
			}
		}
		
	}

	@Override
	protected void onStop() {
		this.isStopped = true;
	    super.onStop();
	}
	
	@Override
	protected void onStart() {
		// Reloads on every start, so changes made on the selection screen show on return.
		this.isStopped = false;
		this.findNextItem(true);
	    super.onStart();
	}

	@Override
	protected void onDestroy() {
		app.prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
