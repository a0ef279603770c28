package com.zendarix.android.app;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.zendarix.MainLoop;

/**
 * This class controls the main game loop.
 */
public class ZendarixMainLoop extends MainLoop {
  /** Zendarix view */
  private ZendarixTouchView view;
  
  /** Bitmap canvas surface */
  private SurfaceHolder holder;

  /** Constructor */
  public ZendarixMainLoop(ZendarixTouchView view, int frameInterval) {
    super(frameInterval);
    
    this.view = view;
    this.holder = view.getHolder();
  }
  
  /**
   * Updates the canvas rendering.
   */
  private void updateCanvas() {
    // lockCanvas can return null when no surface is available. onDraw ignores a null canvas, and
    // the post is then skipped.
    Canvas c = null;
    
    try {
      // Lock the bitmap canvas.
      c = holder.lockCanvas(null);
      
      synchronized (holder) {
        // Update graphics and logical data.
        view.onDraw(c);
      }
    } finally {
      // Re-render bitmap canvas.
      if (c != null) {
        holder.unlockCanvasAndPost(c);
      }
    }
  }
  
  @Override
  protected void done() {
    // Bail out of this function only after the main loop thread exits its main loop.
    boolean waiting = true;
    // join() is retried after every interrupt, so done() never returns while the loop thread is
    // still running.
    while (waiting) {
      try {
          join();
          waiting = false;
      } catch (InterruptedException e) { }
    }
    
    // Call the inherited method.
    super.done();
  }
  
  @Override
  protected void init() {
    super.init();
  }
  
  @Override
  protected void update(long elapsedTime) {
    updateCanvas();
    
    // We are done with the update; invoke the inherited method.
    super.update(elapsedTime);
  }
}
