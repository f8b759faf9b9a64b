package com.nc.happytour.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Test host setting: no fake methods, so the real TabHost runs as on a phone. */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
