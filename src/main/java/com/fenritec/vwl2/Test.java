/*
 * Runs one quiz question of a chapter and volume, taken from the intent extras, and shows it
 * either as a cloze text in a WebView or as a choice list in a ListView. A cloze page is a local
 * HTML asset that gets the question text through its URL query and reports heights and answers
 * back by navigating to special URLs, which shouldOverrideUrlLoading intercepts. The "weiter"
 * button must run doCheck before gotoNextQuestion, because the isChecked flag decides which of the
 * two runs. The Question object, the answer arrays and isChecked are shared by the page callbacks,
 * the list adapter and both methods.
 */
package com.fenritec.vwl2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the state of one question for the life of the screen; a new instance is started for each
 * following question.
 */
public class Test extends Activity {
	
	/**
	 * Loaded once in onCreate; doCheck sets answeredcorrectly and the adapter's click handlers set
	 * givenAnswer, then doCheck persists it with save().
	 */
	private Question question;
	private WebView clozeView;
	/**
	 * One slot per placeholder, in the order the placeholders appear; a slot stays null until the
	 * page reports a value for it, and doCheck counts null as wrong.
	 */
	private Boolean[] givenAnswers;
	/**
	 * Decoded text the page reported per placeholder; doCheck fills blank slots with underscores.
	 */
	private String[] givenAnswerStrings;
	/**
	 * Filled first with the marker letter of each placeholder, then overwritten with that marker's
	 * answer text, so that index i holds the correct text of placeholder i.
	 */
	private String[] answerStrings;
	/**
	 * Length of the longest answer text; sent to the page as field width and used for the
	 * underscore filler.
	 */
	private int fieldLength;
	private ListView listView;
	/**
	 * False until doCheck runs; switches the button from checking to advancing and makes the
	 * adapter draw rows in their checked form.
	 */
	private Boolean isChecked;
	private static final String TAG = Test.class.getSimpleName();
	private static final String BORDER = "bORDER"; 
	/**
	 * Only created in the non-cloze branch of onCreate; doCheck uses it only in that branch.
	 */
	public MyAdapter adapter;
	private ViewAnimator viewAnimator;
	/**
	 * Full-size image on the second pane of viewAnimator; it is filled when the question row
	 * binds.
	 */
	private ImageButton bigImage;
	private GlossarApp app;
	/**
	 * Both come from intent extras with default 0 and are passed to every dbHelper call.
	 */
	private int chapter;
	private int volume;
	

	/**
	 * Returns without calling super, so the back key is ignored on this screen.
	 */
	@Override 
	public void onBackPressed() {
		return;
	}
	
