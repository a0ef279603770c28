/*
 * Logs a pending OpenGL ES error with the operation name, then throws a RuntimeException with it.
 */
package com.zendarix.android.gles;

import android.opengl.GLES20;
import android.util.Log;

public class ErrorUtil {
    
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("GLES20_ERROR_UTIL", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
    
}
