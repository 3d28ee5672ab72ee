/*
 * Screen for creating or editing one glossary item, made of a title, a definition and a chapter
 * picked from a spinner filled with the database's chapters. An "id" extra above zero loads that
 * item into the fields, selects its chapter and shows a delete button; otherwise the delete button
 * is hidden. Save passes the id, both texts and the selected chapter to dbHelper.saveItem, steps
 * back in the parent tab group and scrolls that group's overview to the returned id. setupUI walks
 * the view tree so that touching anything but a text field hides the keyboard.
 */
package com.fenritec.vwl2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class AddScreen extends Activity {

    private static final String TAG = AddScreen.class.getSimpleName();
    private GlossarApp app;
    private Spinner spinner;
    /**
     * Loaded once in onCreate; spinner positions index straight into this array, so its order must
     * match the adapter's label list.
     */
    private Chapter[] chapters;
    /**
     * Chapter handed to saveItem; it follows the spinner and, when editing, the stored item's
     * chapter.
     */
    private Chapter selectedChapter;
    /**
     * Kept so the anonymous listeners can pass this activity to the keyboard-hiding helpers.
     */
    private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_screen);
        app = (GlossarApp) getApplication();
        activity = this;

        //Set up touch listener for non-text box views to hide keyboard.
        setupUI(findViewById(R.id.scrollView1));

        // Defaults to 0 when the extra is absent; only ids above zero count as an existing item,
        // and the same value is passed to saveItem and deleteItem.
        final int itemId = getIntent().getIntExtra("id", 0);
        chapters = app.dbHelper.getChapters();
        // Requires at least one chapter; the first one is the default until the spinner or the
        // stored item picks another.
        selectedChapter = chapters[0];

        //Fill-Up Spinner
        LinearLayout spinnerWrapper = (LinearLayout) findViewById(R.id.spinnerWrapper);
        // The spinner is built in code with the parent activity as its context and then added to
        // the wrapper layout.
        spinner = new Spinner(getParent());

        spinnerWrapper.addView(spinner);


        // Labels such as "3. Title" are built from each chapter's number and title, in the same
        // order as the chapters array.
        List<String> list = new ArrayList<String>();
        for(Chapter chapter : chapters){
            list.add(String.format("%d. %s", chapter.chapter, chapter.title));
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        //Define event-listener
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // position maps one-to-one onto chapters because the adapter list was built in
                // array order.
                selectedChapter = chapters[position];
                Log.d(TAG, "positon: " + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedChapter = chapters[0];
            }
        });


        //Fill up EditTexts
        if(itemId > 0){
            // Reads the first row of the item's cursor; the column lookups below expect the item
            // to exist.
            Cursor c = app.dbHelper.getItem(itemId);
            c.moveToPosition(0);

            ((EditText) findViewById(R.id.edit1)).setText(c.getString(c.getColumnIndex("title")));
            ((EditText) findViewById(R.id.edit2)).setText(c.getString(c.getColumnIndex("definition")));

            // A chapter matches only when both its number and its volume equal the stored row's
            // values, and i tracks that chapter's spinner position; if several match, the last
            // match wins.
            int i = 0;
            for(Chapter chapter : chapters){
                if(chapter.chapter == c.getInt(c.getColumnIndex("chapter")) && chapter.volume == c.getInt(c.getColumnIndex("volume"))){
                    selectedChapter = chapter;
                    spinner.setSelection(i);
                }
                i++;
            }
            // Closed only after the loop, since the loop still reads the chapter and volume
            // columns on each pass.
            c.close();

            //Delete Button
            Button btn = (Button) findViewById(R.id.deleteButton);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the item and hides the keyboard, pops this screen from the tab
                    // group, then calls onResume directly on the owning group's overview; any
                    // parent that is not a BegriffeActivitiyGroup is cast to
                    // FavoriteActivitiyGroup.
                    app.dbHelper.deleteItem(itemId);
                    TabHost.hideSoftKeyboard(activity);

                    ((TabGroupActivitiy)AddScreen.this.getParent()).group.back();
                    if(getParent() instanceof BegriffeActivitiyGroup){
                        ((BegriffeActivitiyGroup) getParent()).getOverview().onResume();
                    }
                    else {
                        ((FavoriteActivitiyGroup) getParent()).getOverview().onResume();
                    }
                }
            });
        }
        else{
            // A new item has nothing to delete, so the button is taken out of the layout with
            // GONE.
            Button btn = (Button) findViewById(R.id.deleteButton);
            btn.setVisibility(View.GONE);
        }



        //Abort Button
        Button btn = (Button) findViewById(R.id.cancelButton);
        // Cancel only steps back in the tab group; nothing is saved.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabGroupActivitiy)AddScreen.this.getParent()).group.back();
            }
        });

        //Save Button
        btn = (Button) findViewById(R.id.saveButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field texts are read at click time; itemId is 0 for a new item, and the id
                // saveItem returns is the one the overview scrolls to.
                int newID = app.dbHelper.saveItem(itemId, ((EditText) findViewById(R.id.edit1)).getText().toString(), ((EditText) findViewById(R.id.edit2)).getText().toString(), selectedChapter);
                TabHost.hideSoftKeyboard(activity);

                // back is called before scrollTo, so the overview is shown again before it is
                // asked to scroll to newID.
                if(getParent() instanceof BegriffeActivitiyGroup){
                    ((BegriffeActivitiyGroup)AddScreen.this.getParent()).group.back();
                    ((BegriffeActivitiyGroup)AddScreen.this.getParent()).getOverview().scrollTo(newID);
                }
                else {
                    ((FavoriteActivitiyGroup)AddScreen.this.getParent()).group.back();
                    ((FavoriteActivitiyGroup)AddScreen.this.getParent()).getOverview().scrollTo(newID);
                }
            }
        });
	}

    /**
     * Recursively gives every view in the tree that is not an EditText a touch listener that hides
     * the keyboard when a touch ends, so tapping outside a text field closes it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_OUTSIDE){
                        Log.d("OnTouchListener", "OnTouchListener OnTouchListener");

                        hideSoftKeyboard(activity);
                    }
                    // Returning false leaves the event unconsumed, so clicks, scrolling and other
                    // handlers still receive it.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Each child is visited in turn, so nested layouts at any depth get the same listener.
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {

                View innerView = ((ViewGroup)view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Hides the soft keyboard for the currently focused view; with no focused view or no window
     * token it does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null){
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
