/*
 * Holds one fixed triangle as three x, y, z vertices and an index list, copied at construction
 * into native-order direct buffers that GL vertex and element calls can read.
 */
package com.zendarix.android.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Triangle {
    
    public float vertices[] = {
        10f,  200.0f, 0.0f,
        10f,  100.0f, 0.0f,
        100.0f, 100.0f,  0.0f
    };
    
    public short indices[] = {0, 1, 2};
    
    public FloatBuffer vertexBuffer;
    public ShortBuffer drawListBuffer;
    
    public Triangle() {
     // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        // Native byte order lets GL read the floats as written; the 9 floats take 36 bytes.
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        // Rewinding lets a draw start at the first vertex.
        vertexBuffer.position(0);
        
        // Shorts take 2 bytes each, so 3 indices need 6 bytes.
        ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(indices);
        drawListBuffer.position(0);
    }
    
}
