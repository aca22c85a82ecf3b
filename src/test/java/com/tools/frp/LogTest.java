/*
 * Tests the log screen, which is fed by the frp library's own lines. Starting and then stopping
 * frpc stores one row each through the log content provider. The log activity lists those rows
 * oldest first, and its clear action asks for confirmation before deleting. Two further tests
 * check that a confirm dialog built with both flags false survives a back press, and that the
 * provider notifies observers only when a delete actually removed rows. Each test runs on a reset
 * process with a freshly launched main activity.
 */
package com.tools.frp;

import static com.tools.frp.AppTestSupport.fab;
import static com.tools.frp.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.tools.frp.activities.LogActivity;
import com.tools.frp.activities.MainActivity;
import com.tools.frp.database.LogDatabase;
import com.tools.frp.dialog.ConfirmDialogFragment;
import com.tools.frp.provider.LogProvider;
import com.tools.frp.service.FrpcService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /**
     * Queries and deletes go through the app's provider URI, so the tests see what the provider
     * exposes rather than the raw table.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetProcess();
        activity = AppTestSupport.launch().get();
    }

    private LogActivity openLog() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_log, 0);
        // Robolectric records the log intent without launching it, so the log activity is built
        // from that intent.
        return Robolectric.buildActivity(LogActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static int rows(ListView list) {
        // Returns -1 while the list has no adapter, so a poll for zero rows cannot pass before the
        // cursor arrives.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String row(ListView list, int position) {
        // Reads column 1 of the row's cursor, which the tests compare with the library's log text.
        return ((Cursor) list.getAdapter().getItem(position)).getString(1);
    }

    private int storedRows() {
        try (Cursor cursor = resolver.query(LogProvider.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private ListView logWithFrpcStartAndStop() throws Exception {
        AppTestSupport.start(activity, FrpcService.class, 0);
        // The start line is stored before the log screen opens, so the screen's first load already
        // shows one row.
        idleUntil(() -> storedRows() == 1);
        ListView list = openLog().findViewById(R.id.list_view);
        idleUntil(() -> rows(list) == 1);
        // Clicking the running tab's button stops frpc, which adds the stop line; the open list
        // must grow to two rows without being reopened.
        fab(activity, 0).performClick();
        idleUntil(() -> rows(list) == 2);
        return list;
    }

    private ListView answerClearLog(int button) throws Exception {
        ListView list = logWithFrpcStartAndStop();
        // The list's context is the log activity, whose toolbar holds the clear action.
        LogActivity log = (LogActivity) list.getContext();
        ((Toolbar) log.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.action_clear_log, 0);
        // The dialog can appear after the click returns, so the test waits for it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return list;
    }

    @Test
    public void libraryLinesAreListedOldestFirst() throws Exception {
        ListView list = logWithFrpcStartAndStop();

        // The row text is passed as the failure message, and only the prefix is compared because
        // the config path follows it.
        assertTrue(row(list, 0), row(list, 0).startsWith("frpc 0.30.0 start with config "));
        assertEquals("frpc 0.30.0 stop", row(list, 1));
    }

    @Test
    public void clearAsksAndOkDeletesEveryRow() throws Exception {
        ListView list = answerClearLog(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> rows(list) == 0);

        // The provider must be empty too, not only the visible list.
        assertEquals(0, storedRows());
    }

    @Test
    public void clearCancelKeepsTheRows() throws Exception {
        ListView list = answerClearLog(DialogInterface.BUTTON_NEGATIVE);
        // Runs the looper once, so a wrongly queued delete would show up in the counts below.
        idleUntil(() -> true);

        assertEquals(2, rows(list));
        assertEquals(2, storedRows());
    }

    @Test
    public void confirmDialogThatCannotCancelStaysOnBack() throws Exception {
        // Built with both flags false; the test expects this form to ignore a back press.
        ConfirmDialogFragment confirm = ConfirmDialogFragment.newInstance("title", "message", false, false);
        confirm.show(activity.getSupportFragmentManager(), "confirm");
        idleUntil(() -> confirm.getDialog() != null);
        Dialog dialog = confirm.getDialog();
        dialog.onBackPressed();
        idleUntil(() -> true);

        // The dialog is still showing after the back press.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void deleteNotifiesOnlyWhenRowsWent() {
        // Takes the count of notifications made so far, so the test checks only the change.
        int notified = shadowOf(resolver).getNotifiedUris().size();
        // With no rows stored and an empty where clause, the delete removes 0 rows and must not
        // notify.
        assertEquals(0, resolver.delete(LogProvider.CONTENT_URI, "", new String[0]));
        assertEquals(notified, shadowOf(resolver).getNotifiedUris().size());

        ContentValues values = new ContentValues();
        values.put("log", "a line");
        // Inserts straight into the log table, bypassing the provider, so the only notification
        // counted is the one from the delete.
        LogDatabase.getInstance().openUserDatabase().insert("log", null, values);
        assertEquals(1, resolver.delete(LogProvider.CONTENT_URI, "log = ?", new String[]{"a line"}));
        // One row deleted gives exactly one new notification, notified + 1.
        assertEquals(notified + 1, shadowOf(resolver).getNotifiedUris().size());
    }
}
