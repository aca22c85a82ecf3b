/*
 * Shows and controls one frp instance, client or server by its type argument. The fragment hands
 * the type to a FrpClientServerViewModel tied to its lifecycle and renders its live data: config
 * text into a TextView, a numeric state code into the floating button's look, and failures into a
 * snackbar. The button toggles the service, the spinner picks a version, and the menu opens the
 * config editor or the log; returning from the editor with RESULT_OK reloads the text.
 * editEnabled, set from the button state, decides whether the edit item is usable.
 */
package com.tools.frp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.tools.frp.R;
import com.tools.frp.activities.FrpEditConfigActivity;
import com.tools.frp.activities.LogActivity;
import com.tools.frp.annotation.FrpType;
import com.tools.frp.service.FrpService;
import com.tools.frp.util.Logger;
import com.tools.frp.viewmodel.FrpClientServerViewModel;

public class FrpHostFragment extends BaseFragment {

    private FrpClientServerViewModel viewModel;
    private TextView contentText;
    private FloatingActionButton fab;
    private AppCompatSpinner versionSpinner;

    /**
     * 0 is the client and 1 the server, as getTitle maps them.
     */
    @FrpType
    private int type = 0;
    /**
     * Cleared while the service is starting so the edit menu item is disabled.
     */
    private boolean editEnabled = true;

    public static FrpHostFragment newInstance(@FrpType int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        FrpHostFragment fragment = new FrpHostFragment();
        fragment.setArguments(bundle);
        // The field is set for immediate use, but onCreate reads the argument again, which also
        // survives fragment recreation where this field would reset to 0.
        fragment.type = type;
        return fragment;
    }

    private void observeViewModel() {
        viewModel.getConfigContent().observe(this, contentText::setText);
        viewModel.getWhatFrp().observe(this, what -> {
            if (what == null) return;

            // Codes 1, 2 and 3 mean creating, running and stopped; any other code leaves the
            // button as it is.
            switch (what) {
                case 1:
                    updateFabState(FrpService.ServiceState.Creating);
                    break;
                case 2:
                    updateFabState(FrpService.ServiceState.Running);
                    break;
                case 3:
                    updateFabState(FrpService.ServiceState.Stop);
                    break;
            }
        });

        viewModel.getRunServiceFailed().observe(this, error -> {
            if (error == null) return;

            // The 1000 is a duration in milliseconds; the cancel action only dismisses the
            // snackbar.
            Snackbar snackbar = Snackbar.make(getView(), error, 1000);
            snackbar.setAction(R.string.cancel, v -> snackbar.dismiss());
            snackbar.show();
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        type = bundle.getInt("type", 0);

        viewModel = ViewModelProviders.of(this).get(FrpClientServerViewModel.class);
        viewModel.setType(type);

        // Registered as a lifecycle observer so the view model can react to this fragment's
        // lifecycle events itself.
        getLifecycle().addObserver(viewModel);

        setHasOptionsMenu(true);
    }

    @Override
    @NonNull
    public String getTitle() {
        switch (type) {
            case 0:
                return "Frpc";
            case 1:
                return "Frps";
        }

        return "";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frp_content_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentText = findView(R.id.frp_content);

        fab = findView(R.id.fab);
        fab.setOnClickListener(v -> viewModel.startOrStopServer());

        versionSpinner = findView(R.id.version_spinner);
        versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item's text is passed as the version string.
                viewModel.setVersion(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        observeViewModel();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Cleared and reinflated on each prepare because the pages share the activity's menu; the
        // edit item follows editEnabled.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.frp_client_server_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_edit);
        if (menuItem != null) {
            menuItem.setEnabled(editEnabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_edit) {
            // Request code 100 is what onActivityResult matches to reload the config.
            startActivityForResult(FrpEditConfigActivity.createIntent(getActivity(), type), 100);
        } else if (id == R.id.action_log) {
            LogActivity.startFrom(this);
        }

        // Returns true for every item, handled or not.
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, forces onPrepareOptionsMenu so the menu shows this page's edit
        // state.
        if (!hidden) {
            // invalidate Options Menu
            getActivity().invalidateOptionsMenu();
        }
    }

    private void updateFabState(FrpService.ServiceState state) {
        // Reset first so only the Creating case leaves the button unclickable.
        fab.setClickable(true);
        switch (state) {
            case Stop:
                fab.setImageResource(R.drawable.ic_send_black_24dp);
                fab.setBackgroundTintList(ColorStateList.valueOf(
                        ContextCompat.getColor(fab.getContext(),
                                R.color.colorAccent)));
                editEnabled = true;
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                break;
            case Creating:
                fab.setClickable(false);
                fab.setImageDrawable(null);
                fab.setBackgroundTintList(ColorStateList.valueOf(
                        ContextCompat.getColor(fab.getContext(),
                                R.color.colorAccent)));
                editEnabled = false;
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
                break;
            // Running leaves editEnabled unchanged, so after Creating the edit item stays disabled
            // until Stop.
            case Running:
                fab.setImageResource(R.drawable.ic_stop_black_24dp);
                fab.setBackgroundTintList(ColorStateList.valueOf(
                        ContextCompat.getColor(fab.getContext(),
                                R.color.runningColor)));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                Logger.logInfo("编辑Config结束：data = " + data);
                // Any other result, such as a cancelled edit, keeps the current text.
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.loadConfigContent();
                }
                break;
        }
    }
}
