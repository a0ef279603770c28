/*
 * Title screen with splash art centred in a layout: one image on small screens, two on larger
 * ones. Each time it is shown, it passes modal popups and then the main menu to showModal, unless
 * a modal is already visible. A version that is not OK gets a warning popup. Otherwise, when a
 * donation is due, welcome and help popups appear once for each instance of the screen.
 * handleCommand reopens the main menu after CLOSE or CMD_SENDGAME.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.logger.Logger;
import com.zendarix.ui.component.image.ImageComponent;
import com.zendarix.ui.component.layout.LinearLayout;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.dialog.Popup;
import org.zendedor.dweller.ui.menu.MiniMenu;
import org.zendedor.dweller.util.ImageCache;
import org.zendedor.dweller.util.Localiser;

public final class GameMenuUI extends GameUI {

	static {
		Logger.createLogger("GameMenuUI");
	}

	/**
	 * Set after the help popups are queued, so later calls to show on this instance skip them.
	 */
	private boolean helpShown = false;
	private LinearLayout contentLayout = new LinearLayout(1);
	private boolean versionOk;

	public GameMenuUI(GameHandler game, boolean versionOk) {
		super(game);
		this.versionOk = versionOk;
		addChild(contentLayout);
		onReady();
		if (CanvasUtil.isSmallScreen()) {
			contentLayout.addChild(new ImageComponent((ImageCache.get("splash.png"))));
			setMode(0xff333333);
		} else {
			contentLayout.addChild(new ImageComponent((ImageCache.get("king.png"))));
			contentLayout.addChild(new ImageComponent((ImageCache.get("heroes.png"))));
			setMode(0xff000000);
		}
		contentLayout.center();
		setDirty();
	}

	@Override
	public String getScreenName() {
		return "GAMEMENU";
	}

	@Override
	public String getKeyScope() {
		return "MENU";
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		// Guards against layoutChildren running from GameUI's constructor, before field
		// initialisers have assigned contentLayout.
		if (contentLayout != null) {
			contentLayout.center();
		}
	}

	@Override
	public void show() {
		super.show();
		// Back from another screen, the main menu is still open: nothing is queued behind it again.
		if (isModalVisible()) {
			return;
		}
		Popup popup;
		// The popups are passed to showModal before the main menu at the end.
		if (!versionOk) {
			popup = new Popup();
			popup.addItem(Localiser.format("POPUP_WELCOMEVERSION", app.getVersion()));
			popup.addItem(Localiser.translate("POPUP_VERSIONNOTOK"));
			showModal(popup);
		}
		else if (game.getSettings().isDonationDue() && !helpShown) {
			popup = new Popup();
			popup.addItem(Localiser.format("POPUP_WELCOMEVERSION", app.getVersion()));
			popup.addItem(Localiser.translate("POPUP_WELCOMEDONATE"));
			showModal(popup);
			popup = new Popup();
			// Without touch, the help text names the keys bound to up, down and select through
			// formatRange; with touch, a single message replaces them.
			if (canvas.isTouchEnabled() == false) {
				popup.addItem(Localiser.format("POPUP_WELCOMEHELPNAVIGATE", game.formatRange(Command.NAV_UP), game.formatRange(Command.NAV_DOWN)));
				popup.addItem(Localiser.format("POPUP_WELCOMEHELPSELECT", game.formatRange(Command.SELECT)));
				popup.addItem(Localiser.translate("POPUP_WELCOMEHELPREDEFINE"));
			} else {
				popup.addItem(Localiser.translate("POPUP_WELCOMEHELPTOUCH"));
			}
			showModal(popup);
			helpShown = true;
		}
		showModal(MiniMenu.createMainMenu(game, true));
	}

	/**
	 * The send menu takes the main menu's place; once it is closed or used, the main menu comes
	 * back, as the title screen has nothing else to go to.
	 */
	@Override
	public int handleCommand(Command command) {
		// The superclass handles the command first, and its result is returned unchanged.
		int rc = super.handleCommand(command);
		if (command == Command.CLOSE || command == Command.CMD_SENDGAME) {
			showModal(MiniMenu.createMainMenu(game, true));
		}
		return rc;
	}

}
