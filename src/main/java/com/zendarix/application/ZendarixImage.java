/*
 * Platform-neutral image: its size, pixel reads, fill, a graphics context for drawing, a
 * mutability check and recycle.
 */
package com.zendarix.application;

public interface ZendarixImage {
    public ZendarixGraphics getGraphics();
    
    public int getWidth();
    
    public int getHeight();
    
    public int getPixel(int x, int  y);
    
    public boolean isMutable();
    
    public void fill(int color);
    
    public void recycle();
}
