/*
 * Edits the frpc or frps config text, chosen by the "type" intent extra. onCreate gets the
 * ViewModel, reads the type, registers observers and then requests loading. The first loaded
 * content becomes the baseline that the back handling compares against. Saving from the menu
 * reports through the save status observer, which closes the screen with RESULT_OK on success.
 * Leaving with unsaved text opens a dialog that saves or discards before finishing.
 */
package com.tools.frp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.tools.frp.R;
import com.tools.frp.annotation.FrpType;
import com.tools.frp.util.ToastUtils;
import com.tools.frp.viewmodel.FrpEditConfigViewModel;

public class FrpEditConfigActivity extends AppCompatActivity {

    private EditText editText;
    @FrpType
    private int configType;
    /**
     * Only the first content delivered becomes originalContent; later emissions update the editor
     * but keep the baseline.
     */
    private boolean firstLoad = true;
    private String originalContent;
    private FrpEditConfigViewModel viewModel;

    public static Intent createIntent(@NonNull Context context, @FrpType int type) {
        Intent intent = new Intent(context, FrpEditConfigActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    private void observeViewModel() {
        viewModel.getConfigContent().observe(this, s -> {
            // A null config is treated as empty text, so setText and length both work.
            s = s== null?"":s;
            editText.setText(s);
            if (firstLoad) {
                firstLoad = false;
                originalContent = s;
            }

            // Puts the cursor at the end; for example, content of 12 characters gives selection
            // 12.
            editText.setSelection(s.length());
        });

        viewModel.getSaveStatus().observe(this, isSuccess -> {
            // A null status means no save result has arrived yet, so nothing happens.
            if (isSuccess == null) return;
            if (isSuccess) {
                ToastUtils.showResource(R.string.save_config_success);
                // RESULT_OK tells the starting screen that the config was saved.
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                ToastUtils.showResource(R.string.toast_save_config_failed);
            }
        });
    }

    private void showUnsavedDialog() {
        AlertDialog.Builder builder  = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.edit_config_alert_close_message);
        // finish is called right after the save is requested, so closing does not wait for the
        // save status.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            viewModel.saveFrpConfig(configType, editText.getText().toString(), false);
            finish();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> finish());
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // The comparison is an exact string match, so any edit, even whitespace, triggers the
        // dialog.
        if (originalContent.equals(editText.getText().toString())) {
            super.onBackPressed();
        } else {
            showUnsavedDialog();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(FrpEditConfigViewModel.class);
        setContentView(R.layout.frp_edit_config_layout);

        // A missing extra defaults to 0, which FrpConfigFiles maps to frpc.ini.
        configType = getIntent()
                .getIntExtra("type", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        editText = findViewById(R.id.edit_text);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        observeViewModel();
        viewModel.loadConfigContent(configType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Only the save action is handled here; every other item goes to the superclass.
        if (itemId != R.id.action_save) {
            return super.onOptionsItemSelected(item);
        }
        viewModel.saveFrpConfig(configType, editText.getText().toString(), false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated prepare calls from adding the menu items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.frp_edit_config_menu, menu);

        return super.onPrepareOptionsMenu(menu);
    }
}
