/*
 * Slices one image into a three-by-three grid and draws it at any size. The four corners keep
 * their own size, and the edges and centre are tiled over the space between them. The constructor
 * reads the marker row and column once through createPatches, which fills the nine source
 * rectangles. setSize then derives the stretched middle spans from those rectangles, and each draw
 * method places its patch from the corner sizes plus those spans.
 */
package com.zendarix.ui.component.image;

import com.zendarix.Rectangle;
import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;

import fpmath.FPMath;

/**
 * A {@link NinePatchImage} built from a single image that is split in nine areas.
 * <br/> The first row and the first column of the image are markers: the transparent and
 * non-transparent pixels found there define the bounds of the different areas.
 * @see Color
 */
public class SingleImageNinePatch extends NinePatchImage {
	
	private static final LogInstance logger = Logger.createLogger("SingleImageNinePatch");

	// source rectangles of the nine patches
	private Rectangle topleft = new Rectangle();
	private Rectangle top = new Rectangle();
	private Rectangle topright = new Rectangle();
	private Rectangle left = new Rectangle();
	private Rectangle middle = new Rectangle();
	private Rectangle right = new Rectangle();
	private Rectangle bottomleft = new Rectangle();
	private Rectangle bottom = new Rectangle();
	private Rectangle bottomright = new Rectangle();
	
	/**
	 * Supplies both the marker pixels read by createPatches and the pixels drawn by every patch;
	 * recycle sets it to null.
	 */
	private ZendarixImage image;
	
	/**
	 * Destination size of the middle column and row, set in setSize and never below 1; the right
	 * column and bottom row start right after this span.
	 */
	private int stretchedwidth;
	private int stretchedheight;

	/**
	 * Creates a new {@link SingleImageNinePatch} with the specified size.
	 * @param width the width
	 * @param height the height
	 */
	public SingleImageNinePatch(int width, int height, ZendarixImage image, ZendarixCanvas canvas) {
		super(width, height, canvas);
		this.image = image;
		// Patches must come first, because setSize subtracts the corner widths and heights read
		// here.
		createPatches();
		setSize(width, height);
	}

	/**
	 * Creates a new {@link SingleImageNinePatch} with a size of 1x1.
	 */
	public SingleImageNinePatch(ZendarixImage image, ZendarixCanvas canvas) {
		this(1, 1, image, canvas);
	}