	/**
	 * JavaScript is enabled on the WebViews that show the cloze and checker pages.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate (Bundle savedInstanceState) {
		
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_test);
        
        clozeView = (WebView) findViewById(R.id.clozeWebview);
        
        listView = (ListView) findViewById(R.id.TestListView);
        // Hidden at first; the cloze branch removes it from the layout and the choice branch shows
        // it again.
        listView.setVisibility(View.GONE);
        
        isChecked = false;
        app = (GlossarApp) getApplication();
        
        // The animator flips between the question and the big image with shrink and grow
        // animations; the thumbnail click calls showNext and the big image calls showPrevious.
        viewAnimator = (ViewAnimator) findViewById(R.id.InfoViewAnimator);
        
        viewAnimator.setOutAnimation(app, R.animator.shrink_to_middle);
   	    viewAnimator.setInAnimation(app, R.animator.grow_from_middle);
   	    
   	    
        bigImage = (ImageButton) findViewById(R.id.bigImage);
        bigImage.setOnClickListener(
		         new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						viewAnimator.showPrevious();
				}
			});
        
        
        chapter = getIntent().getIntExtra("chapter", 0);
        volume = getIntent().getIntExtra("volume", 0);      
        
        // The header counts from one, so with 3 questions solved out of 20 it reads "Frage 4 von
        // 20".
        question =app.dbHelper.getNextQuestion(chapter, volume);
        
        
        TextView header = (TextView) findViewById(R.id.header);
        header.setText("Frage " + (question.solvedQuestionsInChapter+1) + " von " + question.allQuestionsInChapter);
        
        Button weiter = (Button) findViewById(R.id.weiter);
        weiter.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The first press checks and sets isChecked, and every later press moves
						// on.
						if(isChecked) {
							gotoNextQuestion();
						} else {
						    doCheck();
						}
					}
				});
        
        // Cloze types, including "Cloze2", go to the WebView; the list is detached, but
        // gotoNextQuestion still uses the listView object for its context.
        if(question.type.startsWith("Cloze"))
        {
        	((ViewManager)listView.getParent()).removeView(listView);
        	
        	TextView title = (TextView) findViewById(R.id.title);
        	title.setVisibility(View.VISIBLE);
        	title.setText(question.title);
        	
        	
        	// Sends the page's console output to the log, marking each message as handled.
        	clozeView.setWebChromeClient(new WebChromeClient(){
      	      @Override
      	      public boolean onConsoleMessage(ConsoleMessage cm) {
      	        Log.d("MyApplication", cm.message() + " -- From line "
      	                             + cm.lineNumber() + " of "
      	                             + cm.sourceId() );
      	        return true;
      	      }
      	    });
        	
        	clozeView.getSettings().setJavaScriptEnabled(true);
        	clozeView.setWebViewClient(new WebViewClient() { 
              @Override
			  public void onPageFinished(WebView view,  String url) {
                  super.onPageFinished(view, url);
              }
	
              // Every navigation is consumed by returning true, so the page stays loaded and the
              // URL only carries a message: an "OffsetHeight<n>" suffix, the word "Finished", or
              // otherwise a query of index=value pairs.
              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	  String[] keyValue;
            	  Log.d(TAG, "-shouldOverrideUrlLoading---> " + url);
            	  if(url.contains("OffsetHeight")) {
            		  Pattern r = Pattern.compile("OffsetHeight\\d*$");
            		  Matcher m = r.matcher(url);
            		  m.find();
            		  // substring(12) skips the twelve letters of "OffsetHeight"; for a URL ending
            		  // in "OffsetHeight480" the WebView becomes 680 pixels high.
            		  final int height = Integer.parseInt(m.group().substring(12));
            		  Log.d(TAG, "height: " + height);
					  ViewGroup.LayoutParams params = clozeView.getLayoutParams();
            		  params.height = height + 200;
            		  clozeView.setLayoutParams(params);
            	  }
            	  else if(url.contains("Finished")) {
            		  // After 300 ms, posted on the main thread, the height goes back to
            		  // MATCH_PARENT.
            		  int delay = 300; // delay for 300 ms.
            		  Handler handler = new Handler();
            		  handler.postDelayed(
            		    new Runnable() {
            		      public void run() {
                  		  	  ViewGroup.LayoutParams params = clozeView.getLayoutParams();
                              params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                              clozeView.setLayoutParams(params);
            		      }
            		    }, delay);           		 
            	  }
        		  else { 
        		  Pattern r = Pattern.compile("\\?.*$");
        		  Matcher m = r.matcher(url);
        		  m.find();
        		  
        		  Log.d(TAG,"=====>> " + m.group());
        		  
        		  // The match runs from the first '?' to the end, and substring(1) drops the '?',
        		  // so "x?0=Markt&1=" gives "0=Markt&1=".
        		  String valueKeys = m.group().substring(1);
        		  
        		  String[] valueKeysArr = valueKeys.split("&");
        		  
        		  // get a pair
        		  for(String vk:valueKeysArr) {
             		  Log.d(TAG,"==  ===>> " + vk);
        			  keyValue = vk.split("=");
        			  // split drops trailing empty strings, so "1=" yields only "1"; padding with
        			  // "" records an empty answer for placeholder 1.
        			  if(keyValue.length == 1) {
        				  keyValue = new String[] {keyValue[0], ""};
        			  }
               		  Log.d(TAG,"=====>> keyValue: " + Arrays.toString(keyValue));
               		  Log.d(TAG, answerStrings[Integer.parseInt(keyValue[0])] + " = " + URLDecoder.decode(keyValue[1]));               		 
               	        // The key is the placeholder index, and the decoded value must equal the
               	        // expected text exactly, with case counting; placeholders the page leaves
               	        // out keep their earlier result.
               	        if(answerStrings[Integer.parseInt(keyValue[0])].equals(URLDecoder.decode(keyValue[1])))
            	        	givenAnswers[Integer.parseInt(keyValue[0])] = true;
            	        else
            	        	givenAnswers[Integer.parseInt(keyValue[0])] = false;
               	        givenAnswerStrings[Integer.parseInt(keyValue[0])] = URLDecoder.decode(keyValue[1]);
        		  	}

                  	
        		  Log.d(TAG,"=====>> givenAnswers: " + Arrays.toString(givenAnswers));
                  
        		  }
        		  
        		  
                  // Returning true for every URL keeps all three kinds of message from loading
                  // anything.
                  return true;
              }
              
              
          }); 
          
          // The color resource is masked to its low 24 bits and formatted as "#RRGGBB", then
          // substring(1) drops the '#' so the hex digits can go in a query parameter.
          String color = String.format("#%06X", 0xFFFFFF & (getResources().getInteger(R.color.background_color))).substring(1);
          Log.d(TAG,"question: " + question.question);
          
          //length of the longest answer, used as field width
          fieldLength = 0;
          // Matches a single word character in braces, such as "{b}".
          Pattern p = Pattern.compile("\\{\\w\\}");
          Matcher mat = p.matcher(question.question);
          //go trough the quetion string and mark the answers
          String tmpQ = question.question;
          // All three arrays are sized by the number of answers, and the placeholder loop writes
          // them in order.
          answerStrings = new String[question.answers.length];
          givenAnswerStrings = new String[question.answers.length];
          givenAnswers = new Boolean[question.answers.length];
          int i = 0;
          //get the correct answer per placeholder
          while(mat.find()) {
        	  // substring(1, 2) keeps the marker letter, so "{b}" stores "b".
        	  answerStrings[i++] = mat.group().substring(1, 2);
          }
          
          Log.d(TAG,"answerStrings: " + Arrays.toString(answerStrings));
          for (Answer a : question.answers) {
        	  Log.d(TAG,"answer: " + a.answer);
        	  // Each answer text begins with its marker letter and one more character, and the
        	  // rest is the answer; "b:Angebot" gives marker "b" and text "Angebot".
        	  String marker = a.answer.substring(0, 1); 
        	  String answerString = a.answer.substring(2);
        	  
        	  //transform html for clickable answers
        	  tmpQ = tmpQ.replace("{"+marker+"}", "bORDER" + "bORDER" + answerString + "bORDER" + "bORDER");

        	  if(answerString.length() > fieldLength) {
        		  fieldLength = answerString.length();
        	  }
        	  
        		Log.d(TAG,"Question: " + question.testID + " ");
    		// Each slot still holding this marker takes the answer text; with the question "x {b}
    		// y {a}" and answers "a:Foo" and "b:Bar", ["b","a"] becomes ["Bar","Foo"].
    		for(int j = 0;j<answerStrings.length;j++) {
    			Log.d(TAG,"answerStrings[j]: " + answerStrings[j]);
    			
    				if(answerStrings[j].equals(marker))
    					answerStrings[j] = answerString;
    			

    		}
          }
          Log.d(TAG,"answerStrings: " + Arrays.toString(answerStrings));
          
          // The whole string is also wrapped in single delimiters.
          tmpQ = "bORDER"+tmpQ+"bORDER";
          
          Log.d(TAG,"questionString: " + tmpQ);
          String encodingQuestion = null;
          try {
			encodingQuestion = URLEncoder.encode(tmpQ, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
          
          // The asset page gets the encoded question, the field width and the background color as
          // query parameters.
          String loadurl = "file:///android_asset/dndGlossar/DndGlossar.html" + String.format("?question=%s&length=%d&color=%s", encodingQuestion, fieldLength, color);
          Log.d(TAG,"url: " + loadurl);
          
          Log.d(TAG, "Cloze2222222222222!!!!!!!! " + question.type);
          // The check ignores case, so "cloze2" also adds the type parameter.
          if(question.type.equalsIgnoreCase("Cloze2")) {
          	loadurl += "&type=cloze2";
	          Log.d(TAG, "Cloze2222222222222");
          }
          clozeView.loadUrl(loadurl);
        } else {
	        listView.setVisibility(View.VISIBLE);
	        
	        // Each row is a map with text under "t" and a code under "viewType" that MyAdapter
	        // maps to a layout: 0 title, 1 question, 4 header, 2 answer, 6 explanation.
	        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	        HashMap<String, String> tmp = new HashMap<String,String>();
	        tmp.put("t", question.title);
	        tmp.put("viewType", "0");
	        data.add(tmp);
	        
	        if(!question.type.startsWith("Cloze")) {
	
		        tmp = new HashMap<String,String>();
		        tmp.put("t", question.question);
		        tmp.put("viewType", "1");
		        data.add(tmp);
		        
		        tmp = new HashMap<String,String>();
		        tmp.put("viewType", "4");
		        data.add(tmp);
		        // Answer rows keep their index into question.answers, so click handlers can reach
		        // the matching Answer whatever the row position.
		        for(int i = 0;i<question.answers.length; i++) {
		        	tmp = new HashMap<String,String>();
			        tmp.put("t", question.answers[i].answer);
			        tmp.put("viewType", "2");
			        tmp.put("answerIndex", String.valueOf(i)); // to get the right element from question.answers to check
			        data.add(tmp);
		        }
		        // The explanation row is only added when there is explanation text.
		        if(question.explanation.length() > 0) {
		        	tmp = new HashMap<String,String>();
			        tmp.put("t", question.explanation);
			        tmp.put("viewType", "6");
			        data.add(tmp);
		        }	        
	        }
	        else {
	        	tmp = new HashMap<String,String>();
		        tmp.put("t", question.title);
		        tmp.put("viewType", "1");
		        data.add(tmp);
	        }
	        
	        Log.d(TAG, "data" + data);
	        
	    	adapter = new MyAdapter(this, R.layout.chapter_row, data);
	    	 
	    	listView.setAdapter(adapter);
	    	listView.setScrollContainer(false);
        }
        
	}
    
	/**
	 * Works out the star level for the chapter, then replaces this screen with the next question
	 * or a subtotal screen inside the parent tab group.
	 */
	protected void gotoNextQuestion() {
        int right = app.dbHelper.countMarkedForStars(chapter, volume);
        int hepstars = app.dbHelper.getChapter(chapter, volume).hepStarsTests;
        int all = app.dbHelper.countQuestions(chapter, volume);
        
        int newStars = 0;
        String reasonToDisplay = "";
        // The later tests override the earlier ones, so the highest threshold reached wins: 16
        // right out of 20 gives 0.8 and 2 stars. With no questions counted, 0/0 is NaN, every test
        // fails and the result is 0 stars.
        if((float) right/all >= 0.5) {newStars = 1; reasonToDisplay = "Sie haben mehr als 50% der Fragen richtig beantwortet und einen hep-Stern gewonnen";}
        if((float) right/all >= 0.75) { newStars = 2; reasonToDisplay = "Sie haben mehr als 75% der Fragen richtig beantwortet und einen hep-Stern gewonnen";}
        if((float) right/all >= 0.95) {newStars = 3; reasonToDisplay = "Sie haben mehr als 95% der Fragen richtig beantwortet und einen hep-Stern gewonnen";}
        // Only a changed star count is stored, and only then does a message go forward; otherwise
        // the message is cleared.
        if(newStars != hepstars) {
        	app.dbHelper.setHepStarsQuestions(chapter, volume, newStars);
        } else {
        	reasonToDisplay = "";
        }
		// The last question of a chapter goes to the end result; otherwise the next question
		// follows directly unless the next number is a multiple of ten or a star message exists,
		// and those cases show the subtotal. For example, after question 10 of 20, 10 % 10 == 0
		// leads to the subtotal.
		if(question.solvedQuestionsInChapter + 1 == question.allQuestionsInChapter) {
			//do the endresult
			Intent intent = new Intent(listView.getContext(), TestSubtotal.class)
					.putExtra("chapter", question.chapter)
					.putExtra("volume", question.volume);
					intent.putExtra("INTENT_REASON_FOR_NEW_STAR", reasonToDisplay);
					intent.putExtra("INTENT_IS_ENDRESULT", true);
			
	    	// Navigation runs through the parent's local activity manager under the id "tests", so
	    	// this activity must be hosted by a TabGroupActivitiy.
	    	View newView = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager()
	    			.startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
	    			.getDecorView();
	    	((TabGroupActivitiy)getParent()).group.replaceView(newView);  
	    	
		} else if((question.solvedQuestionsInChapter + 1) % 10 != 0 && reasonToDisplay.length() <= 1) {
			//do the next question
			Intent intent = new Intent(listView.getContext(), Test.class)
					.putExtra("chapter", question.chapter)
					.putExtra("volume", question.volume);
			
	    	View newView = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager()
	    			.startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
	    			.getDecorView();
	    	((TabGroupActivitiy)getParent()).group.replaceView(newView);     	
		} else {
			Intent intent = new Intent(listView.getContext(), TestSubtotal.class)
					.putExtra("chapter", question.chapter)
					.putExtra("volume", question.volume);
					intent.putExtra("INTENT_REASON_FOR_NEW_STAR", reasonToDisplay);
			
	    	View newView = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager()
	    			.startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
	    			.getDecorView();
	    	((TabGroupActivitiy)getParent()).group.replaceView(newView);     	    
		}
	}

