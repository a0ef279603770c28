/*
 * Keeps every game option as a string in one key-to-value table, with flags stored as "1" or "0".
 * The constructor fills in defaults, and load then overlays any values found in the stored
 * "settings" record. Every change goes through put, which notifies observers with the changed key.
 * Each setter then rewrites the whole table to the store. Cycling options step through fixed
 * string arrays and wrap back to the first entry.
 */
package org.zendedor.dweller.action;

import com.zendarix.Observable;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;

import fpmath.FPMath;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.ResourceStore;

/**
 * Game settings such as music settings, etc.
 */

public final class GameSettings {
    /**
     * Shared by all instances; each put passes the changed key, including each pair read during
     * load.
     */
    public static final Observable observable = new Observable();

    private static LogInstance log = Logger.createLogger("GameSettings");

    /**
     * The stored value must be one of these strings exactly, because indexOf compares with equals
     * when cycling.
     */
    private final String[] zoomLevels = {"1","2","3","4","5","6"};
    private final String[] dpadScales = {"0.75","1.0", "1.25","1.5","1.75","2.0"};
    private final String[] dpadPositions = {"LEFT","RIGHT"};

    /**
     * Maps setting keys to string values; a key absent here reads as off in isFlagSet and as null
     * in getValue.
     */
    private Hashtable values = new Hashtable();

    private ResourceStore store;

    public GameSettings(ResourceStore store) {
    	log.debug("GameSettings()");
		this.store = store;
		values = new Hashtable();

		// Defaults go straight into the table, so observers are not notified and nothing is saved
		// until a setter runs.
		values.put("SHOWHELP","1");
		values.put("SHOWDPAD","1");
		// Index 2 gives "1.25" as the default scale.
		values.put("DPADSCALE",dpadScales[2]);
		values.put("DPADPOSITION",dpadPositions[0]);
		values.put("MINIMAP","0");
		values.put("MINIMAPRECTANGLE","1");
		values.put("DISABLEMOREPROMPTS","1");

		values.put("DISABLETAPTOMOVE","1");
		values.put("DISABLETAPTOMOVEWITHDPAD","0");

		values.put("FULLSCREENMODE","1");
		values.put("SHOWMESSAGELOG","1");
		values.put("MUSICON","1");
		values.put("SOUNDON","1");
		// default tile zoom depends on the screen size
		values.put("TILEZOOM",
			zoomLevels[
				CanvasUtil.isTinyScreen() ? indexOf("1",zoomLevels) :
				CanvasUtil.isMidScreen() ? indexOf("2",zoomLevels) :
				CanvasUtil.isLarge() ? indexOf("2",zoomLevels) :
				CanvasUtil.isXLarge() ? indexOf("3",zoomLevels) :
				indexOf("4",zoomLevels)]
		);

    }

    /**
     * Returns 0 when val is missing, so an unrecognised value maps to the first option rather than
     * failing.
     */
    private static int indexOf(String val, String[] items) {
    	int index = 0;
    	for (int i=0;i<items.length;i++) {
    		if (items[i].equals(val)) {
    			index = i;
    			break;
    		}
    	}
    	return index;
    }

    private void setAndSave(String key,String val) {
    	// Observers are notified before the save, so they see the new value even if writing fails.
    	put(key,val);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream store = new DataOutputStream(out);
		Enumeration keys = values.keys();
		try {
			// The entry count is written as one byte ahead of the name/value pairs, and load reads
			// this same layout back.
			store.writeByte((byte)values.size());
			while (keys.hasMoreElements()) {
				String n = (String)keys.nextElement();
				String v = (String)values.get(n);
				store.writeUTF(n);
				store.writeUTF(v);
			}
			// Every call replaces the stored record with the full current table, not only the
			// changed key.
			this.store.write("settings",out);
			store.close();
		} catch (Exception e) {
			// A write failure is reported to the game handler; the in-memory value stays changed.
			GameHandler.getInstance().handleError("Unable to save settings", e);
		}
	}

    private void setFlag(String key,boolean b) {
    	setAndSave(key, b ? "1" : "0");
    }

    private int nextIndex(String cur,String[]arr) {
    	// For example, TILEZOOM "6" is at index 5, so next becomes 6, which wraps to 0 and gives
    	// "1".
    	int next = indexOf(cur,arr) + 1;
    	if (next >= arr.length)
    		next = 0;
    	return next;
    }

    private void put(String k,String v) {
    	values.put(k,v);
    	observable.notifyObservers(k);
    }

    public final void disableFullscreen() {
    	setFlag("FULLSCREENMODE",false);
    }

    public final boolean isShowHelp() {
        return isFlagSet("SHOWHELP");
    }

    /**
     * The welcome popup, with the donation note and the key help, is due on the title screen
     * while help popups are shown.
     */
    public final boolean isDonationDue() {
        return isFlagSet("SHOWHELP");
    }

    public final boolean isShowDpad() {
        return isFlagSet("SHOWDPAD");
    }

    public final boolean isMinimap() {
        return isFlagSet("MINIMAP");
    }

    public final boolean isMorePromptsEnabled() {
    	return !isFlagSet("DISABLEMOREPROMPTS");
    }

    public final boolean isTapToMoveDisabled() {
    	return isFlagSet("DISABLETAPTOMOVE");
    }

