package com.tools.frp.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * retrieve {@link BuilderConfigurer} for customize dialog.
     */
    private ConfirmDialogFragment.BuilderConfigurer callback;

    /**
     * create a general confirm dialog.
     */
    public static ConfirmDialogFragment newInstance(@Nullable String title, @Nullable String message) {
        return ConfirmDialogFragment.newInstance(title, message, true, true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments come only from newInstance; the keys here must match the ones it writes there,
        // or the dialog opens with no title and no message.
        String title = getArguments().getString("title", null);
        String message = getArguments().getString("message", null);
        // requireNonNull throws at once if the fragment is not attached to an activity, so the
        // builder never gets a null context.
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }

        // DialogFragment applies its own flag to the dialog, so back is ruled here, not on the
        // builder.
        setCancelable(getArguments().getBoolean("cancel_enable", true));

        // The callback is a plain field and is not saved in the arguments, so a fragment recreated
        // by the system builds the dialog without it.
        if (callback != null) {
            callback.configure(builder);
        }

        Dialog dialog = builder.create();
        // This applies to the created dialog, not the builder; setCancelable above still controls
        // whether back can dismiss it.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("canceled_on_touch_outside", true));

        return dialog;
    }

    /**
     * create a confirm dialog.
     */
    public static ConfirmDialogFragment newInstance(@Nullable String title, @Nullable String message,
                                                    boolean cancelEnable, boolean canceledOnTouchOutside) {
        // Values go into arguments rather than fields so they come back when the fragment is
        // recreated; a null title or message is stored and later skipped.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("cancel_enable", cancelEnable);
        args.putBoolean("canceled_on_touch_outside", canceledOnTouchOutside);
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(BuilderConfigurer callback) {
        this.callback = callback;
    }

    /**
     * config AlertDialog.Builder
     */
    public interface BuilderConfigurer {
        void configure(AlertDialog.Builder builder);
    }
}
