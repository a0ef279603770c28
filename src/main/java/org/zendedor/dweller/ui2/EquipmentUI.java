/*
 * Equipment screen showing the player's stat bar, an experience bar, the last used item with its
 * name, a character-dump button, and one button for each equipment index whose getEquipped entry
 * is non-null. The constructor builds these components. layoutChildren stacks the fixed ones
 * against the stat bar and experience bar, then places each slot button on a circle around the
 * crown image's centre, with angle and distance chosen by slot type. Slot clicks go through
 * EquipmentClickListener, which reads the equipment through getInventory. The dump button becomes
 * CMD_SENDCHARDUMP. Back, OK and the kill-tracker command lead to the inventory, target queueing
 * and the options screen.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.Logger;
import com.zendarix.math.MathUtil;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.button.Button;
import com.zendarix.ui.component.button.ImageButton;
import com.zendarix.ui.component.image.ImageComponent;
import com.zendarix.ui.component.image.MultiImageStateListImageComponent;
import com.zendarix.ui.component.text.Text;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Equipment;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.hud.StatBar;
import org.zendedor.dweller.ui.bar.ExperienceBar;
import org.zendedor.dweller.ui.buttons.EquipmentButton;
import org.zendedor.dweller.ui.buttons.SlotButton;
import org.zendedor.dweller.util.ImageCache;
import org.zendedor.dweller.util.Localiser;
import org.zendedor.dweller.data.EntityDataHandler;

public final class EquipmentUI extends MenuUI {

	static {
		Logger.createLogger("EquipmentUI");
	}

	private Equipment inventory;
	private StatBar equipmentView;
	private Button charDumpButton;
	private EquipmentButton[] slotButtons;
	private ExperienceBar statusBar;
	private SlotButton itemView;
	private Text descriptionText;

	public EquipmentUI(GameHandler game) {
		super(Localiser.translate("TITLE_EQUIPMENT"), game, false);
		Player player = game.getGame();
		this.inventory = player.getEquipment();

		background.setAdditionalPadding(0, 0);
		game.getApplication().refreshDisplay();

		// The crown image is picked by the player's index in EntityDataHandler; index 2 gives
		// "bgclass2.png".
		crown.setImage(ImageCache.get("bgclass" + EntityDataHandler.indexOf(player) + ".png"));
		equipmentView = new StatBar(player);
		background.addChild(equipmentView);

		ImageComponent imageButton;

		int imageWidth, imageHeight;
		ZendarixImage icons = ImageCache.get("buttonicons.png");

		ZendarixImage[] images = { ImageCache.get("emptyslot_normal.png"), ImageCache.get("emptyslot_pressed.png"),
				ImageCache.get("emptyslot_focused.png") };
		int[] stateOrder = { 0, 2, 1 };
		ImageButton button = new ImageButton();
		MultiImageStateListImageComponent buttonBackground = new MultiImageStateListImageComponent(images, stateOrder, button);
		button.setBackground(buttonBackground);
		button.getWidth();
		imageWidth = button.getWidth();
		// Width and height are read after the background is set, and the icon is cut from the
		// top-left corner of buttonicons.png at that size.
		imageHeight = button.getHeight();
		imageButton = new ImageComponent(icons, 0, 0, imageWidth, imageHeight);
		button.setImage(imageButton);
		charDumpButton = button;
		charDumpButton.setScale(CanvasUtil.getScale());
		charDumpButton.setOnClickListener(this);
		background.addChild(charDumpButton);

		// The array is sized to inventory.size() so each position matches an equipment index.
		// Entries for indexes with nothing equipped stay null, and layoutChildren skips them.
		slotButtons = new EquipmentButton[inventory.size()];
		for (int index = 0; index < inventory.size(); index++) {
			if (inventory.getEquipped(index) != null) {
				EquipmentButton b = new EquipmentButton(inventory, index);
				b.setOnClickListener(new EquipmentClickListener(this, game, index));
				// Slot buttons are scaled only when the canvas supports render-time bitmap
				// scaling, whereas the dump button and item view are always scaled.
				if (canvas.hasRenderTimeBitmapScalingSupport()) {
					b.setScale(CanvasUtil.getScale());
				}
				slotButtons[index] = b;
				background.addChild(b);
			}
		}

		int windowWidth = equipmentView.getWidth();
		statusBar = new ExperienceBar(0, 0, windowWidth, true);
		statusBar.setHeight(statusBar.getHeight());
		statusBar.setPlayer(player);
		statusBar.setColors(0xff743637, 0xff1a1a1a, 0xff541617);
		background.addChild(statusBar);

		// The primary button is labelled as the kill tracker and sends CMD_KILLS, which
		// handleCommand turns into game.showOptions().
		setButton(primaryButton, Command.CMD_KILLS, Localiser.translate("TITLE_KILLTRACKER"));
		setButtonCommand(secondaryButton, Command.CMD_BACK);

		Item item = player.getLastUsedItem();
		itemView = new SlotButton(item);
		itemView.setScale(CanvasUtil.getScale());
		background.addChild(itemView);
		ZendarixFont font = Fonts.hugeFont;
		descriptionText = new Text(WRAPCONTENT, font);
		// With no last used item, the item view gets null and the description text stays empty.
		if (item != null) {
			descriptionText.addText("" + item.getName());
		}
		background.addChild(descriptionText);
	}

	/**
	 * Package-level accessor used by EquipmentClickListener to reach this screen's equipment at
	 * click time.
	 */
	static Equipment getInventory(EquipmentUI ui) {
		return ui.inventory;
	}

	@Override
	public int handleCommand(Command command) {
		int result = 0;
		// The three commands handled here return 0; all others go to MenuUI and return its result.
		if (command == Command.CMD_BACK) {
			game.showInventory();
		} else if (command == Command.CMD_OK) {
			game.queueTarget(game.getGame());
		} else if (command == Command.CMD_KILLS) {
			game.showOptions();
		} else {
			result = super.handleCommand(command);
		}
		return result;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		UIComponent component;
		// equipmentView and statusBar are positioned first because itemView and charDumpButton are
		// placed relative to both.
		component = equipmentView;
		component.alignParentTop(5).centerHorizontally();
		component = statusBar;
		component.alignParentBottom(5).centerHorizontally();
		component.sendToFront();
		component = itemView;
		component.alignLeft(equipmentView).positionAbove(statusBar, 5);
		component = descriptionText;
		component.positionRightOf(itemView, 5).centerVertically(itemView);
		component = charDumpButton;
		component.alignRight(equipmentView).positionAbove(statusBar, 5);
		game.getApplication().refreshDisplay();

		// Integer maths: background width 400 and crown width 200 give 600 / 4 = 150, then 150 * 6
		// / 10 = 90.
		int radius = (background.getWidth() + crown.getWidth()) / 4;
		radius = radius * 6 / 10;
		int angle, slotRadius, finalX, finalY, centerX, centerY;
		// each slot type is placed at its own angle and distance around the centre of the crown image
		for (int index = 0; index < slotButtons.length; index += 1) {
			// Empty slots have no button.
			if (slotButtons[index] == null) {
				continue;
			}
			// Slot types 15 and 25 sit at a third of the radius, straight up or down from the
			// centre, while the rest sit on the full circle. Any type not listed falls to default,
			// which uses the same angle and radius as type 12.
			switch (inventory.getSlotType(index)) {
				case 8:
					angle = -45;
					slotRadius = radius;
				break;
				case 9:
					angle = 10;
					slotRadius = radius;
				break;
				case 10:
					angle = -10;
					slotRadius = radius;
				break;
				case 11:
					angle = 170;
					slotRadius = radius;
				break;
				case 12:
					angle = 90;
					slotRadius = radius;
				break;
				case 13:
					angle = 225;
					slotRadius = radius;
				break;
				case 14:
					angle = -90;
					slotRadius = radius;
				break;
				case 15:
					angle = 90;
					slotRadius = radius / 3;
				break;
				case 16:
					angle = 135;
					slotRadius = radius;
				break;
				case 19:
					angle = 190;
					slotRadius = radius;
				break;
				case 20:
					angle = 45;
					slotRadius = radius;
				break;
				case 25:
					angle = -90;
					slotRadius = radius / 3;
				break;
				default:
					angle = 90;
					slotRadius = radius;
			}
			// The centre is the horizontal middle of the background content and the vertical
			// middle of the crown.
			centerX = background.getContentWidth() / 2;
			centerY = crown.getY() + crown.getHeight() / 2;
			// The shift by 16 treats MathUtil's cos and sin as fixed point with 16 fraction bits;
			// if sin(90) returns 65536, radius 90 gives an offset of (0, 90).
			finalX = (MathUtil.cos(angle) * slotRadius >> 16);
			finalY = (MathUtil.sin(angle) * slotRadius >> 16);
			// Half the button's size is subtracted so the button is centred on the computed point.
			slotButtons[index].setPosition(centerX + finalX - slotButtons[index].getWidth() / 2, centerY + finalY - slotButtons[index].getHeight() / 2);
		}
	}

	@Override
	public void onComponentClicked(UIComponent clicked) {
		// Slot buttons carry their own EquipmentClickListener, so only the dump button is matched
		// here and other clicks go to MenuUI.
		if (clicked == charDumpButton) {
			sendCommand(Command.CMD_SENDCHARDUMP);
		} else {
			super.onComponentClicked(clicked);
		}
	}

}
