/*
 * Shows either interim progress or the final result of a test for the chapter and volume named in
 * the launching intent, plus the hep stars that chapter has earned. The "weiter" button either
 * sends the parent tab group back to its first screen (final result) or restarts Test inside the
 * same group. The Facebook button opens FacebookLogin as a normal activity.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TestSubtotal extends Activity
{

	private static final String TAG = TestSubtotal.class.getSimpleName();
	private int chapter;
	private int volume;
	private Boolean isEndResult;
	private GlossarApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_subtotal);

		app = (GlossarApp) getApplication();

		// Both values default to 0 when the extra is missing.
		chapter = getIntent().getIntExtra("chapter", 0);
		volume = getIntent().getIntExtra("volume", 0);

		String reasonForNewStar = getIntent().getStringExtra(
				"INTENT_REASON_FOR_NEW_STAR");

		isEndResult = getIntent().getBooleanExtra("INTENT_IS_ENDRESULT", false);

		int hepStars = app.dbHelper.getChapter(chapter, volume).hepStarsTests;

		// The texts below read counts as correct answers, total questions and still-open
		// questions.
		int[] counts = app.dbHelper.counts(chapter, volume);

		if (isEndResult)
		{
			((TextView) findViewById(R.id.header)).setText("Ergebnis");
			((TextView) findViewById(R.id.text)).setText("Sie haben "
					+ counts[0] + " von " + counts[1]
					+ " Fragen richtig beantwortet.");
			((Button) findViewById(R.id.weiter)).setText("Fertig");
		} else
		{
			((TextView) findViewById(R.id.text)).setText("Bis jetzt haben Sie "
					+ counts[0] + " von " + counts[1]
					+ " Fragen richtig beantwortet.\n" + counts[2]
					+ " Fragen sind noch offen.");
		}

		// Default text used for 2, 3 or any other count. For example, 2 gives "Sie haben 2
		// hep-Sterne" and fills two gold stars.
		String text2 = "Sie haben " + hepStars + " hep-Sterne";

		switch (hepStars)
		{
			case 0:
				text2 = "Sie haben noch keinen hep-Stern";
				break;
			case 1:
				text2 = "Sie haben einen hep-Stern";
				((ImageView) findViewById(R.id.star1)).setImageDrawable(getResources()
						.getDrawable(R.drawable.stargold));
				break;
			case 2:
				((ImageView) findViewById(R.id.star1)).setImageDrawable(getResources()
						.getDrawable(R.drawable.stargold));
				((ImageView) findViewById(R.id.star2)).setImageDrawable(getResources()
						.getDrawable(R.drawable.stargold));
				break;
			case 3:
				((ImageView) findViewById(R.id.star1)).setImageDrawable(getResources()
						.getDrawable(R.drawable.stargold));
				((ImageView) findViewById(R.id.star2)).setImageDrawable(getResources()
						.getDrawable(R.drawable.stargold));
				((ImageView) findViewById(R.id.star3)).setImageDrawable(getResources()
						.getDrawable(R.drawable.stargold));
				break;
			// Counts above 3 keep the default text but fill no star images.
			default:
				break;
		}

		// A non-empty reason from the intent replaces whichever star text was chosen above.
		if (reasonForNewStar != null && reasonForNewStar.length() != 0)
		{
			text2 = reasonForNewStar;
		}

		((TextView) findViewById(R.id.text2)).setText(text2);


		
		
		
		((Button) findViewById(R.id.weiter)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (isEndResult)
				{

					((TabGroupActivitiy) getParent()).group.gotoFirst();
				} else
				{
					Intent i = new Intent(v.getContext(), Test.class);

					i.putExtra("chapter", chapter).putExtra("volume", volume);

					// Starts Test inside the parent group's LocalActivityManager under the id
					// "tests" with CLEAR_TOP, then swaps in its decor view, so the test runs
					// inside the tab rather than in a new window.
					View decor = ((TabGroupActivitiy) getParent()).group
							.getLocalActivityManager()
							.startActivity("tests",
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();

					((TabGroupActivitiy) getParent()).group.replaceView(decor);
				}
			}
		});
		
		
		((Button) findViewById(R.id.faceBookLogin)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(app, FacebookLogin.class);
				startActivity(intent);
				
			}
		});
		

	}

}
