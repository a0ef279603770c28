/*
 * Base SurfaceView for game drawing. It tracks the canvas size, times successive redraws, routes
 * touches to a gesture detector and starts the activity's main loop once the surface exists. The
 * main loop locks the holder's canvas and calls the final onDraw, which refreshes the stored size,
 * calls sizeChanged if it differs, and then calls redraw with the milliseconds since the previous
 * frame. Subclasses add behaviour by overriding redraw, sizeChanged and the onDown, onMove and
 * onUp callbacks.
 */
package com.zendarix.android.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * This class represents a Zendarix touch view.
 * 
 */
public class ZendarixTouchView extends SurfaceView implements SurfaceHolder.Callback, 
                                                              View.OnKeyListener, 
  																															VersionedGestureDetector.OnGestureListener {  																														
  																																															
  /** Application */
  private ZendarixActivity app;
  
  /** Gesture detector */
  private VersionedGestureDetector gestureDetector; 
  
  /** Canvas size */
  protected int canvasWidth = 1;
  /**
   * Both sizes stay at 1 until onSizeChanged or onDraw supplies real values.
   */
  protected int canvasHeight = 1;
  
  /**
   * Set at construction, so the first redraw's elapsed time covers the whole wait from
   * construction to the first frame.
   */
  private long redrawTimestamp = System.currentTimeMillis();
  
  /**
   * Constructor
   */
  public ZendarixTouchView(ZendarixActivity app) {
    super(app);
    
    this.app = app;
    
    setFocusable(true);
    setFocusableInTouchMode(true);
    setOnKeyListener(this);
    
    // The detector reports down, move and up back to this view's own listener methods.
    gestureDetector = VersionedGestureDetector.newInstance(app, this);
  	
    // Registering this callback is what makes surfaceCreated run, and surfaceCreated starts the
    // main loop.
    getHolder().addCallback(this);
    
    setPadding(0, 0, 0, 0);
  }
  
	public final void clearScreen(Canvas graphics, int color)
	{
		// Fills from the origin to the stored canvas size rather than to the Canvas object's own
		// bounds.
		int width = this.canvasWidth;
		int height = this.canvasHeight;
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		graphics.drawRect(0.0F, 0.0F, width, height, paint);
	}

	public final int getCanvasHeight() {
		return this.canvasHeight;
	}
	
	public final int getCanvasWidth() {
		return this.canvasWidth;
	}

  /**
   * Is the display set to landscape mode? 
   */
  public final boolean isLandscapeMode() {
    return canvasWidth > canvasHeight;
  }
  
	@Override
	public final void onDraw(Canvas graphics) {
    if (graphics != null) {
      // Height is compared after subtracting getTop(), the view's offset within its parent. For
      // example, a 1280-high canvas with the view at top 50 gives canvasHeight 1230. A mismatch
      // updates both sizes and calls sizeChanged before any drawing.
      if ( (canvasWidth != graphics.getWidth()) || (canvasHeight != graphics.getHeight() - getTop()) ) {
        Log.d("ZendarixTouchCanvas", "onDraw() size changed!");
        canvasWidth  = graphics.getWidth();
        canvasHeight = graphics.getHeight() - getTop();
        sizeChanged();
      }

      // The timestamp is taken after redraw returns, so the next interval runs from the end of
      // this redraw, not its start.
      redraw(graphics, (System.currentTimeMillis() - redrawTimestamp));
      redrawTimestamp = System.currentTimeMillis();
    }
  }
	
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Returns false for every key, so keys continue to default handling.
    boolean eventHandled = false;
    
    return eventHandled;
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    
    super.onLayout(changed, left, top, right, bottom);
  }
	
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		
		this.canvasWidth = width;
		this.canvasHeight = height;
		sizeChanged();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    gestureDetector.onTouchEvent(event);
    // Claims every touch event whatever the detector did with it.
    return true;    
	}	
	  
  protected void redraw(Canvas canvas, long elapsedTime) {
  }
  
  protected void sizeChanged() {
  }
  
  // Empty Android SurfaceHolder.Callback implementations
  
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The activity's startMainLoop does nothing if its main loop field is null.
    app.startMainLoop();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }

  @Override
  public void onDown(float x, float y) {
  }

  @Override
  public void onMove(float x, float y) {
  }

  @Override
  public void onUp(float x, float y) {
  }
}