	/**
	 * Creates the Nine Patches reading the markers in the first row and column of the image.
	 */
	private void createPatches() {
		if(image != null) {
			int width = image.getWidth();
			int height = image.getHeight();
			
			// find the width of the patches
			topleft.x = 1;
			left.x = 1;
			bottomleft.x = 1;
			// Scans the marker row from x = 2 while pixels are non-transparent; the first
			// transparent pixel at x = i ends the left column, whose width is i - 1 since it
			// starts at x = 1. Example: opaque at x = 1..4 and transparent at x = 5 give width 4.
			for (int i = topleft.x + 1; i < width; i++) {
				if(Color.getAlpha(image.getPixel(i, 0)) != 0x00) {
					continue;
				}
				topleft.width = i - 1;
				left.width = i - 1;
				bottomleft.width = i - 1;
				break;
			}
			
			top.x = topleft.x + topleft.width;
			middle.x = left.x + left.width;
			bottom.x = bottomleft.x + bottomleft.width;
			// Scans on to the next non-transparent pixel, which ends the middle column; with left
			// width 4 and the first opaque pixel at x = 10, the middle width is 10 - 1 - 4 = 5,
			// covering x = 5..9.
			for (int i = top.x + 1; i < width; i++) {
				if(Color.getAlpha(image.getPixel(i, 0)) == 0x00) {
					continue;
				}
				top.width = i - 1 - topleft.width;
				middle.width = i - 1 - left.width;
				bottom.width = i - 1 - bottomleft.width;
				break;
			}
			
			// The right column takes every remaining pixel up to the image edge, with no closing
			// marker; in a 16-pixel-wide image the example gives x = 10 and width 6.
			int right_x = top.x + top.width;
			int right_width = width - right_x;
			topright.x = right_x;
			topright.width = right_width;
			right.x = right_x;
			right.width = right_width;
			bottomright.x = right_x;
			bottomright.width = right_width;
			
			// find the height for the patches
			topleft.y = 1;
			top.y = 1;
			topright.y = 1;
			// The same two scans down the marker column at x = 0 give the top and middle row
			// heights, both measured from y = 1.
			for (int i = topleft.y + 1; i < height; i++) {
				if(Color.getAlpha(image.getPixel(0, i)) != 0x00) {
					continue;
				}
				topleft.height = i - 1;
				top.height = i - 1;
				topright.height = i - 1;
				break;
			}
			
			left.y = topleft.y + topleft.height;
			middle.y = top.y + top.height;
			right.y = topright.y + topright.height;
			for (int i = left.y + 1; i < height; i++) {
				if(Color.getAlpha(image.getPixel(0, i)) == 0x00) {
					continue;
				}
				left.height = i - 1 - topleft.height;
				middle.height = i - 1 - top.height;
				right.height = i - 1 - topright.height;
				break;
			}
			
			// The bottom row takes every pixel below the middle row up to the image edge.
			int bottom_y = left.y + left.height;
			int bottom_height = height - bottom_y;
			bottomleft.y = bottom_y;
			bottomleft.height = bottom_height;
			bottom.y = bottom_y;
			bottom.height = bottom_height;
			bottomright.y = bottom_y;
			bottomright.height = bottom_height;
			
			logger.debug("createPatches() top left width = "+topleft.width);
		}
	}
	