	/**
	 * Scores the answers, shows the result and persists the question; it must run after onCreate
	 * has filled the answer arrays.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void doCheck() {

		// Set first so that the adapter refresh below and the next button press see the checked
		// state.
		this.isChecked = true;
		
		Log.d(TAG, "doCheck");
		
		if(question.type.startsWith("Cloze")) {
			String finalGivenResponse = "";

 			// Builds one digit per placeholder, so "1,0,1," means the second was wrong, and any
 			// null or false slot marks the whole question wrong.
 			question.answeredcorrectly = true;
 			for(Boolean a : givenAnswers) {
 				if(a != null && a == true) 
 					finalGivenResponse += "1,";
 				else {
 					finalGivenResponse += "0,";
 					question.answeredcorrectly = false;
 				}
 			}			
 			
 			String questionMarked = "";
 			String answerMarked = "";
 			
 			
 			// Each lazy match runs from the end of the last match through the next placeholder, so
 			// cutting the last 3 characters removes the "{x}" and keeps the text in front of it.
 			Pattern p = Pattern.compile(".*?\\{\\w\\}",Pattern.DOTALL);
            Matcher mat = p.matcher(question.question);
            // Sums the matched lengths so substring(tailStart) adds the text after the last
            // placeholder; for "A {a} B {b} C" the matches are 5 and 6 long and the tail is " C".
            int tailStart = 0;
            int i = 0;
            Log.d(TAG,"question: " + question.question);
            while(mat.find()) {
          	  Log.d(TAG, "bla bla :" + mat.group() + " i: " + i);
      		  // An unanswered slot becomes fieldLength underscores: the char array holds that many
      		  // NUL characters and replaceAll turns each one into '_', so 7 gives "_______".
      		  if(givenAnswerStrings[i] == null || givenAnswerStrings[i].length() == 0) {
    				givenAnswerStrings[i] = new String(new char[fieldLength]).replaceAll(".", "_");
    			}
    				
          	  // The same pieces build two strings: one with the user's text in the fields and one
          	  // with the correct text.
          	  questionMarked += mat.group().substring(0,mat.group().length()-3) + "bORDER" + "bORDER"+ givenAnswerStrings[i]+ "bORDER" + "bORDER";
          	  answerMarked += mat.group().substring(0,mat.group().length()-3) + "bORDER" + "bORDER" +answerStrings[i]+ "bORDER" + "bORDER";
          	  Log.d(TAG,"bla bla blub  :" +  questionMarked);
          	  tailStart +=  mat.group().length();
          	  Log.d(TAG, "tailstart: " + tailStart + " question.lenght: " + question.question.length());
          	  i++;
            }
            questionMarked = "bORDER"+questionMarked+question.question.substring(tailStart) + "bORDER";
            answerMarked = "bORDER"+answerMarked+question.question.substring(tailStart) + "bORDER";
            Log.d(TAG,"bla bla blub >  :" +  questionMarked);
            Log.d(TAG,"newExplanation >  :" +  answerMarked);
            
			
			
 			String color = String.format("#%06X", 0xFFFFFF & (getResources().getInteger(R.color.background_color))).substring(1);
 			// The checker page shows the user's version on the background color with the per-field
 			// results under "check".
 			String url = String.format("file:///android_asset/dndchecker/DndChecker.html?check=%s&question=%s&color=%s", finalGivenResponse, URLEncoder.encode(questionMarked), color);
 			Log.d(TAG, "url:::::::: " + url);
			clozeView.loadUrl(url);
			
			
			
			// The second WebView shows the correct solution, and its client handles only height
			// messages.
			WebView expView = (WebView) findViewById(R.id.explanationWebview);
			expView.getSettings().setJavaScriptEnabled(true);
			expView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d(TAG, "-----> " + url);
					if (url.contains("OffsetHeight")) {
						Pattern r = Pattern.compile("OffsetHeight\\d*$");
						Matcher m = r.matcher(url);
						m.find();
						final int height = Integer.parseInt(m.group().substring(12));
						Log.d(TAG, "height: " + height);

						// After 100 ms the explanation view becomes the reported height plus 200
						// and its container is made visible.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								WebView view = (WebView) findViewById(R.id.explanationWebview);
								ViewGroup.LayoutParams params = view.getLayoutParams();
								params.height = height + 200;
								view.setLayoutParams(params);
								findViewById(R.id.explanationWebviewContainer).setVisibility(View.VISIBLE);
							}
						}, 100);

					}
					return true;
				}

			});
				
			// This view uses the foreground color and gets an empty check list.
			color = String.format("#%06X", 0xFFFFFF & (getResources().getInteger(R.color.foreground_color))).substring(1);
			url = String.format("file:///android_asset/dndchecker/DndChecker.html?check=&question=%s&color=%s", URLEncoder.encode(answerMarked), color);
            Log.d(TAG, "Cloze2222222222222!!!!!!!! " + question.type);
            if(question.type.equalsIgnoreCase("Cloze2")) {
            	url += "&type=cloze2";
            	Log.d(TAG, "Cloze2222222222222");
            }
			expView.loadUrl(url);

		} else {
			// A refresh makes getItemViewType return the real types now that isChecked is true, so
			// the header and explanation rows appear and the answer rows show their colors.
			adapter.notifyDataSetChanged();
			
		}
		
        Log.d(TAG,"doCheck3");
        // Saves in both branches, after the answers have been scored.
        question.save();
        
		}

	/**
	 * Turns the row maps into views, choosing layouts by view type and wiring the answer selection
	 * and the colors shown after the check.
	 */
	private class MyAdapter extends ArrayAdapter<HashMap<String, String>>  {
		 
