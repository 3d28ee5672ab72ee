package com.fenritec.vwl2.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

// Host part: an empty shadow, so that the real ActivityGroup runs in place of Robolectric's fake
@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends ShadowActivity {
}
