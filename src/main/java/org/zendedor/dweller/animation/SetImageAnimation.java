/*
 * Looks the named image up in the image cache and sets it on the component, returning false so it
 * adds nothing to a group's keep-going result.
 */
package org.zendedor.dweller.animation;

import com.zendarix.application.ZendarixImage;
import com.zendarix.ui.component.image.ImageComponent;

import org.zendedor.dweller.util.ImageCache;

public final class SetImageAnimation extends Animation {

	private String imageName;
	private ImageComponent imageComponent; 
	
	public SetImageAnimation(String imageName, ImageComponent imageComponent) {
		super(0);	
		this.imageName = imageName;
		this.imageComponent = imageComponent; 
	}
	
	@Override
	public final boolean update() {
		ZendarixImage image = ImageCache.get(imageName);
		imageComponent.setImage(image);
		return false;
	}

}
