package com.nc.happytour.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Test host setting: no fake methods, so the real TabSpec runs as on a phone. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
