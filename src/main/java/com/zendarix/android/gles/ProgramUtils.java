/*
 * Compiles a vertex shader and a fragment shader, attaches both to a new program, links it, and
 * wraps the id in a Program.
 */
package com.zendarix.android.gles;

import android.opengl.GLES20;

public class ProgramUtils {
    
    public static Program createProgram(String vertexShaderCode, String fragmentShaderCode) {
        int program = GLES20.glCreateProgram();
        
        // glCreateProgram returns 0 on failure; then no shaders are made and the Program holds id
        // 0.
        if (program != 0) {
            int vertexShader = ShaderUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
            GLES20.glAttachShader(program, vertexShader);
            
            int pixelShader = ShaderUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
            GLES20.glAttachShader(program, pixelShader);
            
            GLES20.glLinkProgram(program);
        }
        
        return new Program(program);
    }
    
}
