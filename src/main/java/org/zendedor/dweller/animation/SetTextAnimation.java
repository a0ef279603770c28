/*
 * Replaces a text component's content. The component is cleared first, so the new text does not
 * append to what was there.
 */
package org.zendedor.dweller.animation;

import com.zendarix.ui.component.text.Text;

public final class SetTextAnimation extends Animation {

	private String text;
	private Text textComponent; 
	
	public SetTextAnimation(String text, Text textComponent) {
		super(0);	
		this.text = text;
		this.textComponent = textComponent; 
	}
	
	@Override
	public final boolean update() {
		textComponent.clear();
		textComponent.addText(text);
		return true;
	}

}
