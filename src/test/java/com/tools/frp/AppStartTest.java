/*
 * Checks that launching the app as the launcher does opens the main activity with exactly three
 * tabs, labelled Frpc, Frps and Settings, in that order.
 */
package com.tools.frp;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;
import com.tools.frp.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Clears the process-wide singletons and the set of running libraries, so no state carries
        // over from an earlier test.
        AppTestSupport.resetProcess();
    }

    @Test
    public void startShowsThreeTabs() {
        MainActivity activity = AppTestSupport.launch().get();
        TabLayout tabs = activity.findViewById(R.id.mTabLayout);

        assertEquals(3, tabs.getTabCount());
        assertEquals("Frpc", tabs.getTabAt(0).getText());
        assertEquals("Frps", tabs.getTabAt(1).getText());
        assertEquals("Settings", tabs.getTabAt(2).getText());
    }
}
