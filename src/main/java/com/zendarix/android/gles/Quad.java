package com.zendarix.android.gles;

/**
 * Holds one rectangle as two triangles in SimpleGLRenderer's 9-float layout, ready for
 * drawVertices.
 */
public class Quad {

	// Six vertices laid out as x, y, z, u, v, r, g, b, a
	private final float[] vertices = new float[6 * 9];

	/**
	 * Returns the live array, not a copy.
	 */
	public float[] getVertices() {
		return vertices;
	}

	/**
	 * A textured rectangle; u and v are the source rectangle over the texture size. Alpha comes
	 * before r, g, b in the arguments, but the array stores r, g, b, a.
	 */
	public void setVertices(float x, float y, float z, float w, float h, float srcX, float srcY,
			float srcW, float srcH, float texW, float texH, float a, float r, float g, float b) {
		set(x, y, z, w, h, srcX / texW, srcY / texH, (srcX + srcW) / texW, (srcY + srcH) / texH,
				a, r, g, b);
	}

	/**
	 * A solid rectangle. The colour is stored premultiplied by alpha, as the renderer blends with
	 * (ONE, ONE_MINUS_SRC_ALPHA).
	 */
	public void setVertices(float x, float y, float z, float w, float h, float a, float r,
			float g, float b) {
		set(x, y, z, w, h, 0f, 0f, 0f, 0f, a, r * a, g * a, b * a);
	}

	private void set(float x, float y, float z, float w, float h, float u1, float v1, float u2,
			float v2, float a, float r, float g, float b) {
		// Triangle 1: top-left, bottom-left, top-right; triangle 2: top-right, bottom-left,
		// bottom-right.
		vertex(0, x, y, z, u1, v1, r, g, b, a);
		vertex(1, x, y + h, z, u1, v2, r, g, b, a);
		vertex(2, x + w, y, z, u2, v1, r, g, b, a);
		vertex(3, x + w, y, z, u2, v1, r, g, b, a);
		vertex(4, x, y + h, z, u1, v2, r, g, b, a);
		vertex(5, x + w, y + h, z, u2, v2, r, g, b, a);
	}

	private void vertex(int index, float x, float y, float z, float u, float v, float r, float g,
			float b, float a) {
		int i = index * 9;
		vertices[i] = x;
		vertices[i + 1] = y;
		vertices[i + 2] = z;
		vertices[i + 3] = u;
		vertices[i + 4] = v;
		vertices[i + 5] = r;
		vertices[i + 6] = g;
		vertices[i + 7] = b;
		vertices[i + 8] = a;
	}
}
