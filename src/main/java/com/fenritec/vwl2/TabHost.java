/*
 * Builds the app's main tab bar inside a TabActivity. onCreate can first show a message dialog
 * built from the launching intent's "Msg" and "Link" extras. It then adds the Begriffe, Favoriten
 * and Lernkarten tabs, adds Tests and Statistik only when the sku_tests string resource is
 * non-empty, and finishes with Hilfe and Info. Each indicator gets a click listener that either
 * selects its tab or, if the tab is already selected, resets that tab's content. setTabColor
 * repaints the indicators on every tab change, and setupUI walks the view tree so that touches
 * outside text fields hide the soft keyboard.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class TabHost extends TabActivity
{

	private static final String TAG = TabHost.class.getSimpleName();
	/**
	 * Kept so the anonymous touch listeners created in setupUI can pass this activity to
	 * hideSoftKeyboard.
	 */
	private Activity activity;
	/**
	 * Minimum width in pixels applied to every tab indicator once all tabs have been added.
	 */
	private final int TAB_WIDTH = 150;
	private GlossarApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host);

		activity = this;

Log.d("xxx", "XXXXXXXXXXX hhh +11");


		// The dialog appears only when the extras hold a non-null "Msg"; without a "Link" extra it
		// offers only the Cancel button.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("Msg") != null)
		{Log.d("xxx", "XXXXXXXXXXX hhh +12");
			AlertDialog.Builder alertBox = new AlertDialog.Builder(activity);
			alertBox.setTitle(null);
			alertBox.setMessage(getIntent().getExtras().getString("Msg"));

			if (getIntent().getExtras().getString("Link") != null)
			{
				alertBox.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{

						// Reads "Link" from the activity's intent again at click time and opens it
						// with ACTION_VIEW, so the system picks the handler, for example a browser
						// for an http URI.
						Intent gotoBrowser = new Intent("android.intent.action.VIEW").setData(Uri.parse(getIntent().getExtras().getString("Link")));
						startActivity(gotoBrowser);
					}
				});
			}

			alertBox.setNegativeButton("Cancel", null);
			alertBox.show();

		}

		// The tab widget is passed as parent only for layout params, with attachToRoot false,
		// because addTab attaches the indicator itself.
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_icon_text, getTabWidget(), false);
		((ImageView) tabIndicator.findViewById(R.id.icon))
				.setImageResource(R.drawable.book);
		((TextView) tabIndicator.findViewById(R.id.title)).setText("Begriffe");

		android.widget.TabHost.TabSpec tab = getTabHost()
				.newTabSpec("Begriffe")
				.setIndicator(tabIndicator)
				.setContent(
						new Intent(getApplicationContext(),
								BegriffeActivitiyGroup.class));

		getTabHost().addTab(tab);

		// Setting this listener replaces the widget's default tab switching, so both cases are
		// handled here. A second tap on the active tab calls gotoFirst on its TabGroupActivitiy to
		// return it to its first screen; a tap on any other tab selects it.
		getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (getTabHost().getCurrentTab() == 0)
				{
					((TabGroupActivitiy) getCurrentActivity()).gotoFirst();
				} else
				{
					getTabHost().setCurrentTab(0);
				}

			}
		});

		tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_icon_text,
				getTabWidget(), false);
		((ImageView) tabIndicator.findViewById(R.id.icon))
				.setImageResource(R.drawable.star);
		((TextView) tabIndicator.findViewById(R.id.title)).setText("Favoriten");

		tab = getTabHost()
				.newTabSpec("Favoriten")
				.setIndicator(tabIndicator)
				.setContent(
						new Intent(getApplicationContext(),
								FavoriteActivitiyGroup.class));

		getTabHost().addTab(tab);

		getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (getTabHost().getCurrentTab() == 1)
				{
					((TabGroupActivitiy) getCurrentActivity()).gotoFirst();
				} else
				{
					getTabHost().setCurrentTab(1);
				}
			}
		});

		tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_icon_text,
				getTabWidget(), false);
		((ImageView) tabIndicator.findViewById(R.id.icon))
				.setImageResource(R.drawable.shoebox);

		((TextView) tabIndicator.findViewById(R.id.title)).setText("Lernkarten");

		tab = getTabHost()
				.newTabSpec("Lernkarten")
				.setIndicator(tabIndicator)
				.setContent(
						new Intent(getApplicationContext(),
								FlashCardsActivityGroup.class));

		getTabHost().addTab(tab);

		getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getTabHost().getCurrentTab() == 2)
				{
					((TabGroupActivitiy) getCurrentActivity()).gotoFirst();
				} else
				{
					getTabHost().setCurrentTab(2);
				}
			}
		});

		// Hilfe and Info child indices depend on whether the two optional tabs exist. With them
		// the tabs are 0 to 4, then Hilfe at 5 and Info at 6; without them Hilfe is at 3 and Info
		// at 4.
		int helpIndex = 5;
		int infoIndex = 6;

		// An empty sku_tests string skips both the Tests and the Statistik tab.
		if (!(getResources().getString(R.string.sku_tests).length() == 0))
		{
			tabIndicator = LayoutInflater.from(this).inflate(
					R.layout.tab_icon_text, getTabWidget(), false);
			((ImageView) tabIndicator.findViewById(R.id.icon))
					.setImageResource(R.drawable.test);
			((TextView) tabIndicator.findViewById(R.id.title)).setText("Tests");

			tab = getTabHost()
					.newTabSpec("Tests")
					.setIndicator(tabIndicator)
					.setContent(
							new Intent(getApplicationContext(),
									TestsActivitiyGroup.class));

			getTabHost().addTab(tab);

			// Index 3 is valid here because Tests is the fourth tab added.
			getTabWidget().getChildAt(3).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (getTabHost().getCurrentTab() == 3)
							{
								((TabGroupActivitiy) getCurrentActivity())
										.gotoFirst();
							} else
							{
								getTabHost().setCurrentTab(3);
							}
						}
					});

			tabIndicator = LayoutInflater.from(this).inflate(
					R.layout.tab_icon_text, getTabWidget(), false);
			((ImageView) tabIndicator.findViewById(R.id.icon))
					.setImageResource(R.drawable.statistics);
			((TextView) tabIndicator.findViewById(R.id.title))
					.setText("Statistik");

			tab = getTabHost()
					.newTabSpec("Statistik")
					.setIndicator(tabIndicator)
					.setContent(
							new Intent(getApplicationContext(),
									StatisticActivitiyGroup.class));

			getTabHost().addTab(tab);

			getTabWidget().getChildAt(4).setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (getTabHost().getCurrentTab() == 4)
							{
								((TabGroupActivitiy) getCurrentActivity())
										.gotoFirst();
							} else
							{
								getTabHost().setCurrentTab(4);
							}
						}
					});
		} else
		{
			helpIndex = 3;
			infoIndex = 4;
		}

		tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_icon_text,
				getTabWidget(), false);
		((ImageView) tabIndicator.findViewById(R.id.icon))
				.setImageResource(R.drawable.helpicon);
		((TextView) tabIndicator.findViewById(R.id.title)).setText("Hilfe");

		tab = getTabHost()
				.newTabSpec("Hilfe")
				.setIndicator(tabIndicator)
				.setContent(new Intent(getApplicationContext(), Help.class));

		getTabHost().addTab(tab);

		// Copied into a final local so the anonymous listener can capture it.
		final int helpTab = helpIndex;

		getTabWidget().getChildAt(helpTab).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Help is not a TabGroupActivitiy, so a second tap on its tab scrolls its listView
				// back to the first row instead.
				if (getTabHost().getCurrentTab() == helpTab)
				{
					((Help) getCurrentActivity()).listView.setSelection(0);
				} else
				{
					getTabHost().setCurrentTab(helpTab);
				}
			}
		});

		tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_icon_text,
				getTabWidget(), false);
		((ImageView) tabIndicator.findViewById(R.id.icon))
				.setImageResource(R.drawable.blackinfo);
		((TextView) tabIndicator.findViewById(R.id.title)).setText("Info");

		tab = getTabHost()
				.newTabSpec("Info")
				.setIndicator(tabIndicator)
				.setContent(new Intent(getApplicationContext(), Info.class));

		getTabHost().addTab(tab);

		final int infoTab = infoIndex;

		getTabWidget().getChildAt(infoTab).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A tap on the Info tab while it is already selected does nothing.
				if (getTabHost().getCurrentTab() != infoTab)
				{
					getTabHost().setCurrentTab(infoTab);
				}
			}
		});

		// Recolouring on every change keeps exactly one indicator in the foreground colour.
		getTabHost().setOnTabChangedListener(new android.widget.TabHost.OnTabChangeListener()
		{

			@Override
			public void onTabChanged(String tabId)
			{
				setTabColor(getTabHost());
			}
		});

		// Runs after all tabs exist, so the loop covers either 5 or 7 tabs.
		for (int i = 0; i < getTabWidget().getChildCount(); i++)
		{
			getTabWidget().getChildAt(i).setMinimumWidth(TAB_WIDTH);
		}

		// Tab 0 is selected before the first setTabColor call, so Begriffe starts highlighted.
		getTabHost().setCurrentTab(0);

		// Starts from the root view so every non-EditText view in the window gets the
		// keyboard-hiding touch listener.
		setupUI(getTabHost().getRootView());
		setTabColor(getTabHost());

		getTabHost().getTabWidget().setStripEnabled(true);
		getTabHost().getTabWidget().setRightStripDrawable(R.drawable.tab_strip);
		getTabHost().getTabWidget().setLeftStripDrawable(R.drawable.tab_strip);
		
		

	}

	
	/**
	 * Static so any TabHost can be passed in. It first paints every indicator in background_color,
	 * then overwrites the current tab's indicator with foreground_color.
	 */
	public static void setTabColor(android.widget.TabHost tabhost)
	{
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++)
		{
			tabhost.getTabWidget()
					.getChildAt(i)
					.setBackgroundColor(
							tabhost.getResources().getColor(
									R.color.background_color));
		}
		// selected
		tabhost.getTabWidget()
				.getChildAt(tabhost.getCurrentTab())
				.setBackgroundColor(
						tabhost.getResources().getColor(
								R.color.foreground_color));
	}

	
	/**
	 * Recurses depth-first: each view that is not an EditText gets a touch listener, and each
	 * ViewGroup passes every child on. Views added after this call are not covered.
	 */
	public void setupUI(View view)
	{

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText))
		{

			view.setOnTouchListener(new View.OnTouchListener()
			{

				public boolean onTouch(View v, MotionEvent event)
				{
					hideSoftKeyboard(activity);
					// Returning false leaves the touch unconsumed, so the view still handles it
					// normally.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup)
		{

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	/**
	 * Hides the keyboard only when some view has focus and has a window token; otherwise it does
	 * nothing.
	 */
	public static void hideSoftKeyboard(Activity activity)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null
				&& activity.getCurrentFocus().getWindowToken() != null)
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
	}

}