        Context context;
    
        /**
         * Indexed by list position and filled as answer rows bind; the single-choice handler uses
         * it to turn off the other answers.
         */
        ImageButton[] buttons;
        ArrayList<HashMap<String, String>> data = null;
     
        public MyAdapter(Context context, int textViewResourceId, ArrayList<HashMap<String, String>> data) {
            super(context, textViewResourceId, data);
            this.context = context;
            this.data = data;
            this.buttons = new ImageButton[this.data.size()];
        }
        
        @Override
        public int getItemViewType(int position) {
        	// Before the check, choice-question header (4) and explanation (6) rows report type 5,
        	// the empty layout, so they stay hidden until doCheck refreshes the list.
        	if(isChecked)
        		return Integer.parseInt(data.get(position).get("viewType"));
        	else if(question.type.startsWith("Cloze")) 
        		return Integer.parseInt(data.get(position).get("viewType"));
        	else if(!question.type.startsWith("Cloze") && (Integer.parseInt(data.get(position).get("viewType"))==4 || Integer.parseInt(data.get(position).get("viewType"))==6))
        		return 5; //empty view
        	else
        		return Integer.parseInt(data.get(position).get("viewType"));
        }
        
        
        @Override
        public int getViewTypeCount() {
            // Seven types cover codes 0 to 6, since each value from getItemViewType must be below
            // this count.
            return 7;
        }
 
