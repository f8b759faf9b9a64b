package com.nc.happytour.shadows;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test host setting: Robolectric's own ViewAnimator shadow keeps the shown child apart from the real
 * field that TextSwitcher/ImageSwitcher pick their next view by; with no fake methods the real code runs.
 */
@Implements(ViewAnimator.class)
public class ShadowViewAnimator extends ShadowViewGroup {
}
