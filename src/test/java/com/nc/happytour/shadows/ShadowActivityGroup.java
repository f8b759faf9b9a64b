package com.nc.happytour.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Test host setting: no fake methods, so the real ActivityGroup starts the tab activities. */
@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowActivity {
}
