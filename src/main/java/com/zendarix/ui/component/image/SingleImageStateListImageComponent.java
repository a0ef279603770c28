/*
 * Draws one of several equally wide tiles cut side by side from a single image, choosing the tile
 * by the current state index.
 */
package com.zendarix.ui.component.image;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.ui.component.UIComponent;

/**
 * A {@link StateListImageComponent} whose states are equally wide tiles placed side by side
 * in a single image.
 */
public class SingleImageStateListImageComponent extends StateListImageComponent {

	private ZendarixImage image;

	public SingleImageStateListImageComponent(ZendarixImage image, int[] statesIds) {
		super(statesIds);
		this.image = image;
		// The component width is the image width split evenly across the states, with the
		// remainder dropped; a 90-pixel image with 3 states gives 30.
		setSize(image.getWidth()/statesIds.length, image.getHeight());
	}

	public SingleImageStateListImageComponent(ZendarixImage image, int[] statesIds,
			UIComponent stateSource) {
		super(statesIds, stateSource);
		this.image = image;
		setSize(image.getWidth()/statesIds.length, image.getHeight());
	}

	/**
	 * @see com.zendarix.ui.component.image.StateListImageComponent#drawImageState(com.zendarix.application.ZendarixGraphics, int)
	 */
	@Override
	protected void drawImageState(ZendarixGraphics g, int index) {
		// The tile size is recomputed from the image on each draw, and the state index selects the
		// tile.
		int width = image.getWidth()/getStatesCount();
		int height = image.getHeight();
		g.drawImageTile
			(image, index, getX(), getY(), getDepth(), width, height, 0, getScale(), getAlpha());
	}

}
