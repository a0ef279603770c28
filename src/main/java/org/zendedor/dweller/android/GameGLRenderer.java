/*
 * Passes GL surface and frame callbacks on to the owning DwellerAndroidGLCanvas. Assets load when
 * the surface is created, the canvas renders each frame, and a static release follows each draw.
 * Surface size changes are ignored.
 */
package org.zendedor.dweller.android;

import com.zendarix.android.gles.SimpleGLRenderer;

public final class GameGLRenderer extends SimpleGLRenderer {

    private DwellerAndroidGLCanvas owner;

    public GameGLRenderer(DwellerAndroidGLCanvas canvas) {
        owner = canvas;
    }

    protected final void drawFrame() {
        owner.renderFrame();
    }

    protected final void postDraw() {
        DwellerAndroidGLCanvas.release();
    }

    protected final void surfaceChanged(int width, int height) {

    }

    protected final void surfaceCreated() {
        owner.loadAssets();
    }
}