	/**
	 * Tiles one source rectangle at 1:1 scale and full alpha from (x, y), using the rounded-up
	 * count of whole tiles that covers fillerWidth by fillerHeight. The last tile is drawn whole
	 * and can overhang the filler area: fillerWidth 10 with an area 4 wide gives 2 plus 1 for the
	 * remainder, so three tiles spanning 12 pixels.
	 */
	private void drawRepeated(ZendarixGraphics g, Rectangle area,
			int x, int y, int depth, int fillerWidth, int fillerHeight) {
		// Returns early for an empty area, since the divisions below need a non-zero width and
		// height.
		if(area.isEmpty() == true) {
			return;
		}
		
		int numWidth = fillerWidth/area.width;
		if(fillerWidth%area.width != 0) {
			numWidth++;
		}
		int numHeight = fillerHeight/area.height;
		if(fillerHeight%area.height != 0) {
			numHeight++;
		}
		
		for(int i = 0; i<numWidth; i++) {
			for(int j = 0; j<numHeight; j++) {
				int newX = x+area.width*i;
				int newY = y+area.height*j;
				g.drawImageRect(image, newX, newY, depth, area.x, area.y, area.width, area.height, FPMath.ONEPOINTZERO, 0xFF);
			}
		}
	}
	
	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#drawBottom(com.zendarix.application.ZendarixGraphics, int, int, int)
	 */
	@Override
	protected void drawBottom(ZendarixGraphics g, int x, int y, int depth) {
		drawRepeated(g, this.bottom, x+bottomleft.width, y+top.height+stretchedheight, depth, stretchedwidth, bottom.height);
	}

	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#drawBottomLeftCorner(com.zendarix.application.ZendarixGraphics, int, int, int)
	 */
	@Override
	protected void drawBottomLeftCorner(ZendarixGraphics g, int x, int y, int depth) {
		int newX = x;
		int newY = y+topleft.height+stretchedheight;
		g.drawImageRect(image, newX, newY, depth, bottomleft.x, bottomleft.y, bottomleft.width, bottomleft.height, FPMath.ONEPOINTZERO, 0xFF);
	}

	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#drawBottomRightCorner(com.zendarix.application.ZendarixGraphics, int, int, int)
	 */
	@Override
	protected void drawBottomRightCorner(ZendarixGraphics g, int x, int y, int depth) {
		// Starts after the left column width and the stretched span, so the columns line up
		// whatever the stretched size.
		int newX = x+bottomleft.width+stretchedwidth;
		int newY = y+topleft.height+stretchedheight;
		g.drawImageRect(image, newX, newY, depth, bottomright.x, bottomright.y, bottomright.width, bottomright.height, FPMath.ONEPOINTZERO, 0xFF);
	}

	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#drawLeft(com.zendarix.application.ZendarixGraphics, int, int, int)
	 */
	@Override
	protected void drawLeft(ZendarixGraphics g, int x, int y, int depth) {
		drawRepeated(g, this.left, x, y+topleft.height, depth, left.width, stretchedheight);
	}

	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#drawMiddle(com.zendarix.application.ZendarixGraphics, int, int, int)
	 */
	@Override
	protected void drawMiddle(ZendarixGraphics g, int x, int y, int depth) {
		drawRepeated(g, this.middle, x+left.width, y+top.height, depth, stretchedwidth, stretchedheight);
	}

	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#drawRight(com.zendarix.application.ZendarixGraphics, int, int, int)
	 */
	@Override
	protected void drawRight(ZendarixGraphics g, int x, int y, int depth) {
		drawRepeated(g, this.right, x+left.width+stretchedwidth, y+topright.height, depth, right.width, stretchedheight);
	}

	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#drawTop(com.zendarix.application.ZendarixGraphics, int, int, int)
	 */
	@Override
	protected void drawTop(ZendarixGraphics g, int x, int y, int depth) {
		drawRepeated(g, this.top, x+topleft.width, y, depth, stretchedwidth, top.height);
	}

	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#drawTopLeftCorner(com.zendarix.application.ZendarixGraphics, int, int, int)
	 */
	@Override
	protected void drawTopLeftCorner(ZendarixGraphics g, int x, int y, int depth) {
		int newX = x;
		int newY = y;
		g.drawImageRect(image, newX, newY, depth, topleft.x, topleft.y, topleft.width, topleft.height, FPMath.ONEPOINTZERO, 0xFF);
	}

	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#drawTopRightCorner(com.zendarix.application.ZendarixGraphics, int, int, int)
	 */
	@Override
	protected void drawTopRightCorner(ZendarixGraphics g, int x, int y, int depth) {
		int newX = x+topleft.width+stretchedwidth;
		int newY = y;
		g.drawImageRect(image, newX, newY, depth, topright.x, topright.y, topright.width, topright.height, FPMath.ONEPOINTZERO, 0xFF);
	}

	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#getFixedHeight()
	 */
	@Override
	public int getFixedHeight() {
		// The top-left corner height serves as the fixed border height;
		// StateListNinePatchImageComponent uses it and getFixedWidth as padding.
		return topleft.height;
	}

	/**
	 * @see com.zendarix.ui.component.image.NinePatchImage#getFixedWidth()
	 */
	@Override
	public int getFixedWidth() {
		return topleft.width;
	}

	@Override
	public void recycle() {
		super.recycle();
		// Releases the image and clears the field, after which setSize skips its work.
		if(image != null) {
			image.recycle();
			image = null;
		}
		
	}
	

	/**
	 * @see NinePatchImage#setSize(int, int)
	 */
	@Override
	public void setSize(int width, int height) {
		// Without an image the patch sizes are unknown, so neither the stretched spans nor the
		// superclass size are updated.
		if(image != null) {
			// The requested width minus both side columns, floored at 1: width 30 with side
			// columns 4 and 6 gives 20, and width 5 gives 1.
			stretchedwidth = Math.max(1, width-topleft.width-topright.width);
			stretchedheight = Math.max(1, height-topleft.height-bottomleft.height);
			super.setSize(width, height);
		}
	}
}
