/*
 * Shows one log line per cursor row in a list. Rows are inflated from log_item_view, and bindView
 * reuses a holder kept in the view's tag and a column index looked up once. Passing true to the
 * base constructor turns on auto-requery, so the adapter reloads when the cursor's content
 * changes.
 */
package com.tools.frp.logview;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.tools.frp.R;

public class LogCursorAdapter extends CursorAdapter {

    private int logColumnIndex = -1;

    public LogCursorAdapter(Context context, Cursor c) {
        super(context, c, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.log_item_view, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LogItemHolder holder = (LogItemHolder) view.getTag();
        if (holder == null) {
            holder = new LogItemHolder();
            holder.bindViews(view);
        }

        if (logColumnIndex == -1) {
            // Looked up on the first bind only and reused for every later row.
            logColumnIndex = cursor.getColumnIndex("log");
        }

        holder.logText.setText(cursor.getString(logColumnIndex));
    }

    private class LogItemHolder {
        TextView logText;

        void bindViews(View view) {
            view.setTag(this);

            logText = view.findViewById(R.id.log_view);
        }
    }
}
