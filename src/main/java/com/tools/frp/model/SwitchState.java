/*
 * Mutable holder for one switch's checked value, read when the settings binding rebinds.
 */
package com.tools.frp.model;

public class SwitchState {

    public boolean enabled;

    public SwitchState(boolean enabled) {
        this.enabled = enabled;
    }
}
