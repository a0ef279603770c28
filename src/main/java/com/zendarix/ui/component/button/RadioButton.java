/*
 * A button holding a checked flag that each click flips; check, uncheck and toggle all change the
 * flag and mark the component dirty.
 */
package com.zendarix.ui.component.button;

import com.zendarix.Point;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

/**
 * A Toggle Button.
 * 
 */
public class RadioButton extends Button {
    private static LogInstance logger = Logger.createLogger("RadioButton"); //$NON-NLS-1$

    private boolean checked = false;

    public RadioButton() {}

    public RadioButton(final int width, final int height) {
        super(width, height);
    }

    public RadioButton(final int x, final int y, final int width, final int height) {
        super(x, y, width, height);
    }

    public void check() {
        checked = true;
        setDirty();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected boolean onClick(final Point point) {
        logger.debug("onClick()");
        // The flag is flipped and true is returned, so the click is consumed; two clicks leave the
        // button as it started.
        toggle();
        return true;
    }

    public void toggle() {
        checked = !checked;
        setDirty();
    }

    public void uncheck() {
        checked = false;
        setDirty();
    }
}
