package com.zendarix.android.gles;

/**
 * Holds one line as two vertices in SimpleGLRenderer's 9-float layout, ready for drawLines.
 */
public class Line {

    // Two vertices laid out as x, y, z, u, v, r, g, b, a
    private final float[] triangleVertices = new float[] {
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
    };

    /**
     * Returns the live array, not a copy. drawLines copies it into a buffer, so it can be changed
     * again straight after.
     */
    public float[] getVertices() {
        return triangleVertices;
    }

    /**
     * Alpha comes before r, g, b in the arguments, but the array stores r, g, b, a.
     */
    public void setVertices(float minX, float minY, float maxX, float maxY, float z, float a, float r, float g, float b) {
        // START
        triangleVertices[0] = minX; // x
        triangleVertices[1] = minY; // y
        triangleVertices[2] = z; // z
        triangleVertices[3] = 0f; // u
        triangleVertices[4] = 0f; // v
        triangleVertices[5] = r; // r
        triangleVertices[6] = g; // g
        triangleVertices[7] = b; // b
        triangleVertices[8] = a; // a

        // END
        triangleVertices[9] = maxX; // x
        triangleVertices[10] = maxY; // y
        triangleVertices[11] = z; // z
        triangleVertices[12] = 0f; // u
        triangleVertices[13] = 0f; // v
        triangleVertices[14] = r; // r
        triangleVertices[15] = g; // g
        triangleVertices[16] = b; // b
        triangleVertices[17] = a; // a

    }

}
