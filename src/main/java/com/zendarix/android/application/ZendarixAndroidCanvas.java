/*
 * SurfaceView that implements ZendarixCanvas and connects Android drawing, sizing, key and touch
 * input to a ZendarixApplication. redraw locks the holder's canvas and hands it to onDraw. onDraw
 * refreshes CANVAS_WIDTH and CANVAS_HEIGHT, clips to them, lends the canvas to one reused
 * ZendarixAndroidGraphics for app.render, and then detaches it. Touches pass through a
 * VersionedGestureDetector back into onDown, onMove and onUp, and keys pass through onKey; both go
 * on to the application's input handler. Size changes from layout or drawing call
 * app.screenSizeChanged.
 */
package com.zendarix.android.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Region;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zendarix.android.app.VersionedGestureDetector;
import com.zendarix.application.ZendarixApplication;
import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixImage;

import fpmath.FPMath;

/**
 * The {@code ZendarixAndroidCanvas} class is the Android implementation of the Zendarix canvas.
 */
@SuppressWarnings("deprecation")
public class ZendarixAndroidCanvas extends SurfaceView implements SurfaceHolder.Callback,
                                                                  View.OnKeyListener,
    	  																													VersionedGestureDetector.OnGestureListener, ZendarixCanvas {

  /** Canvas size */
  public int CANVAS_WIDTH = 1;
  /**
   * Public and mutable; both stay at 1 until onSizeChanged or onDraw sets real values.
   */
  public int CANVAS_HEIGHT = 1;
  
  /** Pixel format */
  protected int pixelFormat = PixelFormat.RGBA_8888;
  
	/** The bitmap configuration used for Bitmap creation. */
  protected Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	
	/** The Zendarix application */
	protected ZendarixApplication app;
	
  /** Android graphics */
  protected ZendarixAndroidGraphics graphics;
	
	/** The asset manager */
	protected AssetManager assets;
  
	/** Gesture detector */
  private VersionedGestureDetector gestureDetector;  

  /**
   * Constructor
   */
  public ZendarixAndroidCanvas(ZendarixApplication app, AssetManager assets) {
    // The application must also be an Activity; otherwise this cast throws ClassCastException.
    super((Activity) app);
    
    this.app    = app;
    this.assets = assets;  

    app.log("DwellerAndroidCanvas()");
    
    setFocusable(true);
    setFocusableInTouchMode(true);
    setOnKeyListener(this);
    
    gestureDetector = VersionedGestureDetector.newInstance((Context) app, this);
    
    // Built with no canvas. onDraw attaches one for each frame and clears it afterwards, so this
    // object has a drawing target only during app.render.
    graphics = createGraphics(null);
    
    SurfaceHolder holder = getHolder();
    // This registration drives surfaceCreated, which applies pixelFormat to the surface.
    holder.addCallback(this);
    
    setPadding(0, 0, 0, 0);
  }
  
	public ZendarixImage createZendarixImage(int width, int height) {
		app.log("createDwellerImage() " + width + "x" + height);

		ZendarixImage image = null;
		// Any exception or error from bitmap creation, such as non-positive sizes or running out
		// of memory, is printed and the method returns null, so callers have to check the result.
		try {
			Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
			image = new ZendarixAndroidImage(bitmap, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error err) {
			err.printStackTrace();
		}

		return image;
	}

	public ZendarixAndroidGraphics createGraphics(Canvas canvas) {
		return new ZendarixAndroidGraphics(this, canvas);
	}

	public int getCanvasHeight() {
		return this.CANVAS_HEIGHT;
	}

	public int getCanvasWidth() {
		return this.CANVAS_WIDTH;
	}

	public int getDisplayScale() {
		// Returns FPMath's fixed-point one as the display scale.
		return FPMath.ONEPOINTZERO;
	}

	public boolean hasAlphaBlendingSupport() {
		return true;
	}

	public boolean hasMutableImageSupport() {
		return true;
	}

	public boolean hasRenderTimeBitmapScalingSupport() {
		return true;
	}

	public boolean hasTransparentMutableImageSupport() {
		return true;
	}

	public boolean isTouchEnabled() {
		return true;
	}

	public void onApplicationPaused() {
	}

	public void onApplicationResumed() {
	}
	
  // Javadoc description not needed, implementation-specified method inherited from OnGestureListener.
  public void onDown(float x, float y) {
    app.log("onDown()");
    // The int cast truncates toward zero, so a touch at 12.9 reaches the handler as 12.
    app.getInputHandler().handlePointerPressed((int) x, (int) y);
  }

  /**
   * onDraw()
   *
   * @param graphics Canvas
   */
  public void onDraw(Canvas graphics) {
    if (graphics != null) {
      // The view's top offset is subtracted from the canvas height before comparing. A mismatch
      // stores both values and calls updateSize before anything is drawn.
      if ( (CANVAS_WIDTH != graphics.getWidth()) || (CANVAS_HEIGHT != graphics.getHeight() - getTop()) ) {
        CANVAS_WIDTH  = graphics.getWidth();
        CANVAS_HEIGHT = graphics.getHeight() - getTop();
        updateSize();
      }

      // Disallow drawing beyond the canvas area.
      graphics.clipRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT, Region.Op.REPLACE);
      
      // Set the Android canvas in the Zendarix graphics object.
      this.graphics.setDrawingCanvas(graphics);

      // Have the Zendarix application render itself.
      app.render(this.graphics);

      // Done. Unset the Android canvas.
      this.graphics.setDrawingCanvas(null);
    }
  }
	
	/**
	 * Volume keys skip the input handler and return false, so the system still handles them. Every
	 * other key is forwarded on press and on release. BACK alone returns true, which consumes it
	 * so it does not reach the activity's own back handling.
	 */
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
    boolean eventHandled = false;

	  app.log("ZendarixAndroidCanvas.onKey() " + keyCode);

	  if ( (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP) &&
	       (keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) ) 
	  {
	    // Only down and up are forwarded; any other key action is dropped.
	    switch (keyEvent.getAction()) {
	      case KeyEvent.ACTION_DOWN:
	        app.getInputHandler().handleKeyPress(keyEvent.getKeyCode());
	        break;
	      case KeyEvent.ACTION_UP:
	        app.getInputHandler().handleKeyRelease(keyEvent.getKeyCode());
	        break;
	    }
	  
      if (keyCode == KeyEvent.KEYCODE_BACK) {
    	eventHandled = true;
      }	    
	  }
	  
    return eventHandled;
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    
    app.log("DwellerAndroidCanvas.onLayout() " + left + " " + top + " " + right + " " + bottom);
    
    super.onLayout(changed, left, top, right, bottom);
  }	
  
  // Javadoc description not needed, implementation-specified method inherited from OnGestureListener.
	public void onMove(float x, float y) {
	  app.getInputHandler().handlePointerDragged((int) x, (int) y);
	}

	/**
	 * On size changed.
	 */
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    app.log("DwellerAndroidCanvas.onSizeChanged() " + width + "x" + height);
    
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		CANVAS_WIDTH  = width;
		CANVAS_HEIGHT = height;
		
		updateSize();
	}
	
	// Javadoc description not needed, implementation-specified method inherited from OnGestureListener.
	public boolean onTouchEvent(MotionEvent event) {
    app.log("onTouch()");
    // The detector's result is ignored and every touch event is claimed.
    gestureDetector.onTouchEvent(event);
    return true;
  }
  
	// Javadoc description not needed, implementation-specified method inherited from OnGestureListener.
  public void onUp(float x, float y) {
    app.getInputHandler().handlePointerReleased((int) x, (int) y);
  }
    
  /**
   * Locks the whole surface and draws synchronously on the calling thread. It posts the canvas in
   * finally only if the lock succeeded. When the surface is not ready, lockCanvas gives null and
   * onDraw skips drawing. Calling onDraw directly is why the lint warning is suppressed.
   */
  @SuppressLint("WrongCall")
  public void redraw() {
		Canvas _canvas = null;
		SurfaceHolder _holder = getHolder();
		try {
			_canvas = _holder.lockCanvas(null);
			onDraw(_canvas);
		} 
		finally 
		{
			if (_canvas != null) {
				_holder.unlockCanvasAndPost(_canvas);
			}
		}
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    app.log("surfaceChanged() format = " + format + " " + width + "x" + height);
  }

  public void surfaceCreated(SurfaceHolder holder) {
    app.log("surfaceCreated() format " + pixelFormat);
    // Reapplies the RGBA_8888 format each time a surface is created.
    holder.setFormat(pixelFormat);
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    app.log("surfaceDestroyed()");
  }

  /**
   * Called from both onSizeChanged and onDraw, so a single resize can notify the application twice
   * when the view's top offset is not zero.
   */
  protected void updateSize() {
    app.screenSizeChanged();
  }
}
