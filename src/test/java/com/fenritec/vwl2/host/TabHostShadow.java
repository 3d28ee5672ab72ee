package com.fenritec.vwl2.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

// Host part: an empty shadow, so that the real TabHost runs in place of Robolectric's fake
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
