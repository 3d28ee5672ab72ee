/*
 * Stores and serves the data of a glossary-and-quiz app in SQLite. It holds glossary items
 * (flashcards), chapters grouped into volumes, and quiz questions with their answers. On creation,
 * onCreate builds the tables and fills them from bundled asset files: pipe-separated item and
 * chapter lists and two CSV question files. The chapter step depends on a shared preference that
 * the item import sets first. At run time, flashcard and question methods read through one cached
 * readable handle. The flashcard methods schedule the next try of a card as a Unix-seconds value
 * that later queries compare against getNowInt(). Edits to items broadcast an intent so other
 * components can refresh.
 */
package com.fenritec.vwl2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Column and table names are shared constants so that the other classes can read cursors by name;
 * the chapter table keys on the pair of chapter id and volume.
 */
public class DbHelper extends SQLiteOpenHelper {
	/**
	 * Kept for asset access and broadcasts; the same object is also cast to GlossarApp in the
	 * constructor.
	 */
	private Context context;
	private GlossarApp app;
	/**
	 * Cached handle returned by getReadableDB(); some methods close their database handle, so it
	 * is reopened on the next request.
	 */
	private SQLiteDatabase readableDB;
	public static final String TABLE_NAME_ITEM = "item", DB_NAME = "VWL.sqldb",
			COLUMN_NAME_ITEM_ID = "_id", COLUMN_NAME_ITEM_TITLE = "title",
			COLUMN_NAME_ITEM_DEFINITION = "definition",
			COLUMN_NAME_ITEM_HTMLDEFINITION = "htmldefinition",
			COLUMN_NAME_ITEM_TITLEINDEX = "titleIndex",
			COLUMN_NAME_ITEM_SORTTITLE = "sortTitle",
			COLUMN_NAME_ITEM_SUCCESS = "success",
			COLUMN_NAME_ITEM_FAILED = "failed",
			COLUMN_NAME_ITEM_FAVORITE = "favourite",
			COLUMN_NAME_ITEM_LASTTRY = "lastTry",
			COLUMN_NAME_ITEM_CHAPTER = "chapter",
			COLUMN_NAME_ITEM_VOLUME = "volume",
			COLUMN_NAME_ITEM_STAR = "star",
			COLUMN_NAME_ITEM_NEXTTRY = "nexttry",
			COLUMN_NAME_CHAPTER_CHAPTER = "_id",
			COLUMN_NAME_CHAPTER_TITLE = "chapter_title",
			COLUMN_NAME_CHAPTER_TITLE_SHORT = "chapter_title_short",
			COLUMN_NAME_CHAPTER_VOLUME = "chapter_volume",
			COLUMN_NAME_CHAPTER_HEPSTARS_TESTS = "hepstars",
			COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS = "hepstarsflashcard",
			TABLE_NAME_QUESTIONS = "questions",
			TABLE_NAME_CHAPTER = "chapter",
			COLUMN_NAME_QUESTIONS_TITLE = "title",
			COLUMN_NAME_QUESTIONS_TYPE = "type",
			COLUMN_NAME_QUESTIONS_CHAPTER = "chapter",
			COLUMN_NAME_QUESTIONS_RANDOM = "random",
			COLUMN_NAME_QUESTIONS_QUESTION = "question",
			COLUMN_NAME_QUESTIONS_HEPSTAR = "hepStar",
			COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY = "answeredcorrectly",
			COLUMN_NAME_QUESTIONS_TESTID = "testid",
			COLUMN_NAME_QUESTIONS_EXPLANATION = "explanation",
			COLUMN_NAME_QUESTIONS_IMAGE1 = "image1",
			COLUMN_NAME_QUESTIONS_IMAGE2 = "image2",
			COLUMN_NAME_QUESTIONS_VOLUME= "volume",
			COLUMN_NAME_ANSWERS_ANSWER = "answer",
			COLUMN_NAME_ANSWERS_GIVENANSWER = "givenAnswer",
			COLUMN_NAME_ANSWERS_ANSWERID= "answerid",
			COLUMN_NAME_ANSWERS_QUESTION = "question",
			COLUMN_NAME_ANSWERS_ISTRUE ="istrue",
			TABLE_NAME_ANSWERS= "answers";
	public static final int DB_VERSION = 20;

	/**
	 * Joins chapter rows to item rows on both chapter number and volume, because chapter numbers
	 * repeat across volumes.
	 */
	public static final String JOIN_ITEMS_TO_CHAPTERS = " join "
			+ TABLE_NAME_ITEM + " on " + TABLE_NAME_CHAPTER + "."
			+ COLUMN_NAME_CHAPTER_CHAPTER + " = " + TABLE_NAME_ITEM + "."
			+ COLUMN_NAME_ITEM_CHAPTER + " and " + TABLE_NAME_CHAPTER + "."+ COLUMN_NAME_CHAPTER_VOLUME+" = " + TABLE_NAME_ITEM + "."
			+COLUMN_NAME_ITEM_VOLUME +" ";
	/**
	 * Same pairing as the item join, but for the questions table; used by getChapters and
	 * getTestsOverview.
	 */
	public static final String JOIN_QUESTIONS_TO_CHAPTERS = " join "
			+ TABLE_NAME_QUESTIONS + " on " + TABLE_NAME_CHAPTER + "."
			+ COLUMN_NAME_CHAPTER_CHAPTER + " = " + TABLE_NAME_QUESTIONS + "."
			
			+ COLUMN_NAME_QUESTIONS_CHAPTER  + " and " + TABLE_NAME_CHAPTER + "."+ COLUMN_NAME_CHAPTER_VOLUME+" = " + TABLE_NAME_QUESTIONS + "."
			+COLUMN_NAME_QUESTIONS_VOLUME+" ";
	

	private static final String TAG = DbHelper.class.getSimpleName();

	/**
	 * Returns the cached handle, fetching a new one when none exists yet or when the cached one
	 * was closed, for example by getCardGroups.
	 */
	private SQLiteDatabase getReadableDB() {
	
			if(readableDB==null){
				readableDB = this.getReadableDatabase();
			}else if(!readableDB.isOpen()){
				readableDB.close();
				readableDB = this.getReadableDatabase();
				
			}
			return readableDB;
	}

