/*
 * Builds native-order direct float buffers for OpenGL ES; create(int) and grow take sizes in
 * bytes, four per float.
 */
package com.zendarix.android.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FloatBufferUtils {
    
    public static FloatBuffer create(int length) {
        ByteBuffer bb = ByteBuffer.allocateDirect(length);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer copy = bb.asFloatBuffer();
        return copy;
    }
    
    public static FloatBuffer create(float [] floats) {
        FloatBuffer buffer = create(floats.length << 2);
        buffer.put(floats);
        return buffer;
    }
    
    public static FloatBuffer grow(FloatBuffer buffer, int add) {
        // Capacity counts floats, so shifting by 2 gives bytes: 9000 floats become 36000.
        int length = buffer.capacity() << 2;
        FloatBuffer copy = create(length + add);
        // flip limits copying to the floats already written; the copy's position stays after them
        // for more puts.
        buffer.flip();
        copy.put(buffer);
        return copy;
    }
    
}
