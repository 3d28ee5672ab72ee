/*
 * Application object holding state shared by the activities: a DbHelper and the default
 * SharedPreferences, which FlashCard reaches through its app reference, plus properties loaded
 * from assets. onCreate also starts in-app billing setup, which runs asynchronously and then
 * queries the inventory, and enables push notifications. The string constants are preference keys,
 * intent extras and default texts used across the app.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.fenritec.vwl2.IaUtil.IabHelper;
import com.fenritec.vwl2.IaUtil.IabResult;
import com.fenritec.vwl2.IaUtil.Inventory;
import com.fenritec.vwl2.IaUtil.Purchase;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GlossarApp extends Application{

	private static final String TAG = GlossarApp.class.getSimpleName() ;
	public static final String DB_IS_UPDATED_ACTION = "com.fenritec.GlossarApp.dbupdated";
	public static final String PREFS_ISALPHABETICAL = "isAlphabetical";
	public static final String PREFS_MULTIVOLUME = "IsMutliVolume";
	public static final String PREFS_ISFAVORITEN = "PREFS_ISFAVORITEN";
	public static final String IS_FAVORITE = "isFavorite";
	public static final String IS_FLASHCARDS = "IS_FLASHCARDS";
	public static final String INTENT_IS_FAVORITE = "select_is_favorite";
	public static final String INTENT_REASON_FOR_NEW_STAR = "INTENT_REASON_FOR_NEW_STAR";
	public static final String INTENT_IS_ENDRESULT = "INTENT_IS_ENDRESULT";
	public static final String PREFS_SELECT_CARDS_TEXT = "selectCardsText";
	/**
	 * Default label for the select-cards button when no label preference is stored.
	 */
	public static final String SELECT_CARDS_STANDARD_TEXT = "Alle Kapitel (Lernsystem)";
	public static final String INTENT_CHAPTER = "chapter";
	public static final String INTENT_VOLUME = "volume";
	public static final String PREFS_SELECT_ONLY_CHAPTER = "onlyChapter";
	public static final String PREFS_SELECT_ONLY_VOLUME = "onlyVolume";
	public static final String PREFS_SELECT_ONLY_FAVORITES = "onlyFavorites";
	public static final String PREFS_SELECT_LEARNING_SYSTEM = "learningSystem";
	public static final String PREFS_SELECT_UPDATE = "update";
	public static final String PREFS_SELECT_ONLY_KNOW_TIMES = "onlyKnownTimes";
	
	
	/**
	 * Package-private, so activities in this package use these fields directly.
	 */
	DbHelper dbHelper;
	SharedPreferences prefs;
	public Properties props;
	public String SKU_TESTS;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Read before billing setup because refreshInApp, called from the setup callback, queries
		// this SKU.
		SKU_TESTS = getResources().getString(R.string.sku_tests);
		dbHelper = new DbHelper(getApplicationContext());
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Create the helper, passing it our context and the public key to verify signatures with
		String base64EncodedPublicKey = null;
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		   public void onIabSetupFinished(IabResult result) {
		      // A failed setup is only logged; refreshInApp runs in either case.
		      if (!result.isSuccess()) {
		         Log.d(TAG, "Problem setting up In-app Billing: " + result);
		      }
		      Log.d(TAG, "Hooray, IAB is fully set up!   "+result);
		      refreshInApp();
		   }
		});
		
		readConfig();
		doUAStuff();
	}

	/**
	 * Incoming push messages are handed to IntentReceiver.
	 */
	public void doUAStuff() {
		// Create an Urban Airship instance, taking off within the app's onCreate:
		UAirship.takeOff(this);
		
		// Enable Push notifications
		PushManager.enablePush();
		
		// Set the IntentReceiver class for push messages
		PushManager.shared().setIntentReceiver(IntentReceiver.class);


	}

	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Closes the database and releases the billing helper; mHelper is nulled after disposal.
		dbHelper.close();
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	/**
	 * If the asset cannot be opened, props stays null; if loading fails after opening, props holds
	 * whatever was read.
	 */
	public void readConfig(){
		// read config file
		Resources resources = getResources(); 
		AssetManager assetManager =resources.getAssets();
		InputStream inputStream;
		try {
			inputStream = assetManager.open("glossar.properties");
			props = new Properties();
			props.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			Log.e(TAG, "Failed to open glossar.properties file");
			e.printStackTrace();
		}
	}

	/**
	 * Opens a new Facebook session for reading, with a MainFragment as the request target, and
	 * makes it the active session; the status callback only logs.
	 */
	public void fbLogIn(Activity activity){
		Session s = new Session(this);
		Session.OpenRequest rq = new Session.OpenRequest(new MainFragment());
		rq.setCallback(new Session.StatusCallback() {
			
			public void call(Session session, SessionState state, Exception exception) {
				Log.d(TAG, "call");
				
			}
		});
		
		s.openForRead(rq);
		Session.setActiveSession(s);
	}
	
	
	// The helper object
	public IabHelper mHelper;
	/**
	 * Null until the first successful inventory query.
	 */
	public Inventory inventory;
	
	/**
	 * Asks the billing helper for owned items and SKU details asynchronously. On success inventory
	 * is replaced and the SKU_TESTS price is logged when details exist. An exception thrown while
	 * starting the query is caught and printed.
	 */
	public void refreshInApp(){
	 // Listener that's called when we finish querying the items and subscriptions we own
		IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		   public void onQueryInventoryFinished(IabResult result, Inventory newInventory) {
		      if (result.isFailure()) {
		         // Handle failure
		    	  Log.d(TAG, "QueryInventoryFinishedListener: "+result);
		      } else {
		    	  inventory = newInventory;
		    	  Log.d(TAG, "QueryInventoryFinishedListener: "+inventory);
		    	  Log.d(TAG, "QueryInventoryFinishedListener hasPurchase: "+inventory.hasPurchase(SKU_TESTS));
		    	  Log.d(TAG, "QueryInventoryFinishedListener: "+inventory.getSkuDetails(SKU_TESTS));
		    	  if(inventory.getSkuDetails(SKU_TESTS) != null){
		    		  String bananaPrice = inventory.getSkuDetails(SKU_TESTS).getPrice();
		    		  Log.d(TAG, "QueryInventoryFinishedListener: "+bananaPrice);
		    	  }
		    	  if(inventory.hasPurchase(SKU_TESTS)){
		    		  IabHelper.OnConsumeFinishedListener listener = new IabHelper.OnConsumeFinishedListener() {
		    			  
		    			  public void onConsumeFinished(Purchase purchase, IabResult result) {
		    				  if(result.isSuccess()){
		    					  Log.d(TAG, "consume Success");
		    				  }else{
		    					  Log.d(TAG, "consume error: "+result);
		    				  }
		    			  }
		    		  };
		    	  }
		      }
		   }
		};
		
		// Listing SKU_TESTS together with the true flag makes the query fetch its details, such as
		// price, and not only ownership.
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(SKU_TESTS);
		
		try {
			mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
