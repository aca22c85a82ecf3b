/*
 * Base for the pager's fragments: a typed view lookup and a required tab title.
 */
package com.tools.frp.fragment;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    <T extends View> T findView(@IdRes int id) {
        // Valid only once onCreateView has returned a view.
        return getView().findViewById(id);
    }

    @NonNull
    public abstract String getTitle();
}
