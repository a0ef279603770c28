/*
 * Drives the game from the engine main loop. init shows a loading screen, runs game setup and only
 * then starts the base loop. Each update runs fixed stages in order: frame-rate measurement,
 * input, world advance, UI tick, animation, and a redraw when the root is dirty. Each stage has
 * its own try block: an Exception is reported through handleError and the next stage still runs,
 * while an Error is reported and ends that update before super.update. Messages received as a
 * MessageListener go to the loading screen once it exists.
 */
package org.zendedor.dweller.ui;

import com.zendarix.MainLoop;
import com.zendarix.application.input.ZendarixInputHandler;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui2.LoadingScreen;

public class DwellerLoop extends MainLoop implements MessageListener {

    private static LogInstance log = Logger.createLogger("DwellerMainLoop");

    public static int fps = 0;
    private long lastDelta = 0;
    private long lastTime = System.currentTimeMillis();

    /**
     * At 40 frames per second, the target interval in adjustInterval is 1000 / 40 = 25 ms.
     */
    private int targetFrameRate = 40;
    protected DwellerApplication app;
    private GameHandler game;
    private ZendarixInputHandler inputHandler;
    private LoadingScreen screen;

    private void redraw() {
        app.getCanvas().redraw();
    }

    public DwellerLoop(DwellerApplication app, GameHandler game, int interval) {
        super(interval);
        this.app = app;
        this.game = game;
        inputHandler = app.getInputHandler();
    }

    protected void stopLoop() {
        stopMainLoop();
    }


  @Override
  public final void receiveMessage(String message)
  {
      // Messages that arrive before init creates the loading screen are dropped.
      if (screen != null) {
          screen.setMessage(message);
      }
  }

    @Override
    protected int adjustInterval(long delta) {
        // A very short elapsed time lengthens the interval; a long one
        // shortens it while it is above the target interval.
        final int targetInterval = 1000 / targetFrameRate;
        int speed = getInterval();
        // Example with a 25 ms target: interval 40 and delta 30 is above 40/2, and 40 is above 25,
        // so 35 is returned; with interval 40 and delta 3, which is below 25/5 = 5, the result is
        // 50.
        if (delta < (targetInterval / 5)) {
            speed += 10;
        } else if (delta > (speed / 2) && speed > targetInterval) {
            speed -= 5;
        }

        return speed;
    }

    @Override
    protected void init() {
        log.debug("init()");

        // The loading screen is pushed and drawn before init so it shows during setup.
        // If setup fails, the method returns before screen.showNextModal() and super.init().
        screen = new LoadingScreen(game);
        game.pushComponent(screen);
        game.tick();
        redraw();

        try {
            // game.init receives this loop, which also serves as a MessageListener.
            game.init(this);
        }
        catch(Exception ex) {
            log.fatal("Unable to initialize Dweller. "+ex.getMessage());
            game.handleError("Error initializing Dweller", ex);
            return;
        }
        catch(Error err) {
            log.fatal("Unable to initialize Dweller. "+err.getMessage());
            game.handleError("Error initializing Dweller", err);
            return;
        }

        screen.showNextModal();

        super.init();
    }

    @Override
    protected void update(long delta) {
        try {
            final long currentTime = System.currentTimeMillis();
            final long newDelta = currentTime - lastTime;

            // Weights the previous frame time 2/10 and the new one 8/10. For example, last 30 ms
            // and new 20 ms give (60 + 160) / 10 = 22, so fps = 1000 / 22 = 45. If the average is
            // 0 the division throws, the empty catch swallows it, and fps, lastDelta and lastTime
            // keep their old values.
            final long numerator = ((lastDelta << 1) + (newDelta << 3));
            final long avgDelta = numerator / 10;

            fps = 1000 / (int)avgDelta;

            lastDelta = newDelta;
            lastTime = currentTime;
        } catch(Exception ex) {}
        catch(Error err) {}

        try {
            // While the root is locked, neither input polling nor queued event handling runs in
            // this frame.
            if(!game.getRoot().isLocked()) {
                inputHandler.update();
                inputHandler.handleQueuedEvents();
            }
        }
        catch(Exception ex) {
            game.handleError("Exception in main loop. updateInput", ex);
        }
        catch(Error err) {
            game.handleError("Error in main loop. updateInput", err);
            return;
        }


        try {
            if(inputHandler.hasQueuedEvent()) {
                game.skipToTarget();
            }
            else {
                game.fastForward();
            }
        }
        catch(Exception ex) {
            game.handleError("Exception in main loop. updateWorld", ex);
        }
        catch(Error err) {
            game.handleError("Error in main loop. updateWorld", err);
            return;
        }


        try {
            game.tick();
        }
        catch(Exception ex) {
            game.handleError("Exception in main loop. updateUI", ex);
        }
        catch(Error err) {
            game.handleError("Error in main loop. updateUI", err);
            return;
        }

        try {
            game.animate(delta);
        }
        catch(Exception ex) {
            game.handleError("Exception in main loop. updateAnimations", ex);
        }
        catch(Error err) {
            game.handleError("Error in main loop. updateAnimations", err);
            return;
        }

        try {
            // The canvas is redrawn only when the root reports itself dirty.
            if(game.getRoot().isDirty()) {
                redraw();
            }
        }
        catch(Exception ex) {
            game.handleError("Exception in main loop. updateCanvas", ex);
        }
        catch(Error err) {
            game.handleError("Error in main loop. updateCanvas", err);
            return;
        }

        super.update(delta);
    }
}
