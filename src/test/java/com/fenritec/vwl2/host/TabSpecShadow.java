package com.fenritec.vwl2.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

// Host part: an empty shadow, so that the real TabHost.TabSpec runs in place of Robolectric's fake
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
