/*
 * Turns bitmaps into OpenGL ES 2.0 2D textures and deletes them again. The resource overload
 * decodes an unscaled bitmap, and the one-argument bitmap overload picks nearest filtering. Both
 * pass into createTexture(Bitmap, int), which generates a handle, sets filtering and repeat
 * wrapping, uploads level 0 and recycles the bitmap. The calls must run on the thread that owns
 * the GL context; a zero handle makes the method log and return null.
 */
package com.zendarix.android.gles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

public class TextureUtils {
    public static final LogInstance logger = Logger.createLogger(TextureUtils.class);
    
    public static Texture createTexture(Context context, int resourceid) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled off the decoder keeps the image's stored pixel size instead of scaling for
        // screen density, so the texture size matches the file.
        options.inScaled = false;
        
        return createTexture(BitmapFactory.decodeResource(context.getResources(), resourceid, options));
    }
    
    public static Texture createTexture(Bitmap bitmap) {
        return createTexture(bitmap, GLES20.GL_NEAREST);
    }

    public static Texture createTexture(Bitmap bitmap, int filter) {
        Texture texture = null;
        
        final int[] textureHandles = new int[1];
        
        GLES20.glGenTextures(1, textureHandles, 0);
        
        // A generation error is only logged here; the handle check below decides the outcome.
        int gle = GLES20.glGetError();
        if (gle != 0) {
            logger.debug("createTexture() " + gle);
        }
        logger.debug("createTexture()" + textureHandles[0]);
        
        // GL never hands out 0 as a texture name, so 0 means no texture was created.
        if (textureHandles[0] != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandles[0]);
            
            // No mipmaps are uploaded, so the filter passed in should be a non-mipmap mode such as
            // GL_NEAREST or GL_LINEAR.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,  filter);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);

            // Coordinates outside 0..1 tile the image on both axes.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            
            // Width and height are read before recycle, because a recycled bitmap can no longer be
            // used; the caller's bitmap is unusable after this call.
            texture = new Texture(textureHandles[0], bitmap.getWidth(), bitmap.getHeight()); 
            bitmap.recycle();
        } else {
            logger.error("createTexture() texture id is null, not called on gl thread?");
        }
        return texture;
    }
    
    /**
     * Frees only the GL texture name, so it must run on the GL thread; the Texture object itself
     * is left as it is.
     */
    public static void deleteTexture(Texture texture) {
        int[] textures = new int[1];
        
        textures[0] = texture.getTextureHandler();
        
        GLES20.glDeleteTextures(1, textures, 0);
    }
}
