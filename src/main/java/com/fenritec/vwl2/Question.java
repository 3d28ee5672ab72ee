package com.fenritec.vwl2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Random;

/**
 * One question row loaded by testid, together with its answers and the learning flags that save()
 * writes back.
 */
public class Question {
	public String title;					// title
	public String explanation;				// explanation
	public int chapter;						// chapter
	public int volume;						// volume
	public String question;					// question
	public String type;						// type, z.B. Cloze
	public boolean random;					// Antworten mischen
	public String image1;  					// Image
	public String image2;  					// Image
	public Answer[] answers;				// Antworten
	// statistisches Zeugs
	public boolean answeredcorrectly;		// zuletzt richtig geantwortet
	public boolean hepStar; 				// wird gesetzt, sobald die Frage richtig beantwortet wurde
	public int allQuestionsInChapter; 		// Wie viele Fragen gibt es in der Vorlesung
	public int solvedQuestionsInChapter; 	// Wie viele Fragen wurden bereits gelöst
	public int testID;
	private DbHelper dbHelper;

	// Laden aus der Datenbank anhand der testid
	public Question (int testID, DbHelper dbHelper){
		this.dbHelper = dbHelper;
		this.testID = testID;

		// Lesen der Daten von der Datenbank
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor;
		String query;	

		// Hauptteil

 		query = "select * from questions where testid = "+this.testID;
		cursor = db.rawQuery(query, null);
		// The fields below are read from the first row, so a row for testID must exist.
		cursor.moveToFirst();
		
		// Fill in Question
		chapter = cursor.getInt(cursor.getColumnIndex("chapter"));
		volume = cursor.getInt(cursor.getColumnIndex("volume"));
		explanation = cursor.getString(cursor.getColumnIndex("explanation"));
        image1 = cursor.getString(cursor.getColumnIndex("image1"));
        image2 = cursor.getString(cursor.getColumnIndex("image2"));
		question = cursor.getString(cursor.getColumnIndex("question"));
		title = cursor.getString(cursor.getColumnIndex("title"));
		type = cursor.getString(cursor.getColumnIndex("type"));
		// Stored as an integer: 1 reads as true, any other value reads as false.
		answeredcorrectly = (cursor.getInt(cursor.getColumnIndex("answeredcorrectly"))==1) ?  true : false; // boolean(true)=1 falsch(false)=0
		hepStar = (cursor.getInt(cursor.getColumnIndex("hepStar"))==1) ? true : false;
		random= (cursor.getInt(cursor.getColumnIndex("random"))==1) ? true : false;
		cursor.close();

		// Antworten einlesen
		query = "select question, answerid from answers where question = " + this.testID;
		cursor = db.rawQuery(query, null);
		// The array is sized by the row count, so each cursor position maps directly to one slot.
		answers = new Answer[cursor.getCount()];
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			answers[cursor.getPosition()] = new Answer(
					cursor.getInt(cursor.getColumnIndex("question")),
					cursor.getInt(cursor.getColumnIndex("answerid")), this.dbHelper);
			cursor.moveToNext();
		}
		cursor.close();
		
		if (random) {
			// Zur Sicherheit mischen
			Random rgen = new Random(); // Random number generator

			// Each slot is swapped with a random position anywhere in the array. With zero answers
			// the loop body never runs.
			for (int i = 0; i < answers.length; i++) {
				int randomPosition = rgen.nextInt(answers.length);
				Answer temp = answers[i];
				answers[i] = answers[randomPosition];
				answers[randomPosition] = temp;
			}
		}
		
	}

	public void save() {

		// Cloze questions keep their current answeredcorrectly value. All other types count as
		// correct only if every given answer matches its istrue value.
		if (!type.contains("Cloze")) {
			answeredcorrectly = true;
			for (Answer answer : answers) {
				if (answer.givenAnswer != answer.istrue) {
					answeredcorrectly = false;
				}
			}
		}

		// hepStar is only ever set here, never cleared, so a later wrong answer keeps the star.
		if (answeredcorrectly) hepStar = true;
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Both flags go into one update inside a transaction, so they are stored together.
		db.beginTransaction();
		try {
			// Daten richtig/falsch (answeredcorrectly)
			ContentValues vals = new ContentValues();
			vals.put("answeredcorrectly", this.answeredcorrectly);
			vals.put("hepStar", this.hepStar);
			db.update("questions", vals, "testid = " + testID, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			System.exit(99);
		} finally {
			db.endTransaction();
		}
	}
}
