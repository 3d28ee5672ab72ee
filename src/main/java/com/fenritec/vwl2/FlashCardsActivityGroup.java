/*
 * Hosts the flash-card screen inside a tab group: on creation it starts FlashCard through the
 * local activity manager with FLAG_ACTIVITY_CLEAR_TOP and shows that activity's decor view as the
 * group's content.
 */
package com.fenritec.vwl2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class FlashCardsActivityGroup extends TabGroupActivitiy{
	private static final String TAG = FlashCardsActivityGroup.class.getSimpleName() ;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, FlashCard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = getLocalActivityManager().startActivity("FlashCards", intent).getDecorView();
		replaceView(view);
	}
	
}
