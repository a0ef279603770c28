/*
 * Orders display objects by ascending depth, delegating to their own compareTo.
 */
package com.zendarix.android.display;

import java.util.Comparator;

class DepthComparator implements Comparator<ZendarixDisplayObject> {
	@Override
	public int compare(ZendarixDisplayObject obj1, ZendarixDisplayObject obj2) {
		return obj1.compareTo(obj2);
	}
}
