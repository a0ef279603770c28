/*
 * Builds the in-game HUD as two framed panels made of border images. They hold health and energy
 * bars and the quick-slot buttons, with a hero portrait between them and menu, look and exit
 * buttons over the portrait. setHero binds the panel to a Player, loads the first values and
 * subscribes to the hero and its quick-slot Equipment. From then on, each observer notification
 * calls update, which refreshes every bar, slot and the experience portrait while a hero is set.
 * Clicks on the portrait or buttons become Commands sent to the active game view. On canvases
 * without touch input, menu and look stay hidden.
 */
package org.zendedor.dweller.hud;

import com.zendarix.Observable;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.button.Button;
import com.zendarix.ui.component.image.ImageComponent;
import com.zendarix.ui.component.text.Text;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Equipment;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.data.EntityDataHandler;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.buttons.InventorySlotButton;
import org.zendedor.dweller.ui.buttons.SlotButton;
import org.zendedor.dweller.util.ImageCache;

/**
 * The panel is its own observer and its own click listener; the listener is attached to
 * heroPortrait and the three buttons.
 */
public final class HudPanel extends UIComponent implements Observable.Observer,
		UIComponent.OnClickListener {

	private static LogInstance log = Logger.createLogger("HUD2"); //$NON-NLS-1$

	/**
	 * Quick-slot Equipment of the current hero; it is null while no hero is set and is observed
	 * only between the setHero calls that attach and detach it.
	 */
	private Equipment quickslots;

	/**
	 * Player shown by the panel; null keeps the panel hidden and turns update into a no-op.
	 */
	private Player hero;

	////////////////////////////////////////////////////////////////////////////////////

	public HudPanel(GameHandler parent) {
		super(0, 0, WRAPCONTENT, WRAPCONTENT);

		// Starting at -1 means the first refreshExp call with a non-negative bucket loads a
		// portrait image.
		lastExpLevel = -1;
		// These observables are reached through the Player class, so item use and acquisition
		// notify the panel even before a hero is set; update ignores them until one is.
		Player.onItemUsed.addObserver(this);
		Player.onItemAcquired.addObserver(this);
		// Changes announced by the parent game also trigger update.
		parent.observable.addObserver(this);

		//
		// HERO INFO PANEL
		//

		// hero portrait panel
		heroPortrait = new ImageComponent();
		// The portrait is the click target; its border and hero picture are disabled children of
		// it.
		heroPortrait.setOnClickListener(this);
		addChild(heroPortrait);

		heroBorder = HudPanel.createImage("hud_hero_border.png", heroPortrait); //$NON-NLS-1$
		heroBorder.setEnabled(false);

		heroImage = new ImageComponent();
		heroImage.setEnabled(false);
		heroPortrait.addChild(heroImage);

		// Empty and full bars get the same position in layoutChildren, and updateBar crops the
		// full one to show the current share.
		hpEmpty = HudPanel.createImage("hud_hp_empty.png", this); //$NON-NLS-1$
		hpFull = HudPanel.createImage("hud_hp_full.png", this); //$NON-NLS-1$
		hpIcon = HudPanel.createImage("hud_hp_icon.png", this); //$NON-NLS-1$

		// The number is a child of hpIcon, so centring it in layoutChildren places it inside the
		// icon.
		hpText = new Text(WRAPCONTENT, Fonts.smallFont);
		hpIcon.addChild(hpText);

		mpEmpty = HudPanel.createImage("hud_mp_empty.png", this); //$NON-NLS-1$
		mpFull = HudPanel.createImage("hud_mp_full.png", this); //$NON-NLS-1$
		mpIcon = HudPanel.createImage("hud_mp_icon.png", this); //$NON-NLS-1$

		mpText = new Text(WRAPCONTENT, Fonts.smallFont);
		mpIcon.addChild(mpText);

		// Border pieces of the left panel; in layoutChildren the top and bottom divider pairs plus
		// leftMiddleEdge and leftLowerEdge split it into three cells.
		bottomLeftCorner = HudPanel.createImage("hud_bl.png", this); //$NON-NLS-1$
		bottomRightCorner = HudPanel.createImage("hud_br.png", this); //$NON-NLS-1$
		topLeftCorner = HudPanel.createImage("hud_tl.png", this); //$NON-NLS-1$
		topRightCorner = HudPanel.createImage("hud_tr.png", this); //$NON-NLS-1$

		leftUpperEdge = HudPanel.createImage("hud_vertical.png", this); //$NON-NLS-1$
		leftMiddleEdge = HudPanel.createImage("hud_vertical.png", this); //$NON-NLS-1$
		leftLowerEdge = HudPanel.createImage("hud_vertical.png", this); //$NON-NLS-1$
		rightEdge = HudPanel.createImage("hud_vertical.png", this); //$NON-NLS-1$

		topVerticalLeft = HudPanel.createImage("hud_vertical_top.png", this); //$NON-NLS-1$
		topVerticalMiddle = HudPanel.createImage("hud_vertical_top.png", this); //$NON-NLS-1$
		bottomVerticalLeft = HudPanel.createImage("hud_vertical_bottom.png", this); //$NON-NLS-1$
		bottomVerticalRight = HudPanel.createImage("hud_vertical_bottom.png", this); //$NON-NLS-1$

		topEdgeLeft = HudPanel.createImage("hud_top.png", this); //$NON-NLS-1$
		topEdgeMiddle = HudPanel.createImage("hud_top.png", this); //$NON-NLS-1$
		topEdgeRight = HudPanel.createImage("hud_top.png", this); //$NON-NLS-1$

		bottomEdgeLeft = HudPanel.createImage("hud_bottom.png", this); //$NON-NLS-1$
		bottomEdgeMiddle = HudPanel.createImage("hud_bottom.png", this); //$NON-NLS-1$
		bottomEdgeRight = HudPanel.createImage("hud_bottom.png", this); //$NON-NLS-1$

		//
		// HERO FRAME/QUICKSLOTS PANELS
		//
		bottomLeftFrame = HudPanel.createImage("hud_bl.png", this); //$NON-NLS-1$
		bottomRightFrame = HudPanel.createImage("hud_br.png", this); //$NON-NLS-1$
		topLeftFrame = HudPanel.createImage("hud_tl.png", this); //$NON-NLS-1$
		topRightFrame = HudPanel.createImage("hud_tr.png", this); //$NON-NLS-1$

		frameLeftUpper = HudPanel.createImage("hud_vertical.png", this); //$NON-NLS-1$
		frameLeftMiddle = HudPanel.createImage("hud_vertical.png", this); //$NON-NLS-1$
		frameRightMiddle = HudPanel.createImage("hud_vertical.png", this); //$NON-NLS-1$
		frameRightUpper = HudPanel.createImage("hud_vertical.png", this); //$NON-NLS-1$

		frameTopLeft = HudPanel.createImage("hud_vertical_top.png", this); //$NON-NLS-1$
		frameTopRight = HudPanel.createImage("hud_vertical_top.png", this); //$NON-NLS-1$
		frameBottomLeft = HudPanel.createImage("hud_vertical_bottom.png", this); //$NON-NLS-1$
		frameBottomRight = HudPanel.createImage("hud_vertical_bottom.png", this); //$NON-NLS-1$

		frameTopEdgeA = HudPanel.createImage("hud_top.png", this); //$NON-NLS-1$
		frameTopEdgeB = HudPanel.createImage("hud_top.png", this); //$NON-NLS-1$
		frameTopEdgeC = HudPanel.createImage("hud_top.png", this); //$NON-NLS-1$

		frameBottomEdgeA = HudPanel.createImage("hud_bottom.png", this); //$NON-NLS-1$
		frameBottomEdgeB = HudPanel.createImage("hud_bottom.png", this); //$NON-NLS-1$
		frameBottomEdgeC = HudPanel.createImage("hud_bottom.png", this); //$NON-NLS-1$

		// One button is made for each Equipment.QUICKSLOTS entry, and each is told its slot index;
		// layoutChildren positions indices 0 to 7 by hand.
		quickslotViews = new InventorySlotButton[Equipment.QUICKSLOTS.length];
		for (int slot = 0; slot < quickslotViews.length; ++slot) {
			quickslotViews[slot] = new InventorySlotButton(slot);
			quickslotViews[slot]
					.setBackground(ImageCache.get("hud_quickslot.png")); //$NON-NLS-1$
			addChild(quickslotViews[slot]);
		}

		// All three buttons report clicks to onComponentClicked.
		menuButton = new Button();
		menuButton
				.setBackground(new ImageComponent(ImageCache.get("hud_menu.png"))); //$NON-NLS-1$
		menuButton.setOnClickListener(this);
		addChild(menuButton);

		lookButton = new Button();
		lookButton
				.setBackground(new ImageComponent(ImageCache.get("hud_look.png"))); //$NON-NLS-1$
		lookButton.setOnClickListener(this);
		addChild(lookButton);

		exitButton = new Button();
		exitButton
				.setBackground(new ImageComponent(ImageCache.get("hud_exit.png"))); //$NON-NLS-1$
		exitButton.setOnClickListener(this);
		addChild(exitButton);

		// Without touch input, menu and look are hidden; exit is not.
		if (!canvas.isTouchEnabled()) {
			hideButtons();
		}

		// Look and exit share one position, so this makes look the one on top at start.
		bringLookToFront();
	}

	/**
	 * Loads the image from ImageCache, wraps it and attaches it to parent, so every piece returned
	 * here is already in the child list.
	 */
	private static ImageComponent createImage(String imageFileName,
			UIComponent parent) {
		ImageComponent imageComponent = new ImageComponent(ImageCache
				.get(imageFileName));
		parent.addChild(imageComponent);
		return imageComponent;
	}

	/**
	 * Writes the current value as white text and crops fullBar to the share current/max of its
	 * height, keeping the lower part so the bar fills upward. Example: current 15, max 20 and an
	 * image 40 high give a height of 15*40/20 = 30, cropped from y 10. A max of 0 hides the full
	 * bar instead of dividing.
	 */
	private static void updateBar(Entity.HeroStat stat, ImageComponent fullBar,
			Text text) {
		byte max = stat.getMax();
		short current = stat.getValue();
		text.clear();
		text.addText(String.valueOf(current), Color.WHITE);

		if (max == 0) {
			fullBar.hide();
		} else {
			fullBar.show();
			final int fullWidth = fullBar.getImageWidth();
			final int fullHeight = fullBar.getImageHeight();
			// Multiplying before dividing keeps integer precision; 15/20 alone would give 0.
			final int height = current * fullHeight / max;
			fullBar.crop(0, fullHeight - height, fullWidth, height);
		}
	}

	/**
	 * layoutChildren shows these two again, so it calls this again at its end.
	 */
	private void hideButtons() {
		menuButton.hide();
		lookButton.hide();
	}

	/**
	 * Copies each slot's equipped item, or null for an empty slot, into the button with the same
	 * index; quickslots must be set.
	 */
	private final void refreshQuickslots() {
		for (int n = 0; n < quickslotViews.length; ++n) {
			SlotButton slotView = quickslotViews[n];
			Item item = quickslots.getEquipped(n);
			if (item != null) {
				slotView.setItem(item);
			} else {
				slotView.setItem(null);
			}
		}
	}

	private void refreshHp() {
		HudPanel.updateBar(hero.getHealth(), hpFull, hpText);
	}

	private void refreshMp() {
		HudPanel.updateBar(hero.getEnergy(), mpFull, mpText);
	}

	/**
	 * Maps progress within the level to a bucket and picks hud_exp_<bucket>.png. Example: 45 xp in
	 * a range of 100 gives 450/100 = 4 and loads hud_exp_4.png. The image is only reloaded when
	 * the bucket changes, and getLevelXpRange must not be zero.
	 */
	private void refreshExp() {
		int expLevel = hero.getLevelXp() * 10 / hero.getLevelXpRange();
		if (lastExpLevel != expLevel) {
			heroPortrait.setImage(ImageCache.get(new StringBuffer("hud_exp_") //$NON-NLS-1$
					.append(expLevel).append(".png").toString())); //$NON-NLS-1$
			lastExpLevel = expLevel;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////

	public final void bringExitToFront() {
		// Look and exit occupy the same spot, so only the front one can be seen; this puts exit on
		// top.
		lookButton.sendToBack();
		exitButton.sendToFront();
	}

	/**
	 * Detaches from the previous hero and its quick slots before the swap, so the old player stops
	 * triggering updates. A null model hides the panel. A new hero gets the portrait picture
	 * hud_hero_<index>.png from EntityDataHandler.indexOf. All displays are then refreshed before
	 * the observers are attached and the panel is shown.
	 */
	public final void setHero(Player model) {
		if (hero != null) {
			hero.changes.removeObserver(this);
			quickslots.observable.removeObserver(this);
			quickslots = null;
		}

		hero = model;

		if (hero == null) {
			hide();
		} else {
			quickslots = hero.getQuickSlots();

			heroImage.setImage(ImageCache.get(new StringBuffer("hud_hero_") //$NON-NLS-1$
					.append(EntityDataHandler.indexOf(hero)).append(".png") //$NON-NLS-1$
					.toString()));

			// Refreshing before subscribing shows current values at once instead of waiting for
			// the first change.
			refreshHp();
			refreshMp();
			refreshExp();
			refreshQuickslots();

			quickslots.observable.addObserver(this);
			hero.changes.addObserver(this);

			show();
			setDirty();
		}
	}

	/**
	 * Reverse of bringExitToFront; the constructor calls it so look starts on top.
	 */
	public final void bringLookToFront() {
		lookButton.sendToFront();
		exitButton.sendToBack();
	}

	/**
	 * Each placement call reads the position of a piece set earlier in this method, so reordering
	 * statements would place pieces against stale positions.
	 */
	@Override
	protected final void layoutChildren() {
		super.layoutChildren();

		// Both buttons are shown here on every pass and hidden again at the end when the canvas
		// lacks touch input.
		menuButton.show();
		lookButton.show();

		// top-left corner sits below the menu button
		topLeftCorner.setPosition(0, menuButton.getHeight());

		// position side elements
		leftUpperEdge.alignLeft(topLeftCorner).positionBelow(topLeftCorner);
		// The left column runs top corner, upper edge, bottom corner.
		bottomLeftCorner.alignLeft(topLeftCorner).positionBelow(leftUpperEdge);

		// The top row runs corner, edge, divider, edge, divider, edge, corner; the bottom row
		// below mirrors it.
		topEdgeLeft.positionRightOf(topLeftCorner).alignTop(topLeftCorner);

		topVerticalLeft.positionRightOf(topEdgeLeft).alignTop(topEdgeLeft);

		topEdgeMiddle.positionRightOf(topVerticalLeft)
				.alignTop(topVerticalLeft);

		topVerticalMiddle.positionRightOf(topEdgeMiddle).alignTop(topEdgeMiddle);

		topEdgeRight.positionRightOf(topVerticalMiddle)
				.alignTop(topVerticalMiddle);

		topRightCorner.positionRightOf(topEdgeRight).alignTop(topEdgeRight);

		bottomEdgeLeft.positionRightOf(bottomLeftCorner).alignBottom(
				bottomLeftCorner);

		bottomVerticalLeft.positionRightOf(bottomEdgeLeft).alignBottom(
				bottomEdgeLeft);

		bottomEdgeMiddle.positionRightOf(bottomVerticalLeft).alignBottom(
				bottomVerticalLeft);

		bottomVerticalRight.positionRightOf(bottomEdgeMiddle).alignBottom(
				bottomEdgeMiddle);

		bottomEdgeRight.positionRightOf(bottomVerticalRight).alignBottom(
				bottomVerticalRight);

		bottomRightCorner.positionRightOf(bottomEdgeRight).alignBottom(
				bottomEdgeRight);

		// Inner vertical edges hang below the two top dividers and form three cells: slots 0 and
		// 1, slots 2 and 3, then the health bar.
		leftMiddleEdge.alignLeft(topVerticalLeft).positionBelow(topVerticalLeft);

		leftLowerEdge.alignLeft(topVerticalMiddle)
				.positionBelow(topVerticalMiddle);

		rightEdge.alignLeft(topRightCorner).positionBelow(topRightCorner);

		// hpEmpty and hpFull share one spot at the bottom of the third cell, and hpIcon sits at
		// its top.
		hpEmpty.positionRightOf(leftLowerEdge).positionAbove(bottomEdgeRight);
		hpFull.positionRightOf(leftLowerEdge).positionAbove(bottomEdgeRight);
		hpIcon.positionRightOf(leftLowerEdge).positionBelow(topEdgeRight);
		hpText.center();

		// Each slot cell holds two buttons, the even index at the top and the odd one at the
		// bottom.
		quickslotViews[0].positionRightOf(leftUpperEdge).positionBelow(
				topEdgeLeft);
		quickslotViews[1].positionRightOf(leftUpperEdge).positionAbove(
				bottomEdgeLeft);
		quickslotViews[2].positionRightOf(leftMiddleEdge).positionBelow(
				topEdgeMiddle);
		quickslotViews[3].positionRightOf(leftMiddleEdge).positionAbove(
				bottomEdgeMiddle);

		// The portrait sits right of the left panel and is bottom-aligned with its bottom-right
		// corner.
		heroPortrait.positionRightOf(bottomRightCorner)
				.alignBottom(bottomRightCorner);
		heroBorder.center();
		heroImage.center();

		// frames
		bottomLeftFrame.positionRightOf(heroPortrait).alignBottom(heroPortrait);
		// The right panel mirrors the left but is stacked upward from bottomLeftFrame, because
		// that piece is anchored to the portrait's bottom.
		frameLeftUpper.positionRightOf(heroPortrait).positionAbove(
				bottomLeftFrame);
		topLeftFrame.positionRightOf(heroPortrait).positionAbove(frameLeftUpper);

		frameTopEdgeA.positionRightOf(topLeftFrame).alignTop(topLeftFrame);

		frameTopLeft.positionRightOf(frameTopEdgeA).alignTop(frameTopEdgeA);

		frameTopEdgeB.positionRightOf(frameTopLeft).alignTop(frameTopLeft);

		frameTopRight.positionRightOf(frameTopEdgeB).alignTop(frameTopEdgeB);

		frameTopEdgeC.positionRightOf(frameTopRight).alignTop(frameTopRight);

		topRightFrame.positionRightOf(frameTopEdgeC).alignTop(frameTopEdgeC);

		frameBottomEdgeA.positionRightOf(bottomLeftFrame).alignBottom(
				bottomLeftFrame);

		frameBottomLeft.positionRightOf(frameBottomEdgeA).alignBottom(
				frameBottomEdgeA);

		frameBottomEdgeB.positionRightOf(frameBottomLeft).alignBottom(
				frameBottomLeft);

		frameBottomRight.positionRightOf(frameBottomEdgeB).alignBottom(
				frameBottomEdgeB);

		frameBottomEdgeC.positionRightOf(frameBottomRight).alignBottom(
				frameBottomRight);

		bottomRightFrame.positionRightOf(frameBottomEdgeC).alignBottom(
				frameBottomEdgeC);

		frameLeftMiddle.alignLeft(frameTopLeft).positionBelow(frameTopLeft);
		frameRightMiddle.alignLeft(frameTopRight).positionBelow(frameTopRight);
		frameRightUpper.alignLeft(topRightFrame).positionBelow(topRightFrame);

		// The energy bar takes the first cell of the right panel; slots 4 to 7 fill the next two
		// cells.
		mpEmpty.positionRightOf(frameLeftUpper).positionAbove(frameBottomEdgeA);
		mpFull.positionRightOf(frameLeftUpper).positionAbove(frameBottomEdgeA);
		mpIcon.positionRightOf(frameLeftUpper).positionBelow(frameTopEdgeA);
		mpText.center();

		quickslotViews[4].positionRightOf(frameLeftMiddle).positionBelow(
				frameTopEdgeB);
		quickslotViews[5].positionRightOf(frameLeftMiddle).positionAbove(
				frameBottomEdgeB);
		quickslotViews[6].positionRightOf(frameRightMiddle).positionBelow(
				frameTopEdgeC);
		quickslotViews[7].positionRightOf(frameRightMiddle).positionAbove(
				frameBottomEdgeC);

		// Look and exit get the identical offset from the portrait, so sendToFront decides which
		// one is visible.
		menuButton.alignLeft(heroPortrait, -9).alignTop(heroPortrait, -12);
		lookButton.alignRight(heroPortrait, -9).alignTop(heroPortrait, -12);
		exitButton.alignRight(heroPortrait, -9).alignTop(heroPortrait, -12);

		// Undoes the show calls at the top of this method on non-touch canvases.
		if (!canvas.isTouchEnabled()) {
			hideButtons();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////

	@Override
	public final void onComponentClicked(UIComponent view) {
		HudPanel.log.debug("onComponentClicked()");

		GameHandler game = GameHandler.getInstance();

		// Compares by identity; clicks from any other component send nothing.
		if (view == menuButton) {
			game.getActiveView().sendCommand(Command.CMD_MENU);
		} else if (view == lookButton) {
			game.getActiveView().sendCommand(Command.CMD_LOOK);
		} else if (view == heroPortrait) {
			game.getActiveView().sendCommand(Command.CMD_CHARACTER);
		} else if (view == exitButton) {
			game.getActiveView().sendCommand(Command.CMD_EXIT);
		}

	}

	////////////////////////////////////////////////////////////////////////////////////

	@Override
	public final void update(Observable observed, Object data) {
		// Every source is handled the same way and data is not examined, so any notification
		// refreshes all displays.
		if (hero != null) {
			refreshQuickslots();
			refreshHp();
			refreshMp();
			refreshExp();
			setDirty();
		}
	}

	/**
	 * Clickable portrait; refreshExp swaps its image as experience grows, and heroBorder and
	 * heroImage sit inside it.
	 */
	private ImageComponent heroPortrait;

	private ImageComponent heroBorder;

	private ImageComponent heroImage;

	private ImageComponent hpEmpty;

	/**
	 * Full health bar, cropped by updateBar and placed over hpEmpty.
	 */
	private ImageComponent hpFull;

	private ImageComponent hpIcon;

	private Text hpText;

	private ImageComponent mpEmpty;

	private ImageComponent mpFull;

	private ImageComponent mpIcon;

	private Text mpText;

	private ImageComponent bottomLeftCorner;

	private ImageComponent bottomRightCorner;

	private ImageComponent topLeftCorner;

	private ImageComponent topRightCorner;

	private ImageComponent leftUpperEdge;

	private ImageComponent leftMiddleEdge;

	private ImageComponent leftLowerEdge;

	private ImageComponent rightEdge;

	private ImageComponent topVerticalLeft;

	private ImageComponent topVerticalMiddle;

	private ImageComponent bottomVerticalLeft;

	private ImageComponent bottomVerticalRight;

	private ImageComponent topEdgeLeft;

	private ImageComponent topEdgeMiddle;

	private ImageComponent topEdgeRight;

	private ImageComponent bottomEdgeLeft;

	private ImageComponent bottomEdgeMiddle;

	private ImageComponent bottomEdgeRight;

	private ImageComponent bottomLeftFrame;

	private ImageComponent bottomRightFrame;

	private ImageComponent topLeftFrame;

	private ImageComponent topRightFrame;

	private ImageComponent frameLeftUpper;

	private ImageComponent frameLeftMiddle;

	private ImageComponent frameRightMiddle;

	private ImageComponent frameRightUpper;

	private ImageComponent frameTopLeft;

	private ImageComponent frameTopRight;

	private ImageComponent frameBottomLeft;

	private ImageComponent frameBottomRight;

	private ImageComponent frameTopEdgeA;

	private ImageComponent frameTopEdgeB;

	private ImageComponent frameTopEdgeC;

	private ImageComponent frameBottomEdgeA;

	private ImageComponent frameBottomEdgeB;

	private ImageComponent frameBottomEdgeC;

	/**
	 * Indexed by quick-slot number; the same index is passed to quickslots.getEquipped.
	 */
	private InventorySlotButton quickslotViews[];

	private Button menuButton;

	private Button lookButton;

	private Button exitButton;

	/**
	 * Last experience bucket shown, used to skip reloading an unchanged portrait image.
	 */
	private int lastExpLevel;
}
