/*
 * A button with a disabled Text child that shows the current label; the text is rebuilt whenever
 * the label changes and recentered on each layout.
 */
package com.zendarix.ui.component.button;

import com.zendarix.application.ZendarixFont;
import com.zendarix.ui.component.text.Text;

/**
 * A Button containing text that is centered both horizontally and vertically.
 * 
 */
public class TextButton extends Button {
    private String label;

    private Text textComponent;

    public TextButton(final int width, final int height, final ZendarixFont font) {
        super(0, 0, width, height);
        textComponent = new Text(0, 0, Integer.MAX_VALUE - 1, font);
        textComponent.disable();
        addChild(textComponent);
        updateText();
    }

    public TextButton(final ZendarixFont font) {
        this(0, 0, font);
    }

    private void updateText() {
        // The text is cleared first so the label replaces it rather than adding to it; a null
        // label leaves it empty, as it is after construction.
        textComponent.clear();
        if (label != null) {
            textComponent.addText(label);
        }
    }

    public void clear() {
        label = "";
        updateText();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // The text is sent to the front so the label stays above a background added after
        // construction.
        textComponent.center();
        textComponent.sendToFront();
    }

    public void setLabel(final String label) {
        this.label = label;
        updateText();
    }
}
