/*
 * Tests the config files from the user's side. On first start the bundled default frpc and frps
 * configs are written and shown on their tabs. The editor, opened from the toolbar, saves the file
 * and asks before leaving with changes; it shows a toast when a write fails. Each test starts from
 * a reset process and a launched main activity whose Frpc tab has already loaded its text, so the
 * config file exists before the test acts. Small helpers return the file, the asset and the tab
 * text as plain strings, so assertions compare strings directly.
 */
package com.tools.frp;

import static com.tools.frp.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.tools.frp.activities.FrpEditConfigActivity;
import com.tools.frp.activities.MainActivity;
import com.tools.frp.config.AppConfig;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private File config;
    private Intent editIntent;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcess();
        activity = AppTestSupport.launch().get();
        // The frpc config lives in the app's frp directory as frpc.ini, and the tests compare its
        // text with what the tab and the editor show.
        config = new File(AppConfig.getInstance().getFrpPath(), "frpc.ini");
        // Waiting for text on tab 0 ensures the default config has been written and loaded before
        // any test reads or replaces the file.
        idleUntil(() -> content(0).length() > 0);
    }

    private String content(int tab) {
        TextView text = AppTestSupport.page(activity, tab).findViewById(R.id.frp_content);
        return text.getText().toString();
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    private static String read(File file) {
        // Any read failure returns null instead of throwing, so a polling condition such as
        // "changed".equals(read(config)) stays false and keeps polling rather than ending the
        // test.
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String asset(String name) throws Exception {
        // Decodes the whole bundled asset as UTF-8, so it can be compared with the tab text and
        // the written file.
        return new String(app.getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8);
    }

    private FrpEditConfigActivity openEditor() throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_edit, 0);
        // Robolectric records the started intent without launching it, so the test checks that it
        // carries type 0 (frpc) and then builds the editor from that same intent.
        editIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, editIntent.getIntExtra("type", -1));
        FrpEditConfigActivity editor = Robolectric.buildActivity(FrpEditConfigActivity.class, editIntent)
                .setup().get();
        // Waits until the editor has filled its box, so the test's edits are made on top of the
        // loaded text.
        idleUntil(() -> editText(editor).length() > 0);
        return editor;
    }

    private EditText editText(FrpEditConfigActivity editor) {
        return editor.findViewById(R.id.edit_text);
    }

    private void save(FrpEditConfigActivity editor) {
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_save, 0);
    }

    @Test
    public void tabsShowTheDefaultConfigsOnFirstStart() throws Exception {
        // The Frps tab may fill later than the Frpc tab, so the test waits for it as well.
        idleUntil(() -> content(1).length() > 0);

        assertEquals(asset("def_frpc.ini"), content(0));
        assertEquals(asset("def_frps.ini"), content(1));
        assertEquals(asset("def_frpc.ini"), read(config));
    }

    @Test
    public void editAndSaveWritesTheFileAndReloadsTheTab() throws Exception {
        FrpEditConfigActivity editor = openEditor();
        // The editor opens with the file's exact text, so an untouched editor counts as unchanged.
        assertEquals(read(config), editText(editor).getText().toString());
        editText(editor).setText("[common]\nserver_port = 7001\n");
        save(editor);
        // A successful save finishes the editor, so isFinishing marks the point where the write is
        // done.
        idleUntil(editor::isFinishing);

        assertEquals("[common]\nserver_port = 7001\n", read(config));
        assertEquals(app.getString(R.string.save_config_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Results are not passed back automatically here, so the test hands RESULT_OK and the same
        // intent to the main activity, which must then reload tab 0 from the file.
        shadowOf(activity).receiveResult(editIntent, Activity.RESULT_OK, null);
        idleUntil(() -> content(0).equals("[common]\nserver_port = 7001\n"));
    }

    @Test
    public void leavingWithChangesAsksOkSaves() throws Exception {
        FrpEditConfigActivity editor = openEditor();
        editText(editor).setText("changed");
        editor.onBackPressed();
        // Going back with edited text must raise an AlertDialog; its positive button saves the
        // text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(editor::isFinishing);

        // The file is polled rather than read once, because the write can land after the editor
        // starts finishing.
        idleUntil(() -> "changed".equals(read(config)));
    }

    @Test
    public void leavingWithChangesAsksCancelKeepsTheFile() throws Exception {
        String before = read(config);
        FrpEditConfigActivity editor = openEditor();
        editText(editor).setText("changed");
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A condition that is always true runs the main looper once, so work queued by the click
        // takes effect before the asserts.
        idleUntil(() -> true);

        // Cancel still leaves the editor, but the file keeps the text it had before editing.
        assertTrue(editor.isFinishing());
        assertEquals(before, read(config));
    }

    @Test
    public void leavingUnchangedDoesNotAsk() throws Exception {
        FrpEditConfigActivity editor = openEditor();
        editor.onBackPressed();

        assertTrue(editor.isFinishing());
        // No dialog appears at all when the text still equals what was loaded.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedSaveToasts() throws Exception {
        FrpEditConfigActivity editor = openEditor();
        // Replacing the file with a directory of the same name makes the write fail while the path
        // still exists.
        assertTrue(config.delete() && config.mkdir());
        editText(editor).setText("changed");
        save(editor);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.toast_save_config_failed), ShadowToast.getTextOfLatestToast());
        // After a failed save the editor stays open.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void unknownTypeHasNoConfigFile() {
        // Type 2 is neither frpc (0) nor frps (1), so asking for its file name must throw a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> FrpConfigFiles.getConfigFileName(2));
    }
}
