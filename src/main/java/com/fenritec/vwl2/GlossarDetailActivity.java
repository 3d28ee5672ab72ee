/*
 * Shows one glossary entry, found by the "id" extra, and lets the user switch its favourite flag.
 * onCreate reads the title, the HTML definition and the favourite column from the cursor that
 * app.dbHelper.getItem returns, then closes the cursor. Each button click flips isFavorite, writes
 * the new value through dbHelper.setFavorite and relabels the button through showFavorite.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GlossarDetailActivity extends Activity {

	private GlossarApp app;
	private int id;
	private boolean isFavorite;
	private Button favoriteButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glossar_detail);
		app = (GlossarApp) getApplication();

		id = Integer.parseInt(getIntent().getStringExtra("id"));
		Cursor c = app.dbHelper.getItem(id);
		c.moveToFirst();
		((TextView) findViewById(R.id.detailTitle)).setText(c.getString(c.getColumnIndex("title")));
		((TextView) findViewById(R.id.detailDefinition)).setText(Html.fromHtml(c.getString(c.getColumnIndex("htmldefinition"))));
		// Any value other than 1 in the favourite column counts as not a favourite.
		isFavorite = c.getInt(c.getColumnIndex("favourite")) == 1;
		c.close();

		favoriteButton = (Button) findViewById(R.id.favoriteButton);
		showFavorite();
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFavorite = !isFavorite;
				app.dbHelper.setFavorite(id, isFavorite);
				showFavorite();
			}
		});
	}

	private void showFavorite() {
		favoriteButton.setText(isFavorite ? "Aus Favoriten entfernen" : "Als Favorit markieren");
	}
}
