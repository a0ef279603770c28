package com.zendarix.android.gles;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This {@link GLSurfaceView.Renderer} is just a simple way of abstracting the
 * semi-complicated OpenGL ES rendering into something DRY and reusable.
 * <p>
 * The main two methods in this class are
 * {@link SimpleGLRenderer#drawFrame()} and
 * {@link SimpleGLRenderer#postDraw()}, which will be called at the
 * beginning and end of each rendering frame and must be implemented for this
 * class to be used. In between those two calls, and ONLY in between those two
 * calls, you can call any of the drawing methods which are:
 * 
 * <ol>
 * <li>{@link SimpleGLRenderer#drawVertices(float[])}</li>
 * <li>{@link SimpleGLRenderer#drawVertices(float[], Texture)}</li>
 * <li>{@link SimpleGLRenderer#drawVertices(int, float[])}</li>
 * <li>{@link SimpleGLRenderer#drawVertices(int, float[], Texture)}</li>
 * <li>{@link SimpleGLRenderer#drawLines(float[])}</li>
 * <li>{@link SimpleGLRenderer#drawLines(int, float[])}</li>
 * </ol>
 * 
 */
@SuppressLint("UseSparseArrays")
public abstract class SimpleGLRenderer implements GLSurfaceView.Renderer {
    private static final LogInstance logger = Logger.createLogger(SimpleGLRenderer.class);

    /**
     * <pre>
     * float[] triangleVerticesData = new float[] { // TOP LEFT
     * // X, Y, Z, U, V, R, G, B, A
     * 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f,
     * 
     * // TOP RIGHT
     * 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
     * 
     * // BOTTOM LEFT
     * 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f,
     * 
     * // BOTTOM RIGHT
     * 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f };
     * </pre>
     */
    private final static int TRIANGLE_VERTICES_DATA_ARGB_OFFSET = 5;
    /**
     * 3 position, 2 texture coordinates and 4 color floats per vertex. Every vertex array passed
     * in must follow this layout.
     */
    private final static int TRIANGLE_VERTICES_DATA_FLOATS = 3 + 2 + 4;
    private final static int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    /**
     * 9 floats × 4 bytes = 36 bytes between successive vertices.
     */
    private final static int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = TRIANGLE_VERTICES_DATA_FLOATS * 4;
    private final static int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;
    /**
     * 36000 bytes = 9000 floats = 1000 vertices per fresh buffer.
     */
    private final static int VERTEXBUFFER_SIZE_BYTES = 36000;

    private Program shaderProgramImage;
    private Program shaderProgramSolidColor;

    private float clearColorR = 0f, clearColorG = 0f, clearColorB = 0f;
    /**
     * Texture bound on unit 0, kept to skip repeated binds. -1 forces a bind on the first draw.
     */
    private int boundTexture0 = -1;

    /**
     * Reused each frame to visit depths in ascending order across all three buffer maps.
     */
    private TreeSet<Integer> sortedDepths = new TreeSet<Integer>();

    /**
     * Buffers live on across frames and are only cleared, so a depth key stays once used.
     */
    private Map<Integer, Map<Integer, FloatBuffer>> depthToTexturedVertexBufferMap = new HashMap<Integer, Map<Integer, FloatBuffer>>();
    private Map<Integer, FloatBuffer> depthToSolidTriangleBuffers = new HashMap<Integer, FloatBuffer>();
    private Map<Integer, FloatBuffer> depthToSolidLineBuffers = new HashMap<Integer, FloatBuffer>();

    /**
     * Matrices are column-major 4×4 arrays, as android.opengl.Matrix expects.
     */
    private float[] mProjMatrix = new float[16];
    private float[] mVMatrix = new float[16];
    private float[] mVPMatrix = new float[16];

    /**
     * Appends line vertices for one depth, growing that depth's buffer when it lacks room.
     */
    private void addSolidLinesForDepth(int depth, float[] trianglesVertexData) {
        FloatBuffer buffer = depthToSolidLineBuffers.get(depth);
        if (buffer == null) {
            buffer = FloatBufferUtils.create(VERTEXBUFFER_SIZE_BYTES);
            depthToSolidLineBuffers.put(depth, buffer);
        }

        int remaining = buffer.remaining();
        // Both sides count floats. The growth is at least the array's size in bytes, so one grow
        // always makes room.
        if (remaining < trianglesVertexData.length) {
            // grow() takes its size increase in bytes
            buffer = FloatBufferUtils.grow(buffer, Math.max(VERTEXBUFFER_SIZE_BYTES, trianglesVertexData.length << 2));
            // grow returns a new buffer, so the map entry must be replaced or the data is lost.
            depthToSolidLineBuffers.put(depth, buffer);
        }

        buffer.put(trianglesVertexData);
    }

    /**
     * Same scheme as addSolidLinesForDepth, kept in a separate map so lines and triangles draw
     * with different modes.
     */
    private void addSolidTrianglesForDepth(int depth, float[] trianglesVertexData) {
        FloatBuffer buffer = depthToSolidTriangleBuffers.get(depth);
        if (buffer == null) {
            buffer = FloatBufferUtils.create(VERTEXBUFFER_SIZE_BYTES);
            depthToSolidTriangleBuffers.put(depth, buffer);
        }

        int remaining = buffer.remaining();
        if (remaining < trianglesVertexData.length) {
            // grow() takes its size increase in bytes
            buffer = FloatBufferUtils.grow(buffer, Math.max(VERTEXBUFFER_SIZE_BYTES, trianglesVertexData.length << 2));
            depthToSolidTriangleBuffers.put(depth, buffer);
        }

        buffer.put(trianglesVertexData);
    }

    /**
     * Textured vertices are kept per depth and then per texture handle, so each texture is drawn
     * in its own call.
     */
    private void addVerticesForTextureAndDepth(int depth, int texture, float[] trianglesVertexData) {
        Map<Integer, FloatBuffer> textureToVertexBufferMap = depthToTexturedVertexBufferMap.get(depth);
        if (textureToVertexBufferMap == null) {
            textureToVertexBufferMap = new HashMap<Integer, FloatBuffer>();
            depthToTexturedVertexBufferMap.put(depth, textureToVertexBufferMap);
        }

        FloatBuffer buffer = textureToVertexBufferMap.get(texture);
        if (buffer == null) {
            buffer = FloatBufferUtils.create(VERTEXBUFFER_SIZE_BYTES);
            textureToVertexBufferMap.put(texture, buffer);
        }

        int remaining = buffer.remaining();
        if (remaining < trianglesVertexData.length) {
            // grow() takes its size increase in bytes
            buffer = FloatBufferUtils.grow(buffer, Math.max(VERTEXBUFFER_SIZE_BYTES, trianglesVertexData.length << 2));
            textureToVertexBufferMap.put(texture, buffer);
        }
        buffer.put(trianglesVertexData);
    }

    /** Sets all floats in this array to 0. */
    private void clearMatrix(float[] matrix) {
        for (int i = 0; i < matrix.length; i++) {
            matrix[i] = 0f;
        }
    }

    /**
     * clear() resets position to 0 without freeing memory. The draw pass skips buffers with
     * position 0, so depths unused this frame draw nothing.
     */
    private void clearVertexBuffers() {
        for (int depth : depthToTexturedVertexBufferMap.keySet()) {
            Map<Integer, FloatBuffer> textureToVertexBufferMap = depthToTexturedVertexBufferMap.get(depth);
            for (FloatBuffer buffer : textureToVertexBufferMap.values()) {
                buffer.clear();
            }
        }
        for (int depth : depthToSolidTriangleBuffers.keySet()) {
            FloatBuffer buffer = depthToSolidTriangleBuffers.get(depth);
            buffer.clear();
        }
        for (int depth : depthToSolidLineBuffers.keySet()) {
            FloatBuffer buffer = depthToSolidLineBuffers.get(depth);
            buffer.clear();
        }
    }

    /**
     * Creates the textured image program and caches its locations.
     */
    private void createImageProgram() {
        // Called from onSurfaceCreated, so it needs a current GL context.
        shaderProgramImage = ProgramUtils.createProgram(
                ShaderUtils.VS_IMAGE,
                ShaderUtils.FS_IMAGE);

        int maPositionHandle = GLES20.glGetAttribLocation(shaderProgramImage.programId, "aPosition");
        ErrorUtil.checkGlError("glGetAttribLocation aPosition");
        // -1 means the name is not an active variable of the linked program. Drawing later depends
        // on every cached location.
        if (maPositionHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }
        shaderProgramImage.cacheLocation("aPosition", maPositionHandle);

        int aColor = GLES20.glGetAttribLocation(shaderProgramImage.programId, "aColor");
        ErrorUtil.checkGlError("glGetAttribLocation aColor");
        if (aColor == -1) {
            throw new RuntimeException("Could not get attrib location for aColor");
        }
        shaderProgramImage.cacheLocation("aColor", aColor);

        int maTextureHandle = GLES20.glGetAttribLocation(shaderProgramImage.programId, "aTextureCoord");
        ErrorUtil.checkGlError("glGetAttribLocation aTextureCoord");
        if (maTextureHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }
        shaderProgramImage.cacheLocation("aTextureCoord", maTextureHandle);

        int mMVPMatrixHandle = GLES20.glGetUniformLocation(shaderProgramImage.programId, "uMVPMatrix");
        ErrorUtil.checkGlError("glGetUniformLocation uMVPMatrix");
        if (mMVPMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uMVPMatrix");
        }
        shaderProgramImage.cacheLocation("uMVPMatrix", mMVPMatrixHandle);
    }

    /**
     * Unlike the image program, this one has no aTextureCoord, since solid vertices ignore u and
     * v.
     */
    private void createSolidColorProgram() {
        shaderProgramSolidColor = ProgramUtils.createProgram(
                ShaderUtils.VS_SOLIDCOLOR,
                ShaderUtils.FS_SOLIDCOLOR);

        int aColor = GLES20.glGetAttribLocation(shaderProgramSolidColor.programId, "aColor");
        ErrorUtil.checkGlError("glGetAttribLocation aColor");
        if (aColor == -1) {
            throw new RuntimeException("Could not get attrib location for aColor");
        }
        shaderProgramSolidColor.cacheLocation("aColor", aColor);

        int maPositionHandle = GLES20.glGetAttribLocation(shaderProgramSolidColor.programId, "aPosition");
        ErrorUtil.checkGlError("glGetAttribLocation aPosition");
        if (maPositionHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }
        shaderProgramSolidColor.cacheLocation("aPosition", maPositionHandle);

        int mMVPMatrixHandle = GLES20.glGetUniformLocation(shaderProgramSolidColor.programId, "uMVPMatrix");
        ErrorUtil.checkGlError("glGetUniformLocation uMVPMatrix");
        if (mMVPMatrixHandle == -1) {
            throw new RuntimeException("Could not get attrib location for uMVPMatrix");
        }
        shaderProgramSolidColor.cacheLocation("uMVPMatrix", mMVPMatrixHandle);
    }

    /**
     * The buffer must already be flipped. Its limit marks the end of the vertices to draw.
     */
    private void drawSolidVertices(FloatBuffer vertexBuffer, int drawMode) {
        // Counts vertices, not faces. For example, 18 floats / 9 = 2 vertices, which is one
        // GL_LINES segment.
        int faces = vertexBuffer.limit() / TRIANGLE_VERTICES_DATA_FLOATS;

        GLES20.glUseProgram(shaderProgramSolidColor.programId);
        ErrorUtil.checkGlError("glUseProgram");

        int aColor = shaderProgramSolidColor.getLocation("aColor");
        int maPositionHandle = shaderProgramSolidColor.getLocation("aPosition");
        int mMVPMatrixHandle = shaderProgramSolidColor.getLocation("uMVPMatrix");

        // Client-side attribute pointers read from the buffer's current position, so it is set
        // before each pointer call.
        vertexBuffer.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, vertexBuffer);
        ErrorUtil.checkGlError("glVertexAttribPointer maPosition");

        vertexBuffer.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        ErrorUtil.checkGlError("glEnableVertexAttribArray maPositionHandle");

        // Offset 5 skips x, y, z, u, v to reach r.
        vertexBuffer.position(TRIANGLE_VERTICES_DATA_ARGB_OFFSET);
        GLES20.glEnableVertexAttribArray(aColor);
        ErrorUtil.checkGlError("glEnableVertexAttribArray colorHandle");
        GLES20.glVertexAttribPointer(aColor, 4, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, vertexBuffer);
        ErrorUtil.checkGlError("glVertexAttribPointer colorHandle");

        // Uniforms apply to the program currently in use.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mVPMatrix, 0);

        // drawMode is GL_LINES or GL_TRIANGLES. The vertex count must be a multiple of 2 or 3 to
        // fill whole primitives.
        GLES20.glDrawArrays(drawMode, 0, faces);
        ErrorUtil.checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(maPositionHandle);
        GLES20.glDisableVertexAttribArray(aColor);
    }

    /**
     * handle is the GL texture id used as the key in the per-depth texture map.
     */
    private void drawTexturedVertices(FloatBuffer vertexBuffer, int handle) {
        int faces = vertexBuffer.limit() / TRIANGLE_VERTICES_DATA_FLOATS;

        GLES20.glUseProgram(shaderProgramImage.programId);
        ErrorUtil.checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Skips the bind when unit 0 already holds this texture, as tracked across frames.
        if (boundTexture0 != handle) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
            boundTexture0 = handle;
        }

        int aColor = shaderProgramImage.getLocation("aColor");
        int maPositionHandle = shaderProgramImage.getLocation("aPosition");
        int maTextureHandle = shaderProgramImage.getLocation("aTextureCoord");
        int mMVPMatrixHandle = shaderProgramImage.getLocation("uMVPMatrix");

        vertexBuffer.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, vertexBuffer);
        ErrorUtil.checkGlError("glVertexAttribPointer maPosition");

        vertexBuffer.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        ErrorUtil.checkGlError("glEnableVertexAttribArray maPositionHandle");
        GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, vertexBuffer);
        ErrorUtil.checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(maTextureHandle);
        ErrorUtil.checkGlError("glEnableVertexAttribArray maTextureHandle");

        vertexBuffer.position(TRIANGLE_VERTICES_DATA_ARGB_OFFSET);
        GLES20.glEnableVertexAttribArray(aColor);
        ErrorUtil.checkGlError("glEnableVertexAttribArray colorHandle");
        GLES20.glVertexAttribPointer(aColor, 4, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, vertexBuffer);
        ErrorUtil.checkGlError("glVertexAttribPointer colorHandle");

        // Uniforms apply to the program currently in use.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mVPMatrix, 0);

        // Vertex count as in drawSolidVertices. It must be a multiple of 3.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, faces);
        ErrorUtil.checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(maPositionHandle);
        GLES20.glDisableVertexAttribArray(maTextureHandle);
        GLES20.glDisableVertexAttribArray(aColor);
    }

    /**
     * Issues every buffered draw for the frame. Each buffer is flipped before drawing, so it must
     * run once per frame, after drawFrame.
     */
    private void drawVertexBuffers() {
        // Depths from earlier frames remain as keys, but their cleared buffers are skipped.
        sortedDepths.clear();
        sortedDepths.addAll(depthToTexturedVertexBufferMap.keySet());
        sortedDepths.addAll(depthToSolidTriangleBuffers.keySet());
        sortedDepths.addAll(depthToSolidLineBuffers.keySet());

        // Depths are drawn in ascending order: textured, then lines, then solid triangles.
        for (int depth : sortedDepths) {
            Map<Integer, FloatBuffer> textureToVertexBufferMap = depthToTexturedVertexBufferMap.get(depth);
            if (textureToVertexBufferMap != null) {
                // HashMap order, so textures at one depth draw in no fixed order.
                for (Map.Entry<Integer, FloatBuffer> entry : textureToVertexBufferMap.entrySet()) {
                    int textureHandle = entry.getKey();
                    FloatBuffer vertexBuffer = entry.getValue();

                    // position > 0 means something was added this frame.
                    if (vertexBuffer != null && vertexBuffer.position() > 0) {
                        // flip sets limit to the written float count and position to 0.
                        vertexBuffer.flip();
                        drawTexturedVertices(vertexBuffer, textureHandle);
                    }
                }
            }

            FloatBuffer solidLinesBuffer = depthToSolidLineBuffers.get(depth);
            if (solidLinesBuffer != null && solidLinesBuffer.position() > 0) {
                solidLinesBuffer.flip();
                drawSolidVertices(solidLinesBuffer, GLES20.GL_LINES);
            }

            FloatBuffer solidTrianglesBuffer = depthToSolidTriangleBuffers.get(depth);
            if (solidTrianglesBuffer != null && solidTrianglesBuffer.position() > 0) {
                solidTrianglesBuffer.flip();
                drawSolidVertices(solidTrianglesBuffer, GLES20.GL_TRIANGLES);
            }
        }
    }

    /**
     * Overridable method used to execute drawing logic for a frame. Invoked
     * inside {@link SimpleGLRenderer#onDrawFrame(GL10)} after the display
     * has been cleared but before all draw calls are processed.
     */
    protected abstract void drawFrame();

    /**
     * Sends the given float array to OpenGL ES to be drawn as GL_LINES at the
     * given depth.
     * 
     * @param trianglesVertexData The 2D vertex coordinates for a series of
     *            lines.
     */
    public void drawLines(int depth, float[] trianglesVertexData) {
        addSolidLinesForDepth(depth, trianglesVertexData);
    }

    /**
     * Sends the given float array to OpenGL ES to be drawn as GL_LINES.
     * Depth is controlled and set to 0.
     * 
     * @param trianglesVertexData The 2D vertex coordinates for a series of
     *            lines.
     */
    public void drawLines(float[] trianglesVertexData) {
        drawLines(0, trianglesVertexData);
    }

    /**
     * Sends the given float array to OpenGL ES to be drawn as solid colored
     * GL_TRIANGLES at the given depth.
     * 
     * @param trianglesVertexData The 2D vertex coordinates for a series of
     *            triangles.
     */
    public void drawVertices(int depth, float[] trianglesVertexData) {
        addSolidTrianglesForDepth(depth, trianglesVertexData);
    }

    /**
     * Sends the given float array to OpenGL ES to be drawn as
     * GL_TRIANGLES. Texture is specified in the float array for each vertex
     * (u,v).
     * 
     * @param trianglesVertexData The 2D vertex coordinates for a series of
     *            triangles.
     * @param texture The texture to be sampled from.
     */
    public void drawVertices(int depth, float[] trianglesVertexData, Texture texture) {
        addVerticesForTextureAndDepth(depth, texture.getTextureHandler(), trianglesVertexData);
    }

    /**
     * Sends the given float array to OpenGL ES to be drawn as solid colored
     * GL_TRIANGLES. Depth is controlled and set to 0.
     * 
     * @param trianglesVertexData The 2D vertex coordinates for a series of
     *            triangles.
     */
    public void drawVertices(float[] trianglesVertexData) {
        drawVertices(0, trianglesVertexData);
    }

    /**
     * Sends the given float array to OpenGL ES to be drawn as
     * GL_TRIANGLES. Texture is specified in the float array for each vertex
     * (u,v). Depth is controlled and set to 0.
     * 
     * @param trianglesVertexData The 2D vertex coordinates for a series of
     *            triangles.
     * @param texture The texture to be sampled from.
     */
    public void drawVertices(float[] trianglesVertexData, Texture texture) {
        drawVertices(0, trianglesVertexData, texture);
    }

    /**
     * Order matters: buffers are cleared before drawFrame so only this frame's calls are queued,
     * and they are drawn before postDraw.
     */
    @Override
    public final void onDrawFrame(GL10 unused) {
        // set clear color
        GLES20.glClearColor(clearColorR, clearColorG, clearColorB, 1.0f);
        // Also clears depth, although only draw order decides which shape appears on top.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // clean draw buffers
        clearVertexBuffers();

        // execute overridden draw frame
        drawFrame();

        // actually execute draw calls
        drawVertexBuffers();

        // override able end of frame
        postDraw();
    }

    @Override
    public final void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        // This blend mode expects colors already multiplied by alpha, as FS_IMAGE produces.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // setup default matrices
        clearMatrix(mVMatrix);
        clearMatrix(mProjMatrix);
        clearMatrix(mVPMatrix);
        // Maps x 0..width and y 0..height with y growing downward, so (0, 0) is the top-left
        // pixel.
        Matrix.orthoM(mProjMatrix, 0, 0, width, height, 0, 50, -50);
        // Eye at z = 1 looking at the origin with +y as up.
        Matrix.setLookAtM(mVMatrix, 0, 0, 0, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        // Projection × view. Uniforms read this combined matrix every draw.
        Matrix.multiplyMM(mVPMatrix, 0, mProjMatrix, 0, mVMatrix, 0);

        surfaceChanged(width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Programs are created before the subclass hook, so surfaceCreated may already draw or
        // rely on them.
        boundTexture0 = -1;
        createSolidColorProgram();
        createImageProgram();
        surfaceCreated();
    }

    /**
     * Overridable method used to execute end of frame logic. Invoked inside
     * {@link SimpleGLRenderer#onDrawFrame(GL10)} after draw calls are
     * executed.
     */
    protected abstract void postDraw();

    /**
     * Sets the color the OpenGL ES display will be cleared to. All values
     * should be between the range 0.0-1.0
     */
    public void setClearColor(float r, float g, float b) {
        clearColorR = r;
        clearColorG = g;
        clearColorB = b;
    }

    /**
     * Overridable method to execute surface changed logic. Invoked inside
     * {@link SimpleGLRenderer#onSurfaceChanged(GL10, int, int)} after the
     * projection matrices have been set up.
     * 
     * @param width The width of the surface
     * @param height The height of the surface
     */
    protected abstract void surfaceChanged(int width, int height);

    /**
     * Overridable method to execute surface created logic. Invoked inside
     * {@link SimpleGLRenderer#onSurfaceCreated(GL10, EGLConfig)} as the
     * last statement.
     */
    protected abstract void surfaceCreated();

}
