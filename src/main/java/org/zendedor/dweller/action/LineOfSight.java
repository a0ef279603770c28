package org.zendedor.dweller.action;

/* Line of sight algorithm based on recursive shadow-casting.
 * Takes start pos(x, y) and radius of visibility
 */
public final class LineOfSight {
	
    /**
     * Column oct holds xx, xy, yx and yy for one of the 8 octants, mapping octant-local (dx, dy)
     * onto map coordinates.
     */
    private static int[][] m = {
            {1, 0, 0, -1, -1, 0, 0, 1},
            {0, 1, -1, 0, 0, -1, 1, 0},
            {0, 1, 1, 0, 0, -1, -1, 0},
            {1, 0, 0, 1, -1, 0, 0, -1}
    };
    
	public LineOfSight() {}

	// seen: mark opaque squares within the radius too; force: treat no square as opaque
	private static void castOctant(Level level, int cx, int cy, int row, int start, int end, int radius, int radius_sq, int xx, int xy, int yx, int yy, int id, boolean seen, boolean force) {
        if (start < end) {
            return;
        }
        int new_start = 0;

        for (int j = row; j < radius + 1; j++) {
        	int dx = -j;
        	int dy = -j - 1;
        	boolean blocked = false;

        	while (dy <= 0) {
        		dy++;
        		// Translate the dx, dy coordinates into map coordinates:
        		int X = cx + dy * xx + dx * xy;
                int Y = cy + dy * yx + dx * yy;
                // Skip squares outside the 35x35 map
                if (X >= 35 || X < 0 || Y >= 35 || Y < 0) {
                    continue;
                }
                // l_slope and r_slope store the slopes of the left and right
                // extremities of the square we're considering (fixed point, 8 fraction bits):
	        	int l_slope = ((dy * 256 - 128) * 256) / (dx * 256 + 128);
	        	int r_slope = ((dy * 256 + 128) * 256) / (dx * 256 - 128);
	
	        	if (start < r_slope) {
	        		continue;
	        	}
	        	else if (end > l_slope) {
	        		break;
	        	} else {
                    int distance_sq = dx * dx + dy * dy;
                    boolean opaque = level.blocksSight(X, Y) && !force;

                    if ((distance_sq <= radius_sq) && (seen || !opaque)) {
                        level.markVisible(X, Y);
                    }
                    else if (level.isLit(X, Y)) {
                        level.markVisible(X, Y);
                    }

		                // While crossing opaque squares, new_start follows the right edge of the
		                // latest one. The first clear square resumes the scan from that edge.
		                if (blocked) {
		                    if (opaque) {
		                        new_start = r_slope;
		                        continue;
		                    } else {
		                        blocked = false;
		                        start = new_start;
		                    }
		                } else {
		                    if (opaque && j < radius) {
		                        blocked = true;
		                        castOctant(level, cx, cy, j + 1, start, l_slope, radius, radius_sq, xx, xy, yx, yy, id + 1, seen, force);
		                        new_start = r_slope;
		                    }
		                }
		            }
	        	}
	        	// A row that ends blocked stops this scan; the recursive call already covered the
	        	// visible part beyond it.
	        	if (blocked) {
	        		break;
                }
        }
    }
	
	/**
	 * radius only sets the squared-distance cutoff; scan depth is bounded by the 35-cell map.
	 * Squares beyond the cutoff are still marked when lit. The start slope 1 << 8 is 1.0.
	 */
	public static void computeFov(Level level, int cx, int cy, int radius, boolean force) {
	        int radius2 = radius * radius;
	        // We know light spreads 360 degrees, but we're dealing with a map composed of squares, not circles, remember?
	        // This means that we must send castOctant for every octant we want to reveal.
	        for (int oct = 0; oct < 8; oct++) {
	        	castOctant(level, cx, cy, 1, 1 << 8, 0, Math.max(35, 35), radius2, m[0][oct], 
	        		m[1][oct], m[2][oct], m[3][oct], 0, true, force);
	        }
	        
	        // The starting square will never be displayed in the preceding loop:
	        level.markVisible(cx, cy);
    }
}