    public final boolean isTapToMoveWithDpadDisabled() {
    	return isFlagSet("DISABLETAPTOMOVEWITHDPAD");
    }

    public final boolean isFullscreen() {
    	return isFlagSet("FULLSCREENMODE");
    }
    public final boolean isMinimapRectangle() {
        return isFlagSet("MINIMAPRECTANGLE");
    }

    public final boolean isMessageLogShown() {
    	return isFlagSet("SHOWMESSAGELOG");
    }

    public final boolean isMusicOn() {
    	return isFlagSet("MUSICON");
    }

    public final boolean isSoundOn() {
    	return isFlagSet("SOUNDON");
    }

    public final void load() {
        DataInputStream in = null;
		byte count;
    	// With no stored record, the constructor defaults stay in place.
    	if (store.exists("settings")) {
    		try {
				in = store.open("settings");
				count = in.readByte();
				for (;count > 0; count--) {
					// Java evaluates arguments left to right, so the name is read before its
					// value, matching the write order.
					put(in.readUTF(),in.readUTF());
				}
				in.close();
        	} catch (Exception e) {
        		// Pairs read before a failure stay applied; the stream is closed quietly, then the
        		// error is reported.
        		if (in != null) {
        			try {
        				in.close();
        			} catch (Exception ex) {
        			}
        		}
        		GameHandler.getInstance().handleError("Unable to load settings", e);
        	}
    	}
    }

    public final boolean hasKey(String key) {
    	return values.containsKey(key);
    }

    public final void enableHelp() {
        setFlag("SHOWHELP",true);
	}

    public final boolean isFlagSet(String key) {
        String val = (String)values.get(key);
        // Only the exact string "1" counts as set; a missing key is treated as off.
        if (val == null)
        	val = "0";
		return val.equals("1");
    }

    public final int getFixed(String key) {
        String val = (String)values.get(key);
        // Converts the stored string to a fixed-point number through FPMath, so the value must be
        // numeric text such as a zoom level.
        return FPMath.toFP(val);
    }

    public final void disableHelp() {
        setFlag("SHOWHELP",false);
    }

    public final String getValue(String key) {
        return (String)values.get(key);
    }

    /**
     * FEATURE: Music/sound toggle
     */
    public final void enableMusic() {
        setFlag("MUSICON",true);
    }

    public final void disableMusic() {
        setFlag("MUSICON",false);
    }

    public final void setDefaultLanguage(String language) {
        setAndSave("DEFAULTLANGUAGE",language);
	}

    public final void enableSound() {
        setFlag("SOUNDON",true);
    }

    public final void disableSound() {
        setFlag("SOUNDON",false);
    }

    public final void enableMinimap() {
        setFlag("MINIMAP",true);
    }
    public final void disableMinimap() {
        setFlag("MINIMAP",false);
    }
    public final void enableMinimapRectangle() {
        setFlag("MINIMAPRECTANGLE",true);
    }
    public final void disableMinimapRectangle() {
        setFlag("MINIMAPRECTANGLE",false);
    }

    public final void disableMorePrompts() {
    	setFlag("DISABLEMOREPROMPTS",true);
    }
    public final void enableMorePrompts() {
    	setFlag("DISABLEMOREPROMPTS",false);
    }

    public final void enableTapToMove() {
    	// Both tap flags are cleared, so tap-to-move also works with the dpad; each setFlag
    	// performs its own full save.
    	setFlag("DISABLETAPTOMOVE",false);
    	setFlag("DISABLETAPTOMOVEWITHDPAD",false);
    }
    public final void disableTapToMove() {
    	setFlag("DISABLETAPTOMOVE",true);
    }

    public final void enableTapToMoveWithDpad() {
    	setFlag("DISABLETAPTOMOVEWITHDPAD",false);
    }
    public final void disableTapToMoveWithDpad() {
    	setFlag("DISABLETAPTOMOVEWITHDPAD",true);
    }

    public final void enableDpad() {
        setFlag("SHOWDPAD",true);
	}

    public final void disableDpad() {
        setFlag("SHOWDPAD",false);
	}

    /**
     * FEATURE: Show/Hide message log
     */
    public final void enableMessageLog() {
    	setFlag("SHOWMESSAGELOG",true);
    }

    public final void disableMessageLog() {
    	setFlag("SHOWMESSAGELOG",false);
    }

    public final void cycleTileZoom() {
    	// If TILEZOOM holds a value outside zoomLevels, indexOf gives 0, so the cycle moves to
    	// "2".
    	int next = nextIndex(getValue("TILEZOOM"),zoomLevels);
		setAndSave("TILEZOOM",zoomLevels[next]);
    }

    public final int getTileZoom() {
    	// Returns the zoom as fixed point, not as the integer index into zoomLevels.
    	return getFixed("TILEZOOM");
    }

    public final void cycleDpadScale() {
    	int next = nextIndex(getValue("DPADSCALE"),dpadScales);
		setAndSave("DPADSCALE",dpadScales[next]);
    }

    public final void cycleDpadPosition() {
    	int next = nextIndex(getValue("DPADPOSITION"),dpadPositions);
		setAndSave("DPADPOSITION",dpadPositions[next]);
    }

    public final void enableFullscreen() {
    	setFlag("FULLSCREENMODE",true);
    }

}
