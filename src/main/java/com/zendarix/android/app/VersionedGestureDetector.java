/*
 * Picks a touch handler suited to the platform SDK level and forwards single-pointer down, move
 * and up events, with their coordinates, to a listener. newInstance builds the detector and only
 * afterwards sets the package-visible listener field, which onTouchEvent then uses. Coordinates
 * come from the event's primary position. On Froyo and later, each event first passes through a
 * ScaleGestureDetector and then goes on to the same dispatch.
 */
package com.zendarix.android.app;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public abstract class VersionedGestureDetector {
  private static final String TAG = "VersionedGestureDetector";

  /**
   * Assigned by newInstance after the detector is built; onTouchEvent calls it without a null
   * check.
   */
  OnGestureListener mListener;

  public interface OnGestureListener {
    public void onDown(float x, float y);
    public void onMove(float x, float y);
    public void onUp(float x, float y);
  }

  public abstract boolean onTouchEvent(MotionEvent event);

  /**
   * Below ECLAIR it builds Cupcake. From ECLAIR up to FROYO it builds Eclair, which adds nothing
   * to Cupcake. From FROYO on it builds Froyo, which needs the context for its scale detector.
   */
  public static VersionedGestureDetector newInstance(Context context, OnGestureListener listener) {
    final int sdkVersion = Build.VERSION.SDK_INT;
    VersionedGestureDetector detector = null;
    if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
      detector = new CupcakeDetector();
    } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
      detector = new EclairDetector();
    } else {
      detector = new FroyoDetector(context);
    }
    Log.d(TAG, "Created new " + detector.getClass());
    detector.mListener = listener;
    return detector;
  }

  static class CupcakeDetector extends VersionedGestureDetector {
    private CupcakeDetector() {
    }

    float getActiveX(MotionEvent event) {
      return event.getX();
    }

    float getActiveY(MotionEvent event) {
      return event.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // Only these three actions reach the listener. Any other action value is ignored, yet the
      // method still returns true for every event.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          mListener.onDown(getActiveX(event), getActiveY(event));
          break;

        case MotionEvent.ACTION_UP:
          mListener.onUp(getActiveX(event), getActiveY(event));
          break;

        case MotionEvent.ACTION_MOVE:
          mListener.onMove(getActiveX(event), getActiveY(event));
          break;
      }
      return true;
    }
  }

  static class EclairDetector extends CupcakeDetector {
    private EclairDetector() {
      super();
    }
  }

  static class FroyoDetector extends EclairDetector {

    private ScaleGestureDetector mDetector;

    public FroyoDetector(Context context) {
      super();
      // Scale gestures are consumed; pointer events still reach the listener.
      mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
          return true;
        }
      });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // The scale detector sees the event first and its result is discarded. The same event then
      // always goes to the inherited dispatch.
      mDetector.onTouchEvent(event);
      return super.onTouchEvent(event);
    }
  }
}
