/*
 * Shows six entity stats as numbers in a row beneath a background image. The values are read from
 * the Entity once in the constructor, and nothing here listens for later changes. layoutChildren
 * centres each label on a fixed fraction of the background width. measure lays the labels out
 * before measuring so the size reflects those positions.
 */
package org.zendedor.dweller.hud;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.image.ImageComponent;
import com.zendarix.ui.component.text.Text;

import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.util.ImageCache;

public final class StatBar extends UIComponent {

	public StatBar(Entity model) {
		super(0, 0, WRAPCONTENT, WRAPCONTENT);

		addChild(background);

		strText = new Text(0, 0, WRAPCONTENT, Fonts.hugeFont);
		// Labels follow the order attack, defense, magic, speed, health and energy, matching the
		// left-to-right fractions in layoutChildren.
		strText.addText(Integer.toString(model.getAttack().getValue()));
		addChild(strText);

		dexText = new Text(0, 0, WRAPCONTENT, Fonts.hugeFont);
		dexText.addText(Integer.toString(model.getDefense().getValue()));
		addChild(dexText);

		intText = new Text(0, 0, WRAPCONTENT, Fonts.hugeFont);
		intText.addText(Integer.toString(model.getMagic().getValue()));
		addChild(intText);

		wisText = new Text(0, 0, WRAPCONTENT, Fonts.hugeFont);
		wisText.addText(Integer.toString(model.getSpeed().getValue()));
		addChild(wisText);

		hpText = new Text(0, 0, WRAPCONTENT, Fonts.hugeFont);
		hpText.addText(Integer.toString(model.getHealth().getValue()));
		addChild(hpText);

		mpText = new Text(0, 0, WRAPCONTENT, Fonts.hugeFont);
		mpText.addText(Integer.toString(model.getEnergy().getValue()));
		addChild(mpText);
	}

	@Override
	protected final void layoutChildren() {
		super.layoutChildren();

		strText.positionBelow(background, 4);
		// x is the background's x minus half the label width plus a share of the background width,
		// so the label's centre lands at that share. Example: background at 0, width 200, label 20
		// wide and 5 percent give 0 - 10 + 10 = 0.
		strText.setX(background.getX() - strText.getWidth() / 2 + background.getWidth()
				* 5 / 100);

		dexText.positionBelow(background, 4);
		dexText.setX(background.getX() - dexText.getWidth() / 2 + background.getWidth()
				* 22 / 100);

		intText.positionBelow(background, 4);
		intText.setX(background.getX() - intText.getWidth() / 2 + background.getWidth()
				* 37 / 100);

		wisText.positionBelow(background, 4);
		wisText.setX(background.getX() - wisText.getWidth() / 2 + background.getWidth()
				* 53 / 100);

		hpText.positionBelow(background, 4);
		hpText.setX(background.getX() - hpText.getWidth() / 2 + background.getWidth()
				* 78 / 100);

		mpText.positionBelow(background, 4);
		mpText.setX(background.getX() - mpText.getWidth() / 2 + background.getWidth()
				* 95 / 100);
	}

	@Override
	public final void measure(final int width, final int height) {
		// Laying out first makes the measured wrap-content size cover the labels where this pass
		// places them.
		layoutChildren();
		super.measure(width, height);
	}

	private static LogInstance log = Logger.createLogger("StatBar");

	/**
	 * Initialised at declaration, so it already exists when the constructor adds it as the first
	 * child.
	 */
	private ImageComponent background = new ImageComponent(ImageCache
			.get("statbar.png"));

	private Text strText;

	private Text dexText;

	private Text intText;

	private Text wisText;

	private Text hpText;

	private Text mpText;
}
