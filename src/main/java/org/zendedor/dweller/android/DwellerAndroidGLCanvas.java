/*
 * OpenGL ES renderer for the game, set up in two stages: the constructor only stores the
 * application, while loadAssets fills the image cache, uploads sheet textures, chooses fonts and
 * finally calls application.onCanvasReady. Every region of three texture atlases goes into the
 * shared ImageCache under its file name. Nine TextureRegion fields are built separately over the
 * map atlas texture, and DwellerAndroidGLGraphics draws tiles from them, so those fields stay null
 * until loadAssets has run. Size getters return fixed, unscaled pixel sizes, and createGraphics
 * and createRenderer supply the game's own graphics and renderer types to the superclass.
 */
package org.zendedor.dweller.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.view.SurfaceHolder;

import com.zendarix.android.application.ZendarixAndroidGLBitmapFont;
import com.zendarix.android.application.ZendarixAndroidGLCanvas;
import com.zendarix.android.application.ZendarixAndroidGLGraphics;
import com.zendarix.android.application.ZendarixAndroidGLImage;
import com.zendarix.android.bitmapfont.BitmapFont;
import com.zendarix.android.gles.Line;
import com.zendarix.android.gles.Quad;
import com.zendarix.android.gles.SimpleGLRenderer;
import com.zendarix.android.gles.Texture;
import com.zendarix.android.gles.TextureRegion;
import com.zendarix.android.gles.TextureUtils;
import com.zendarix.android.textureatlas.TextureAtlas;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.json.JSONException;

import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.util.ImageCache;

@SuppressLint("ViewConstructor")
public class DwellerAndroidGLCanvas extends ZendarixAndroidGLCanvas implements GameCanvas {

    /**
     * Used to open asset streams, load bitmaps, report readiness and show the menu.
     */
    private DwellerAndroidApplication application;
    
    /**
     * Each field is a sub-rectangle of the one map atlas texture that covers a whole sheet, and
     * the graphics class picks tiles inside it. All nine are assigned together in loadAssets.
     */
    TextureRegion monsterRegion;
    TextureRegion itemRegion;
    TextureRegion worldRegion;
    TextureRegion bitmaskRegion;
    TextureRegion maskAlphaRegion;
    TextureRegion cursorRegion;
    TextureRegion iconRegion;
    TextureRegion statusIconRegion;
    TextureRegion effectRegion;

    private static final LogInstance logger = Logger.createLogger(DwellerAndroidGLCanvas.class);

    public DwellerAndroidGLCanvas(DwellerAndroidApplication application, AssetManager assetManager, Context context) {
        super(application, assetManager, context);
        new Line();
        new Quad();
        this.application = application;
    }

    protected static void release() {

    }
    
