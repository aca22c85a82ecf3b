/*
 * Settings page built through SettingsLayoutBinding: the layout is inflated in onCreateView, and
 * in onViewCreated the binding receives the saved boot-with-system flag and this fragment, which
 * the about and readme rows call back into when clicked. Toggling the switch writes the new value
 * straight to AppConfig.
 */
package com.tools.frp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.tools.frp.App;
import com.tools.frp.R;
import com.tools.frp.activities.AboutActivity;
import com.tools.frp.binding.SettingsLayoutBinding;
import com.tools.frp.config.AppConfig;
import com.tools.frp.model.SwitchState;

public class SettingsFragment extends BaseFragment {

    private SettingsLayoutBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.frp_settings_layout, container, false);
        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getTitle() {
        return App.getInstance().getString(R.string.settings);
    }

    public void openAbout() {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    public void openReadme() {
        // Opens the readme web page in whatever app handles ACTION_VIEW for the URL.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://github.com/example-dev/frp/blob/master/README_zh.md")));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Snapshot of the stored flag; the binding applies it to the switch on its next rebind.
        SwitchState switchState = new SwitchState(AppConfig.getInstance().isBootWithSystem());
        binding.setSwitchState(switchState);
        binding.setSettingsFragment(this);

        // Each toggle persists immediately; there is no save step.
        binding.bootWithSystemSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                AppConfig.getInstance().setBootWithSystem(isChecked));
    }
}
