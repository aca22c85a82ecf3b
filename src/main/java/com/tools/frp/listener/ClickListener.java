package com.tools.frp.listener;

import android.view.View;

/**
 * Reports the fixed position it was built with, so one callback can serve many views and still
 * tell them apart.
 */
public final class ClickListener implements View.OnClickListener {

    /**
     * callback for click listener.
     */
    final Callback callback;

    /**
     * position of listener.
     */
    final int position;

    /**
     * Constructor.
     *
     * @param callback callback for click listener.
     * @param position position of listener.
     */
    public ClickListener(Callback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Throws if the callback given to the constructor was null.
        callback.onItemClick(position, view);
    }

    public interface Callback {

        /**
         * callback for item click.
         *
         * @param position position
         * @param view     view
         */
        void onItemClick(int position, View view);
    }
}
