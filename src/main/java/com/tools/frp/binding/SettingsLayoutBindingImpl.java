/*
 * Binds the settings layout using dirty bits. The constructor maps the six layout views, creates
 * two click listeners and marks everything dirty. Each variable setter sets its own bit and
 * requests a rebind, and executeBindings applies only what the bits say changed: bit 1 tracks the
 * fragment, bit 2 the switch state and bit 4 a full rebind. Row clicks come back through
 * onItemClick, which reads the current fragment at click time, so setting the fragment needs no
 * view update.
 */
package com.tools.frp.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import com.tools.frp.R;
import com.tools.frp.fragment.SettingsFragment;
import com.tools.frp.listener.ClickListener;
import com.tools.frp.model.SwitchState;

public class SettingsLayoutBindingImpl extends SettingsLayoutBinding implements ClickListener.Callback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Views that have an id but no binding expression; the numbers are their slots in the
        // bindings array built by mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settings_layout, 4);
        sViewsWithIds.put(R.id.boot_with_system, 5);
    }

    /**
     * Starts with every bit set; the constructor's markDirty replaces it with the full-rebind bit
     * 4.
     */
    private long dirtyFlags = -1;

    @NonNull
    private final ConstraintLayout rootLayout;

    @Nullable
    private final View.OnClickListener readmeClickListener;

    @Nullable
    private final View.OnClickListener aboutClickListener;

    public SettingsLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View view) {
        // Six slots: 0 root, 1 switch, 2 readme row, 3 about row, 4 settings layout, 5
        // boot-with-system row.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds));
    }

    private SettingsLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[5]
                , (LinearLayoutCompat) bindings[3]
                , (LinearLayoutCompat) bindings[2]
                , (SwitchCompat) bindings[1]
                , (LinearLayoutCompat) bindings[4]
        );

        this.aboutLayout.setTag(null);
        this.readmeLayout.setTag(null);
        this.bootWithSystemSwitch.setTag(null);

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // The numeric ids are what onItemClick switches on: 1 opens the readme, 2 the about
        // screen.
        readmeClickListener = new ClickListener(this, 1);
        aboutClickListener = new ClickListener(this, 2);

        markDirty();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;

        synchronized (this) {
            // Snapshot and clear under the lock, so a setter racing with this pass sets a bit that
            // triggers the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        SwitchState switchState = this.switchState;
        boolean switchEnable = false;
        // Mask 6 covers a switch-state change (2) or a full rebind (4); with no state set,
        // switchEnable stays false and the switch is unchecked.
        if ((dirtyFlags & 6) != 0 && switchState != null) {
            switchEnable = switchState.enabled;
        }

        // Listeners are attached only on a full rebind: after setSwitchState alone the flags are
        // 2, 2 & 4 is 0, so this is skipped.
        if ((dirtyFlags & 4) != 0) {
            this.aboutLayout.setOnClickListener(this.aboutClickListener);
            this.readmeLayout.setOnClickListener(this.readmeClickListener);
        }

        if (((dirtyFlags & 6) != 0)) {
            CompoundButtonBindingAdapter.setChecked(bootWithSystemSwitch, switchEnable);
        }
    }

    @Override
    public void setSwitchState(@Nullable SwitchState switchState) {
        this.switchState = switchState;

        synchronized (this) {
            this.dirtyFlags |= 2;
        }

        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setSettingsFragment(@Nullable SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;

        synchronized (this) {
            // Bit 1 is not read by executeBindings; the fragment is only consulted when a row is
            // clicked.
            this.dirtyFlags |= 1;
        }

        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void markDirty() {
        synchronized (this) {
            // Assigns rather than ORs, dropping other pending bits; bit 4 alone still makes
            // executeBindings apply every binding.
            dirtyFlags = 4;
        }

        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 2 and 1 match their setters' dirty bits; any other id returns false to say this
        // binding has no such variable.
        if (variableId == 2) {
            setSwitchState((SwitchState) variable);
        } else if (variableId == 1) {
            setSettingsFragment((SettingsFragment) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound (localFieldCount 0).
        return false;
    }

    @Override
    public final void onItemClick(int id, View view) {
        switch (id) {
            case 1: {
                SettingsFragment settingsFragment = this.settingsFragment;
                if (settingsFragment != null) {
                    settingsFragment.openReadme();
                }
                break;
            }
            case 2: {
                SettingsFragment settingsFragment = this.settingsFragment;
                if (settingsFragment != null) {
                    settingsFragment.openAbout();
                }
                break;
            }
        }
    }
}
