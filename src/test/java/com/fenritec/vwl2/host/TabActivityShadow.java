package com.fenritec.vwl2.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

// Host part: an empty shadow, so that the real TabActivity runs in place of Robolectric's fake
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivity {
}
