/*
 * Abstract data-binding base for the settings screen: it exposes the about row, the readme row and
 * the boot-with-system switch as final fields, and declares the two bindable variables, a
 * SwitchState and the owning SettingsFragment. The subclass implements their setters to schedule a
 * rebind.
 */
package com.tools.frp.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.tools.frp.fragment.SettingsFragment;
import com.tools.frp.model.SwitchState;

public abstract class SettingsLayoutBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayoutCompat aboutLayout;

    @NonNull
    public final LinearLayoutCompat readmeLayout;

    @NonNull
    public final SwitchCompat bootWithSystemSwitch;

    @Bindable
    protected SwitchState switchState;

    @Bindable
    protected SettingsFragment settingsFragment;

    /**
     * Receives all mapped views but keeps only three as fields; the bootWithSystem row and
     * settingsLayout are accepted and not stored.
     */
    protected SettingsLayoutBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout bootWithSystem, LinearLayoutCompat aboutLayout, LinearLayoutCompat readmeLayout, SwitchCompat bootWithSystemSwitch, LinearLayoutCompat settingsLayout) {
        super(bindingComponent, root, localFieldCount);
        this.aboutLayout = aboutLayout;
        this.readmeLayout = readmeLayout;
        this.bootWithSystemSwitch = bootWithSystemSwitch;
    }

    public abstract void setSwitchState(@Nullable SwitchState switchState);
    public abstract void setSettingsFragment(@Nullable SettingsFragment settingsFragment);
}
