/*
 * Tests the Settings tab and the small parts behind it. It covers the boot-with-system switch
 * showing and writing the stored flag, and the readme and about rows starting a view intent or the
 * about page. It also covers the about page's link and its back button, the binder mapper's checks
 * on a view's tag, and how the prefs store treats blank keys. The settings page is reached by
 * paging the view pager to tab 2 and reading the page's data binding.
 */
package com.tools.frp;

import static com.tools.frp.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.tools.frp.activities.AboutActivity;
import com.tools.frp.activities.MainActivity;
import com.tools.frp.binding.SettingsLayoutBinding;
import com.tools.frp.config.AppConfig;
import com.tools.frp.config.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcess();
    }

    private SettingsLayoutBinding openSettings(MainActivity activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.mViewPager)).setCurrentItem(2);
        // The pager creates the page only after moving to tab 2; until then page returns null.
        idleUntil(() -> AppTestSupport.page(activity, 2) != null);
        // findBinding returns the binding attached to the page's root view.
        SettingsLayoutBinding binding = DataBindingUtil.findBinding(AppTestSupport.page(activity, 2));
        // Waits until the binding has applied its values, so the widgets reflect the stored
        // settings.
        idleUntil(() -> !binding.hasPendingBindings());
        return binding;
    }

    @Test
    public void switchShowsAndSavesBootWithSystem() throws Exception {
        // The flag is set before launch, so the page reads true on its first bind.
        AppConfig.getInstance().setBootWithSystem(true);
        SettingsLayoutBinding binding = openSettings(AppTestSupport.launch().get());
        assertTrue(binding.bootWithSystemSwitch.isChecked());

        // Each click toggles the switch and writes the flag at once, so the getter sees the new
        // value immediately afterwards.
        binding.bootWithSystemSwitch.performClick();
        assertFalse(AppConfig.getInstance().isBootWithSystem());
        binding.bootWithSystemSwitch.performClick();
        assertTrue(AppConfig.getInstance().isBootWithSystem());
    }

    @Test
    public void readmeAndAboutRowsOpenTheirPages() throws Exception {
        MainActivity activity = AppTestSupport.launch().get();
        SettingsLayoutBinding binding = openSettings(activity);

        // The readme row starts an ACTION_VIEW intent for a web page.
        binding.readmeLayout.performClick();
        Intent readme = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, readme.getAction());
        assertEquals("https://github.com/example-dev/frp/blob/master/README_zh.md",
                readme.getDataString());

        // The about row starts AboutActivity through an explicit component.
        binding.aboutLayout.performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutLinkOpensTheDocsAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The link is found by position, as the third child of the layout that holds the version
        // text.
        LinearLayout page = (LinearLayout) about.findViewById(R.id.frp_version).getParent();
        page.getChildAt(2).performClick();
        Intent docs = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, docs.getAction());
        assertEquals("https://docs.example/frp/wiki/Frpc-For-Android-And-iOS", docs.getDataString());

        Toolbar toolbar = about.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar; the page must then be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(about.isFinishing());
    }

    @Test
    public void binderMapperRefusesAWrongTag() {
        FrpDataBinderMapper mapper = new FrpDataBinderMapper();
        View view = new View(app);
        // A view with no tag at all makes getDataBinder throw.
        assertThrows(RuntimeException.class,
                () -> mapper.getDataBinder(null, view, R.layout.frp_settings_layout));
        view.setTag("layout/log_layout_0");
        // A tag that names a layout other than the one requested throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> mapper.getDataBinder(null, view, R.layout.frp_settings_layout));
        // With a tag that matches log_layout, the mapper returns null for that layout.
        assertNull(mapper.getDataBinder(null, view, R.layout.log_layout));
    }

    @Test
    public void prefsStoreBlankKeys() {
        // The store is backed by the shared preferences file named "test", which the last line
        // reads directly.
        PrefsStore store = new PrefsStore(app, "test");
        // putString refuses a key made only of a space, and getString then returns null rather
        // than the default.
        assertFalse(store.putString(" ", "value"));
        assertNull(store.getString(" ", "default"));
        // putBoolean accepts an empty key, yet getBoolean returns false for it even with true as
        // the default.
        assertTrue(store.putBoolean("", true));
        assertFalse(store.getBoolean("", true));
        // A boolean under a space key is written to the file as is, as the raw preferences read
        // confirms.
        assertTrue(store.putBoolean(" ", true));
        assertTrue(app.getSharedPreferences("test", Context.MODE_PRIVATE).getBoolean(" ", false));
    }
}
