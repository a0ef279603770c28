/*
 * Describes the host's drawing surface: its size and scale, image creation, redraw requests and
 * pause and resume notices, plus capability flags to check before relying on mutable, transparent
 * or alpha-blended images.
 */
package com.zendarix.application;

public interface ZendarixCanvas {
    public ZendarixImage createZendarixImage(int width, int height);
    
    public boolean hasTransparentMutableImageSupport();
    
    public boolean isTouchEnabled();
    
    public int getDisplayScale();
    
    public int getCanvasWidth();
    
    public int getCanvasHeight();
    
    public void redraw();
    
    public void onApplicationPaused();
    
    public void onApplicationResumed();
    
    public boolean hasRenderTimeBitmapScalingSupport();
    
    public boolean hasMutableImageSupport();
    
    public boolean hasAlphaBlendingSupport();
}
