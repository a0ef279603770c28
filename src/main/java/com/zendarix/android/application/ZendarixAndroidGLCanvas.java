/*
 * Hosts a ZendarixApplication on an OpenGL ES 2 surface whose renderer comes from a subclass,
 * draws a frame only when asked, and forwards keys and gestures to the application's input
 * handler. onSizeChanged and onDraw record the size in CANVAS_WIDTH and CANVAS_HEIGHT, then tell
 * the application through updateSize. renderFrame clears the translation on the shared graphics
 * object and then lets the application draw through it. That graphics object sends its GL calls to
 * this canvas's renderer field.
 */
package com.zendarix.android.application;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zendarix.android.app.VersionedGestureDetector;
import com.zendarix.android.gles.SimpleGLRenderer;
import com.zendarix.application.ZendarixApplication;
import com.zendarix.application.ZendarixCanvas;
import com.zendarix.application.ZendarixImage;

import fpmath.FPMath;

public abstract class ZendarixAndroidGLCanvas extends GLSurfaceView implements View.OnKeyListener,
	VersionedGestureDetector.OnGestureListener, ZendarixCanvas {
	/**
	 * These start at 1 and hold that value until onSizeChanged or onDraw stores a real size.
	 */
	public int CANVAS_WIDTH = 1;
	public int CANVAS_HEIGHT = 1;
	protected int pixelFormat = PixelFormat.RGBA_8888;
	protected Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	protected ZendarixApplication app;
	protected SimpleGLRenderer renderer;
	protected AssetManager assets;
	private VersionedGestureDetector gestureDetector;
	protected ZendarixAndroidGLGraphics graphics;

	/** Base constructor. */
	public ZendarixAndroidGLCanvas(ZendarixApplication app, AssetManager assets,
		Context context) {
		super(context);
		this.app = app;
		this.assets = assets;

		app.log("ZendarixAndroidGLCanvas()");

		// Requests an OpenGL ES 2.0 context; GLSurfaceView requires this call before setRenderer.
		this.setEGLContextClientVersion(2);

		this.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR
			| GLSurfaceView.DEBUG_LOG_GL_CALLS);

		// createRenderer runs during construction, before the subclass's own field initializers
		// have run.
		renderer = createRenderer();

		// setRenderer must come before setRenderMode, because GLSurfaceView rejects setRenderMode
		// until a renderer is set.
		this.setRenderer(renderer);
		// Render only when requestRender is called by the application
		// (redraw).
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Ensure we can process key events
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnKeyListener(this);

		// Gesture support
		gestureDetector = VersionedGestureDetector.newInstance((Context) app, this);

		// Made after the renderer because the graphics object draws through canvas.renderer.
		graphics = this.createGraphics();
		this.setPadding(0, 0, 0, 0);
	}

	/**
	 * Logs the requested size and returns null, in line with hasMutableImageSupport reporting
	 * false.
	 */
	public ZendarixImage createZendarixImage(int width, int height) {
		app.log("createDwellerImage() " + width + "x" + height);
		return null;
	}

	public ZendarixAndroidGLGraphics createGraphics() {
		return new ZendarixAndroidGLGraphics(this);
	}

	protected abstract SimpleGLRenderer createRenderer();

	public int getCanvasHeight() {
		return CANVAS_HEIGHT;
	}

	public int getCanvasWidth() {
		return CANVAS_WIDTH;
	}

	/**
	 * ONEPOINTZERO is fixed-point 1, so the GL graphics, after dividing by ONEPOINTZERO, applies a
	 * factor of 1.0.
	 */
	public int getDisplayScale() {
		return FPMath.ONEPOINTZERO;
	}

	public boolean hasAlphaBlendingSupport() {
		return true;
	}

	public boolean hasMutableImageSupport() {
		return false;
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

	/**
	 * Gesture coordinates arrive as floats and are truncated to whole pixels.
	 */
	public void onDown(float x, float y) {
		app.log("onDown()");
		app.getInputHandler().handlePointerPressed((int) x, (int) y);
	}

	/**
	 * The height excludes the view's top offset; a 1080x1920 canvas with getTop() of 50 gives
	 * 1080x1870. updateSize runs only when a value changes, and a null canvas skips everything,
	 * including the super call.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		app.log("DwellerAndroidGLCanvas.onDraw() " + canvas);
		if (canvas != null) {
			if (CANVAS_WIDTH != canvas.getWidth()
				|| CANVAS_HEIGHT != canvas.getHeight() - getTop()) {
				CANVAS_WIDTH = canvas.getWidth();
				CANVAS_HEIGHT = canvas.getHeight() - getTop();
				this.updateSize();
			}

			super.onDraw(canvas);
		}
	}

	/**
	 * Volume keys return false so the system can handle them. Other keys reach the input handler
	 * on down and up; any other action is ignored. Only KEYCODE_BACK (4) is reported as consumed.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// If the key is reserved for controlling volume then do NOT consume the
		// key event
		boolean doNotConsumeKeyEvent = keyCode == KeyEvent.KEYCODE_VOLUME_UP
			|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
			|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;

		app.log("ZendarixAndroidCanvas.onKey() " + keyCode);

		if (!doNotConsumeKeyEvent) {
			switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					app.getInputHandler().handleKeyPress(event.getKeyCode());
					break;
				case KeyEvent.ACTION_UP:
					app.getInputHandler().handleKeyRelease(event.getKeyCode());
					break;
			}

			// If back button then return true to consume the event
			if (keyCode == 4) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		app.log("DwellerAndroidGLCanvas.onLayout() " + l + " " + t + " " + r + " " + b);
		super.onLayout(changed, l, t, r, b);
	}

	public void onMove(float x, float y) {
		app.getInputHandler().handlePointerDragged((int) x, (int) y);
	}

	/**
	 * Stores the raw view size without subtracting getTop(), and it always notifies the
	 * application.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		app.log("DwellerAndroidGLCanvas.onSizeChanged() " + w + "x" + h);
		super.onSizeChanged(w, h, oldw, oldh);
		CANVAS_WIDTH = w;
		CANVAS_HEIGHT = h;
		this.updateSize();
	}

	/** Callback invoked when the touch screen sends us a new event. */
	public boolean onTouchEvent(MotionEvent event) {
		app.log("onTouch()");
		gestureDetector.onTouchEvent(event);
		return true;
	}

	public void onUp(float x, float y) {
		app.getInputHandler().handlePointerReleased((int) x, (int) y);
	}

	/**
	 * In RENDERMODE_WHEN_DIRTY, this call schedules a frame on the GL thread.
	 */
	public void redraw() {
		this.requestRender();
	}

	/** Renders the content of this canvas. */
	public void renderFrame() {
		graphics.resetTranslation();
		app.render(graphics);
	}

	/**
	 * Called when the size of the canvas has changed. Notifies the
	 * application that the size has changed.
	 */
	protected void updateSize() {
		app.screenSizeChanged();
	}
}