        @SuppressLint("SetJavaScriptEnabled")
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
        	View row = convertView;
            int viewID;
        	
        	Log.d(TAG, "cell " + position + " - " + data.get(position).toString());
            
            // Code 3 and unknown codes fall through to the title layout.
            switch(getItemViewType(position)) {
                case 0:
                	viewID = R.layout.test_title;
                	break;
                case 1:
                	viewID =question.type.startsWith("Cloze") ? R.layout.test_cloze_view : R.layout.test_question;
                	break;
                case 2: 
                	viewID = R.layout.test_answer;
                	break;
                case 4:
                	viewID = R.layout.test_header;
                	break;
                case 5: 
                	viewID = R.layout.test_empty;
                	break;
                case 6: //explanation is only for MC 
                	viewID = R.layout.test_explanation;
                	break;
                	
                default:
                	viewID = R.layout.test_title;
                	break;
            }
        	
            //new instance only needed in the first time, every other call has non null convertView
            if(row == null)
            {
                // Only inflated when nothing is recycled; because the types are declared, a
                // recycled convertView always has this row's layout.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(viewID, parent, false);
            }
            
            //no need to set answer if the question is cloze
            if(!question.type.startsWith("Cloze")) {
                TextView textV = (TextView)row.findViewById(R.id.text);
                textV.setText(data.get(position).get("t"));
                
                // The question row loads the asset named by image1 plus ".png" into both the
                // thumbnail and bigImage, opening it twice because the first stream is used up.
                if(viewID == R.layout.test_question) {
                	ImageButton bottomImage = (ImageButton)row.findViewById(R.id.bottomImage);
                	
                	try {
						InputStream image = getAssets().open(question.image1+".png");
						bottomImage.setImageDrawable(Drawable.createFromStream(image, null));
						image.close();
						image = getAssets().open(question.image1+".png");
						bigImage.setImageDrawable(Drawable.createFromStream(image, null));
						image.close();
						bottomImage.setOnClickListener(
							         new View.OnClickListener(){
										@Override
										public void onClick(View arg0) {
											viewAnimator.showNext();
									}
								});
					} catch (IOException e) {
						//asset file not existing
						android.view.ViewGroup.LayoutParams rlp = bottomImage.getLayoutParams();
						// A missing asset collapses the thumbnail to zero height.
						rlp.height = 0;
						bottomImage.setLayoutParams(rlp);
						
					}
                }
                
                if(viewID == R.layout.test_answer) {
                	Log.d(TAG, "2 ++++++++++++++++++++++ ");
                
                	// btn shows the user's choice and checkButton shows the solution after the
                	// check; answerIndex finds the Answer this row stands for.
                	final ImageButton btn = (ImageButton)row.findViewById(R.id.button);
                	buttons[position] = btn;
                	final ImageButton checkButton = (ImageButton)row.findViewById(R.id.checkButton);
                	final Answer a = question.answers[Integer.parseInt(data.get(position).get("answerIndex"))];
                   	// Clicks are ignored once checked; types other than "multiple" first clear
                   	// every other bound button and its givenAnswer, then the clicked answer
                   	// toggles.
                   	row.setOnClickListener(new View.OnClickListener() {
                		@Override public void onClick(View v) {
                			if(isChecked){
                				//do nothing
                			} else {
                			//deselect all others
                			if(!question.type.equalsIgnoreCase("multiple"))
                    			for(int i = 0; i < buttons.length; i++)
                    			if(buttons[i] != null && position != i) {
                    				buttons[i].setImageResource(R.drawable.buttonoff);
                    				question.answers[Integer.parseInt(data.get(i).get("answerIndex"))].givenAnswer = false;
                    			}
                			
                			if(a.givenAnswer)	{//means on
                				//set to off
                				if(question.type.equalsIgnoreCase("multiple"))
                					btn.setImageResource(R.drawable.tickoff);
                				else
                					btn.setImageResource(R.drawable.buttonoff);
                				a.givenAnswer = false;
                			} else { //means off
                				//set to on
                				if(question.type.equalsIgnoreCase("multiple"))
                					btn.setImageResource(R.drawable.tickon);
                				else
                					btn.setImageResource(R.drawable.buttonon);
                				a.givenAnswer = true;   
                			}
                			}
                	}});
                	
                	if(isChecked) {
                		Log.d(TAG, "++++++++++++++++++++++ " + a.istrue);
                	// The solution column is on for correct answers and off for others; the user
                	// column is green when the choice matched the solution and red when it did
                	// not.
                	if(a.istrue) {
                		//init: set to on green
                		if(question.type.equalsIgnoreCase("multiple"))
        					checkButton.setImageResource(R.drawable.tickongreen);
        				else
        					checkButton.setImageResource(R.drawable.buttonongreen);
                		if(a.givenAnswer) //left to right: it was marked right
                			if(question.type.equalsIgnoreCase("multiple"))
            					btn.setImageResource(R.drawable.tickongreen);
            				else
            					btn.setImageResource(R.drawable.buttonongreen);
                		else //it was marked wrong
                			if(question.type.equalsIgnoreCase("multiple"))
                				btn.setImageResource(R.drawable.tickoffred);
            				else
            					btn.setImageResource(R.drawable.buttonempty);
                	} else {
                		//init: set to off
                		if(question.type.equalsIgnoreCase("multiple"))
        					checkButton.setImageResource(R.drawable.tickoffgreen);
        				else
        					checkButton.setImageResource(R.drawable.buttonempty);
                		if(a.givenAnswer) //left to right: it was marked wrong
                			if(question.type.equalsIgnoreCase("multiple"))
                				btn.setImageResource(R.drawable.tickonred);
            				else
            					btn.setImageResource(R.drawable.buttononred);    
                		else //it was marked right
                			if(question.type.equalsIgnoreCase("multiple"))
                				btn.setImageResource(R.drawable.tickoffgreen);
            				else
            					btn.setImageResource(R.drawable.buttonempty);    
                	}
                	} else {
                		// Before the check, single-choice buttons are drawn off and the solution
                		// column is blank.
                		if(!question.type.equalsIgnoreCase("multiple"))
            				btn.setImageResource(R.drawable.buttonoff);
                		checkButton.setImageResource(android.R.color.transparent);
                	}
                }
            }
           
            return row;
        }   
    }
}
