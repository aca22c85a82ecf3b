/*
 * Shows the rows stored by LogProvider in a ListView through a CursorLoader, and can clear them
 * after a confirmation dialog. The first load creates the adapter and jumps to the last row. Each
 * later load swaps in the new cursor and jumps to the end only while autoScroll is set. The scroll
 * listener and the loader callback share autoScroll: the list follows new rows only while the user
 * leaves it resting on the last item. Deletion runs on a background thread, away from the UI.
 */
package com.tools.frp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.tools.frp.R;
import com.tools.frp.logview.LogCursorAdapter;
import com.tools.frp.provider.LogProvider;
import com.tools.frp.dialog.ConfirmDialogFragment;
import com.tools.frp.util.Logger;

public class LogActivity extends AppCompatActivity {
    private LogCursorAdapter adapter;
    private ListView listView;
    /**
     * The _id column is required by CursorAdapter, and log holds the text shown for each row.
     */
    private static String[] PROJECTION = new String[]{"_id", "log"};
    /**
     * Starts as true, so loads keep jumping to the end until the user scrolls.
     */
    private boolean autoScroll = true;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        @NonNull
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            // Sorting by _id ascending puts the highest id last, which matches jumping to position
            // count - 1.
            return new CursorLoader(getBaseContext(), LogProvider.CONTENT_URI, PROJECTION, "", new String[0], "_id ASC");
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
            // A null cursor leaves the current list unchanged.
            if (cursor == null) return;

            if (adapter == null) {
                adapter = new LogCursorAdapter(getBaseContext(), cursor);
                listView.setAdapter(adapter);
                // The first load always jumps to the last row, whatever autoScroll holds.
                listView.setSelection(cursor.getCount() -1);
            } else {
                // swapCursor does not close the old cursor; the loader owns its cursors.
                adapter.swapCursor(cursor);
                if (autoScroll) {
                    listView.setSelection(cursor.getCount() - 1);
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }
    };

    private void showClearLogDialog() {
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(getString(R.string.alert), getString(R.string.clear_log_alert_message));
        confirmDialogFragment.setCallback(builder -> {
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                // The delete goes through the content resolver on a new thread, so the provider's
                // work does not block the UI thread.
                new Thread(() -> {
                    int deleteCount = getContentResolver().delete(LogProvider.CONTENT_URI, "", new String[]{});
                    Logger.logInfo("delete " + deleteCount + " logs.");
                }).start();
            });
            // A null listener makes cancel simply dismiss the dialog.
            builder.setNegativeButton(R.string.cancel, null);
        });

        // "LOG" is the fragment tag under which the dialog is added.
        confirmDialogFragment.show(getSupportFragmentManager(), "LOG");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        listView = findViewById(R.id.list_view);
        LoaderManager.getInstance(this).initLoader(0, null, loaderCallbacks);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // follow new log lines only while the list rests at its last item
                if (scrollState != SCROLL_STATE_IDLE) {
                    // Any drag or fling stops the list from following new rows.
                    autoScroll = false;
                } else {
                    // Following resumes only when scrolling stops on the last row; for example,
                    // with 50 rows, the last visible position must be 49.
                    if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                        autoScroll = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Other items are ignored but still consumed, because the method always returns true.
        if (itemId == R.id.action_clear_log) {
            showClearLogDialog();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared before inflating so that repeated prepare calls do not duplicate the menu items.
        menu.clear();
        getMenuInflater().inflate(R.menu.log_menu, menu);
        return true;
    }

    /**
     * Starts this screen using the given fragment's context.
     */
    public static void startFrom(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getContext(), LogActivity.class));
    }
}
