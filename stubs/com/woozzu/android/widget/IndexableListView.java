// Stand-in for woozzu's IndexableListView (com.woozzu.android.widget), not served by any registry:
// a plain ListView; ListView's own fast scroll uses the adapter's SectionIndexer.
package com.woozzu.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
