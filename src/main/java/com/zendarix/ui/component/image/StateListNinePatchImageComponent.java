package com.zendarix.ui.component.image;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.UIComponent;

import fpmath.FPMath;

/**
 * A state list component that draws one {@link NinePatchImage} per state, resized to the
 * measured size of this component.
 */
public class StateListNinePatchImageComponent extends StateListComponent {

	private static final LogInstance logger = Logger.createLogger("StateListNinePatchImageComponent");

	/**
	 * Parallel to the states array: entry i is drawn when state index i is current.
	 */
	private NinePatchImage[] images;

	/**
	 * Creates a new {@link StateListNinePatchImageComponent} with the specified list of images.<br/>
	 * By default the image will have the same size as this component.
	 * @param width the bounds of this component.
	 */
	public StateListNinePatchImageComponent(int width, int height, NinePatchImage[] images, int[] statesIds) {
		super(width, height, statesIds);
		this.images = images;
	}

	/**
	 * Creates a new {@link StateListNinePatchImageComponent} with the specified list of images.<br/>
	 * By default the image will have the same size as this component.
	 * @param width the bounds of this component.
	 */
	public StateListNinePatchImageComponent(int width, int height, NinePatchImage[] images, int[] statesIds, UIComponent stateSource) {
		super(width, height, statesIds, stateSource);
		this.images = images;
	}

	/**
	 * Creates a new {@link StateListNinePatchImageComponent} with the specified list of images.<br/>
	 * By default the image will have the same size and position as this component.
	 */
	public StateListNinePatchImageComponent(NinePatchImage[] images, int[] statesIds) {
		this(Integer.MAX_VALUE, Integer.MAX_VALUE, images, statesIds);
	}

	/**
	 * Creates a new {@link StateListNinePatchImageComponent} with the specified list of images.<br/>
	 * By default the image will have the same size and position as this component.
	 */
	public StateListNinePatchImageComponent(NinePatchImage[] images, int[] statesIds, UIComponent stateSource) {
		this(Integer.MAX_VALUE, Integer.MAX_VALUE, images, statesIds, stateSource);
	}

	/**
	 * @see com.zendarix.ui.component.UIComponent#draw(com.zendarix.application.ZendarixGraphics)
	 */
	@Override
	public void draw(ZendarixGraphics g) {
		// A null entry draws nothing for that state.
		NinePatchImage image = images[getCurrentStateIndex()];
		if(image != null) {
			int alpha = getAlpha();
			// Fully transparent components are not drawn at all.
			if(alpha>0) {
				// When getImage() returns an image, it is drawn at full scale with the component
				// alpha. Otherwise the nine patch is drawn clipped to the component bounds.
				ZendarixImage opaque = image.getImage();
				if(opaque != null) {
					g.drawImage(opaque, this.positionX, y, getDepth(), FPMath.ONEPOINTZERO, alpha);
				} else {
					int w = getWidth();
					int h = getHeight();
					g.setClip(this.positionX, y, w, h);
					image.draw(g, this.positionX, y, getDepth());
				}
			}
		}
	}

	/**
	 * @see com.zendarix.ui.component.UIComponent#measure(int, int)
	 * @see NinePatchImage#setSize(int, int)
	 */
	@Override
	public void measure(int width, int height) {
		super.measure(width, height);
		
		// All images are resized, not only the current one, so a later state change needs no new
		// measure. Null entries are skipped.
		for(int i = 0; i<images.length; i++) {
			if(images[i] != null && (images[i].getWidth() != measuredWidth || images[i].getHeight() != measuredHeight)) {
				images[i].setSize(measuredWidth, measuredHeight);
			}
		}
		
		// the fixed borders of the current image are used as padding
		int index = getCurrentStateIndex();
		// Padding uses only the left and top border sizes of the current state's image.
		if(images[index] != null) {
			setPadding(images[index].getFixedWidth(), images[index].getFixedHeight());
		}
	}
	
	/** 
	 * @see StateListComponent#stateChanged(int)
	 */
	@Override
	protected void stateChanged(int index) {
		// Also called from the superclass constructor, before images is assigned, so it must not
		// use images.
		setDirty();
	}

}
