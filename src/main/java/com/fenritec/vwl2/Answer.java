/*
 * Loads one row of the answers table by question and answer id and copies its text and two flags
 * into public fields. givenAnswer and istrue are true only when the stored value is exactly 1. The
 * cursor is closed before the constructor returns.
 */
package com.fenritec.vwl2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Answer {
	public String answer;
	public boolean givenAnswer;
	public boolean istrue;
	public int question;
	public int answerid;
	private DbHelper dbHelper;
	
	public Answer(int question, int answerid, DbHelper dbHelper){
        this.dbHelper = dbHelper;
		this.question = question;
		this.answerid = answerid;
	    SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from answers where question = " + this.question + " and answerid = " + answerid, null); 
		c.moveToFirst();

		this.answer = c.getString(c.getColumnIndex("answer"));
		this.givenAnswer = c.getInt(c.getColumnIndex("givenAnswer")) == 1;
		this.istrue = c.getInt(c.getColumnIndex("istrue")) == 1;
		c.close();

	}
}
