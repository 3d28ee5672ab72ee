/*
 * Holds one chapter's number, volume, short and full title and two star counts, or, through the
 * two-argument constructor, a volume heading titled Band plus the volume number. The Cursor
 * constructor reads _id as the chapter number, along with chapter_volume, both title columns and
 * the two hepstars columns.
 */
package com.fenritec.vwl2;

import android.database.Cursor;

public class Chapter {
	public int chapter, volume;
	public String shortTitle, title;
	public int hepStarsTests, hepStarsFlashcards;
	public Boolean isVolumeTitle = false, isDeleteButton = false;
	public Chapter(){}
	public Chapter(int chapter, int volume, String shortTitle, String title, int hepStarsTests, int hepStarsFlashcards){
		this.chapter = chapter;
		this.volume = volume;
		this.title = title;
		this.shortTitle = shortTitle;
		this.hepStarsTests = hepStarsTests;
		this.hepStarsFlashcards = hepStarsFlashcards;
		this.isVolumeTitle = false;
	}
	public Chapter(int volume, Boolean volumeTitle){
		this.volume = volume;
		this.title = "Band " + volume;
		this.isVolumeTitle = volumeTitle;
	}
	
	public Chapter(Cursor c){
		this(	c.getInt(c.getColumnIndex("_id")), 
				c.getInt(c.getColumnIndex("chapter_volume")), 
				c.getString(c.getColumnIndex("chapter_title_short")), 
				c.getString(c.getColumnIndex("chapter_title")), 
				c.getInt(c.getColumnIndex("hepstars")),
				c.getInt(c.getColumnIndex("hepstarsflashcard")));
	}
}