    /**
     * Parses the atlas description and uploads the sheet bitmap as one texture. It then caches a
     * GL image for every listed region, keyed by its file name, with all of them sharing that
     * texture. A JSONException anywhere in the block is printed and ends the method, so regions
     * after the failure are not cached; images already put stay cached, and loadAssets carries on.
     */
    private void cacheAtlas(String atlasName, String bitmapName) {
        logger.debug("cacheAtlas() " + atlasName + " " + bitmapName);
        try {
            final TextureAtlas atlas = TextureAtlas.create(application.openStream(atlasName));

            Bitmap sheetBitmap = application.loadBitmap(bitmapName);
            logger.debug(sheetBitmap.getWidth() + " " + sheetBitmap.getHeight());
            // This method does not keep the texture reference; the cached images hold it through
            // their regions.
            Texture t = TextureUtils.createTexture(sheetBitmap);

            for (TextureAtlas.Region region : atlas.getRegions()) {
                logger.debug("filename = " + region.filename);

                ImageCache.put(region.filename, new ZendarixAndroidGLImage(new TextureRegion(t, region.rect), this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // GameCanvas methods

    @Override
    public final int getMapTileWidth() {
        // Unlike the Canvas renderer, sizes here are fixed base pixels and are not multiplied by
        // the display scale.
        return 24;
    }
    
    @Override
    public final int getMapTileHeight() {
        return 24;
    }
    
    @Override
    public final int getCursorSize() {
        return 24;
    }

    /**
     * Each call builds a new graphics object bound to this canvas, which reads the region fields
     * at draw time.
     */
    @Override
    public ZendarixAndroidGLGraphics createGraphics() {
        return new DwellerAndroidGLGraphics(this);
    }

    @Override
    protected SimpleGLRenderer createRenderer() {
        return new GameGLRenderer(this);
    }

    @Override
    public final int getSpriteSize() {
        return 24;
    }
    
    @Override
    public final int getSmallIconSize() {
        return 12;
    }
    
    @Override
    public final int getStatusIconSize() {
        return 12;
    }

    @Override
    public final int getItemWidth() {
        return 16;
    }
    
    @Override
    public final int getItemHeight() {
        return 16;
    }
    
    @Override
    public final int getEffectSize() {
        return 24;
    }
    
    @Override
    public final int getMaskSize() {
        return 24;
    }
    
    @Override
    public final boolean supportsScaling() {
        return true;
    }

    /**
     * A fixed 30 pixels, the same base that the Canvas renderer scales.
     */
    @Override
    public final int getDragThreshold() {
        return 30;
    }
    
    @Override
    public final void reset() {
        
    }

    /**
     * Loads everything the renderer draws with, in this order: standalone images, atlases, tile
     * regions, fonts, and last the readiness callback. The application is therefore not told the
     * canvas is ready until each of these steps has been attempted.
     */
    public final void loadAssets() {
        // The returned images are not kept; each call just asks ImageCache for the named image.
        ImageCache.get("story1.png");
        ImageCache.get("story2.png");
        ImageCache.get("story3.png");
        ImageCache.get("story4.png");
        ImageCache.get("story5.png");
        ImageCache.get("story6.png");
        ImageCache.get("story7.png");
        ImageCache.get("story8.png");
        ImageCache.get("story9.png");
        ImageCache.get("logo.png");
        ImageCache.get("win.png");
        ImageCache.get("gameover.png");
        ImageCache.get("splash.png");
        ImageCache.get("king.png");
        ImageCache.get("heroes.png");


        // Each atlas's regions become individually named cached images; the map atlas sheet is
        // read again below.
        cacheAtlas("guiatlas.json", "gui.png");
        cacheAtlas("hudatlas.json", "hud.png");
        cacheAtlas("mapatlas.json", "mapatlas.png");

        // The map atlas is parsed and uploaded a second time because cacheAtlas keeps neither the
        // atlas nor its texture; here whole sheets are looked up by name in it. If parsing fails,
        // the exception is printed and some or all region fields stay null.
        try {
            final TextureAtlas atlas = TextureAtlas.create(application.openStream("mapatlas.json"));

            Bitmap sheetBitmap = application.loadBitmap("mapatlas.png");
            Texture t = TextureUtils.createTexture(sheetBitmap);

            monsterRegion = new TextureRegion(t, atlas.getRegion("monsters.png").rect);
            itemRegion = new TextureRegion(t, atlas.getRegion("items.png").rect);
            worldRegion = new TextureRegion(t, atlas.getRegion("world.png").rect);
            bitmaskRegion = new TextureRegion(t, atlas.getRegion("bitmask.png").rect);
            maskAlphaRegion = new TextureRegion(t, atlas.getRegion("maskalpha.png").rect);
            cursorRegion = new TextureRegion(t, atlas.getRegion("cursors.png").rect);
            iconRegion = new TextureRegion(t, atlas.getRegion("icons.png").rect);
            statusIconRegion = new TextureRegion(t, atlas.getRegion("statusicons.png").rect);
            effectRegion = new TextureRegion(t, atlas.getRegion("effects.png").rect);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Screen classes are tested in order and the first match wins; the last branch covers any
        // screen none of the checks match. Each branch loads a bitmap font as JSON metrics plus a
        // PNG glyph sheet and uploads the sheet with GL_LINEAR filtering. It then fills the four
        // Fonts slots from small to huge: tiny uses 14,14,18,18; mid 14,18,18,22; large
        // 18,22,22,26; xlarge 22,26,30,34; otherwise 26,30,34,38.
        if (CanvasUtil.isTinyScreen()) {
            BitmapFont bitmapFont12 = BitmapFont.load(application.openStream("TrebuchetMS_14_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_14_se.png")));
            Texture fontTexture12 = TextureUtils.createTexture(bitmapFont12.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont16 = BitmapFont.load(application.openStream("TrebuchetMS_18_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_18_se.png")));
            Texture fontTexture16 = TextureUtils.createTexture(bitmapFont16.getBitmap(), GLES20.GL_LINEAR);

            // Slots of the same size share one loaded BitmapFont and texture instead of loading it
            // twice.
            Fonts.smallFont = new ZendarixAndroidGLBitmapFont(bitmapFont12, fontTexture12);
            Fonts.mediumFont = new ZendarixAndroidGLBitmapFont(bitmapFont12, fontTexture12);
            Fonts.largeFont = new ZendarixAndroidGLBitmapFont(bitmapFont16, fontTexture16);
            Fonts.hugeFont = new ZendarixAndroidGLBitmapFont(bitmapFont16, fontTexture16);
        } else if (CanvasUtil.isMidScreen()) {
            BitmapFont bitmapFont14 = BitmapFont.load(application.openStream("TrebuchetMS_14_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_14_se.png")));
            Texture fontTexture14 = TextureUtils.createTexture(bitmapFont14.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont18 = BitmapFont.load(application.openStream("TrebuchetMS_18_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_18_se.png")));
            Texture fontTexture18 = TextureUtils.createTexture(bitmapFont18.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont22 = BitmapFont.load(application.openStream("TrebuchetMS_22_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_22_se.png")));
            Texture fontTexture22 = TextureUtils.createTexture(bitmapFont22.getBitmap(), GLES20.GL_LINEAR);

            Fonts.smallFont = new ZendarixAndroidGLBitmapFont(bitmapFont14, fontTexture14);
            Fonts.mediumFont = new ZendarixAndroidGLBitmapFont(bitmapFont18, fontTexture18);
            Fonts.largeFont = new ZendarixAndroidGLBitmapFont(bitmapFont18, fontTexture18);
            Fonts.hugeFont = new ZendarixAndroidGLBitmapFont(bitmapFont22, fontTexture22);
        } else if (CanvasUtil.isLarge()) {
            BitmapFont bitmapFont18 = BitmapFont.load(application.openStream("TrebuchetMS_18_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_18_se.png")));
            Texture fontTexture18 = TextureUtils.createTexture(bitmapFont18.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont22 = BitmapFont.load(application.openStream("TrebuchetMS_22_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_22_se.png")));
            Texture fontTexture22 = TextureUtils.createTexture(bitmapFont22.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont26 = BitmapFont.load(application.openStream("TrebuchetMS_26_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_26_se.png")));
            Texture fontTexture26 = TextureUtils.createTexture(bitmapFont26.getBitmap(), GLES20.GL_LINEAR);

            Fonts.smallFont = new ZendarixAndroidGLBitmapFont(bitmapFont18, fontTexture18);
            Fonts.mediumFont = new ZendarixAndroidGLBitmapFont(bitmapFont22, fontTexture22);
            Fonts.largeFont = new ZendarixAndroidGLBitmapFont(bitmapFont22, fontTexture22);
            Fonts.hugeFont = new ZendarixAndroidGLBitmapFont(bitmapFont26, fontTexture26);
        } else if (CanvasUtil.isXLarge()) {
            BitmapFont bitmapFont22 = BitmapFont.load(application.openStream("TrebuchetMS_22_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_22_se.png")));
            Texture fontTexture22 = TextureUtils.createTexture(bitmapFont22.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont26 = BitmapFont.load(application.openStream("TrebuchetMS_26_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_26_se.png")));
            Texture fontTexture26 = TextureUtils.createTexture(bitmapFont26.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont30 = BitmapFont.load(application.openStream("TrebuchetMS_30_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_30_se.png")));
            Texture fontTexture30 = TextureUtils.createTexture(bitmapFont30.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont34 = BitmapFont.load(application.openStream("TrebuchetMS_34_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_34_se.png")));
            Texture fontTexture34 = TextureUtils.createTexture(bitmapFont34.getBitmap(), GLES20.GL_LINEAR);

            Fonts.smallFont = new ZendarixAndroidGLBitmapFont(bitmapFont22, fontTexture22);
            Fonts.mediumFont = new ZendarixAndroidGLBitmapFont(bitmapFont26, fontTexture26);
            Fonts.largeFont = new ZendarixAndroidGLBitmapFont(bitmapFont30, fontTexture30);
            Fonts.hugeFont = new ZendarixAndroidGLBitmapFont(bitmapFont34, fontTexture34);
        } else {
            BitmapFont bitmapFont26 = BitmapFont.load(application.openStream("TrebuchetMS_26_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_26_se.png")));
            Texture fontTexture26 = TextureUtils.createTexture(bitmapFont26.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont30 = BitmapFont.load(application.openStream("TrebuchetMS_30_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_30_se.png")));
            Texture fontTexture30 = TextureUtils.createTexture(bitmapFont30.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont34 = BitmapFont.load(application.openStream("TrebuchetMS_34_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_34_se.png")));
            Texture fontTexture34 = TextureUtils.createTexture(bitmapFont34.getBitmap(), GLES20.GL_LINEAR);

            BitmapFont bitmapFont38 = BitmapFont.load(application.openStream("TrebuchetMS_38_se.json"), BitmapFactory.decodeStream(application.openStream("TrebuchetMS_38_se.png")));
            Texture fontTexture38 = TextureUtils.createTexture(bitmapFont38.getBitmap(), GLES20.GL_LINEAR);

            Fonts.smallFont = new ZendarixAndroidGLBitmapFont(bitmapFont26, fontTexture26);
            Fonts.mediumFont = new ZendarixAndroidGLBitmapFont(bitmapFont30, fontTexture30);
            Fonts.largeFont = new ZendarixAndroidGLBitmapFont(bitmapFont34, fontTexture34);
            Fonts.hugeFont = new ZendarixAndroidGLBitmapFont(bitmapFont38, fontTexture38);
        }

        // Readiness is signalled here rather than in surfaceCreated, so the application is told
        // only after the assets and fonts are in place.
        application.onCanvasReady();
    }

    @Override
    public void renderFrame() {
        super.renderFrame();

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Losing the GL surface sends the application back to its menu, as the Canvas renderer
        // does.
        application.showMenu();
    }

    @Override
    protected void updateSize() {
        super.updateSize();
    }
}
