/*
 * End-of-game screen showing a death or win image and playing matching music, with a "press any
 * key" prompt until the first command, key or click. That first input opens a modal menu offering
 * a new game, character dump actions and quit. awaitingKeyPress is the shared state.
 * handleCommand, handleKey and onClick clear it and call showNextModal, and once it is false, show
 * reopens the menu directly. A resting player gets a cheater message with only new game and quit.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.Point;
import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.image.ImageComponent;

import java.util.Vector;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.menu.MiniMenu;
import org.zendedor.dweller.util.ImageCache;
import org.zendedor.dweller.util.Localiser;

public final class GameOverUI extends GameUI {

	private static LogInstance log4 = Logger.createLogger("GameOverUI");
	/**
	 * True until the first input. It drives the prompt in draw and the music in show.
	 */
	private boolean awaitingKeyPress = true;
	private ImageComponent messageImage;

	public GameOverUI(GameHandler game) {
		super(game);
		if (game.getGame().isDead()) {
			messageImage = new ImageComponent((ImageCache.get("gameover.png")));
		} else {
			messageImage = new ImageComponent((ImageCache.get("win.png")));
		}
		addChild(messageImage);
		messageImage.disable();
		setMode(0xff000000);
		setDirty();
	}

	private void showNextModal() {
		MiniMenu menu = new MiniMenu();
		Player player = game.getGame();
		// Resting players get the cheater branch, which offers no character dump entries.
		if (player.isResting()) {
			menu.addItem(Localiser.translate("GAMEOVER_CHEATER"));
			menu.addItem(Localiser.translate("MENU_NEWGAME"), Command.CMD_NEWGAME);
			menu.addItem(Localiser.translate("MENU_QUITGAME"), Command.CMD_QUIT);
		} else {
			StringBuffer message = new StringBuffer();
			if (player.isDead()) {
				Vector messageHistory = player.getMessageHistory();
				// Takes up to four messages from the front of the player's history and removes
				// them, so each later call shows the next ones.
				for (int index = 0; (index < 4) && (!messageHistory.isEmpty()); index++) {
					String current = (String) messageHistory.elementAt(0);
					message.append(current + "\n");
					messageHistory.removeElementAt(0);
				}
			}
			// When the player is not dead, or the history is empty, this item is an empty string.
			menu.addItem(message.toString());
			menu.addItem(Localiser.translate("MENU_NEWGAME"), Command.CMD_NEWGAME);
			menu.addItem(Localiser.translate("MENU_SHOWCHARDUMP"), Command.CMD_SHOWCHARDUMP);
			menu.addItem(Localiser.translate("MENU_SHARECHARDUMP"), Command.CMD_SENDCHARDUMP);
			menu.addItem(Localiser.translate("MENU_QUITGAME"), Command.CMD_QUIT);
		}
		showModal(menu);
	}

	@Override
	public int handleCommand(Command command) {
		log4.debug("handleCommand()");
		// The first command of any kind only opens the menu and is otherwise ignored.
		if (awaitingKeyPress) {
			awaitingKeyPress = false;
			showNextModal();
		} else {
			if (command == Command.CMD_OK) {
				// CMD_OK queues the player as the target.
				game.queueTarget(game.getGame());
			} else {
				super.handleCommand(command);
			}
		}
		// Always returns 0, whichever branch ran.
		return 0;
	}

	@Override
	public String getScreenName() {
		return "GAMEOVER";
	}

	@Override
	public String getKeyScope() {
		return "MENU";
	}

	@Override
	public void draw(ZendarixGraphics g) {
		ZendarixFont font;
		int drawY;
		// prompt shown until the first key press or click
		if (awaitingKeyPress) {
			font = CanvasUtil.getDefaultFont();
			// The prompt sits 10 pixels above the canvas bottom and is centred: canvas width 320
			// and text width 100 give x = 110.
			drawY = canvas.getCanvasHeight() - font.getCharacterHeight() - 10;
			String text = Localiser.translate("INIT_PRESSANYKEY");
			int pressKeyWidth = font.stringWidth(text);
			int drawX = (canvas.getCanvasWidth() - pressKeyWidth) / 2;
			g.drawString(text, Color.WHITE.argb, drawX, drawY,
					1, font, getAlpha());
		}
		super.draw(g);
	}

	@Override
	public boolean handleKey(KeyEvent keyEvent) {
		log4.debug("handleKey()");
		boolean result;
		// A missing modal also reopens the menu, so after the menu closes, any key brings it back.
		if (awaitingKeyPress || currentModal == null) {
			awaitingKeyPress = false;
			showNextModal();
			result = true;
		} else {
			result = super.handleKey(keyEvent);
		}
		return result;
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		messageImage.center();
	}

	@Override
	protected boolean onClick(Point point) {
		log4.debug("onClick()");
		boolean result;
		// Clicks follow the same rule as handleKey.
		if (awaitingKeyPress || currentModal == null) {
			awaitingKeyPress = false;
			showNextModal();
			result = true;
		} else {
			result = super.onClick(point);
		}
		return result;
	}

	@Override
	public void show() {
		super.show();
		focus();
		// Music plays only while the prompt is up; on later shows the menu is reopened instead.
		if (awaitingKeyPress) {
			if (game.getGame().isDead()) {
				game.playMusic("death.mp3", false);
			} else {
				game.playMusic("win.mp3", false);
			}
		} else {
			showNextModal();
		}
	}
}
