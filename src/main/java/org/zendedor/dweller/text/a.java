/*
 * Segment that reads its command data as a type token and an optional index, so a marker can name
 * a map tile or an item sprite and take that graphic's size from the canvas.
 */
package org.zendedor.dweller.text;

import com.zendarix.ui.Color;
import com.zendarix.ui.component.text.Segment;

import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.action.GameHandler;

public class a extends Segment {

	private int mapIndex;
	private int itemIndex;

	public final int getMapIndex() {
		return mapIndex;
	}

	public final int getItemIndex() {
		return itemIndex;
	}

	public final boolean hasMap() {
		return isCommand() && mapIndex >= 0;
	}

	public final boolean hasItem() {
		return isCommand() && itemIndex >= 0;
	}

	@Override
	public void init(String str, int x, int y, Color fg, char style) {
		super.init(str, x, y, fg, style);

		GameCanvas canvas = (GameCanvas) GameHandler.getInstance().getApplication().getCanvas();
		dataLexer.reset(str);

		// command data: a type token followed by an optional tile index
		String type = dataLexer.nextToken();
		// For data "m 12", mapIndex becomes 12, itemIndex -1, and the size is the canvas's map
		// tile size; a type without an index keeps the size set by super.init.
		if (type.equals("m")) {
			itemIndex = -1;
			if (dataLexer.hasNext()) {
				mapIndex = Integer.parseInt(dataLexer.nextToken());
				width = canvas.getMapTileWidth();
				height = canvas.getMapTileHeight();
			} else {
				mapIndex = -1;
			}
		} else if (type.equals("i")) {
			mapIndex = -1;
			if (dataLexer.hasNext()) {
				itemIndex = Integer.parseInt(dataLexer.nextToken());
				width = canvas.getItemWidth();
				height = canvas.getItemHeight();
			} else {
				itemIndex = -1;
			}
		} else {
			mapIndex = -1;
			itemIndex = -1;
		}
	}
}