	/**
	 * Builds a WHERE clause from user preferences and either returns the earliest next-try value
	 * (onlyTime) or all matching cards. Each disabled filter contributes the literal "1", so the
	 * clauses can always be joined with AND. Example: onlyChapter=3 and onlyVolume=2 give "chapter
	 * = 3 AND volume = 2".
	 */
	public Cursor findNextItem(boolean onlyTime) {
		SQLiteDatabase db = 	getReadableDB();
		String ret = null;
		String wNow = "1";
		int now = getNowInt();
		int chapter = app.prefs.getInt("onlyChapter", 0);
		int volume = app.prefs.getInt("onlyVolume", 0);
		int onlyKnownTimes = app.prefs.getInt("onlyKnownTimes", -1);
		Boolean onlyFavorits = app.prefs.getBoolean("onlyFavorites", false);
		Boolean learningSystem = app.prefs.getBoolean("learningSystem", false);
		
		// With the learning system on, only cards whose next try has passed, or that were never
		// tried, are due.
		if (learningSystem) {
			wNow = "(" + COLUMN_NAME_ITEM_NEXTTRY + " < " + now + " OR "
					+ COLUMN_NAME_ITEM_NEXTTRY + " IS NULL)";
		}
		// favorits?
		String jstFavsWhere = "1";
		if (onlyFavorits) {
			jstFavsWhere = COLUMN_NAME_ITEM_FAVORITE + " = 1";
		}
		// kapitel?
		String wChapter = "1";
		if (chapter != 0) {
			wChapter = COLUMN_NAME_ITEM_CHAPTER + " = " + chapter + " AND "
					+ COLUMN_NAME_ITEM_VOLUME + " = " + volume;
		}
		// anzahl bekannter?
		String wknown = "1";
		// -1 disables this filter; 0 also matches NULL success, because untried cards have no
		// success value.
		if (onlyKnownTimes != -1) {
			if (onlyKnownTimes == 0) {
				wknown = "(" + COLUMN_NAME_ITEM_SUCCESS + " = "
						+ onlyKnownTimes + " OR " + COLUMN_NAME_ITEM_SUCCESS
						+ " IS NULL)";
			} else {
				wknown = COLUMN_NAME_ITEM_SUCCESS + " = " + onlyKnownTimes;
			}
		}

		Cursor cursor = null;
		

		//find next number

		if(onlyTime){		
			ret= "SELECT "+COLUMN_NAME_ITEM_NEXTTRY+" FROM "+TABLE_NAME_ITEM+" WHERE 1 AND "+jstFavsWhere+" AND "+wChapter+" AND "+wknown+" ORDER BY "+COLUMN_NAME_ITEM_NEXTTRY+" ASC LIMIT 1";
			cursor = db.rawQuery(ret , null);
		cursor.moveToFirst();
		}else{
			
			
			ret = "SELECT * FROM " + TABLE_NAME_ITEM;
			ret += " WHERE " + wNow + " AND " + jstFavsWhere + " AND "
					+ wChapter + " AND " + wknown;
			// Higher success counts come first, then fewer failures; RANDOM() shuffles cards that
			// tie on both.
			ret += " ORDER BY " + COLUMN_NAME_ITEM_SUCCESS + " DESC, " + COLUMN_NAME_ITEM_FAILED +", RANDOM()";
			cursor = db.rawQuery(ret, null);

		}
		return cursor;
	}

