package com.ixvavel.sixninexiu;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run: Robolectric's built-in ShadowTabHost (and its TabSpec
 * shadow) keep tab specs in a list and never put their indicator views into the TabWidget, which
 * the main tabs lay out and click. Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
