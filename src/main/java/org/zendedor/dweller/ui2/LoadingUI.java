/*
 * Intro screen that plays a chained story of captions and images, ending with a press-any-key
 * prompt. Any key or tap calls startGame. Because of the started flag, only the first of these
 * clears the running animations and fades the screen out. When that fade's observer fires, update
 * starts the game. Music plays while the screen is shown and stops when it is hidden.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.Observable;
import com.zendarix.Point;
import com.zendarix.application.ZendarixFont;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.component.image.ImageComponent;
import com.zendarix.ui.component.text.Text;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.animation.Animator;
import org.zendedor.dweller.util.Localiser;

/**
 * Intro/loading screen shown before the game is started.
 */
public final class LoadingUI extends GameUI implements Observable.Observer {

    private static LogInstance log5 = Logger.createLogger("LoadingUI");

    /** True when the game was started */
    private boolean started = false;

    private ImageComponent background;

    private Text caption;

    public LoadingUI(GameHandler game) {
        super(game);

        // The screen starts hidden and fully transparent; GameUI.show later restores alpha 255.
        setHidden();
        setAlpha(0);
        setMode(0xff333333);

        ZendarixFont font = CanvasUtil.getTitleFont();
        this.background = new ImageComponent();
        this.caption = new Text(0, 0, Integer.MAX_VALUE, font);
        caption.setPadding(20, 0);

        addChild(background);
        addChild(caption);
        // Disabled as the loading screen's layout is, so a tap on them reaches onClick.
        background.disable();
        caption.disable();

        caption.setTextAlignment(2);

        // The eight story steps are queued in order, and story 4 keeps its caption up for 4000 ms
        // instead of 2000.
        Animator animator = Animator.create(this);
        addStory(animator, "story1.png", "STORY1", 2000);
        addStory(animator, "story2.png", "STORY2", 2000);
        addStory(animator, "story3.png", "STORY3", 2000);
        addStory(animator, "story4.png", "STORY4", 4000);
        addStory(animator, "story5.png", "STORY5", 2000);
        addStory(animator, "story6.png", "STORY6", 2000);
        addStory(animator, "story7.png", "STORY7", 2000);
        addStory(animator, "story8.png", "STORY8", 2000);
        // The last image is never faded out or cleared, so it stays behind the press-any-key
        // prompt at the bottom.
        animator.setText(Localiser.translate("STORY9"), caption).center(caption).fadeIn(caption,
                750).delay(4000).fadeOut(caption, 750).setImage("story9.png", background).center(
                background).fadeIn(background, 750).setText(
                Localiser.translate("INIT_PRESSANYKEY"), caption).centerHorizontally(caption)
                .alignBottom(caption, 5).fadeIn(caption, 750);

    }

    /**
     * Queues one story step: the caption fades in over 750 ms, waits for the given duration and
     * fades out. Then the image fades in, waits 4000 ms, fades out and is cleared.
     */
    private void addStory(Animator animator, String imageName, String textKey, int duration) {
        animator.setText(Localiser.translate(textKey), caption).center(caption).fadeIn(caption, 750)
                .delay(duration).fadeOut(caption, 750).setImage(imageName, background).center(
                        background).fadeIn(background, 750).delay(4000).fadeOut(background, 750)
                .clearImage(imageName, background);
    }

    private void startGame() {
        // Repeated keys or taps after the first one do nothing, so the fade-out and game start
        // happen only once.
        if (!started) {
            log5.debug("startGame()");
            started = true;
            finishAnimations();

            // The observer is added to this screen's fade-out chain, so update runs only after the
            // 1500 ms fade.
            Animator.create(this).fadeOut(this, 1500).unlock().addObserver(this);
        }
    }

    @Override
    public final String getScreenName() {
        return "INTROUI";
    }

    @Override
    public final String getKeyScope() {
        return "GLOBAL";
    }

    @Override
    public final boolean handleKey(KeyEvent e) {
        log5.debug("handleKey()");
        startGame();
        return true;
    }

    @Override
    public final void hide() {
        super.hide();
        game.stopMusic();
    }

    @Override
    protected final void layoutChildren() {
        super.layoutChildren();
    }

    @Override
    protected final boolean onClick(Point location) {
        log5.debug("onClick()");
        startGame();
        return true;
    }

    @Override
    public final void show() {
        super.show();
        game.playMusic("intro.mp3", false);
        focus();
    }

    @Override
    public final void update(Observable o, Object arg) {
        log5.debug("update()");
        game.start();
    }
}
