/*
 * Static image cache keyed by resource name: get returns a stored image or loads it through the
 * game application and stores it, and put and remove edit the table directly.
 */
package org.zendedor.dweller.util;

import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.util.Hashtable;

import org.zendedor.dweller.action.GameHandler;

public final class ImageCache {

	private final static LogInstance LOG = Logger.createLogger("imageCache");
	private static Hashtable cache = new Hashtable();

	public final static ZendarixImage get(String img)
	{
		ZendarixImage image = (ZendarixImage)cache.get(img);
		if (image == null)
		{
			
			image = GameHandler.getInstance().getApplication().loadImage(img);
			// A failed load is logged but not stored, so the next get for that name tries to load
			// it again.
			if (image == null)
			{
				LOG.error("Unable to find " + img);
				return null;
			}
			cache.put(img, image);
		}
		
		return image;
	}
	
	public final static void put(String img, ZendarixImage image)
	{
		cache.put(img, image);
	}
	public final static void remove(String img)
	{
		cache.remove(img);
	}
}
