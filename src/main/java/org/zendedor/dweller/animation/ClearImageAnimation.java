/*
 * Detaches the image from a component and evicts the named entry from the image cache. It returns
 * false, so it adds nothing to a group's keep-going result.
 */
package org.zendedor.dweller.animation;

import com.zendarix.ui.component.image.ImageComponent;

import org.zendedor.dweller.util.ImageCache;

public final class ClearImageAnimation extends Animation {

	private String imageName;
	private ImageComponent imageComponent;

	public ClearImageAnimation(String imageName, ImageComponent imageComponent) {
		super(0);
		this.imageName = imageName;
		this.imageComponent = imageComponent;
	}

	@Override
	public final boolean update() {
		imageComponent.setImage(null);
		ImageCache.remove(imageName);
		return false;
	}
}
