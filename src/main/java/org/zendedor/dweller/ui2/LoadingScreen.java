/*
 * Builds a loading screen with a centred column of images chosen by screen size, a version label
 * in the bottom-right corner and a message line at the bottom centre. setMessage replaces that
 * message and asks the canvas to redraw at once. Input does nothing until showNextModal sets
 * ready. After that, any key or click fades the screen out and switches to the main view if a game
 * is running, or else to a new LoadingUI. Keys are consumed whether or not the screen is ready.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.Point;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.image.ImageComponent;
import com.zendarix.ui.component.layout.LinearLayout;
import com.zendarix.ui.component.text.Text;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.util.ImageCache;
import org.zendedor.dweller.animation.Animator;
import org.zendedor.dweller.ui.CanvasUtil;

/**
 * Loading screen showing the logo, the version and progress messages.
 * Once ready, any key or click fades it out and advances.
 */
public final class LoadingScreen extends GameUI {
    private static LogInstance log = Logger.createLogger("LoadingUI");
    private boolean ready = false;
    private LinearLayout layout;
    private Text messageText;
    private Text versionText;

    public LoadingScreen(GameHandler game) {
        super(game);
        this.layout = new LinearLayout(1);
        addChild(this.layout);
        this.layout.disable();
        setHidden();

        // Small screens get one splash image, and larger ones get the logo above the heroes image,
        // each case with its own mode value.
        if (CanvasUtil.isSmallScreen()) {
            this.layout.addChild(new ImageComponent(ImageCache.get("splash.png")));
            setMode(0xFF333333);
        } else {
            this.layout.addChild(new ImageComponent(ImageCache.get("logo.png")));
            this.layout.addChild(new ImageComponent(ImageCache.get("heroes.png")));
            setMode(0xFF000000);
        }
        versionText = new Text(0, 0, Integer.MAX_VALUE-1, CanvasUtil.getDefaultFont());
        addChild(versionText);
        versionText.sendToFront();
        versionText.addText("v." + game.getApplication().getVersion());
        messageText = new Text(0, 0, Integer.MAX_VALUE, CanvasUtil.getDefaultFont());
        messageText.setTextAlignment(2);
        addChild(messageText);
        messageText.sendToFront();
    }
    

    // ### Methods

    private void advance() {
        // A running game returns to its main view with a fade of 500, while otherwise a fade of
        // 1500 leads into a fresh LoadingUI.
        if (game.isGameRunning()) {
            Animator.create(this)
                    .lock()
                    .fadeOut(this, 500)
                    .unlock()
                    .switchView(game.getMainView(), 0);
        } else {
            Animator.create(this)
                    .lock()
                    .fadeOut(this, 1500)
                    .unlock()
                    .switchView(new LoadingUI(game), 0);
        }
    }
    
    @Override
    public final String getScreenName() {
        return "LOADINGUI";
    }

    public final void setMessage(String message) {
        log.debug(message);
        messageText.clear();
        messageText.addText(message);
        setDirty();
        // Besides marking the screen dirty, the canvas is asked to redraw at once so the new
        // message appears.
        canvas.redraw();
    }


    // ### Key Management

    @Override
    public final String getKeyScope() {
        return "GLOBAL";
    }
    @Override
    public final boolean handleKey(KeyEvent key) {
        // Any key advances
        if (ready) {
            advance();
        }
        return true;
    }


    public final void showNextModal() {
        // ready is never reset in this class, so after this call every later key or click
        // advances.
        ready = true;
    }

    
    // ### Layout and Rendering

    @Override
    protected final void layoutChildren() {
        // The parent lays out first, then the column is centred and both texts are pinned 5 from
        // the bottom edge.
        super.layoutChildren();
        layout.center();
        versionText.alignParentBottom(5);
        versionText.alignParentRight(5);
        messageText.centerHorizontally();
        messageText.alignParentBottom(5);
    }


    // ### Event Handling

    @Override
    protected final boolean onClick(Point p) {
        // Unlike keys, clicks before ready report false and are therefore not consumed.
        if (ready) {
            advance();
            return true;
        }
        return false;
    }
    
    @Override
    public final void show() {
        super.show();
        // Focus is taken only after the screen has been shown.
        focus();
    }
}
