package com.nc.happytour.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Test host setting: no fake methods, so the real TabActivity runs as on a phone. */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
