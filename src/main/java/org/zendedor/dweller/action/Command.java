/*
 * Defines the game's input commands as shared constants and keeps a static table, keyed by id, of
 * those built through the seven-argument constructor. Each command has a group, a display order,
 * localised text and up to two bound key codes, where Integer.MAX_VALUE means no key. Key handling
 * calls getMatching to turn a key code into the commands bound to it, with the requested group's
 * commands ahead of GLOBAL ones. Bindings are changed through setKeys, the setters and the reset
 * methods, and they are written to and read back from the "cmds" record of a ResourceStore by save
 * and load. Commands built from an id alone stay out of the table, so no static table operation
 * reaches them.
 */
package org.zendedor.dweller.action;

import com.zendarix.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.zendedor.dweller.ui.ResourceStore;
import org.zendedor.dweller.util.Localiser;

public final class Command {

	static {
		Logger.createLogger("GameCommand");
	}

	/**
	 * Registry of commands by id. It must stay declared above the command constants, because
	 * static fields initialise in textual order and each registering constructor calls put on it.
	 * A second command with an existing id would replace the first entry.
	 */
	private static Hashtable commands = new Hashtable();

	/**
	 * The arguments after id are group, primary key, secondary key, fixed primary, fixed secondary
	 * and display order. The seven-argument constructor registers the command but keeps only group
	 * and order, so each of these starts unbound.
	 */
	public static Command CMD_MOVE_DOWNLEFT = new Command("CMD_MOVE_DOWNLEFT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 22);
	public static Command CMD_MOVE_DOWN = new Command("CMD_MOVE_DOWN", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 21);
	public static Command CMD_MOVE_DOWNRIGHT = new Command("CMD_MOVE_DOWNRIGHT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 20);
	public static Command CMD_MOVE_LEFT = new Command("CMD_MOVE_LEFT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 23);
	public static Command CMD_MOVE_CENTER = new Command("CMD_MOVE_CENTER", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 24);
	public static Command CMD_MOVE_RIGHT = new Command("CMD_MOVE_RIGHT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 19);
	public static Command CMD_MOVE_UPLEFT = new Command("CMD_MOVE_UPLEFT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 16);
	public static Command CMD_MOVE_UP = new Command("CMD_MOVE_UP", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 17);
	public static Command CMD_MOVE_UPRIGHT = new Command("CMD_MOVE_UPRIGHT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 18);

	public static Command CMD_QUESTS = new Command("CMD_QUESTS", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 11);
	/**
	 * Commands built from an id alone are not put in the table, so they cannot be matched, reset,
	 * saved, loaded or refreshed, and their text is translated only once, here.
	 */
	public static Command CMD_COMPLETEDQUESTS = new Command("CMD_COMPLETEDQUESTS");
	public static Command CMD_ABANDONQUEST = new Command("CMD_ABANDONQUEST");
	public static Command CMD_INVENTORY = new Command("CMD_INVENTORY", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 1);
	public static Command CMD_QUICKSLOTS = new Command("CMD_QUICKSLOTS");
	public static Command CMD_EQUIPMENT = new Command("CMD_EQUIPMENT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 12);
	public static Command CMD_MENU = new Command("CMD_MENU", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 2);
	public static Command CMD_EXIT = new Command("CMD_EXIT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 10);
	public static Command CMD_BACK = new Command("CMD_BACK");
	public static Command CMD_CHARACTER = new Command("CMD_CHARACTER", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 11);
	public static Command CMD_OK = new Command("CMD_OK");
	public static Command CMD_KILLS = new Command("CMD_KILLS");
	public static Command CMD_SHOWMESSAGES = new Command("CMD_SHOWMESSAGES");
	public static Command CMD_SETTINGS = new Command("CMD_SETTINGS");
	public static Command CMD_QUIT = new Command("CMD_QUIT");
	public static Command CMD_SENDGAME = new Command("CMD_SENDGAME");
	public static Command CMD_SHOWCHARDUMP = new Command("CMD_SHOWCHARDUMP");
	public static Command CMD_SENDCHARDUMP = new Command("CMD_SENDCHARDUMP");
	public static Command CMD_SHOWSENDGAMEMENU = new Command("CMD_SHOWSENDGAMEMENU");
	public static Command CMD_DONATE = new Command("CMD_DONATE");
	public static Command CMD_ABOUT = new Command("CMD_ABOUT");
	public static Command CMD_DEBUG = new Command("CMD_DEBUG");

	public static Command CLOSE = new Command("CMD_CLOSE");

	public static Command CMD_NEWGAME = new Command("CMD_NEWGAME");
	public static Command CMD_USE = new Command("CMD_USE");
	public static Command MENU_USEALL = new Command("MENU_USEALL");
	public static Command MENU_USEUNTILFULLHEALTH = new Command("MENU_USEUNTILFULLHEALTH");

	public static Command MENU_BUY = new Command("MENU_BUY");
	public static Command CMD_BUYONE = new Command("CMD_BUYONE");
	public static Command MENU_BUYALL = new Command("MENU_BUYALL");
	public static Command MENU_BUYMAX = new Command("MENU_BUYMAX");	
	public static Command CMD_DROPONE = new Command("CMD_DROPONE");
	public static Command MENU_DROPALL = new Command("MENU_DROPALL");
	public static Command CMD_REMOVE = new Command("CMD_REMOVE");
	public static Command MENU_SELL = new Command("MENU_SELL");
	public static Command MENU_SELL_ONE = new Command("MENU_SELL_ONE");
	public static Command MENU_SELL_ALL = new Command("MENU_SELL_ALL");
	public static Command MENU_SELL_ALL_BUT_ONE = new Command("MENU_SELL_ALL_BUT_ONE");
	public static Command MENU_SELECT = new Command("MENU_SELECT");
	
	public static Command MENU_REMOVEFROMQUICKSLOT = new Command("MENU_REMOVEFROMQUICKSLOT");
	public static Command MENU_ADDTOQUICKSLOT = new Command("MENU_ADDTOQUICKSLOT");
	public static Command MENU_PUTINBACKPACK = new Command("MENU_PUTINBACKPACK");

	public static Command CMD_MINIMAP = new Command("CMD_MINIMAP", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 9);
	public static Command CMD_CYCLETARGET = new Command("CMD_CYCLETARGET", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 3);
	public static Command CMD_TARGETWITHMISSILE = new Command("CMD_TARGETWITHMISSILE", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 4);
	public static Command CMD_TARGETWITHTRINKET = new Command("CMD_TARGETWITHTRINKET", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 5);
	public static Command CMD_TARGETWITHSPELL = new Command("CMD_TARGETWITHSPELL", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 6);
	public static Command CMD_LOOK = new Command("CMD_LOOK", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 0);
	public static Command CMD_LOOK_2 = new Command("CMD_LOOK_2", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 0);
	public static Command CMD_QUICKSLOT1 = new Command("CMD_QUICKSLOT1", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);
	public static Command CMD_QUICKSLOT2 = new Command("CMD_QUICKSLOT2", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);
	public static Command CMD_QUICKSLOT3 = new Command("CMD_QUICKSLOT3", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);
	public static Command CMD_QUICKSLOT4 = new Command("CMD_QUICKSLOT4", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);
	public static Command CMD_QUICKSLOT5 = new Command("CMD_QUICKSLOT5", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);
	public static Command CMD_QUICKSLOT6 = new Command("CMD_QUICKSLOT6", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);
	public static Command CMD_QUICKSLOT7 = new Command("CMD_QUICKSLOT7", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);
	public static Command CMD_QUICKSLOT8 = new Command("CMD_QUICKSLOT8", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);
	public static Command CMD_QUICKSLOT9 = new Command("CMD_QUICKSLOT9", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);
	public static Command CMD_QUICKSLOT10 = new Command("CMD_QUICKSLOT10", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);

	public static Command CMD_SHOWQUICKSLOTS = new Command("CMD_SHOWQUICKSLOTS", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, 25);

	static {
		new Command("CMD_USEQUICKSLOT");
	}

	/*
	 * Commands the screens and the map ask for that have no CMD_ or MENU_ counterpart. They go
	 * into the table, so keys can be bound to them.
	 */
	public static Command SELECT = new Command("SELECT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command CANCEL = new Command("CANCEL", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command ACTIVATE = new Command("ACTIVATE", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command DISMISS = new Command("DISMISS", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command NAV_UP = new Command("NAV_UP", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command NAV_DOWN = new Command("NAV_DOWN", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command NAV_LEFT = new Command("NAV_LEFT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command NAV_RIGHT = new Command("NAV_RIGHT", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command STATUS = new Command("STATUS", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command HELP = new Command("HELP", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command QUICK_MENU = new Command("QUICK_MENU", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command ACTION_MENU = new Command("ACTION_MENU", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command SECONDARY_ACTION_MENU = new Command("SECONDARY_ACTION_MENU", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command QUEST_LOG = new Command("QUEST_LOG", "GLOBAL", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command DESCEND = new Command("DESCEND", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command ASCEND = new Command("ASCEND", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);
	public static Command CYCLE_ITEM = new Command("CYCLE_ITEM", "MAP", Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, -1);

	private String id;
	private String group;

	/**
	 * Localised label from Localiser.translate(id), set at construction and again by
	 * refreshTranslations.
	 */
	private String text;
	/**
	 * Bound key codes, where Integer.MAX_VALUE means none; hasPrimary and hasSecondary test for
	 * exactly that value.
	 */
	private int primary;
	private int secondary;
	/**
	 * A fixed key cannot be replaced by setPrimary or setSecondary once bound, and cannot be
	 * cleared by resetPrimary or resetSecondary; setKeys and load ignore both flags.
	 */
	private boolean fixedPrimary;
	private boolean fixedSecondary;
	/**
	 * Display position given at construction; it is -1 for commands built from an id alone and for
	 * the table-only commands above.
	 */
	private int order;

	/**
	 * Leaves the command out of the table (add is false). It starts unbound with both keys marked
	 * fixed, which still lets setPrimary and setSecondary bind it, because their fixed check only
	 * protects a key that is already set.
	 */
	private Command(String id) {
		this(id, "GLOBAL", false, Integer.MAX_VALUE, Integer.MAX_VALUE, true, true, -1);
	}
	
	/**
	 * Registers the command using only id, group and order. It always starts with both keys
	 * unbound and neither fixed, whatever primary, secondary and fixed arguments are passed.
	 */
	private Command(String id, String group, int primary, int secondary, boolean fixedPrimary, boolean fixedSecondary, int order) {
		this(id, group, true, Integer.MAX_VALUE, Integer.MAX_VALUE, false, false, order);
	}
	
	private Command(String id, String group, boolean add, int primary, int secondary, boolean fixedPrimary, boolean fixedSecondary, int order) {
		this.id = id;
		this.group = group;
		// Localiser is therefore called while the class initialises, once for each constant.
		this.text = Localiser.translate(id);
		this.primary = primary;
		this.secondary = secondary;
		this.fixedPrimary = fixedPrimary;
		this.fixedSecondary = fixedSecondary;
		this.order = order;
		
		if  (add) {
			commands.put(id, this);
		}
	}
	
	/**
	 * Shared result vector that every getMatching call reuses. Each call clears it, so a caller
	 * must finish with the returned Vector before calling again, and concurrent callers would see
	 * each other's results.
	 */
	private static Vector results = new Vector();
	/**
	 * Collects registered commands whose primary or secondary key equals key and whose group is
	 * either the given group or GLOBAL; commands of other groups are skipped. Group matches are
	 * inserted at index 0, so they come before every GLOBAL match but in reverse of the table's
	 * enumeration order, which Hashtable leaves unspecified. When group is "GLOBAL", every match
	 * goes in at the front. Passing Integer.MAX_VALUE matches every unbound command of those
	 * groups.
	 */
	public static Vector getMatching(int key, String group) {
		results.removeAllElements();
		
		for (Enumeration e = commands.elements(); e.hasMoreElements(); ) {
			Command cmd = (Command)e.nextElement();

			if (cmd.primary == key || cmd.secondary == key) {
				// Commands of the given group come before global commands
				if (cmd.group.equals(group)) {
					results.insertElementAt(cmd, 0);
				} else if (cmd.group.equals("GLOBAL")) {
					results.addElement(cmd);
				}
			}
		}
		
		return results;
	}
	
	/**
	 * Clears both keys of each registered command through the setters, so a key that is both fixed
	 * and bound survives. For example, a fixed primary of 35 stays 35 while an unfixed secondary
	 * becomes Integer.MAX_VALUE.
	 */
	public static void resetAll() {
		for(Enumeration e = commands.elements(); e.hasMoreElements(); ) {
			Command current = (Command)e.nextElement();
			current.setPrimary(Integer.MAX_VALUE);
			current.setSecondary(Integer.MAX_VALUE);
		}
	}

	/**
	 * The parameter shadows the static table, which is why the table is reached as
	 * Command.commands. The caller's vector is emptied first and then receives every registered
	 * command in table order.
	 */
	public static void fillAll(Vector commands) {
		commands.removeAllElements();
		
		Enumeration elements = Command.commands.elements();
		
		while (elements.hasMoreElements()) {
			Command command = (Command)elements.nextElement();
			commands.addElement(command);
		}
	}

	/**
	 * Writes both keys directly, bypassing the fixed checks of setPrimary and setSecondary. The
	 * primary becomes fixed only when newFixed is set and newKey is a real key, so an unbound
	 * primary is never fixed. fixedSecondary is always cleared, whatever newFixedSecondary says.
	 */
	public static void setKeys(Command current, int newKey, int newSecondary, boolean newFixed, boolean newFixedSecondary) {
		current.primary = newKey;
		current.secondary = newSecondary;
		
		if (newFixed && newKey != Integer.MAX_VALUE) {
			current.fixedPrimary = true;
		} else {
			current.fixedPrimary = false;
		}
		
		current.fixedSecondary = false;
	}

	/**
	 * Reads the bindings written by save: an int count, then for each record a UTF id followed by
	 * the primary and secondary ints. Returns false when the record is missing or open gives null,
	 * and true once all records are read. A read error propagates after the stream is closed.
	 */
	public static boolean load(ResourceStore store) throws IOException {
		boolean success = false;
		
		if (store.exists("cmds")) {
			DataInputStream dis = store.open("cmds");
		
			if (dis != null) {
				try {
					int total = dis.readInt();
					
					for (int i = 0; i < total; i++) {
						// Both ints are read even for an id no longer in the table, so the stream
						// stays aligned on the next record; such entries are simply dropped.
						String commandId = dis.readUTF();
						Command command = (Command)commands.get(commandId);
						int primary = dis.readInt();
						int secondary = dis.readInt();
						
						if (command != null) {
							// Keys are assigned directly, so fixed flags are neither checked nor
							// restored, and commands absent from the file keep their current keys.
							command.primary = primary;
							command.secondary = secondary;
						}
					}
				} finally {
					dis.close();
				}
				success = true;
			}
		}
		
		return success;
	}
		
	/**
	 * Serialises a leading count, then id, primary and secondary for each registered command,
	 * which is the format load expects. Fixed flags and unregistered commands are not written.
	 */
	public static void save(ResourceStore store) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
		dos.writeInt(commands.size());
		
		for (Enumeration e = commands.elements(); e.hasMoreElements(); ) {
			Command cmd = (Command)e.nextElement();
			dos.writeUTF(cmd.id);
			dos.writeInt(cmd.primary);
			dos.writeInt(cmd.secondary);
		}

		// The bytes are already in bos, because DataOutputStream writes straight through to it, so
		// handing bos over before closing dos loses nothing.
		store.write("cmds", bos);
		dos.close();
	}
	
	/**
	 * Only registered commands are refreshed; commands built from an id alone keep the text
	 * translated when they were created.
	 */
	public static void refreshTranslations() {
		for (Enumeration e = commands.elements(); e.hasMoreElements(); ) {
			Command cmd = (Command)e.nextElement();
			cmd.text = Localiser.translate(cmd.id);
		}
	}

	/**
	 * Returns false when the game has no creature or the creature has no equipment. Otherwise
	 * CMD_TARGETWITHMISSILE needs the first slots of types 8 and 10 both filled,
	 * CMD_TARGETWITHSPELL needs type 19 and CMD_TARGETWITHTRINKET needs type 20, as
	 * Equipment.hasSlotType reports them. Every other command is available.
	 */
	public final boolean isAvailable(GameHandler game) {
		boolean success = false;
		Creature creature = game.getGame();

		if (creature != null) {
			Equipment equipment = creature.getEquipment();
			
			if (equipment != null) {
				if (this == CMD_TARGETWITHMISSILE) {
					if (equipment.hasSlotType(8) && equipment.hasSlotType(10)) {
						success = true;
					}
				} else if (this == CMD_TARGETWITHSPELL) {
					success = equipment.hasSlotType(19);
				} else if (this == CMD_TARGETWITHTRINKET) {
					success = equipment.hasSlotType(20);
				} else {
					success = true;
				}
			}
		}

		return success;
	}
	
	public final String getText() {
		return this.text;
	}
	
	/**
	 * Assigns only when no key is bound yet or the key is not fixed. For example, a fixed primary
	 * that is Integer.MAX_VALUE can still be set once, and after that this method can no longer
	 * change it.
	 */
	public final void setPrimary(int key) {
		if (!hasPrimary() || !fixedPrimary) {
			this.primary = key;
		}
	}
	
	public final void setSecondary(int key) {
		if (!hasSecondary() || !fixedSecondary) {
			this.secondary = key;
		}
	}
	
	public final int getPrimary() {
		return this.primary;
	}

	public final int getSecondary() {
		return this.secondary;
	}
	
	public final int getOrder() {
		return this.order;
	}

	public final boolean isPrimaryFixed() {
		return this.fixedPrimary;
	}
	
	public final boolean isSecondaryFixed() {
		return this.fixedSecondary;
	}
	
	public final boolean hasPrimary() {
		return (this.primary != Integer.MAX_VALUE);
	}
	
	public final boolean hasSecondary() {
		return (this.secondary != Integer.MAX_VALUE);
	}
	
	/**
	 * Unlike setPrimary, this refuses whenever the key is fixed, whether or not it is bound.
	 */
	public final void resetPrimary() {
		if (!fixedPrimary) {
			primary = Integer.MAX_VALUE;
		}
	}

	public final void resetSecondary() {
		if (!fixedSecondary) {
			secondary = Integer.MAX_VALUE;
		}
	}
	
	@Override
	public final String toString() {
		return this.id + "_" + this.text + " " + this.primary;
	}
}
