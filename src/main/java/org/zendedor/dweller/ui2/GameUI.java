/*
 * Base screen for the game's views. It sends commands to the game handler, whether they come from
 * keys matched in the subclass's key scope or from sendCommand. It keeps a first-in, first-out
 * queue of modal list boxes and shows them one at a time as children. It also owns a group of
 * animations that animate steps once per frame and drawAnimations renders. The add, remove, step,
 * render and clear calls on that group all lock the group itself. Subclasses supply the screen
 * name and key scope, and can fill in labels through the onReady hook.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.UIComponent;

import java.util.Vector;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.DwellerApplication;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.ui.DwellerLoop;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.GameCanvas;
import org.zendedor.dweller.animation.Animation;
import org.zendedor.dweller.animation.AnimationGroup;
import org.zendedor.dweller.view.DwellerScreen;
import org.zendedor.dweller.ui.dialog.ModalListBox;
import org.zendedor.dweller.ui.menu.MiniMenu;
import org.zendedor.dweller.util.Localiser;

public abstract class GameUI extends DwellerScreen {

    private static LogInstance log = Logger.createLogger("GameUI");

    /** Modals waiting to be shown after currentModal */
    private Vector pendingModals = new Vector();

    /** The animations currently in progress */
    private AnimationGroup animations = new AnimationGroup(false);

    /** The primary canvas */
    protected GameCanvas canvas;

    /** The game controller */
    protected GameHandler game;

    /** The application */
    protected DwellerApplication app;

    /** The active modal listbox */
    protected ModalListBox currentModal;

    /**
     * The application's canvas must be a GameCanvas, or the cast throws ClassCastException when
     * any screen is built.
     */
    public GameUI(GameHandler game) {
        this.game = game;
        this.app = game.getApplication();
        this.canvas = (GameCanvas) app.getCanvas();
    }

    /**
     * Builds a "{m:<tile id>}" token followed by the creature's status text; for example, tile 7
     * gives "{m:7}" and then the status.
     */
    protected static String describeObject(Creature creature) {
        return new StringBuffer().append("{m:").append(creature.getTileId()).append("}")
                .append(creature.describeStatus(false)).toString();
    }

    /**
     * Keeps at most one modal as a child. If one is current it only gets focus back. Otherwise the
     * head of the queue is promoted, but only once the screen has a parent, so a modal queued
     * earlier waits for show().
     */
    private void showNextModal() {
        log.debug(new StringBuffer().append("showModal() current = ").append(currentModal)
                .toString());
        if (currentModal != null) {
            currentModal.focus();
        } else if (!pendingModals.isEmpty() && hasParent()) {
            log.debug(new StringBuffer().append("showModal() next = ")
                    .append(pendingModals.elementAt(0)).toString());
            currentModal = (ModalListBox) pendingModals.elementAt(0);
            pendingModals.removeElementAt(0);
            addChild(currentModal);
            setDirty();
        }
    }

    /**
     * Returns 0 when the command was handled here and -1 when it was not. Subclasses fall back to
     * this method, and handleKey uses the -1 to try the next matching command.
     */
    public int handleCommand(Command command) {
        int rc = 0;
        log.debug(new StringBuffer().append("handleCommand() ").append(command).toString());
        // The player is used only by the CMD_CHARACTER branch, which queues it as the target.
        Player player = game.getGame();

        if (command == Command.CMD_CHARACTER) {
            game.queueTarget(player);
        } else if (command == Command.CMD_QUIT) {
            game.quit();
        } else if (command == Command.CMD_SHOWSENDGAMEMENU) {
            // Closes the current modal first. If it stayed current, showModal would only refocus
            // it and the send menu would wait in the queue.
            hideModal();
            GameHandler gameController = game;
            showModal(MiniMenu.createSendMenu());
        } else if (command == Command.CMD_SENDCHARDUMP) {
            game.emailReport();
        } else if (command == Command.CMD_SHOWCHARDUMP) {
            game.showMessageLog();
        } else if (command == Command.CMD_SENDGAME) {
            game.sendBugReport();
        } else if (command == Command.HELP || command == Command.CMD_SETTINGS) {
            game.showHelpScreen();
        } else if (command == Command.CANCEL || command == Command.CMD_MENU
                || command == Command.CMD_INVENTORY) {
            game.showDefaultMenu();
        } else if (command == Command.QUICK_MENU || command == Command.CMD_EQUIPMENT) {
            game.showQuickMenu();
        } else if (command == Command.ACTION_MENU || command == Command.CMD_QUESTS) {
            game.showActionMenu(0);
        } else if (command == Command.SECONDARY_ACTION_MENU || command == Command.CMD_COMPLETEDQUESTS) {
            game.showActionMenu(1);
        } else if (command == Command.QUEST_LOG || command == Command.CMD_NEWGAME) {
            game.showQuestLog();
        } else if (command == Command.CMD_ABOUT) {
            game.showAboutDialog();
        } else if (command == Command.CMD_DEBUG) {
            game.showTitle();
        } else if (command == Command.CMD_DONATE) {
            boolean success = app
                    .launchURL("http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID");
            // A false result from launchURL means the browser could not be opened, so the user
            // gets an error message instead of a silent no-op.
            if (!success) {
                game.handleError(
                        "Unable to open PayPal donation link. Please make a manual donation at http://www.game-homepage.example",
                        null);
            }
        } else {
            // Unknown commands are reported as not handled rather than ignored, so a caller can go
            // on to another command.
            rc = -1;
        }

        return rc;
    }

    public abstract String getScreenName();

    /**
     * Items get "{i:<tile id>}" plus their display name. Every other entity is cast to Creature,
     * so an entity that is neither throws ClassCastException.
     */
    protected final String describeItem(Entity entity) {
        String description;
        if (entity.isItem()) {
            Item item = (Item) entity;
            description = new StringBuffer().append("{i:").append(item.getTileId()).append("}")
                    .append(item.getDisplayName(false)).toString();
        } else {
            description = describeObject((Creature) entity);
        }
        return description;
    }

    /**
     * Draws the active animations at the given Y position.
     */
    public final void drawAnimations(ZendarixGraphics g, int y) {
        // Holds the group's lock because animate, addAnimation, removeAnimation and
        // finishAnimations change the group under the same lock. Animations are always drawn at x
        // = 10.
        synchronized (animations) {
            animations.render(canvas, g, 10, y);
        }
    }

    public void onStateChanged(Player player) {
    }

    /**
     * Adds an animation to the running group.
     */
    public final void addAnimation(Animation animation) {
        // A null animation is ignored instead of being added to the group.
        if (animation != null) {
            log.debug(new StringBuffer().append("addAnimation() ").append(animation).toString());
            synchronized (animations) {
                animations.add(animation);
            }
        }
    }

    /**
     * The modal is always queued first. It appears at once only if no other modal is current and
     * the screen is attached; otherwise hideModal or show brings it up later.
     */
    public final void showModal(ModalListBox modal) {
        pendingModals.addElement(modal);
        showNextModal();
    }

    @Override
    protected void animate(long frameTime) {
        // The group is stepped only while it is unfinished. The screen is marked dirty on every
        // running frame, whatever step() returns, so the animations keep redrawing.
        super.animate(frameTime);
        synchronized (animations) {
            if (!animations.isFinished()) {
                boolean update = animations.step();

                if (update) {
                    setDirty();
                }

                setDirty();
            }
        }

    }

    protected String getSubtitle() {
        return "";
    }

    /**
     * Unlike handleKey, this forwards the result even when it is -1, so the game handler is told
     * about unhandled commands too.
     */
    public final void sendCommand(Command command) {
        game.handlePlayerActed(handleCommand(command));
    }

    public final void removeAnimation(Animation animation) {
        synchronized (animations) {
            animations.remove(animation);
        }
    }

    public abstract String getKeyScope();

    public void onReady() {
    }

    /**
     * Translates the screen's labels again after a language change, through the onReady hook the
     * screens fill their labels in.
     */
    public void refreshLabels() {
        onReady();
        setDirty();
    }

    @Override
    public void draw(ZendarixGraphics g) {
    }

    @Override
    public void drawAfterChildren(ZendarixGraphics g) {
        super.drawAfterChildren(g);
        // In debuggable builds, the frame rate is drawn at the left edge, one medium-font line
        // above the bottom of the screen.
        if (app.isDebuggable()) {
            ((DwellerGraphics) g).drawText(new StringBuffer().append(DwellerLoop.fps).toString(),
                    Color.WHITE.argb, 0, getHeight()
                            - Fonts.mediumFont.getCharacterHeight(), 255, Fonts.mediumFont, getAlpha());
        }
    }

    /**
     * Clearing drops every running animation without stepping it to its end.
     */
    public final void finishAnimations() {
        synchronized (animations) {
            animations.clear();
        }
    }

    /**
     * With no current modal this returns false, whatever is waiting in the queue.
     */
    public final boolean isModalVisible() {
        return currentModal != null ? currentModal.isVisible() : false;
    }

    /**
     * The field is cleared before showNextModal, because that method only promotes a queued modal
     * when currentModal is null. Focus returns to the screen first, in case the queue is empty.
     */
    public final void hideModal() {
        if (currentModal != null) {
            log.debug(new StringBuffer().append("hideModal() currModal = ").append(currentModal)
                    .toString());
            removeChild(currentModal);
            focus();
            currentModal = null;
            showNextModal();
            setDirty();
        }
    }

    @Override
    public String getComponentType() {
        return "GameUI";
    }

    /**
     * Helper to get the player's gold
     */
    protected final String getGoldText() {
        // If findPriorityItem returns nothing or a zero quantity, the translated OUTOFMONEY text
        // is shown. Otherwise the text is "{i:<tile id>}<quantity>", for example "{i:12}40".
        Player player = game.getGame();
        Item gold = player.getInventory().findPriorityItem();
        String str = gold == null || gold.getQuantity() == 0 ? Localiser
                .translate("OUTOFMONEY") : new StringBuffer().append("{i:")
                .append(gold.getTileId()).append("}").append(gold.getQuantity()).toString();
        return str;
    }

    @Override
    public boolean handleKey(KeyEvent e) {
        boolean rc = false;

        // Several commands can share a key in this scope, and they are tried in the order
        // getMatching returns them.
        Vector cmds = Command.getMatching(e.key, getKeyScope());
        while (cmds.size() > 0) {
            Command command = (Command) cmds.elementAt(0);
            cmds.removeElementAt(0);

            int localRc = handleCommand(command);

            // The key is consumed by the first command that is handled while the game is running.
            // A handled command while the game is stopped still lets later matches run.
            if (localRc >= 0 && game.isGameRunning()) {
                game.handlePlayerActed(localRc);
                return true;
            }

        }

        // This is false when no matching command was both handled and reported to a running game.
        return rc;
    }

    @Override
    public void show() {
        super.show();
        // Unlocks the root component and brings the screen to full opacity, which undoes screens
        // that start at alpha 0.
        UIComponent.root.unlock();
        setAlpha(255);
        // Any modal queued while the screen had no parent is promoted now.
        showNextModal();
        app.showMessage(getScreenName());
    }
}