	/**
	 * The given context must be a GlossarApp instance, because the cast below is needed for access
	 * to its prefs.
	 */
	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		this.app = (GlossarApp) context;

	}

	// Anzahl fälliger, aller und nach Erfolg gruppierter Karten
	public CardGroups[] getCardGroups(int chapterID, int volume, Boolean isFavorite) {

		// Returns one array that packs three query results: index 0 holds the due-card count in
		// allCardsCount, index 1 holds the total count, and each later entry holds one success
		// value with its count. A chapterID of 0 means all chapters.
		SQLiteDatabase db = getReadableDB();
		Cursor cursor;
		String kapitelWhere;

		if (chapterID != 0) {
			// wenn in der card activity, werden nur karten vom aktullen
			// kapitel abgefreagt
			kapitelWhere = COLUMN_NAME_ITEM_CHAPTER + " = " + chapterID +" AND "+COLUMN_NAME_ITEM_VOLUME+" = "+volume;
		} else {
			kapitelWhere = "1"; // egal, wenn alles abgefragt wird
		}

		String favoritenWhere;
		if (isFavorite) {
			// nur favoriten abfragen
			favoritenWhere = COLUMN_NAME_ITEM_FAVORITE + " = 1";
		} else {
			favoritenWhere = "1"; // egal, wenn alles abgefragt wird
		}

		// COUNT without GROUP BY always yields exactly one row, so the first two result arrays
		// each have length one.
		String ret = "SELECT COUNT(" + COLUMN_NAME_ITEM_ID + ") FROM " + TABLE_NAME_ITEM;

		ret += " WHERE " + kapitelWhere + " AND " + favoritenWhere
				+ " AND (" + COLUMN_NAME_ITEM_NEXTTRY
				+ " < " + getNowInt() + " OR " + COLUMN_NAME_ITEM_NEXTTRY
				+ " IS NULL)";

		cursor = db.rawQuery(ret, null);
		CardGroups[] allCardsGroups;

		allCardsGroups = new CardGroups[cursor.getCount()];
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			allCardsGroups[cursor.getPosition()] = new CardGroups();
			allCardsGroups[cursor.getPosition()].allCardsCount = cursor
					.getInt(0);
			cursor.moveToNext();
		}
		cursor.close();

		// zweite Abfrage, um die gesammt anzahl zu ermittelen
		ret = "SELECT COUNT(" + COLUMN_NAME_ITEM_ID + ") FROM " + TABLE_NAME_ITEM;
		ret += " WHERE " + kapitelWhere + " AND " + favoritenWhere;
		cursor = db.rawQuery(ret, null);

		CardGroups[] countGroups = new CardGroups[cursor.getCount()];
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			countGroups[cursor.getPosition()] = new CardGroups();
			countGroups[cursor.getPosition()].count = cursor.getInt(0);
			cursor.moveToNext();
		}
		cursor.close();

		// dritte Abfrage, um die anzahl je erfolg zu ermittelen
		ret = "SELECT " + COLUMN_NAME_ITEM_SUCCESS + ", COUNT("
				+ COLUMN_NAME_ITEM_ID + ") FROM " + TABLE_NAME_ITEM;

		// One row per distinct success value; in SQLite, NULL (never answered correctly) sorts
		// first in ascending order. Example: success values NULL, 1, 1, 3 give three groups with
		// counts 1, 2 and 1.
		ret += " WHERE " + kapitelWhere + " AND " + favoritenWhere
				+ " GROUP BY " + COLUMN_NAME_ITEM_SUCCESS
				+ " ORDER BY " + COLUMN_NAME_ITEM_SUCCESS
				+ " ASC";

		cursor = db.rawQuery(ret, null);

		CardGroups[] successGroups = new CardGroups[cursor.getCount()];
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			successGroups[cursor.getPosition()] = new CardGroups();
			successGroups[cursor.getPosition()].success = cursor.getInt(0);
			successGroups[cursor.getPosition()].count = cursor.getInt(1);
			
			cursor.moveToNext();

		}
		cursor.close();
		// Closes the handle that getReadableDB cached; the next getReadableDB call sees it closed
		// and opens a new one.
		db.close();

		// Layout of the result: [due, total, success groups...], so callers read by position.
		CardGroups[] content = new CardGroups[allCardsGroups.length
				+ countGroups.length + successGroups.length];
		System.arraycopy(allCardsGroups, 0, content, 0,
				allCardsGroups.length);
		System.arraycopy(countGroups, 0, content, allCardsGroups.length,
				countGroups.length);
		System.arraycopy(successGroups, 0, content, allCardsGroups.length
				+ countGroups.length, successGroups.length);
		return content;

	}

	public Chapter[] getChapters() {
		return getChapters(false, false);
	}

	/**
	 * The join with HAVING COUNT > 0 keeps only chapters that have items or questions; if both
	 * flags are true, the tests condition replaces the flashcard one.
	 */
	public Chapter[] getChapters(Boolean onlyWithFlashCards,
			Boolean onlyWithTests) {

		String bedingung = " ";
		if (onlyWithFlashCards) {
			bedingung = JOIN_ITEMS_TO_CHAPTERS
					+ " GROUP BY " + TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER+", " + COLUMN_NAME_CHAPTER_VOLUME
					+ " HAVING COUNT("	+ TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_ID
					+ ") > 0";
		}
		if (onlyWithTests) {
			bedingung = JOIN_QUESTIONS_TO_CHAPTERS + " GROUP BY "
					+ TABLE_NAME_CHAPTER + "." + COLUMN_NAME_CHAPTER_CHAPTER + ", " + COLUMN_NAME_CHAPTER_VOLUME
					+ " HAVING COUNT(*) > 0";
		}

		String sql = "SELECT " + TABLE_NAME_CHAPTER + ".* FROM "
				+ TABLE_NAME_CHAPTER + bedingung + " ORDER BY "
				+ COLUMN_NAME_CHAPTER_VOLUME + ", "+ COLUMN_NAME_CHAPTER_CHAPTER + " ASC";
		Log.d(TAG, sql);
		Cursor cursor = getReadableDB().rawQuery(sql, null);
		Chapter[] content = new Chapter[cursor.getCount()];

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			content[cursor.getPosition()] = new Chapter(cursor);
			cursor.moveToNext();
		}
		cursor.close();

		return content;
	}

	/**
	 * Unix time in seconds, narrowed to int; lastTry and nexttry are stored in this unit.
	 */
	public int getNowInt() {
		return (int) (System.currentTimeMillis() / 1000);
	}


	/**
	 * Returns an unpositioned cursor over at most one row, since _id is the primary key.
	 */
	public Cursor getItem(int id) {
		SQLiteDatabase db = 		getReadableDB();
		String sql = "SELECT * FROM " + TABLE_NAME_ITEM + " WHERE "
				+ COLUMN_NAME_ITEM_ID + " = " + id;
		return db.rawQuery(sql, null);

	}

	/**
	 * Besides storing the flag, notifies listeners through dbWasUpdated().
	 */
	public void setFavorite(int id,Boolean favorite) {
		SQLiteDatabase db = 	getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ITEM_FAVORITE, favorite);
		db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = ?",
				new String[] { Integer.toString(id) });
		db.close();
		dbWasUpdated();
	}


	/**
	 * Records a correct answer and schedules the next try. The delay in hours is 2^(success -
	 * 1.2*failed) - 3, using the counts from before this answer, and is clamped to 0.2–8760 hours.
	 * Example: success 5 and failed 1 give 2^3.8 ≈ 13.93, minus 3 ≈ 10.93 hours ≈ 39350 s; success
	 * 0 and failed 0 give -2, which is raised to 0.2 h = 720 s.
	 */
	public void flashCardright(Cursor cursor) {
		SQLiteDatabase db = 	getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ITEM_SUCCESS,
				cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ITEM_SUCCESS)) + 1);
		values.put(COLUMN_NAME_ITEM_LASTTRY, getNowInt()); // unixtime of now
		// Marks the card with a star; the star sums in getItemStarsForChapter and
		// countMarkedItemForStars count these marks.
		values.put(COLUMN_NAME_ITEM_STAR, true);
		
		Double t = Math.pow(
				2,cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ITEM_SUCCESS)) - (1.2*cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ITEM_FAILED)))) -3;
		
		if(t<0.2){t=0.2;}
		if(t>8760.0){t=8760.0;}
		//stunden zu sekunden
		t=t*60*60;

		values.put(COLUMN_NAME_ITEM_NEXTTRY,
				(int)((System.currentTimeMillis() / 1000) + t));

		// The row is identified by the _id of the cursor's current row, so the cursor must already
		// be positioned on the card.
		db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = ?",
				new String[] { Integer.toString(cursor.getInt(cursor
						.getColumnIndex(DbHelper.COLUMN_NAME_ITEM_ID))) });

		db.close();

	}

	/**
	 * Counts one more failure and sets the next try 300 seconds ahead; the success count is left
	 * unchanged.
	 */
	public void flashCardFalse(Cursor cursor) {
		SQLiteDatabase db = 	getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ITEM_FAILED,
				cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ITEM_FAILED)) + 1);
		values.put(COLUMN_NAME_ITEM_LASTTRY, getNowInt()); // unixtime of now
		
		// nach 5 min nochmal abfragen bei falscher antwort
		values.put(COLUMN_NAME_ITEM_NEXTTRY,
				(int)((System.currentTimeMillis() / 1000) + 60 * 5));
		db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID + " = ?",
				new String[] { Integer.toString(cursor.getInt(cursor
						.getColumnIndex(DbHelper.COLUMN_NAME_ITEM_ID))) });
		db.close();

	}

	

	/**
	 * Sent only by setFavorite, saveItem and deleteItem; flashcard answers and resets do not send
	 * it.
	 */
	private void dbWasUpdated() {

		context.sendBroadcast(new Intent("com.fenritec.GlossarApp.dbupdated"));

	}



	// Listenadaptersuche
	public Cursor query(String constraint, boolean lang, boolean favoritOnly) {
		// Search backing the list adapter. The text filter uses bound LIKE parameters with % on
		// both sides and matches title or definition. An empty or null constraint leaves "1", so
		// every item matches. The inner join drops items whose chapter and volume have no chapter
		// row.
		SQLiteDatabase db = 	getReadableDB();
		// where statment to query for search
		String wSearch = "1";
		String[] args = null;
		// wenn me suchtext
		if (constraint != null && constraint.length() != 0) {
			wSearch = "("+COLUMN_NAME_ITEM_DEFINITION+" like ? OR "
					+ COLUMN_NAME_ITEM_TITLE+ " like ?)";
			args = new String[] { "%" + constraint + "%", "%" + constraint + "%" };
		}

		// nur favoriten
		if (favoritOnly ) {
			wSearch += " AND " + COLUMN_NAME_ITEM_FAVORITE + " = 1";
		}
		// sortierung
		String sort;
		// lang sorts alphabetically by sortTitle across all chapters; otherwise items are grouped
		// by volume and chapter first.
		if (lang) {
			sort = COLUMN_NAME_ITEM_SORTTITLE;
		} else {
			sort = COLUMN_NAME_ITEM_VOLUME+", "+COLUMN_NAME_ITEM_CHAPTER + ", "
					+ COLUMN_NAME_ITEM_SORTTITLE;
		}
		String kapitel= " JOIN "+ TABLE_NAME_CHAPTER+" ON "+TABLE_NAME_ITEM+"."+ COLUMN_NAME_ITEM_CHAPTER+" = "+TABLE_NAME_CHAPTER+"."+COLUMN_NAME_CHAPTER_CHAPTER
				+ " AND "+TABLE_NAME_ITEM+"."+ COLUMN_NAME_ITEM_VOLUME+" = "+TABLE_NAME_CHAPTER+"."+COLUMN_NAME_CHAPTER_VOLUME;
		// The chapter short title and title are selected alongside the item columns so that each
		// list row can show its chapter.
		String s =TABLE_NAME_ITEM+"." + COLUMN_NAME_ITEM_ID + "," +
				COLUMN_NAME_ITEM_TITLE + "," +
				COLUMN_NAME_ITEM_FAVORITE + "," +
				COLUMN_NAME_ITEM_DEFINITION + "," +
				COLUMN_NAME_ITEM_CHAPTER + "," +
				COLUMN_NAME_ITEM_VOLUME + "," +
				COLUMN_NAME_ITEM_TITLEINDEX + "," +
				COLUMN_NAME_CHAPTER_TITLE_SHORT + "," +
				COLUMN_NAME_CHAPTER_TITLE;
		String sql = "SELECT "+s+" FROM " + TABLE_NAME_ITEM +kapitel+ " WHERE " + wSearch
				+ " ORDER BY " +sort;
		Log.d(TAG, sql);
		
		return db.rawQuery(sql, args);
	}
	/**
	 * Same search and column set as query(), always sorted by sortTitle. Without favoritOnly it
	 * lists only ids from 10000 upward, which is the range saveItem assigns to new entries.
	 */
	public Cursor queryFavoriten(String constraint,  boolean favoritOnly) {
		SQLiteDatabase db = 	getReadableDB();
		
		Log.d(TAG, "queryFavoriten(String constraint, boolean isFavorite):" +constraint+ ", " +favoritOnly);

		// where statment to query for search
		String wSearch = "1";
		String[] args = null;
		// wenn me suchtext
		if (constraint != null && constraint.length() != 0) {
			wSearch = "("+COLUMN_NAME_ITEM_DEFINITION+" like ? OR "
					+ COLUMN_NAME_ITEM_TITLE+ " like ?)";
			args = new String[] { "%" + constraint + "%", "%" + constraint + "%" };
		}

		if (favoritOnly) {
			wSearch += " AND " + COLUMN_NAME_ITEM_FAVORITE + " = 1";
		} else {
			// nur selbst angelegte einträge
			wSearch += " AND " + TABLE_NAME_ITEM + "." + COLUMN_NAME_ITEM_ID + " >= 10000";
		}
		
		String sort = COLUMN_NAME_ITEM_SORTTITLE;
		
		String kapitel= " JOIN "+ TABLE_NAME_CHAPTER+" ON "+TABLE_NAME_ITEM+"."+ COLUMN_NAME_ITEM_CHAPTER+" = "+TABLE_NAME_CHAPTER+"."+COLUMN_NAME_CHAPTER_CHAPTER
				+ " AND "+TABLE_NAME_ITEM+"."+ COLUMN_NAME_ITEM_VOLUME+" = "+TABLE_NAME_CHAPTER+"."+COLUMN_NAME_CHAPTER_VOLUME;
		String s =TABLE_NAME_ITEM+"." + COLUMN_NAME_ITEM_ID + "," +
				COLUMN_NAME_ITEM_TITLE + "," +
				COLUMN_NAME_ITEM_FAVORITE + "," +
				COLUMN_NAME_ITEM_DEFINITION + "," +
				COLUMN_NAME_ITEM_CHAPTER + "," +
				COLUMN_NAME_ITEM_VOLUME + "," +
				COLUMN_NAME_ITEM_TITLEINDEX + "," +
				COLUMN_NAME_CHAPTER_TITLE_SHORT + "," +
				COLUMN_NAME_CHAPTER_TITLE;
		String sql = "SELECT "+s+" FROM " + TABLE_NAME_ITEM +kapitel+ " WHERE " + wSearch
				+ " ORDER BY " +sort;
		Log.d(TAG, sql);
		
		return db.rawQuery(sql, args);
	}

	/**
	 * Each asset line is volume|chapter id|short title|title. The short title gets a "B<volume> "
	 * prefix only when the IsMutliVolume preference is set, which the item import in onCreate sets
	 * first. Example: volume 2 with short title "Intro" becomes "B2 Intro".
	 */
	private void createChapterTable(SQLiteDatabase db){
		// chapter table
				String sqlChapter = "create table "
						+ TABLE_NAME_CHAPTER + " (" + COLUMN_NAME_CHAPTER_CHAPTER
						+ " int, " + COLUMN_NAME_CHAPTER_HEPSTARS_TESTS + " bool, "+COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS+" bool, " + COLUMN_NAME_CHAPTER_TITLE
						+ " text,"  + COLUMN_NAME_CHAPTER_TITLE_SHORT
						+ " text," + COLUMN_NAME_CHAPTER_VOLUME+" int,"+
						" PRIMARY KEY (" +
						COLUMN_NAME_CHAPTER_CHAPTER +
						", "+COLUMN_NAME_CHAPTER_VOLUME+
						")" 
						+");";
				
				db.execSQL(sqlChapter);
				try {
					InputStream is = context.getAssets().open("vwl.chapter.mp3");
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String line = "";
					while ((line = reader.readLine()) != null) {
				
						String[] fields;
						fields = line.split("\\|");
						ContentValues values = new ContentValues();
						int volume = Integer.parseInt(fields[0]);
						// Volumes below 1 are rejected before any insert happens for that line.
						if(volume<1)System.exit(1);
						values.put(COLUMN_NAME_CHAPTER_CHAPTER, fields[1]);
						values.put(COLUMN_NAME_CHAPTER_TITLE, fields[3]);
						
						if (app.prefs.getBoolean(
								"IsMutliVolume", false)) {
							values.put(COLUMN_NAME_CHAPTER_TITLE_SHORT, "B"+volume+" "+fields[2]);
						} else {
							values.put(COLUMN_NAME_CHAPTER_TITLE_SHORT, fields[2]);
						}
						
						values.put(COLUMN_NAME_CHAPTER_VOLUME, volume);

						db.insert(TABLE_NAME_CHAPTER, null, values);
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	/**
	 * Builds the item table and imports one row per asset line, then creates and fills the chapter
	 * and question tables. The order matters, because the item loop sets the multi-volume
	 * preference that createChapterTable reads.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// create items table
		String sql = "create table Item ("
				+ COLUMN_NAME_ITEM_ID + " int primary key, "
				+ COLUMN_NAME_ITEM_DEFINITION + " text, "
				+ COLUMN_NAME_ITEM_FAILED + " int, "
				+ COLUMN_NAME_ITEM_FAVORITE + " bool, "
				+ COLUMN_NAME_ITEM_HTMLDEFINITION + " text, "
				+ COLUMN_NAME_ITEM_LASTTRY + " String, "
				+ "nextTry int, "
				+ COLUMN_NAME_ITEM_SORTTITLE + " text, "
				+ COLUMN_NAME_ITEM_SUCCESS + " int, "
				+ COLUMN_NAME_ITEM_TITLE + " text, "
				+ COLUMN_NAME_ITEM_TITLEINDEX + " text, "
				+ COLUMN_NAME_ITEM_CHAPTER + " int, "
				+ COLUMN_NAME_ITEM_VOLUME + " int, "
				+ COLUMN_NAME_ITEM_STAR + " bool);";
		db.execSQL(sql);
		// mp3 konvertierunge
		try {
			InputStream is = context.getAssets().open("vwl.data.mp3");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			String line = "";
			// Fields used: 0 id, 2 title, 3 chapter, 4 definition, 5 HTML definition, 8 volume.
			// String.split drops trailing empty fields, so lines without a volume field fall back
			// to volume 1.
			while ((line = reader.readLine()) != null) {

				String[] fields;
				fields = line.split("\\|");
				//1306|15.06.12 05:06:47|ARCH|10|Rechtssystem|Rechtssystem|||||

				int volume =1;
				if(fields.length>8){
				volume = Integer.parseInt(fields[8]);}
				
				// Any item with volume above 1 switches the app to multi-volume labeling for
				// chapter short titles.
				if (volume>1) {
					app.prefs.edit().putBoolean("IsMutliVolume", true).commit();
				}

				// wenn mehre bande, haben die einträge >8 Stellen, dann setze in
				// ein neues DB-Feld die info mit in.

				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ITEM_ID, fields[0]);
				values.put(COLUMN_NAME_ITEM_DEFINITION, fields[4]);
				values.put(COLUMN_NAME_ITEM_HTMLDEFINITION, fields[5]);
				values.put(COLUMN_NAME_ITEM_TITLE, fields[2]);
				values.put(COLUMN_NAME_ITEM_CHAPTER, fields[3]);
				values.put(COLUMN_NAME_ITEM_VOLUME, volume);
				
				// titleIndex is the uppercased first character, with a leading digit replaced by
				// "#"; sortTitle applies the same mapping to the whole title. An empty title would
				// make substring(0, 1) throw.
				values.put(
						COLUMN_NAME_ITEM_TITLEINDEX,
						fields[2].substring(0, 1).toUpperCase()
								.replaceAll("\ufffd", "A")
								.replaceAll("\ufffd", "O")
								.replaceAll("\ufffd", "U")
								.replaceAll("^[0-9]", "#"));
				
				values.put(
						COLUMN_NAME_ITEM_SORTTITLE,
						fields[2].toUpperCase()
								.replaceAll("\ufffd", "A")
								.replaceAll("\ufffd", "O")
								.replaceAll("\ufffd", "U")
								.replaceAll("^[0-9]", "#"));
				
					// Rows whose definition starts with this marker are skipped, so they never
					// reach the table.
					if(!fields[4].startsWith("__DELETE__DELETE__DELETE__")){
						db.insert(TABLE_NAME_ITEM, null, values);
					}

			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		createChapterTable(db);
		createTestTable(db);
		fillTestTable(db);

	}
	
	/**
	 * questions is keyed by testid; answers is keyed by answer id together with question id.
	 * fillTestTable stores the CSV column index as the answer id, which keeps it unique within
	 * each question.
	 */
	private void createTestTable(SQLiteDatabase db){
		 Log.i(TAG, "createTestTable!!!!! ");
			// questions table
					String sqlQuestions = "create table " + TABLE_NAME_QUESTIONS + " ("+
									COLUMN_NAME_QUESTIONS_TESTID+
									" int PRIMARY KEY , " +
									COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY +
									" bool," +
									COLUMN_NAME_QUESTIONS_CHAPTER+
									" int," +
									COLUMN_NAME_QUESTIONS_EXPLANATION+
									" text,"+
									COLUMN_NAME_QUESTIONS_HEPSTAR+
									" bool," +
									COLUMN_NAME_QUESTIONS_IMAGE1+
									" string," +
									COLUMN_NAME_QUESTIONS_IMAGE2+
									" string," +
									COLUMN_NAME_QUESTIONS_QUESTION+
									" string," +
									COLUMN_NAME_QUESTIONS_RANDOM+
									" bool," +
									COLUMN_NAME_QUESTIONS_TITLE+
									" string," +
									COLUMN_NAME_QUESTIONS_TYPE+
									" string, " +
									COLUMN_NAME_QUESTIONS_VOLUME+" int);";
					db.execSQL(sqlQuestions);
					// answers table
					String sqlAnswers = "create table "
							+ TABLE_NAME_ANSWERS + " (" +
									COLUMN_NAME_ANSWERS_ANSWERID+
									" int, " +
									COLUMN_NAME_ANSWERS_ANSWER+
									" text, " +
									COLUMN_NAME_ANSWERS_GIVENANSWER+
									" bool, " +
									COLUMN_NAME_ANSWERS_QUESTION+
									" int, " +
									COLUMN_NAME_ANSWERS_ISTRUE+
									" bool , PRIMARY KEY (" +
									COLUMN_NAME_ANSWERS_ANSWERID +
									", "+COLUMN_NAME_ANSWERS_QUESTION+
									")" +
									");";
					db.execSQL(sqlAnswers);
	}
	
	/**
	 * Reads both CSV files in the same column layout and inserts one question per line plus its
	 * answer rows. Columns 0–1 are id and chapter, and column 2 is the type label mapped to an
	 * internal type. The meaning of columns 3–5 depends on the type, columns 6–17 hold answers (or
	 * the explanation, in column 6), and columns 19–20 hold image names.
	 */
	private void fillTestTable(SQLiteDatabase db){

		AssetManager am = context.getAssets();
		InputStream is;
		try {
			for (String myfile : new String[] { "vwl_tests.csv" ,"vwl_test2.csv"} ) {

					is = am.open(myfile);
					InputStreamReader isr = new InputStreamReader(is);
					CSVReader reader = new CSVReader(isr);
					String[] nextLine;

					while ((nextLine = reader.readNext()) != null) {

						// erste 5
						// "5870","21","Kreuz deine Bewertung an","NEIN","","","Aleppo","Ägypten","Übersetzung:  »Zähme dich, Galle!«.","","","","","","","","","","","","","Zoom","","","","","","","","","","","","","","","","","","0"

						ContentValues values = new ContentValues();
						values.put(COLUMN_NAME_QUESTIONS_VOLUME, 1);  //Test Tabelle enthält derzeit nur einen Band
						values.put(COLUMN_NAME_QUESTIONS_TESTID, nextLine[0]);
						values.put(COLUMN_NAME_QUESTIONS_CHAPTER,
								Integer.parseInt(nextLine[1]));

						// Five labels are recognised; any other label ends the import.
						if (nextLine[2].trim().equalsIgnoreCase("Multiple Choice")) {
							values.put(COLUMN_NAME_QUESTIONS_TYPE, "multiple");
						} else if (nextLine[2].trim().equalsIgnoreCase(
								"Richtig/Falsch")) {
							values.put(COLUMN_NAME_QUESTIONS_TYPE, "wrightWrong");
						} else if (nextLine[2].trim().equalsIgnoreCase("Single Choice")) {
							values.put(COLUMN_NAME_QUESTIONS_TYPE, "single");
						} else if (nextLine[2].trim()
								.equalsIgnoreCase("Zuordnung")) {
							values.put(COLUMN_NAME_QUESTIONS_TYPE, "Cloze");
						} else if (nextLine[2].trim().equalsIgnoreCase("L\ufffdckentext")) {
							values.put(COLUMN_NAME_QUESTIONS_TYPE, "Cloze2");
						} else {
							Log.d(TAG, "falscher typ: " + nextLine[0]);
							System.exit(3);
						}
						// For the two cloze types, column 3 is the title and the order is never
						// shuffled. For the other types, column 3 is a "Ja" flag that turns on
						// random answer order.
						if (values.get(COLUMN_NAME_QUESTIONS_TYPE).equals("Cloze")
								|| values.get(COLUMN_NAME_QUESTIONS_TYPE).equals(
										"Cloze2")) {
							values.put(COLUMN_NAME_QUESTIONS_TITLE, nextLine[3]);
							values.put(COLUMN_NAME_QUESTIONS_RANDOM, false);

						} else {
							if (nextLine[3].trim().equalsIgnoreCase("Ja")) {
								values.put(COLUMN_NAME_QUESTIONS_RANDOM, true);
							} else {
								values.put(COLUMN_NAME_QUESTIONS_RANDOM, false);
							}
						}
						if (values.get(COLUMN_NAME_QUESTIONS_TYPE).equals("Cloze")
								|| values.get(COLUMN_NAME_QUESTIONS_TYPE).equals(
										"Cloze2")) {
							values.put(COLUMN_NAME_QUESTIONS_QUESTION, nextLine[4]);
						} else {
							values.put(COLUMN_NAME_QUESTIONS_TITLE, nextLine[4]);
						}
						if (values.get(COLUMN_NAME_QUESTIONS_TYPE).equals("Cloze")
								|| values.get(COLUMN_NAME_QUESTIONS_TYPE).equals(
										"Cloze2")) {
							values.put(COLUMN_NAME_QUESTIONS_EXPLANATION,
									nextLine[5]);
						} else {
							values.put(COLUMN_NAME_QUESTIONS_QUESTION, nextLine[5]);
						}
						
						// Image columns are optional; short rows or empty cells leave the image
						// fields NULL.
						if (nextLine.length > 19 && nextLine[19].length() > 0) {
							values.put(COLUMN_NAME_QUESTIONS_IMAGE1, nextLine[19]);
						}
						if (nextLine.length > 20 && nextLine[20].length() > 0) {
							values.put(COLUMN_NAME_QUESTIONS_IMAGE2, nextLine[20]);
						}
						// Caps the answer loop at column 17, or at the row's last column if the
						// row is shorter; for example, a 10-column row scans columns 6–9.
						int length =18;
						if(nextLine.length>length) length=18;
						else length=nextLine.length;
						// answers
						for (int count = 6; count < length; count++) {
							if (values.get(COLUMN_NAME_QUESTIONS_TYPE).equals(
									"Cloze")
									|| values.get(
											COLUMN_NAME_QUESTIONS_TYPE).equals(
											"Cloze2")) {
								// Every non-empty cloze cell is stored as a correct answer, in its
								// trimmed form.
								if (nextLine[count].length() > 0) {
									ContentValues values2 = new ContentValues();
									values2.put(COLUMN_NAME_ANSWERS_QUESTION, nextLine[0]);
									values2.put(COLUMN_NAME_ANSWERS_ANSWERID,
											count);
									values2.put(COLUMN_NAME_ANSWERS_ANSWER,
											nextLine[count].trim());
									values2.put(COLUMN_NAME_ANSWERS_ISTRUE, true);
									db.insert(TABLE_NAME_ANSWERS, null, values2);
								}
							} else {
								if (count == 6) {
									values.put(COLUMN_NAME_QUESTIONS_EXPLANATION,
											nextLine[count]);
								} else {
									if (nextLine[count].length() > 0) {
										ContentValues values2 = new ContentValues();
										values2.put(COLUMN_NAME_ANSWERS_QUESTION, nextLine[0]);
										values2.put(COLUMN_NAME_ANSWERS_ANSWERID,
												count);
										// Choice answers carry a two-character prefix: a leading
										// "1" marks the answer as correct, and the text from index
										// 2 on is stored. Example: "1 Yes" gives a correct answer
										// with the text "Yes".
										if (nextLine[count].startsWith("1")) {
											values2.put(COLUMN_NAME_ANSWERS_ISTRUE,
													true);
										} else {
											values2.put(COLUMN_NAME_ANSWERS_ISTRUE,
													false);
										}
										values2.put(COLUMN_NAME_ANSWERS_ANSWER,
												nextLine[count].substring(2));
										db.insert(TABLE_NAME_ANSWERS, null,
												values2);
									}
								}
							}
						}
						// The question row is inserted after its answers, once values holds every
						// field.
						db.insert(TABLE_NAME_QUESTIONS, null, values);
					}
					reader.close(); }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Versions up to 16 are rebuilt from scratch, which loses progress. Versions 17–19 keep the
	 * item rows and progress: they add the question tables, rebuild chapters with volume support,
	 * and add the volume and star columns. Existing items are assigned volume 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "update from " +oldVersion+" to " +newVersion);
		if (oldVersion <= 16 ) {
			for (String table : new String[] { TABLE_NAME_ITEM, TABLE_NAME_CHAPTER, TABLE_NAME_QUESTIONS, TABLE_NAME_ANSWERS }) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreate(db);
			
		}else

			if (oldVersion < 20 ) {
				
				createTestTable(db);
				fillTestTable(db);

				db.execSQL("DROP TABLE "+ TABLE_NAME_CHAPTER);
				createChapterTable(db);
				
				db.execSQL("ALTER TABLE item ADD COLUMN volume INT");
				db.execSQL("UPDATE item SET volume = 1 WHERE volume IS NULL");
				db.execSQL("ALTER TABLE item ADD COLUMN star bool");
				
				
			}

	}

	/**
	 * Picks a random question of the chapter that has not been answered yet. Once all questions
	 * are answered, the chapter's answeredcorrectly values are cleared so that the round starts
	 * over. allQuestionsInChapter is the number still open plus the number solved, which equals
	 * the chapter total.
	 */
	public Question getNextQuestion(int chapter, int volume) {
		SQLiteDatabase db = 	getReadableDB();
		String sql = "select " + COLUMN_NAME_QUESTIONS_TESTID
				+ " from " + TABLE_NAME_QUESTIONS + " where "
				+ COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter+" and "+ COLUMN_NAME_QUESTIONS_VOLUME +" = "+volume+" and "
				+ COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + " is null";
		
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.getCount()==0){
			cursor.close();			
			ContentValues values =new ContentValues();
			values.putNull(COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY);
			db.update(TABLE_NAME_QUESTIONS, values, COLUMN_NAME_QUESTIONS_CHAPTER + " = " + chapter+" and "+ COLUMN_NAME_QUESTIONS_VOLUME +" = "+volume, null);
			cursor =db.rawQuery(sql, null);
		}
		Random r= new Random();
		Log.d(TAG, sql);
		Log.d(TAG, "---> "+cursor.getCount());
		int pos = r.nextInt(cursor.getCount());
				
		cursor.moveToPosition(pos);
		Question challenge = new Question(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_QUESTIONS_TESTID)), this);
		challenge.solvedQuestionsInChapter =getSolvedQuestions(chapter, volume);
		challenge.allQuestionsInChapter = cursor.getCount()+challenge.solvedQuestionsInChapter;
		
		cursor.close();
		
		challenge.solvedQuestionsInChapter =getSolvedQuestions(chapter, volume);
			
		
		return challenge ;
	}

	/**
	 * Counts questions with a recorded result, whether right or wrong, because only NULL means
	 * unanswered.
	 */
	public int getSolvedQuestions(int chapter, int volume) {
		int out;
SQLiteDatabase db = getReadableDB();
	Cursor cursor =	db.rawQuery("select count("+COLUMN_NAME_QUESTIONS_TESTID+") from "+TABLE_NAME_QUESTIONS+" where "+ COLUMN_NAME_QUESTIONS_CHAPTER+" = "+chapter+" and "+ COLUMN_NAME_QUESTIONS_VOLUME +" = "+volume+
								" and "+ COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY+" is not null", null);
		cursor.moveToFirst();
		out = cursor.getInt(0);
		cursor.close();
		
		
		return out;
	}

	/**
	 * Per-chapter quiz summary as strings. Columns: volume, chapter id, short title, title,
	 * answered count (COUNT skips NULL), total count, and correct count (SUM of the 0/1
	 * answeredcorrectly values). Chapters without questions are dropped by the inner join.
	 */
	public String[][] getTestsOverview() {

		Cursor cursor;
		String[][] out;

		SQLiteDatabase db = 	getReadableDB();
		// find groupcount
		String sql = "SELECT " 
				+ TABLE_NAME_CHAPTER+"."+COLUMN_NAME_CHAPTER_VOLUME+ ", "
				+ TABLE_NAME_CHAPTER+"."+COLUMN_NAME_CHAPTER_CHAPTER+ ", "
				+ TABLE_NAME_CHAPTER+"."+COLUMN_NAME_CHAPTER_TITLE_SHORT+ ", "
				+ TABLE_NAME_CHAPTER+"."+COLUMN_NAME_CHAPTER_TITLE+ ", "
			+ "count(" +TABLE_NAME_QUESTIONS+"."
			+ COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY +"), count("
			+TABLE_NAME_QUESTIONS+"." + COLUMN_NAME_QUESTIONS_TESTID
			+ "), sum(" + TABLE_NAME_QUESTIONS+"." +COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY + ") FROM "
			+ TABLE_NAME_CHAPTER
			+ JOIN_QUESTIONS_TO_CHAPTERS
			
			+ " group by " + " "+ TABLE_NAME_CHAPTER+"." +COLUMN_NAME_CHAPTER_CHAPTER  + " "
			+ " ORDER BY "+ COLUMN_NAME_CHAPTER_VOLUME+", " + TABLE_NAME_CHAPTER+"." +COLUMN_NAME_CHAPTER_CHAPTER + " ASC";
		
		Log.d(TAG,"getTestsOverview: "+ sql);
		cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		out = new String[cursor.getCount()][cursor.getColumnCount()];
		while (!cursor.isAfterLast()) {

				for (int i = 0; i < cursor.getColumnCount(); i++) {
					out[cursor.getPosition()][i] = cursor.getString(i);
				}
			

			cursor.moveToNext();
		}
		cursor.close();
		return out;
	}

	/**
	 * Counts the chapter's questions whose hepStar flag equals 1.
	 */
	public int countMarkedForStars(int chapter, int volume) {
		int out;
SQLiteDatabase db = getReadableDB();
String sql  = "select count("+COLUMN_NAME_QUESTIONS_HEPSTAR+") from "+TABLE_NAME_QUESTIONS+" where "+ COLUMN_NAME_QUESTIONS_CHAPTER+" = "
				+chapter	+" and "
				+ COLUMN_NAME_QUESTIONS_VOLUME +" = "+volume+
				" and "+ COLUMN_NAME_QUESTIONS_HEPSTAR+" = 1";
Log.d(TAG,"countStars: "+ sql);
		Cursor cursor =	db.rawQuery(sql, null);
		cursor.moveToFirst();
		out = cursor.getInt(0);
		cursor.close();
		return out;
	}

	public int countQuestions(int chapter, int volume) {
		int out;
	SQLiteDatabase db = getReadableDB();
		Cursor cursor =	db.rawQuery("select count("+COLUMN_NAME_QUESTIONS_TESTID+") from "+
							TABLE_NAME_QUESTIONS+
						" where "+COLUMN_NAME_QUESTIONS_CHAPTER+" = "
							+chapter+
							" and "+
							COLUMN_NAME_QUESTIONS_VOLUME
							+ " = "+volume, null);
		cursor.moveToFirst();
		out = cursor.getInt(0);
		cursor.close();
		
		
		return out;
	}

	/**
	 * Returns [correct, answered, unanswered] for one chapter, built from rows grouped by
	 * answeredcorrectly. Example: groups NULL→4, 0→2, 1→5 give [5, 7, 4].
	 */
	public int[] counts(int chapter, int volume) {
		int[] out;
SQLiteDatabase db = getReadableDB();
		Cursor cursor =	db.rawQuery("select "+COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY+" , count() from "+TABLE_NAME_QUESTIONS+" where "
									+ COLUMN_NAME_QUESTIONS_CHAPTER+" = "
									+chapter+	" and "
									+ COLUMN_NAME_QUESTIONS_VOLUME +" = "
									+volume+" group by " 
									+COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY, null);
		cursor.moveToFirst();
		out  = new int[3];
		if(!cursor.isAfterLast()) Log.d(TAG, "JJJJJJJJJJJJJJJJJJJJJJJJ"+ cursor.getString(0)+"-"+cursor.getString(1));
		while(!cursor.isAfterLast()){
			if(cursor.isNull(0)&& !cursor.isNull(1)){
				Log.d(TAG, "1 JJJJJJJJJJJJJJJJJJJJJJJJ"+ cursor.getString(0)+"-"+cursor.getString(1));
				out[2] = cursor.getInt(1);
			}else if(cursor.getString(0).equalsIgnoreCase("1")&& !cursor.isNull(1)){
				Log.d(TAG, "2 JJJJJJJJJJJJJJJJJJJJJJJJ"+ cursor.getString(0)+"-"+cursor.getString(1));
				out[0] = cursor.getInt(1);
				out[1] += cursor.getInt(1);
			}else if(cursor.getString(0).equalsIgnoreCase("0")&& !cursor.isNull(1)){
				Log.d(TAG, "3 JJJJJJJJJJJJJJJJJJJJJJJJ"+ cursor.getString(0)+"-"+cursor.getString(1));
				out[1] += cursor.getInt(1);
			}
			Log.d(TAG, "4 JJJJJJJJJJJJJJJJJJJJJJJJ"+ cursor.getString(0)+"-"+cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		
		return out;
	}

	/**
	 * Expects the chapter row to exist; the Chapter constructor reads the cursor at its current
	 * row.
	 */
	public Chapter getChapter(int chapter_number, int chapter_volume) {
		SQLiteDatabase db = 	getReadableDB();
		String sql = "select * from chapter where _id = "+chapter_number+" and "+COLUMN_NAME_CHAPTER_VOLUME+" = "+chapter_volume;
		
		Log.d(TAG,"getChapter: "+ sql);
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		Chapter out = new Chapter(cursor);
		cursor.close();
		return out;
	}

	/**
	 * Stores the star value for tests on the single chapter row identified by chapter and volume,
	 * inside a transaction.
	 */
	public void setHepStarsQuestions(int chapter, int volume, int hepStars) {
		SQLiteDatabase db =getWritableDatabase();
		// Start transaction
		db.beginTransaction();
		try{
			
			ContentValues updateValues = new ContentValues();
			updateValues.put(COLUMN_NAME_CHAPTER_HEPSTARS_TESTS, hepStars);
			db.update(TABLE_NAME_CHAPTER, updateValues, COLUMN_NAME_CHAPTER_CHAPTER+" = "+chapter+" and "+COLUMN_NAME_CHAPTER_VOLUME+" = "+volume, null);
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			System.exit(99);
		}finally{
			db.endTransaction();
		}
		
	}

	/**
	 * Total stars across all chapters: the sum of the flashcard stars plus the sum of the test
	 * stars.
	 */
	public int countStars() {
		int out;
SQLiteDatabase db = getReadableDB();
String sql  = "select sum("
		+ COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS +
		"), sum("
		+ COLUMN_NAME_CHAPTER_HEPSTARS_TESTS +
		") from "+
		TABLE_NAME_CHAPTER;
Log.d(TAG,"countStars: "+ sql);
		Cursor cursor =	db.rawQuery(sql, null);
		cursor.moveToFirst();
		
		out = cursor.getInt(0)+cursor.getInt(1);
		
		cursor.close();
		return out;
	}

	/**
	 * Returns an open cursor over every chapter row, already on its first row; the caller must
	 * close it.
	 */
	public Cursor getStatisticDetails() {
		Cursor out;
		SQLiteDatabase db = 	getReadableDB();
		String sql = "select * from "+TABLE_NAME_CHAPTER;
		out = db.rawQuery(sql, null);
		out.moveToFirst();
		return out;
	}

	/**
	 * Returns [starred items, all items] for the chapter; star is stored as 1 by flashCardright,
	 * so SUM counts the starred cards.
	 */
	public int[] getItemStarsForChapter(Chapter chapter) {
		SQLiteDatabase db = 	getReadableDB();
		String sql = String.format("SELECT sum(%s), count(%s) FROM %s WHERE %s = %d AND %s = %d",
				COLUMN_NAME_ITEM_STAR, COLUMN_NAME_ITEM_CHAPTER, TABLE_NAME_ITEM,
				COLUMN_NAME_ITEM_CHAPTER, chapter.chapter, COLUMN_NAME_ITEM_VOLUME, chapter.volume);
		Log.d(TAG, "getItemStarsForChapter: "+ sql);
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int[] out = new int[]{cursor.getInt(0),cursor.getInt(1)};
		cursor.close();
		return out;
	}

	/**
	 * Returns [questions with hepStar set, questions with non-null question text] for the chapter.
	 */
	public int[] getQuestionStarsForChapter(Chapter chapter) {
		SQLiteDatabase db = 	getReadableDB();
		String sql = String.format("SELECT sum(%s), count(%s) FROM %s WHERE %s = %d AND %s = %d",
				COLUMN_NAME_QUESTIONS_HEPSTAR, COLUMN_NAME_QUESTIONS_QUESTION, TABLE_NAME_QUESTIONS,
				COLUMN_NAME_QUESTIONS_CHAPTER, chapter.chapter, COLUMN_NAME_QUESTIONS_VOLUME, chapter.volume);
		Log.d(TAG, "getItemStarsForChapter: "+ sql);
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int[] out = new int[]{cursor.getInt(0),cursor.getInt(1)};
		cursor.close();
		return out;
	}

	public int countMarkedItemForStars(int chapter, int volume) {
		int out;
	SQLiteDatabase db = 	getReadableDB();
	String sql  = "select count("+COLUMN_NAME_ITEM_STAR+") from "
					+TABLE_NAME_ITEM+
					" where "+ COLUMN_NAME_ITEM_CHAPTER+" = "
					+chapter+
					" and "
					+ COLUMN_NAME_ITEM_VOLUME +" = "
					+volume+
					" and "
					+ COLUMN_NAME_ITEM_STAR+" = 1";
Log.d(TAG,"countStars: "+ sql);
		Cursor cursor =	db.rawQuery(sql, null);
		cursor.moveToFirst();
		out = cursor.getInt(0);
		cursor.close();
		return out;
	}

	/**
	 * Counts all items of one chapter, regardless of learning state.
	 */
	public int countItems(int chapter, int volume) {
		int out;
	SQLiteDatabase db = 	getReadableDB();
		Cursor cursor =	db.rawQuery("select count("+COLUMN_NAME_ITEM_ID+") from "+TABLE_NAME_ITEM+" where "+ COLUMN_NAME_ITEM_CHAPTER+" = "
				+chapter
				+ " and "+COLUMN_NAME_ITEM_VOLUME+" = "
				+volume, null);
		cursor.moveToFirst();
		out = cursor.getInt(0);
		cursor.close();
		
		
		return out;
	}

	/**
	 * Same as setHepStarsQuestions, but for the flashcard star column.
	 */
	public void setHepStarsItems(int chapter, int volume, int hepStars) {
		SQLiteDatabase db = 	getWritableDatabase();
		// Start transaction
		db.beginTransaction();
		try{
			ContentValues updateValues = new ContentValues();
			updateValues.put(COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS, hepStars);
			db.update(TABLE_NAME_CHAPTER, updateValues, COLUMN_NAME_CHAPTER_CHAPTER+" = "+chapter+" and "+COLUMN_NAME_CHAPTER_VOLUME+" = "+volume, null);
			db.setTransactionSuccessful();
		}catch(Exception e){
			System.exit(99);
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Inserts when itemID is 0, otherwise updates that row; returns the id that was used. New ids
	 * are max(_id)+1 but never below 10000, so they stay apart from the imported ids. Example: a
	 * maximum of 1306 yields 10000; a maximum of 10004 yields 10005.
	 */
	public int saveItem(int itemID, String itemTitle, String itemDefinition,Chapter chapter) {
		Boolean isNewEntry = false;
		SQLiteDatabase db = 	getReadableDB();
		ContentValues values = new ContentValues();
		//neuer eintrag?
		if(itemID==0){
			isNewEntry=true;
			Cursor cursor =db.rawQuery("select max("+COLUMN_NAME_ITEM_ID+") from "+TABLE_NAME_ITEM, null);
			cursor.moveToFirst();
			itemID = cursor.getInt(0);
			cursor.close();
			itemID++;
			Log.d(TAG, "max = "+itemID);
			if(itemID<10000)itemID=10000;
		}
		// An empty title becomes "-", so the substring(0, 1) calls below always have a first
		// character.
		if(itemTitle.length()==0)itemTitle="-";
		values.put(COLUMN_NAME_ITEM_ID, itemID );
		values.put(COLUMN_NAME_ITEM_DEFINITION, itemDefinition );
		// The HTML form of the definition turns each newline into <br/>.
		values.put(COLUMN_NAME_ITEM_HTMLDEFINITION, itemDefinition.replace("\n","<br/>"));
		values.put(COLUMN_NAME_ITEM_TITLE, itemTitle );
		values.put(COLUMN_NAME_ITEM_CHAPTER, chapter.chapter );
		values.put(COLUMN_NAME_ITEM_VOLUME, chapter.volume );
		values.put(
				COLUMN_NAME_ITEM_TITLEINDEX,
				itemTitle.substring(0, 1).toUpperCase()
						.replaceAll("\ufffd", "A")
						.replaceAll("\ufffd", "O")
						.replaceAll("\ufffd", "U")
						.replaceAll("^[0-9]", "#"));
		values.put(
				COLUMN_NAME_ITEM_SORTTITLE,
				itemTitle.toUpperCase()
						.replaceAll("\ufffd", "A")
						.replaceAll("\ufffd", "O")
						.replaceAll("\ufffd", "U")
						.replaceAll("^[0-9]", "#"));
		if(isNewEntry){
			db.insert(TABLE_NAME_ITEM, null, values);
		}else{
			db.update(TABLE_NAME_ITEM, values, COLUMN_NAME_ITEM_ID +" = "+itemID, null);
		}
	

		Log.d(TAG, "id = "+ itemID);
		dbWasUpdated();
		return itemID;
	}

	/**
	 * Removes the row and notifies listeners.
	 */
	public void deleteItem(int id) {
		SQLiteDatabase db = 	getReadableDB();
		db.delete(TABLE_NAME_ITEM, COLUMN_NAME_ITEM_ID+" = "+id, null);
		dbWasUpdated();
		
	}

	/**
	 * Clears all learning fields of the chapter's items and its flashcard stars. A null chapter
	 * resets every item and every chapter.
	 */
	public void resetFlashCards(Chapter chapter) {
		String wherestring = "1";
		String wherestringCapitel = "1";
		if(chapter!=null){
		wherestring= COLUMN_NAME_ITEM_CHAPTER +" = "+chapter.chapter
			+" AND "+COLUMN_NAME_ITEM_VOLUME+" = "+chapter.volume;
		wherestringCapitel = COLUMN_NAME_CHAPTER_CHAPTER+" = "+chapter.chapter+" AND "+COLUMN_NAME_CHAPTER_VOLUME+" = "+chapter.volume;
		}
		SQLiteDatabase db = 	getReadableDB();
		
		ContentValues values = new ContentValues();
		
		values.putNull(COLUMN_NAME_ITEM_SUCCESS);
		values.putNull(COLUMN_NAME_ITEM_LASTTRY);
		values.putNull(COLUMN_NAME_ITEM_STAR);
		values.putNull(COLUMN_NAME_ITEM_FAILED);
		values.putNull(COLUMN_NAME_ITEM_NEXTTRY);
		db.update(TABLE_NAME_ITEM, values, wherestring, null);
		
		//aktualisiere kapitel anzeige
		ContentValues values2 = new ContentValues();
		values2.putNull(COLUMN_NAME_CHAPTER_HEPSTARS_FLASHCARDS);
		db.update(TABLE_NAME_CHAPTER, values2, wherestringCapitel, null);
		
	}

	/**
	 * Clears every question result and star, along with the test stars on every chapter;
	 * getNextQuestion then treats all questions as unanswered.
	 */
	public void resetTests() {
		
	
		SQLiteDatabase db = getReadableDB();
		ContentValues values = new ContentValues();
		values.putNull(COLUMN_NAME_QUESTIONS_ANSWEREDCORRECTLY);
		values.putNull(COLUMN_NAME_QUESTIONS_HEPSTAR);
	
		db.update(TABLE_NAME_QUESTIONS, values , null, null);
		//aktualisiere kapitel anzeige
		ContentValues values2 = new ContentValues();
		values2.putNull(COLUMN_NAME_CHAPTER_HEPSTARS_TESTS);
		db.update(TABLE_NAME_CHAPTER, values2 , null, null);
		
	}

	

}
