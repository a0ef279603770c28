package com.zendarix.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Vibrator;

/**
 * This class defines a generic interface for a Android game.
 */
public abstract class ZendarixActivity extends Activity {

  /** The instance of this activity */
  private static ZendarixActivity instance;
	
  /** Vibrator service */
  protected Vibrator vibrator;

  /** Game view controller */
  protected ZendarixTouchView view;

  /** Main loop controller */
  protected ZendarixMainLoop mainLoop;
  
  /**
   * Gets the vibrator service.
   * 
   * @return the vibrator service
   */
  public static Vibrator getVibrator() {
    // instance is assigned in the constructor, so both static helpers need an activity to have
    // been constructed first.
    return instance.vibrator;
  }
  
  /**
   * Vibrates for the given duration, in milliseconds. 
   */
  public static void vibrate(long duration) {
    // Does nothing when the vibrator service lookup returned null.
    if (instance.vibrator != null) {
      instance.vibrator.vibrate(duration);  
    }
  }
  
  /**
   * Constructs and returns the main loop object.
   * 
   * @return the main loop object
   */
	public abstract ZendarixMainLoop createMainLoop();
	
	/**
	 * Constructs and returns the canvas view.
	 * 
	 * @return the canvas view
	 */
	public abstract ZendarixTouchView createView();
	
	/**
	 * Constructor
	 */
	public ZendarixActivity() {
	  super();
	  
	  // The static helpers reach only the most recently constructed activity.
	  instance = this;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the vibrator service.
		vibrator = (Vibrator) getSystemService(Activity.VIBRATOR_SERVICE);
		
		// Initialize viewer.
    view = createView();
		// Focus is requested so that key events reach the view.
		view.requestFocus();
		setContentView(view);
		
		// Initialize main loop.
		mainLoop = createMainLoop();
  }
  
  @Override
  public void onPause() {
    // The loop is paused before super.onPause() and resumed only after super.onResume(), so it
    // runs only while the activity is resumed.
    if (mainLoop != null) {
      mainLoop.pauseMainLoop();
    }
    
    super.onPause();
  }
  
  @Override
  public void onResume() {
    super.onResume();

    if (mainLoop != null) {
      mainLoop.resumeMainLoop();
    }
  }
	
	/**
	 * Called from the view's surfaceCreated, so the loop starts only after a surface exists.
	 */
	public void startMainLoop() {
	  if (mainLoop != null) {
	    mainLoop.startMainLoop();
	  }	  
	}
}
