package com.zendarix.android.gles;

import android.opengl.GLES20;

/**
 * Shader sources for image and solid color drawing, and a helper for compiling shaders.
 */
public class ShaderUtils {


    /**
     * Sources are joined without newlines, so a // comment inside one would swallow the rest of
     * the shader.
     */
    public static final String FS_IMAGE = "" //
            + "precision mediump float;" //
            + "varying vec2 vTextureCoord;" //
            + "varying vec4 vColor;" //
            + "uniform sampler2D sTexture;" //
            + "void main() {" //
            + "  gl_FragColor = texture2D( sTexture, vTextureCoord ) * vColor;" //
            + "  gl_FragColor.rgb *= vColor.a;" //
            + "}";
    
    public static final String FS_SOLIDCOLOR = "" //
            + "precision mediump float;" //
            + "varying vec4 vColor;" //
            + "void main() {" //
            + "  gl_FragColor = vColor;" //
            + "}";
    
    /**
     * The attribute and uniform names must match those SimpleGLRenderer looks up. A rename makes
     * that lookup throw.
     */
    public static final String VS_IMAGE = "" //
            + "uniform mat4 uMVPMatrix;" //
            + "attribute vec4 aPosition;" //
            + "attribute vec2 aTextureCoord;" //
            + "attribute vec4 aColor;" //
            + "varying vec2 vTextureCoord;" //
            + "varying vec4 vColor;" //
            + "void main() {" //
            + "  gl_Position = uMVPMatrix * aPosition;" //
            + "  vTextureCoord = aTextureCoord;" //
            + "  vColor = aColor;" //
            + "}";

    
    public static final String VS_SOLIDCOLOR = "" //
            + "uniform mat4 uMVPMatrix;" //
            + "attribute vec4 aPosition;" //
            + "attribute vec4 aColor;" //
            + "varying vec4 vColor;" //
            + "void main() {" //
            + "  gl_Position = uMVPMatrix * aPosition;" //
            + "  vColor = aColor;" //
            + "}";

    /**
     * Loads and returns the given shader type with the specified shader code.
     * 
     * @param type Either GLES20#GL_VERTEX_SHADER or GLES20#GL_FRAGMENT_SHADER.
     * @param shaderCode The shader code.
     * @return The shader ID.
     */
    public static int loadShader(int type, String shaderCode) {
        // Compile status is not read here, and the id is returned either way.
        int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }
}
